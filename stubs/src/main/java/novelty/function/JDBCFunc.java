// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.function;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JDBCFunc {

	/** Quoted Firebird date literal, e.g. '2024-01-31'; null gives the SQL word null. */
	public static String parseJavaDateToSqlStr(Date date) {
		return date == null ? "null" : "'" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'";
	}
}

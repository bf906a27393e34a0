// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	private static final DateTimeUtil INSTANCE = new DateTimeUtil();

	public DateTimeUtil() {
	}

	public static DateTimeUtil getInstance() {
		return INSTANCE;
	}

	/** Quoted Firebird date literal, as JDBCFunc.parseJavaDateToSqlStr. */
	public String parseDateToStrSQL(Date date) {
		return JDBCFunc.parseJavaDateToSqlStr(date);
	}

	/** Parses dd/MM/yyyy (optionally followed by HH:mm:ss); null or blank gives null. */
	public Date parseDate(String value) throws ParseException {
		if (UtilFunc.isClear(value)) {
			return null;
		}
		String v = value.trim();
		SimpleDateFormat f = new SimpleDateFormat(v.length() > 10 ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy");
		f.setLenient(false);
		return f.parse(v);
	}

	/** Formats the date with the pattern (note the order: pattern first); null date gives null. */
	public String parse(String pattern, Date date) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public Date getCurrentDateTime() {
		return new Date();
	}
}

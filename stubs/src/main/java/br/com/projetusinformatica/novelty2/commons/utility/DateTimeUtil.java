// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package br.com.projetusinformatica.novelty2.commons.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	/** Parses the value with the pattern (note the order: value first); null or blank gives null. */
	public static Date parse(String value, String pattern) throws ParseException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return new SimpleDateFormat(pattern).parse(value.trim());
	}

	public static Date getCurrentDateTime() {
		return new Date();
	}
}

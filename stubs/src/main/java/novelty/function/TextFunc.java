// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.function;

import java.text.Normalizer;

public class TextFunc {

	/** Left-pads with the char up to the length (longer values are kept whole); null counts as empty. */
	public static String completeLeft(String value, char c, int length) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < length) {
			sb.insert(0, c);
		}
		return sb.toString();
	}

	public static String removeAccents(String value) {
		return value == null ? null : Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}

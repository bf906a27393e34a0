// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.function;

public class UtilFunc {

	/** null and blank strings are "clear"; any other object is not. */
	public static boolean isClear(Object value) {
		if (value == null) {
			return true;
		}
		return value instanceof String && ((String) value).trim().isEmpty();
	}
}

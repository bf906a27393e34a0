// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package br.com.projetusinformatica.novelty2.commons.utility;

public class TextUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** Keeps only the digits (e.g. of a CNPJ); null gives null. */
	public static String getNumbers(String value) {
		return value == null ? null : value.replaceAll("[^0-9]", "");
	}
}

package br.com.prisanor.sinfnfeapi.util;

/** Funções da NF-e (somente estáticas). */
public final class NfeFunc {

	private NfeFunc() {
	}

	/**
	 * Dígito verificador da chave de acesso (os 43 dígitos sem o DV): módulo 11,
	 * pesos 2 a 9 da direita para a esquerda; resto 0 ou 1 dá 0.
	 *
	 * @throws IllegalArgumentException se a chave for nula, vazia ou tiver algo além de dígitos
	 */
	public static String getDigVerificadorNFeID(String chave43) {
		if (chave43 == null || !chave43.matches("\\d+"))
			throw new IllegalArgumentException("Chave de acesso inválida para o dígito verificador: " + chave43);
		int soma = 0;
		int peso = 2;
		for (int i = chave43.length() - 1; i >= 0; i--) {
			soma += (chave43.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return String.valueOf(resto < 2 ? 0 : 11 - resto);
	}
}

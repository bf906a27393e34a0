package br.com.prisanor.sinfnfeapi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Funções utilitárias (somente estáticas). */
public final class Funcoes {

	private Funcoes() {
	}

	/** Texto nulo ou só com espaços. */
	public static boolean isClear(String texto) {
		return texto == null || texto.trim().isEmpty();
	}

	/**
	 * Formata um CPF (000.000.000-00) ou CNPJ (00.000.000/0000-00). Outros
	 * valores voltam como vieram; nulo vira "".
	 */
	public static String formatarCPF_CNPJ(String documento) {
		if (documento == null)
			return "";
		String d = somenteDigitos(documento);
		if (d.length() == 11)
			return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
		if (d.length() == 14)
			return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12) + "-" + d.substring(12);
		return documento;
	}

	/**
	 * Formata um telefone: 0000-0000, 00000-0000, (00) 0000-0000 ou
	 * (00) 00000-0000. Outros valores voltam como vieram; nulo vira "".
	 */
	public static String formatarTelefone(String telefone) {
		if (telefone == null)
			return "";
		String d = somenteDigitos(telefone);
		switch (d.length()) {
		case 8:
		case 9:
			return numeroTelefone(d);
		case 10:
		case 11:
			return "(" + d.substring(0, 2) + ") " + numeroTelefone(d.substring(2));
		default:
			return telefone;
		}
	}

	/**
	 * Valor com duas casas decimais: com ponto (formato dos XML da SEFAZ, ex.:
	 * versão "4.00") se {@code pontoDecimal}, senão com vírgula ("4,00"). Nulo
	 * vira nulo.
	 */
	public static String parseBigDecimalToStr(BigDecimal valor, boolean pontoDecimal) {
		if (valor == null)
			return null;
		String s = valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
		return pontoDecimal ? s : s.replace('.', ',');
	}

	private static String numeroTelefone(String d) {
		return d.substring(0, d.length() - 4) + "-" + d.substring(d.length() - 4);
	}

	private static String somenteDigitos(String s) {
		return s.replaceAll("\\D", "");
	}
}

package br.com.prisanor.sinfnfeapi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Funções utilitárias (somente estáticas). */
public final class Funcoes {

	/** Data/hora dos XML da SEFAZ: yyyy-MM-dd, opcionalmente THH:mm[:ss[.fração]] e o fuso (Z, ±hh:mm ou ±hhmm). */
	private static final Pattern DATA_HORA_UTC = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.\\d+)?)?(?:Z|[+-]\\d{2}:?\\d{2})?");
	private static final DateTimeFormatter FORMATO_HORA = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final DateTimeFormatter FORMATO_DATA_HORA_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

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

	/**
	 * A data (à meia-noite, no fuso da máquina) de um dhRecbto/dhEmi
	 * "yyyy-MM-ddTHH:mm:ss-03:00", com ou sem fuso: vale a data como está
	 * escrita, sem converter de fuso. Nulo ou vazio vira nulo.
	 *
	 * @throws IllegalArgumentException se o texto não for uma data/hora assim
	 */
	public static Date formatDateFromUTC(String dataHora) {
		Matcher m = dataHoraUTC(dataHora);
		if (m == null)
			return null;
		try {
			return Date.from(LocalDate.parse(m.group(1)).atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Data/hora inválida: " + dataHora, e);
		}
	}

	/**
	 * A hora "HH:mm:ss" de um dhRecbto/dhEmi "yyyy-MM-ddTHH:mm:ss-03:00", com ou
	 * sem fuso, como está escrita. Nulo, vazio ou só a data viram nulo.
	 *
	 * @throws IllegalArgumentException se o texto não for uma data/hora assim
	 */
	public static String formatTimeFromUTC(String dataHora) {
		Matcher m = dataHoraUTC(dataHora);
		if (m == null || m.group(2) == null)
			return null;
		try {
			return LocalTime.parse(m.group(2)).format(FORMATO_HORA);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Data/hora inválida: " + dataHora, e);
		}
	}

	/**
	 * Data/hora no formato da SEFAZ, com o fuso da máquina naquele instante:
	 * "yyyy-MM-ddTHH:mm:ss-03:00". Usa o dia de {@code data} e a {@code hora}
	 * ("HH:mm:ss" ou "HH:mm"); sem hora, vale a hora de {@code data}. Data nula
	 * vira nulo.
	 *
	 * @throws IllegalArgumentException se a hora for inválida
	 */
	public static String formatDateTimeUTC(Date data, String hora) {
		if (data == null)
			return null;
		ZoneId fuso = ZoneId.systemDefault();
		// getTime(), não toInstant(): java.sql.Date não tem toInstant()
		LocalDateTime dataHora = Instant.ofEpochMilli(data.getTime()).atZone(fuso).toLocalDateTime();
		if (!isClear(hora)) {
			try {
				dataHora = dataHora.toLocalDate().atTime(LocalTime.parse(hora.trim()));
			} catch (DateTimeParseException e) {
				throw new IllegalArgumentException("Hora inválida: " + hora, e);
			}
		}
		return dataHora.truncatedTo(ChronoUnit.SECONDS).atZone(fuso).format(FORMATO_DATA_HORA_UTC);
	}

	/**
	 * Hora normalizada: "HH:mm:ss" se {@code segundos}, senão "HH:mm". Aceita
	 * "H:mm", "HH:mm:ss[.fração]", "HHmm" e "HHmmss". Nulo ou vazio vira nulo.
	 *
	 * @throws IllegalArgumentException se o texto não for uma hora assim
	 */
	public static String formatTime(String hora, boolean segundos) {
		if (isClear(hora))
			return null;
		String h = hora.trim();
		if (h.matches("\\d{4}(\\d{2})?"))
			h = h.substring(0, 2) + ":" + h.substring(2, 4) + (h.length() == 6 ? ":" + h.substring(4) : "");
		else if (h.matches("\\d:.*"))
			h = "0" + h;
		try {
			return LocalTime.parse(h).format(segundos ? FORMATO_HORA : DateTimeFormatter.ofPattern("HH:mm"));
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Hora inválida: " + hora, e);
		}
	}

	/** Completa {@code texto} à esquerda com {@code c} até {@code tamanho} caracteres (nulo vale ""); maior fica como está. */
	public static String completaE(String texto, char c, int tamanho) {
		StringBuilder sb = new StringBuilder(texto == null ? "" : texto);
		while (sb.length() < tamanho)
			sb.insert(0, c);
		return sb.toString();
	}

	/** {@code texto} cortado em no máximo {@code tamanho} caracteres; nulo vira "". */
	public static String getStrTamMax(String texto, int tamanho) {
		if (texto == null)
			return "";
		return texto.length() > tamanho ? texto.substring(0, Math.max(tamanho, 0)) : texto;
	}

	/** Os dígitos do documento se for um CNPJ (14 dígitos); senão nulo. */
	public static String getCnpj(String documento) {
		String d = documento == null ? "" : somenteDigitos(documento);
		return d.length() == 14 ? d : null;
	}

	/** Os dígitos do documento se for um CPF (11 dígitos); senão nulo. */
	public static String getCpf(String documento) {
		String d = documento == null ? "" : somenteDigitos(documento);
		return d.length() == 11 ? d : null;
	}

	/** O casamento de {@link #DATA_HORA_UTC}; nulo se o texto for nulo ou vazio. */
	private static Matcher dataHoraUTC(String dataHora) {
		if (isClear(dataHora))
			return null;
		Matcher m = DATA_HORA_UTC.matcher(dataHora.trim());
		if (!m.matches())
			throw new IllegalArgumentException("Data/hora inválida: " + dataHora);
		return m;
	}

	private static String numeroTelefone(String d) {
		return d.substring(0, d.length() - 4) + "-" + d.substring(d.length() - 4);
	}

	private static String somenteDigitos(String s) {
		return s.replaceAll("\\D", "");
	}
}

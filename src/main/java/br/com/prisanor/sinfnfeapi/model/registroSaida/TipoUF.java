package br.com.prisanor.sinfnfeapi.model.registroSaida;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/** Sigla da UF (EX = exterior), como no TUf da NF-e. */
@XmlType(name = "TipoUF")
@XmlEnum
public enum TipoUF {

	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

	/**
	 * A UF da sigla (sem espaços nas pontas, maiúsculas ou minúsculas).
	 *
	 * @throws IllegalArgumentException se a sigla for nula ou não for de uma UF
	 */
	public static TipoUF fromValue(String v) {
		String sigla = v == null ? "" : v.trim().toUpperCase();
		for (TipoUF uf : values())
			if (uf.name().equals(sigla))
				return uf;
		throw new IllegalArgumentException("UF inválida: " + v);
	}
}

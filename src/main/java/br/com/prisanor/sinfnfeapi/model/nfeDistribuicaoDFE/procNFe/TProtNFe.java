/*
 * JAXB binds this type under TNfeProc: a versao attribute and one infProt child. The nested
 * InfProt maps eight text elements in the propOrder sequence.
 */
package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.procNFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** Protocolo de autorização da NF-e (protNFe v4.00). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = { "infProt" })
public class TProtNFe {

	private InfProt infProt;
	@XmlAttribute(name = "versao")
	private String versao;

	public InfProt getInfProt() {
		return infProt;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo" })
	public static class InfProt {

		private String tpAmb;
		private String verAplic;
		private String chNFe;
		private String dhRecbto;
		private String nProt;
		private String digVal;
		private String cStat;
		private String xMotivo;

		// chNFe is the only InfProt value with a getter; the other seven are bound but cannot be
		// read through this class.
		public String getChNFe() {
			return chNFe;
		}
	}
}

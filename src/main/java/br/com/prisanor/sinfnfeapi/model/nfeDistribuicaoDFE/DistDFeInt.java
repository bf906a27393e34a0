package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de distribuição de DF-e de interesse (distDFeInt v1.01): tpAmb,
 * cUFAutor (opcional), CNPJ ou CPF do interessado e a consulta, pelo último
 * NSU recebido (distNSU) ou pela chave (consChNFe). Elementos nulos não saem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tpAmb", "cUFAutor", "CNPJ", "CPF", "distNSU", "consChNFe" })
@XmlRootElement(name = "distDFeInt")
public class DistDFeInt {

	private String tpAmb;
	private String cUFAutor;
	private String CNPJ;
	private String CPF;
	private DistNSU distNSU;
	private ConsChNFe consChNFe;
	@XmlAttribute(name = "versao", required = true)
	private String versao = "1.01";

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public void setCNPJ(String cnpj) {
		this.CNPJ = cnpj;
	}

	public void setDistNSU(DistNSU distNSU) {
		this.distNSU = distNSU;
	}

	public void setConsChNFe(ConsChNFe consChNFe) {
		this.consChNFe = consChNFe;
	}

	/** Consulta pelo último NSU recebido (15 dígitos; "000000000000000" = desde o início). */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class DistNSU {

		@XmlElement(required = true)
		private String ultNSU;

		public void setUltNSU(String ultNSU) {
			this.ultNSU = ultNSU;
		}
	}

	/** Consulta pela chave de acesso da NF-e. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ConsChNFe {

		@XmlElement(required = true)
		private String chNFe;

		public void setChNFe(String chNFe) {
			this.chNFe = chNFe;
		}
	}
}

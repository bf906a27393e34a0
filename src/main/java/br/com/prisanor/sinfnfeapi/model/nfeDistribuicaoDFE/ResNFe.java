package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resumo de NF-e da distribuição de DF-e (resNFe v1.01, docZip
 * "resNFe_v1.01.xsd"): chave, emitente (CNPJ ou CPF, nome, IE), emissão,
 * valor, autorização e situação (cSitNFe 1 = autorizada, 2 = denegada, 3 = cancelada).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "chNFe", "CNPJ", "CPF", "xNome", "IE", "dhEmi", "tpNF", "vNF", "digVal", "dhRecbto", "nProt", "cSitNFe" })
@XmlRootElement(name = "resNFe")
public class ResNFe {

	private String chNFe;
	private String CNPJ;
	private String CPF;
	private String xNome;
	private String IE;
	private String dhEmi;
	private String tpNF;
	private String vNF;
	private String digVal;
	private String dhRecbto;
	private String nProt;
	private String cSitNFe;
	@XmlAttribute(name = "versao")
	private String versao;

	public String getChNFe() {
		return chNFe;
	}

	public String getCNPJ() {
		return CNPJ;
	}

	public String getCPF() {
		return CPF;
	}

	public String getXNome() {
		return xNome;
	}

	public String getDhEmi() {
		return dhEmi;
	}

	public String getVNF() {
		return vNF;
	}

	public String getCSitNFe() {
		return cSitNFe;
	}
}

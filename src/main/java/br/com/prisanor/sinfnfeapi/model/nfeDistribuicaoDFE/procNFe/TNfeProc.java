/*
 * JAXB binds the nfeProc root to this class by field access, with NFe then protNFe as child
 * elements in propOrder sequence and versao as an attribute. Only the two children have getters,
 * so versao is bound but never read through this class.
 */
package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.procNFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** NF-e com o protocolo de autorização (nfeProc v4.00): NFe e protNFe. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = { "NFe", "protNFe" })
@XmlRootElement(name = "nfeProc")
public class TNfeProc {

	private TNFe NFe;
	private TProtNFe protNFe;
	@XmlAttribute(name = "versao")
	private String versao;

	public TNFe getNFe() {
		return NFe;
	}

	public TProtNFe getProtNFe() {
		return protNFe;
	}
}

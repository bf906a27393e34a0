/*
 * Carries the per-invoice protocol found under a batch reply, with its status and reason set
 * through the inherited setters. ConsReciServRetXML creates it only when an infProt element is
 * found and attaches it to ConsReciServRet. ConsReciServRet's text output then lists this object's
 * fields, from adicionarCampos, under a heading.
 */
package br.com.prisanor.sinfnfeapi.model.consrecinfe;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Protocolo de uma NF-e (protNFe/infProt): status/motivo são os da NF-e (100 = autorizada...). */
public class ConsReciServRetProtNFe extends RetornoBase {

	private String tpAmb;
	private String verAplic;
	/**
	 * Access key of the invoice the protocol refers to, copied as text.
	 */
	private String chNFe;
	private String dhRecebimento;
	private String nProt;
	/**
	 * digVal copied as text from infProt.
	 */
	private String digVal;
	/**
	 * cMsg and xMsg have setters but no getters, so adicionarCampos is the only place in this
	 * class that reads them.
	 */
	private String cMsg;
	private String xMsg;
	/** Atributo versao do protNFe. */
	private BigDecimal versaoLeiaute;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getVerAplic() {
		return verAplic;
	}

	public void setVerAplic(String verAplic) {
		this.verAplic = verAplic;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public String getDhRecebimento() {
		return dhRecebimento;
	}

	public void setDhRecebimento(String dhRecebimento) {
		this.dhRecebimento = dhRecebimento;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String nProt) {
		this.nProt = nProt;
	}

	public String getDigVal() {
		return digVal;
	}

	public void setDigVal(String digVal) {
		this.digVal = digVal;
	}

	public void setcMsg(String cMsg) {
		this.cMsg = cMsg;
	}

	public void setxMsg(String xMsg) {
		this.xMsg = xMsg;
	}

	public BigDecimal getVersaoLeiaute() {
		return versaoLeiaute;
	}

	public void setVersaoLeiaute(BigDecimal versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	/**
	 * Fields are listed in a fixed order, matching the order ConsReciServRetXML reads them from
	 * infProt.
	 */
	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "Chave", chNFe);
		campo(sb, indent, "Data/hora do recebimento", dhRecebimento);
		campo(sb, indent, "Protocolo", nProt);
		campo(sb, indent, "Digest value", digVal);
		campo(sb, indent, "Código da mensagem", cMsg);
		campo(sb, indent, "Mensagem", xMsg);
		campo(sb, indent, "Versão do leiaute", versaoLeiaute);
	}
}

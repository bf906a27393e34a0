/*
 * Holds the lot-submission reply once NfeAutorizacaoServRetXML has filled it through the setters,
 * with status and motivo kept in RetornoBase. Every value arrives as raw element text except
 * versaoLeiaute. The adicionarCampos override hands each of the seven fields to campo with a
 * Portuguese label, in declaration order.
 */
package br.com.prisanor.sinfnfeapi.model.nfeautorizacao;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/**
 * Retorno do envio do lote (retEnviNFe): status/motivo do lote (103 = recebido,
 * 104 = processado) e o recibo (infRec) quando o processamento é assíncrono.
 */
public class NfeAutorizacaoServRet extends RetornoBase {

	private String tpAmb;
	private String verAplic;
	/** cUF: código IBGE da UF que atendeu. */
	private String uf;
	private String dhRecebimento;
	/**
	 * Read from the infRec child and not from the root, like tMed. It stays unset when the reply
	 * carries no recibo.
	 */
	private String nRec;
	private String tMed;
	/**
	 * Unlike the text fields, this comes from getVersao on the retEnviNFe root (its versao
	 * attribute), not from a child element.
	 */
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

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getDhRecebimento() {
		return dhRecebimento;
	}

	public void setDhRecebimento(String dhRecebimento) {
		this.dhRecebimento = dhRecebimento;
	}

	public String getNRec() {
		return nRec;
	}

	public void setNRec(String nRec) {
		this.nRec = nRec;
	}

	public String getTMed() {
		return tMed;
	}

	public void setTMed(String tMed) {
		this.tMed = tMed;
	}

	public BigDecimal getVersaoLeiaute() {
		return versaoLeiaute;
	}

	public void setVersaoLeiaute(BigDecimal versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "UF", uf);
		campo(sb, indent, "Data/hora do recebimento", dhRecebimento);
		campo(sb, indent, "Recibo", nRec);
		campo(sb, indent, "Tempo médio", tMed);
		// versaoLeiaute reaches campo as a BigDecimal while the other six values are Strings.
		campo(sb, indent, "Versão do leiaute", versaoLeiaute);
	}
}

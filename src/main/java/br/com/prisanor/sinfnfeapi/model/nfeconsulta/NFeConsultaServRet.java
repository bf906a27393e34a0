package br.com.prisanor.sinfnfeapi.model.nfeconsulta;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/**
 * Retorno da consulta da situação (retConsSitNFe). Status/motivo são os do
 * retConsSitNFe (100 = autorizada, 101 = cancelada, 110 = denegada, 217 = não
 * consta na base...). Os dados do protocolo da NF-e (nProt, digVal, cMsg, xMsg)
 * vêm do protNFe/infProt; verAplic, dhRecbto e a versão também vêm dele, e do
 * próprio retConsSitNFe quando não há protNFe.
 */
public class NFeConsultaServRet extends RetornoBase {

	private String tpAmb;
	private String verAplic;
	/** cUF: código IBGE da UF que atendeu. */
	private String uf;
	private String chNFe;
	private String dhRecebimento;
	private String nProt;
	private String digVal;
	private String cMsg;
	private String xMsg;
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

	/** O mesmo que {@link #getVerAplic()}. */
	public String getVersaoAplic() {
		return verAplic;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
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

	public String getcMsg() {
		return cMsg;
	}

	public void setcMsg(String cMsg) {
		this.cMsg = cMsg;
	}

	public String getxMsg() {
		return xMsg;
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

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "UF", uf);
		campo(sb, indent, "Chave", chNFe);
		campo(sb, indent, "Data/hora do recebimento", dhRecebimento);
		campo(sb, indent, "Protocolo", nProt);
		campo(sb, indent, "Digest value", digVal);
		campo(sb, indent, "Código da mensagem", cMsg);
		campo(sb, indent, "Mensagem", xMsg);
		campo(sb, indent, "Versão do leiaute", versaoLeiaute);
	}
}

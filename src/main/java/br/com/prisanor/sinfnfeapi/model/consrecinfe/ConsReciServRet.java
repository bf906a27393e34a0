/*
 * Holds the batch-level result of a receipt query or synchronous send, plus at most one nested
 * protocol object. ConsReciServRetXML fills it through the setters. adicionarCampos then writes
 * each field as a labelled line through the inherited campo helper and appends the protocol's own
 * text one indentation level deeper.
 */
package br.com.prisanor.sinfnfeapi.model.consrecinfe;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/**
 * Retorno da consulta do recibo (retConsReciNFe) ou do envio síncrono
 * (retEnviNFe): status/motivo do lote (104 = processado, 105 = em
 * processamento...) e o protocolo da NF-e, nulo quando não veio protNFe.
 */
public class ConsReciServRet extends RetornoBase {

	private String tpAmb;
	private String verAplic;
	private String nRec;
	/** cUF: código IBGE da UF que atendeu. */
	private String uf;
	private String dhRecebimento;
	private String cMsg;
	private String xMsg;
	private BigDecimal versaoLeiaute;
	/**
	 * Null when the reply had no infProt, which adicionarCampos checks before nesting anything.
	 */
	private ConsReciServRetProtNFe protNFe;

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public void setVerAplic(String verAplic) {
		this.verAplic = verAplic;
	}

	public void setNRec(String nRec) {
		this.nRec = nRec;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setDhRecebimento(String dhRecebimento) {
		this.dhRecebimento = dhRecebimento;
	}

	public void setcMsg(String cMsg) {
		this.cMsg = cMsg;
	}

	public void setxMsg(String xMsg) {
		this.xMsg = xMsg;
	}

	public void setVersaoLeiaute(BigDecimal versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	public ConsReciServRetProtNFe getProtNFe() {
		return protNFe;
	}

	public void setProtNFe(ConsReciServRetProtNFe protNFe) {
		this.protNFe = protNFe;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "Recibo", nRec);
		campo(sb, indent, "UF", uf);
		campo(sb, indent, "Data/hora do recebimento", dhRecebimento);
		campo(sb, indent, "Código da mensagem", cMsg);
		campo(sb, indent, "Mensagem", xMsg);
		campo(sb, indent, "Versão do leiaute", versaoLeiaute);
		// The empty-valued "Protocolo da NF-e" line works as a heading. The protocol text below it
		// uses the current indent plus four spaces, with a null indent treated as empty. For
		// example, indent "    " gives protocol lines that start with eight spaces.
		if (protNFe != null) {
			campo(sb, indent, "Protocolo da NF-e", "");
			sb.append('\n').append(protNFe.toString((indent == null ? "" : indent) + "    "));
		}
	}
}

/*
 * Result of an event submission. It holds the event fields as read from the response, the lot's
 * status and motive, and the layout version as a number, alongside the status and motive kept by
 * RetornoBase. RetornoBase.toString lists Status and Motivo first and then calls adicionarCampos,
 * which appends this class's fields one per line. The lot status, lot motive and sequence number
 * have only setters, so they are read back only through that listing.
 */
package br.com.prisanor.sinfnfeapi.model;

import java.math.BigDecimal;

/**
 * Base dos retornos de evento (retEnvEvento): status/motivo são os do evento
 * (retEvento/infEvento: 135, 136, 573...), ou os do lote quando não veio
 * retEvento (ex.: rejeição do lote); os do lote ficam também à parte.
 */
public abstract class EventoRetBase extends RetornoBase {

	private String statusLote;
	private String motivoLote;
	private String tpAmb;
	private String verAplic;
	/** cOrgao: código IBGE do órgão que registrou (91 = Ambiente Nacional). */
	private String uf;
	private String chNFe;
	private String tpEvento;
	private String xEvento;
	/**
	 * There is no getter for this field; only adicionarCampos reads it.
	 */
	private String nSeqEvento;
	private String dhRegEvento;
	private String nProt;
	/** Atributo versao do retEvento (ou do retEnvEvento). */
	private BigDecimal versaoLeiaute;

	public void setStatusLote(String statusLote) {
		this.statusLote = statusLote;
	}

	public void setMotivoLote(String motivoLote) {
		this.motivoLote = motivoLote;
	}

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

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public String getTpEvento() {
		return tpEvento;
	}

	public void setTpEvento(String tpEvento) {
		this.tpEvento = tpEvento;
	}

	public String getxEvento() {
		return xEvento;
	}

	public void setxEvento(String xEvento) {
		this.xEvento = xEvento;
	}

	public void setNSeqEvento(String nSeqEvento) {
		this.nSeqEvento = nSeqEvento;
	}

	public String getDhRegEvento() {
		return dhRegEvento;
	}

	public void setDhRegEvento(String dhRegEvento) {
		this.dhRegEvento = dhRegEvento;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String nProt) {
		this.nProt = nProt;
	}

	public BigDecimal getVersaoLeiaute() {
		return versaoLeiaute;
	}

	public void setVersaoLeiaute(BigDecimal versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	/**
	 * The order here is the order of the printed lines. campo prints an empty value for null, so
	 * every label always appears: a lot rejection without retEvento still lists "Chave: " with
	 * nothing after it.
	 */
	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Status do lote", statusLote);
		campo(sb, indent, "Motivo do lote", motivoLote);
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "Órgão", uf);
		campo(sb, indent, "Chave", chNFe);
		campo(sb, indent, "Tipo do evento", tpEvento);
		campo(sb, indent, "Evento", xEvento);
		campo(sb, indent, "Sequência do evento", nSeqEvento);
		campo(sb, indent, "Data/hora do registro", dhRegEvento);
		campo(sb, indent, "Protocolo", nProt);
		// The BigDecimal keeps its scale when printed, so a version read as "1.00" is listed as
		// "1.00", not "1".
		campo(sb, indent, "Versão do leiaute", versaoLeiaute);
	}
}

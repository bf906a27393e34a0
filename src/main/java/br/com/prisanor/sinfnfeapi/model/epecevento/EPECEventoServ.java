/*
 * Holds the data of an EPEC event request on top of EventoServBase, whose type the constructor
 * fixes to 110140 with description "EPEC". Callers fill the emitter and recipient data through
 * setters. EPECEventoServXML reads the values back through getters to write detEvento: it rejects
 * missing mandatory values, picks CNPJ, CPF or foreign id for the recipient, and writes null
 * totals as zero.
 */
package br.com.prisanor.sinfnfeapi.model.epecevento;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.EventoServBase;

/**
 * Pedido do EPEC, Evento Prévio de Emissão em Contingência (tpEvento 110140),
 * enviado ao Ambiente Nacional (cOrgao 91, dado pelo chamador em setCUf).
 */
public class EPECEventoServ extends EventoServBase {

	/** cOrgaoAutor: código IBGE da UF do emitente. */
	private String ufAutorEvento;
	/** tpAutor (1 = empresa emitente). */
	private String tipoAutor;
	/** verAplic do autor. */
	private String versaoAplicativoAutor;
	/** dhEmi da NF-e, "yyyy-MM-ddTHH:mm:ss-03:00". */
	private String dataHoraEmissao;
	/** tpNF: 0 = entrada, 1 = saída. */
	private String tipoNF;
	/**
	 * IE of the issuer, mandatory when the XML is built.
	 */
	private String ieEmitente;
	/** Sigla da UF do destinatário. */
	private String ufDestinatario;
	/**
	 * Recipient documents, checked in the order CNPJ, CPF, foreign id. The first non-blank one is
	 * written and the rest are ignored.
	 */
	private String cnpjDestinatario;
	private String cpfDestinatario;
	/**
	 * Used only when CNPJ and CPF are both blank; a null value is then written as an empty
	 * idEstrangeiro.
	 */
	private String idEstrangeiroDestinatario;
	/**
	 * Optional: the builder passes null to tag when it is blank and trims it otherwise.
	 */
	private String ieDestinatario;
	/**
	 * Totals written as vNF, vICMS and vST; any of them left null is written as zero.
	 */
	private BigDecimal valorTotalNF;
	private BigDecimal valorTotalICMS;
	private BigDecimal valorTotalICMSST;

	/**
	 * Every instance has the same event code and description, so no setter for them is needed
	 * here.
	 */
	public EPECEventoServ() {
		super("110140", "EPEC");
	}

	public String getUfAutorEvento() {
		return ufAutorEvento;
	}

	public void setUfAutorEvento(String ufAutorEvento) {
		this.ufAutorEvento = ufAutorEvento;
	}

	public String getTipoAutor() {
		return tipoAutor;
	}

	public void setTipoAutor(String tipoAutor) {
		this.tipoAutor = tipoAutor;
	}

	public String getVersaoAplicativoAutor() {
		return versaoAplicativoAutor;
	}

	public void setVersaoAplicativoAutor(String versaoAplicativoAutor) {
		this.versaoAplicativoAutor = versaoAplicativoAutor;
	}

	public String getDataHoraEmissao() {
		return dataHoraEmissao;
	}

	public void setDataHoraEmissao(String dataHoraEmissao) {
		this.dataHoraEmissao = dataHoraEmissao;
	}

	public String getTipoNF() {
		return tipoNF;
	}

	public void setTipoNF(String tipoNF) {
		this.tipoNF = tipoNF;
	}

	public String getIeEmitente() {
		return ieEmitente;
	}

	public void setIeEmitente(String ieEmitente) {
		this.ieEmitente = ieEmitente;
	}

	public String getUfDestinatario() {
		return ufDestinatario;
	}

	public void setUfDestinatario(String ufDestinatario) {
		this.ufDestinatario = ufDestinatario;
	}

	public String getCnpjDestinatario() {
		return cnpjDestinatario;
	}

	public void setCnpjDestinatario(String cnpjDestinatario) {
		this.cnpjDestinatario = cnpjDestinatario;
	}

	public String getCpfDestinatario() {
		return cpfDestinatario;
	}

	public void setCpfDestinatario(String cpfDestinatario) {
		this.cpfDestinatario = cpfDestinatario;
	}

	public String getIdEstrangeiroDestinatario() {
		return idEstrangeiroDestinatario;
	}

	public void setIdEstrangeiroDestinatario(String idEstrangeiroDestinatario) {
		this.idEstrangeiroDestinatario = idEstrangeiroDestinatario;
	}

	public String getIeDestinatario() {
		return ieDestinatario;
	}

	public void setIeDestinatario(String ieDestinatario) {
		this.ieDestinatario = ieDestinatario;
	}

	public BigDecimal getValorTotalNF() {
		return valorTotalNF;
	}

	public void setValorTotalNF(BigDecimal valorTotalNF) {
		this.valorTotalNF = valorTotalNF;
	}

	public BigDecimal getValorTotalICMS() {
		return valorTotalICMS;
	}

	public void setValorTotalICMS(BigDecimal valorTotalICMS) {
		this.valorTotalICMS = valorTotalICMS;
	}

	public BigDecimal getValorTotalICMSST() {
		return valorTotalICMSST;
	}

	public void setValorTotalICMSST(BigDecimal valorTotalICMSST) {
		this.valorTotalICMSST = valorTotalICMSST;
	}
}

/*
 * Extends BasicPojo with the fields of a DpecRecibo: company and referencia, the dates of the
 * record and of its reception, status, motivo, numeroRegistro, rejection and confirmation flags,
 * the raw xmlRecibo and a NotaFiscal link. Each date can be supplied either as a Date or as text.
 * getData and getDataRecebimento give the text priority and parse it, so the two setter forms
 * interact rather than acting as plain storage.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;

import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class DpecRecibo extends BasicPojo {

	private static final long serialVersionUID = 8281388538911101846L;
	/**
	 * notaFiscal has only a setter, and no getter reads it back here.
	 */
	private NotaFiscal notaFiscal;
	private String nempresa;
	private String referencia;
	private Date data;
	/**
	 * dataStr is expected in yyyy-MM-dd form, the pattern getData parses with.
	 */
	private String dataStr;
	private Integer nseqVendasCompras;
	private Integer ambiente;
	private Date dataRecebimento;
	private String dataRecebimentoStr;
	private String horaRecebimento;
	private String status;
	private String motivo;
	private String numeroRegistro;
	/**
	 * rejeitado and confirmado are primitive booleans, false by default, and are set
	 * independently; nothing prevents both from being true.
	 */
	private boolean rejeitado;
	private boolean confirmado;
	private String xmlRecibo;

	public DpecRecibo() {
	}

	public String getNempresa() {
		return nempresa;
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public Date getData() throws Exception {
		// When UtilFunc.isClear reports dataStr as not clear, the text wins and data is ignored;
		// errors from DateTimeUtil.parse propagate through the throws Exception.
		if (!UtilFunc.isClear(dataStr)) {
			return DateTimeUtil.parse(dataStr, "yyyy-MM-dd");
		} else {
			// Only when dataStr is clear does the Date passed to setData come back, as the same
			// object.
			return data;
		}
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public Integer getNseqVendasCompras() {
		return nseqVendasCompras;
	}

	public void setNseqVendasCompras(Integer nseqVendasCompras) {
		this.nseqVendasCompras = nseqVendasCompras;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public Date getDataRecebimento() throws Exception {
		// Same rule as getData: a dataRecebimentoStr that is not clear is parsed as yyyy-MM-dd and
		// overrides dataRecebimento.
		if (!UtilFunc.isClear(dataRecebimentoStr)) {
			return DateTimeUtil.parse(dataRecebimentoStr, "yyyy-MM-dd");
		} else {
			return dataRecebimento;
		}
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public String getDataRecebimentoStr() {
		return dataRecebimentoStr;
	}

	public void setDataRecebimentoStr(String dataRecebimentoStr) {
		this.dataRecebimentoStr = dataRecebimentoStr;
	}

	public String getHoraRecebimento() {
		return horaRecebimento;
	}

	public void setHoraRecebimento(String horaRecebimento) {
		this.horaRecebimento = horaRecebimento;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getNumeroRegistro() {
		return numeroRegistro;
	}

	public void setNumeroRegistro(String numeroRegistro) {
		this.numeroRegistro = numeroRegistro;
	}

	public boolean isRejeitado() {
		return rejeitado;
	}

	public void setRejeitado(boolean rejeitado) {
		this.rejeitado = rejeitado;
	}

	public boolean isConfirmado() {
		return confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}

	public String getXmlRecibo() {
		return xmlRecibo;
	}

	public void setXmlRecibo(String xmlRecibo) {
		this.xmlRecibo = xmlRecibo;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

}

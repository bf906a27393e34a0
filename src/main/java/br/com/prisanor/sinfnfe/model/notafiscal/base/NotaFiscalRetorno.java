/*
 * Holds the fields of a return record linked to a NotaFiscal: a receipt number, status text, an
 * access key and the XML as a String. getData and getDtRecebimento prefer a filled yyyy-MM-dd
 * string over the stored Date. The four flags denegado, autorizado, rejeitado and confirmado are
 * independent fields. Unlike the receipt class, no setter clears another, so callers must keep the
 * flags consistent themselves.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class NotaFiscalRetorno extends BasicPojo {

	private static final long serialVersionUID = -7585780002013386391L;
	private String nempresa;
	private String referencia;
	/**
	 * Pairs with dataStr: when that string is filled, it overrides this Date in getData.
	 */
	private Date data;
	private String dataStr;
	private Integer nseqVendasCompras;
	private BigDecimal versaoLeiaute;
	private String versaoAplic;
	private Integer ambiente;
	/**
	 * Pairs with dtRecebimentoStr, and getDtRecebimento reads the two the same way.
	 */
	private Date dtRecebimento;
	private String dtRecebimentoStr;
	private String horaRecebimento;
	private String tempoMedio;
	/**
	 * Held as an Integer, unlike the String uf used elsewhere, so leading zeros are not kept.
	 */
	private Integer ufCodigoIBGE;
	private String status;
	private String motivo;
	private String nroRec;
	/**
	 * These flags start false and are set independently. For example, setAutorizado(true) followed
	 * by setRejeitado(true) leaves both true.
	 */
	private boolean denegado;
	private boolean autorizado;
	private boolean rejeitado;
	private boolean confirmado;
	private String chaveAcesso;
	/**
	 * The XML is held as text, and nothing here parses or checks it.
	 */
	private String arquivoXML;
	private NotaFiscal notaFiscal;
	/**
	 * idLote is text, while versaoSinf and versaoLeiaute are BigDecimal. Compare versions with
	 * compareTo, because BigDecimal.equals also compares scale.
	 */
	private String idLote;
	private BigDecimal versaoSinf;
		
	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaVendasCompras) {
		this.notaFiscal = notaVendasCompras;
	}

	public String getArquivoXML() {
		return arquivoXML;
	}

	public void setArquivoXML(String arquivoXML) {
		this.arquivoXML = arquivoXML;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	
	public boolean isConfirmado() {
		return confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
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

	/**
	 * When UtilFunc.isClear reports dataStr filled, this parses it with yyyy-MM-dd and ignores
	 * data. A malformed string makes the parse throw, hence the declared Exception.
	 */
	public Date getData() throws Exception {
		if (!UtilFunc.isClear(dataStr)) {
			return DateTimeUtil.parse(dataStr, "yyyy-MM-dd");
		} else {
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

	public BigDecimal getVersaoLeiaute() {
		return versaoLeiaute;
	}

	public void setVersaoLeiaute(BigDecimal versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	public String getVersaoAplic() {
		return versaoAplic;
	}

	public void setVersaoAplic(String versaoAplic) {
		this.versaoAplic = versaoAplic;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * Uses the same precedence as getData: a filled dtRecebimentoStr is parsed as yyyy-MM-dd;
	 * otherwise dtRecebimento is returned, which may be null.
	 */
	public Date getDtRecebimento() throws Exception {
		if (!UtilFunc.isClear(dtRecebimentoStr)) {
			return DateTimeUtil.parse(dtRecebimentoStr, "yyyy-MM-dd");
		} else {
			return dtRecebimento;
		}
	}

	public void setDtRecebimento(Date dtRecebimento) {
		this.dtRecebimento = dtRecebimento;
	}

	public String getDtRecebimentoStr() {
		return dtRecebimentoStr;
	}

	public void setDtRecebimentoStr(String dtRecebimentoStr) {
		this.dtRecebimentoStr = dtRecebimentoStr;
	}

	public String getHoraRecebimento() {
		return horaRecebimento;
	}

	public void setHoraRecebimento(String horaRecebimento) {
		this.horaRecebimento = horaRecebimento;
	}

	public String getTempoMedio() {
		return tempoMedio;
	}

	public void setTempoMedio(String tempoMedio) {
		this.tempoMedio = tempoMedio;
	}

	public Integer getUfCodigoIBGE() {
		return ufCodigoIBGE;
	}

	public void setUfCodigoIBGE(Integer ufCodigoIBGE) {
		this.ufCodigoIBGE = ufCodigoIBGE;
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

	public String getNroRec() {
		return nroRec;
	}

	public void setNroRec(String nroRec) {
		this.nroRec = nroRec;
	}

	public boolean isDenegado() {
		return denegado;
	}

	public void setDenegado(boolean denegado) {
		this.denegado = denegado;
	}

	public boolean isAutorizado() {
		return autorizado;
	}

	public void setAutorizado(boolean autorizado) {
		this.autorizado = autorizado;
	}

	public boolean isRejeitado() {
		return rejeitado;
	}

	public void setRejeitado(boolean rejeitado) {
		this.rejeitado = rejeitado;
	}

	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String idLote) {
		this.idLote = idLote;
	}

	public BigDecimal getVersaoSinf() {
		return versaoSinf;
	}

	public void setVersaoSinf(BigDecimal versaoSinf) {
		this.versaoSinf = versaoSinf;
	}

}

/*
 * Holds the fields of a receipt record, linked to a NotaFiscal and a NotaFiscalRetorno. The two
 * date getters prefer a filled yyyy-MM-dd string over the stored Date. The setters keep the flags
 * rejeitado, confirmado and cancelado mutually exclusive. setNotaFiscalRetorno keeps
 * idVendasComprasNFe in step with the linked retorno.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class NotaFiscalRecibo extends BasicPojo {

	private static final long serialVersionUID = -4142044769343023181L;
	private NotaFiscalRetorno notaFiscalRetorno;
	private NotaFiscal notaFiscal;
	/**
	 * When set through setNotaFiscalRetorno, this mirrors the retorno's id. A later call to
	 * setIdVendasComprasNFe can make the two disagree.
	 */
	private Long idVendasComprasNFe;
	private String nempresa;
	private String referencia;
	/**
	 * data and dataStr are two sources for one value, and getData reads dataStr first.
	 */
	private Date data;
	private String dataStr;
	private Integer nseqVendasCompras;
	private BigDecimal versaoLeiaute;
	private String versaoAplic;
	private Integer ambiente;
	private Date dataRecebimento;
	private String dataRecebimentoStr;
	private String horaRecebimento;
	private String status;
	private String motivo;
	private String nProt;
	private String digVal;
	private String chaveNFe;
	private boolean rejeitado;
	private boolean confirmado;
	private boolean cancelado;
	private String uf;
	private String xmlRecibo;
	private String xmlDistRecibo;
	
	public String getXmlDistRecibo() {
		return xmlDistRecibo;
	}

	public void setXmlDistRecibo(String xmlDistRecibo) {
		this.xmlDistRecibo = xmlDistRecibo;
	}

	public String getXmlRecibo() {
		return xmlRecibo;
	}

	public void setXmlRecibo(String xmlRecibo) {
		this.xmlRecibo = xmlRecibo;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public Long getIdVendasComprasNFe() {
		return idVendasComprasNFe;
	}

	public void setIdVendasComprasNFe(Long idVendasComprasNFe) {
		this.idVendasComprasNFe = idVendasComprasNFe;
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
	 * When UtilFunc.isClear reports dataStr filled, this returns dataStr parsed with yyyy-MM-dd
	 * and ignores data; only otherwise does it return the stored Date. A malformed dataStr makes
	 * the parse throw, which is why the method declares Exception.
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
	 * Uses the same rule as getData: a filled dataRecebimentoStr wins and is parsed as yyyy-MM-dd.
	 * While that string is filled, setting only the Date has no effect on the result.
	 */
	public Date getDataRecebimento() throws Exception {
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

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String prot) {
		nProt = prot;
	}

	public String getDigVal() {
		return digVal;
	}

	public void setDigVal(String digVal) {
		this.digVal = digVal;
	}

	public String getChaveNFe() {
		return chaveNFe;
	}

	public void setChaveNFe(String chaveNFe) {
		this.chaveNFe = chaveNFe;
	}

	public boolean isRejeitado() {
		return rejeitado;
	}

	/**
	 * Setting true clears confirmado and cancelado through their setters. Those calls pass false,
	 * so each clears only its own field and nothing recurses. Setting false touches no other flag,
	 * so all three flags can be false at once.
	 */
	public void setRejeitado(boolean rejeitado) {
		if(rejeitado){
			this.setConfirmado(false);
			this.setCancelado(false);
		}
		this.rejeitado = rejeitado;
	}

	public boolean isConfirmado() {
		return confirmado;
	}

	/**
	 * Works like setRejeitado: true clears the other two flags first. For example,
	 * setRejeitado(true) then setConfirmado(true) leaves rejeitado false, confirmado true and
	 * cancelado false.
	 */
	public void setConfirmado(boolean confirmado) {
		if(confirmado){
			this.setRejeitado(false);
			this.setCancelado(false);
		}
		this.confirmado = confirmado;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	/**
	 * True clears the other two flags, so at most one of the three is set at a time.
	 */
	public void setCancelado(boolean cancelado) {
		if(cancelado){
			this.setConfirmado(false);
			this.setRejeitado(false);
		}
		this.cancelado = cancelado;
	}

	public NotaFiscalRetorno getNotaFiscalRetorno() {
		return notaFiscalRetorno;
	}

	/**
	 * Before storing the reference, this copies the retorno's getId() into idVendasComprasNFe, or
	 * sets it to null when the retorno is null. The id therefore matches the retorno passed here.
	 */
	public void setNotaFiscalRetorno(NotaFiscalRetorno notaFiscalRetorno) {
		if(notaFiscalRetorno == null) {
			this.setIdVendasComprasNFe(null);
		} else {
			this.setIdVendasComprasNFe(notaFiscalRetorno.getId());
		}
		this.notaFiscalRetorno = notaFiscalRetorno;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

}

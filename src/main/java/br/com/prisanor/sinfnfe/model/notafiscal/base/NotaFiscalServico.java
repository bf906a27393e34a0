/*
 * A serializable BasicPojo for one service line of a NotaFiscal, holding a code, description,
 * quantity, unit price, discount and ISS amounts. Every accessor is plain except getCfop, which
 * falls back to the parent NotaFiscal when the line has no CFOP of its own.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import java.math.BigDecimal;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class NotaFiscalServico extends BasicPojo {
	
	private static final long serialVersionUID = 660794613883888045L;
	/**
	 * This is the parent nota, and getCfop reads it. It must be set before getCfop is called on a
	 * line whose cfop is clear.
	 */
	private NotaFiscal notaFiscal;
	private String cfop;
	private Integer codigo;
	private String descricao;
	private Integer numeroItem;
	private BigDecimal quantidade;
	private BigDecimal vrUnitario;
	private BigDecimal vrDesconto;
	/**
	 * The ISS base, rate and amount are stored as given. Nothing here computes vrISS from the
	 * other two, or from quantity and unit price.
	 */
	private BigDecimal vrISSBaseCalc;
	private BigDecimal vrISSAliquota;
	private BigDecimal vrISS;
	
	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}
	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	public BigDecimal getVrISSBaseCalc() {
		return vrISSBaseCalc;
	}
	public void setVrISSBaseCalc(BigDecimal vrISSBaseCalc) {
		this.vrISSBaseCalc = vrISSBaseCalc;
	}
	public BigDecimal getVrISSAliquota() {
		return vrISSAliquota;
	}
	public void setVrISSAliquota(BigDecimal vrISSAliquota) {
		this.vrISSAliquota = vrISSAliquota;
	}
	public BigDecimal getVrISS() {
		return vrISS;
	}
	public void setVrISS(BigDecimal vrISS) {
		this.vrISS = vrISS;
	}
	/**
	 * When UtilFunc.isClear reports this.cfop clear, this returns notaFiscal.getCfopServico()
	 * instead. If notaFiscal is null in that case, the call throws NullPointerException.
	 */
	public String getCfop() {
		if (UtilFunc.isClear(this.cfop)) {
			return this.notaFiscal.getCfopServico();
		} else {
			return cfop;
		}
	}
	public void setCfop(String cfop) {
		this.cfop = cfop;
	}
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Integer getNumeroItem() {
		return numeroItem;
	}
	public void setNumeroItem(Integer numeroItem) {
		this.numeroItem = numeroItem;
	}
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}
	public BigDecimal getVrUnitario() {
		return vrUnitario;
	}
	public void setVrUnitario(BigDecimal vrUnitario) {
		this.vrUnitario = vrUnitario;
	}
	public BigDecimal getVrDesconto() {
		return vrDesconto;
	}
	public void setVrDesconto(BigDecimal vrDesconto) {
		this.vrDesconto = vrDesconto;
	}
	
}

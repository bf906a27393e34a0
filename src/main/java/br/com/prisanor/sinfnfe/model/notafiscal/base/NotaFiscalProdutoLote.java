/*
 * A serializable BasicPojo for one lot entry tied to a NotaFiscalProduto, holding a quantity, a
 * lot number and two dates. Each accessor only reads or writes its own field.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

public class NotaFiscalProdutoLote extends BasicPojo {

	private static final long serialVersionUID = 4808251809918348732L;
	/**
	 * A back-reference to the owning product. Setting it changes only this field.
	 */
	private NotaFiscalProduto notaFiscalProduto;
	/**
	 * BigDecimal keeps the quantity exact, and no scale or sign is enforced.
	 */
	private BigDecimal quantidadeTotal;
	private Date data;
	private String nroLote;
	private Date dataValidade;
	
	
	public Date getDataValidade() {
	  return dataValidade;
  }


	public void setDataValidade(Date dataValidade) {
	  this.dataValidade = dataValidade;
  }


	public NotaFiscalProduto getNotaFiscalProduto() {
		return notaFiscalProduto;
	}


	public void setNotaFiscalProduto(NotaFiscalProduto notaFiscalProduto) {
		this.notaFiscalProduto = notaFiscalProduto;
	}


	public BigDecimal getQuantidadeTotal() {
		return quantidadeTotal;
	}


	public void setQuantidadeTotal(BigDecimal quantidadeTotal) {
		this.quantidadeTotal = quantidadeTotal;
	}


	public Date getData() {
		return data;
	}


	public void setData(Date data) {
		this.data = data;
	}


	public String getNroLote() {
		return nroLote;
	}


	public void setNroLote(String nroLote) {
		this.nroLote = nroLote;
	}
	
}

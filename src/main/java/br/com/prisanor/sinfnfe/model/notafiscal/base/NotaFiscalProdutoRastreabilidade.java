/*
 * Holds one traceability entry for a nota fiscal item: lot number, lot quantity, and manufacture
 * and expiry dates. NotaFiscalProduto.getRastreabilidades fills in the back-reference to the
 * owning item on each entry it loads.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

public class NotaFiscalProdutoRastreabilidade extends BasicPojo {

	private static final long serialVersionUID = -5444651083725984669L;
	/**
	 * Set by the owning item's lazy loader, or by whoever builds the entry.
	 */
	private NotaFiscalProduto notaFiscalProduto;
	/**
	 * Boxed Integer, so it stays null rather than zero until set.
	 */
	private Integer numeroLote;
	private BigDecimal quantidadeLote;
	/**
	 * Both dates keep the caller's Date instance. Mutating that Date later also changes this
	 * entry.
	 */
	private Date dataFabricacao;
	private Date dataValidade;

	public NotaFiscalProdutoRastreabilidade() {
	}

	public void setNotaFiscalProduto(NotaFiscalProduto notaFiscalProduto) {
		this.notaFiscalProduto = notaFiscalProduto;
	}

	public Integer getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(Integer numeroLote) {
		this.numeroLote = numeroLote;
	}

	public BigDecimal getQuantidadeLote() {
		return quantidadeLote;
	}

	public void setQuantidadeLote(BigDecimal quantidadeLote) {
		this.quantidadeLote = quantidadeLote;
	}

	public Date getDataFabricacao() {
		return dataFabricacao;
	}

	public void setDataFabricacao(Date dataFabricacao) {
		this.dataFabricacao = dataFabricacao;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

}

/*
 * Holds one installment row returned by CReceberDAO, filled by column name. Its due date has two
 * sources, and getDtVencimento prefers the text one.
 */
package br.com.prisanor.sinfnfe.model.creceber;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class CReceberPagar extends BasicPojo {
	private static final long serialVersionUID = 919235467160308120L;
	private String nroDoc; /*Número do Documento - Número concatenado da NF e da Parcela*/
	private String nf; /*Número da NF*/	
	private String especie; /*Espécie de documento*/
	private Date dtVencimento;
	/**
	 * Text form of the due date in yyyy-MM-dd; when non-blank it takes precedence over
	 * dtVencimento in the getter.
	 */
	private String dtVencimentoStr;
	
	/**
	 * BigDecimal keeps the principal amount exact, read from a dcBigDecimal column.
	 */
	private BigDecimal vrPrincipal;
	private Long nseqUnico;
	private String numeroParcela; /*Numero da parcela*/
	public String getNroDoc() {
		return nroDoc;
	}
	public void setNroDoc(String nroDoc) {
		this.nroDoc = nroDoc;
	}
	/**
	 * Parses dtVencimentoStr whenever it is not blank, so a value given to setDtVencimento is then
	 * ignored; the method declares Exception to pass on any failure from that parse.
	 */
	public Date getDtVencimento() throws Exception {
		if(!UtilFunc.isClear(dtVencimentoStr)){
			return DateTimeUtil.parse(dtVencimentoStr, "yyyy-MM-dd");
		}
		
		return dtVencimento;
	}
	public void setDtVencimento(Date dtVencimento) {
		this.dtVencimento = dtVencimento;
	}
	public String getDtVencimentoStr() {
		return dtVencimentoStr;
	}
	public void setDtVencimentoStr(String dtVencimentoStr) {
		this.dtVencimentoStr = dtVencimentoStr;
	}
	public BigDecimal getVrPrincipal() {
		return vrPrincipal;
	}
	public void setVrPrincipal(BigDecimal vrPrincipal) {
		this.vrPrincipal = vrPrincipal;
	}

	public String getNf() {
		return nf;
	}
	public void setNf(String nf) {
		this.nf = nf;
	}
	public String getEspecie() {
		return especie;
	}
	public void setEspecie(String especie) {
		this.especie = especie;
	}

	public Long getNseqUnico() {
		return nseqUnico;
	}
	public void setNseqUnico(Long nseqUnico) {
		this.nseqUnico = nseqUnico;
	}

	public String getNumeroParcela() {
		return numeroParcela;
	}
	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}
}

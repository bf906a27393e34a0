/*
 * Carries the parameters of one recipient query as a bean on BasicPojo: environment, company CNPJ,
 * two indicators, an NSU counter and a program name. Its own id field backs the overridden getId
 * and setId, and getNsu turns a missing NSU into zero.
 */
package br.com.prisanor.sinfnfe.model;

import novelty.datacontrol.pojo.BasicPojo;

public class NFeConsultaDestinatario extends BasicPojo{

	private static final long serialVersionUID = -5982420589143428544L;

	/**
	 * Backs the overridden getId and setId.
	 */
	private Long id;
	private Integer ambiente;
	private String cnpjEmpresa;
	private Integer indicadorNFe;
	private Integer indicadorEmitente;
	private Integer nsu;
	private String programa;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns a primitive int, so callers never unbox null. An NSU that was never set, or was set
	 * to null, reads as 0, while a stored 7 reads as 7.
	 */
	public int getNsu() {
		return nsu == null ? 0 : nsu;
	}

	public void setNsu(Integer nsu) {
		this.nsu = nsu;
	}

	public Integer getIndicadorEmitente() {
		return indicadorEmitente;
	}

	public void setIndicadorEmitente(Integer indicadorEmitente) {
		this.indicadorEmitente = indicadorEmitente;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public String getCnpjEmpresa() {
		return cnpjEmpresa;
	}

	public void setCnpjEmpresa(String cnpjEmpresa) {
		this.cnpjEmpresa = cnpjEmpresa;
	}

	public Integer getIndicadorNFe() {
		return indicadorNFe;
	}

	public void setIndicadorNFe(Integer indicadorNFe) {
		this.indicadorNFe = indicadorNFe;
	}

	public String getPrograma() {
		return programa;
	}

	public void setPrograma(String programa) {
		this.programa = programa;
	}

}

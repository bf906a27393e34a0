/*
 * A serializable BasicPojo holding ten independent String properties with plain getters and
 * setters. No setter checks, trims or converts its value, and no property depends on another. Any
 * combination of values can be stored, including all null.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import novelty.datacontrol.pojo.BasicPojo;

public class DocumentoReferenciado extends BasicPojo {

	/**
	 * Kept fixed so that serialized instances stay readable while the field layout stays
	 * compatible; change it only when the serialized form has to break.
	 */
	private static final long serialVersionUID = 1228080328378342795L;
	private String numeroNotaRef;
	private String cooRef;
	private String chaveNotaRef;
	private String maquinaRegistradoraRef;
	private String modeloEspeceieRef;
	private String codigoUfEmitenteRef;
	/**
	 * Every value is kept as text, including those that look numeric, so format, padding and
	 * leading zeros are whatever the caller supplies.
	 */
	private String anoMesEmissaoRef;
	private String cnpjCpfEmitenteRef;
	private String ieEmitenteRef;
	/**
	 * serieRef is stored separately from numeroNotaRef and chaveNotaRef, and nothing here keeps
	 * these values consistent with each other.
	 */
	private String serieRef;

	public String getNumeroNotaRef() {
		return numeroNotaRef;
	}

	public void setNumeroNotaRef(String numeroNotaRef) {
		this.numeroNotaRef = numeroNotaRef;
	}

	public String getCooRef() {
		return cooRef;
	}

	public void setCooRef(String cooRef) {
		this.cooRef = cooRef;
	}

	public String getChaveNotaRef() {
		return chaveNotaRef;
	}

	public void setChaveNotaRef(String chaveNotaRef) {
		this.chaveNotaRef = chaveNotaRef;
	}

	public String getMaquinaRegistradoraRef() {
		return maquinaRegistradoraRef;
	}

	public void setMaquinaRegistradoraRef(String maquinaRegistradoraRef) {
		this.maquinaRegistradoraRef = maquinaRegistradoraRef;
	}

	public String getModeloEspeceieRef() {
		return modeloEspeceieRef;
	}

	public void setModeloEspeceieRef(String modeloEspeceieRef) {
		this.modeloEspeceieRef = modeloEspeceieRef;
	}

	public String getCodigoUfEmitenteRef() {
		return codigoUfEmitenteRef;
	}

	public void setCodigoUfEmitenteRef(String codigoUfEmitenteRef) {
		this.codigoUfEmitenteRef = codigoUfEmitenteRef;
	}

	public String getAnoMesEmissaoRef() {
		return anoMesEmissaoRef;
	}

	public void setAnoMesEmissaoRef(String anoMesEmissaoRef) {
		this.anoMesEmissaoRef = anoMesEmissaoRef;
	}

	public String getCnpjCpfEmitenteRef() {
		return cnpjCpfEmitenteRef;
	}

	public void setCnpjCpfEmitenteRef(String cnpjCpfEmitenteRef) {
		this.cnpjCpfEmitenteRef = cnpjCpfEmitenteRef;
	}

	public String getIeEmitenteRef() {
		return ieEmitenteRef;
	}

	public void setIeEmitenteRef(String ieEmitenteRef) {
		this.ieEmitenteRef = ieEmitenteRef;
	}

	public String getSerieRef() {
		return serieRef;
	}

	public void setSerieRef(String serieRef) {
		this.serieRef = serieRef;
	}
	
	
	
}

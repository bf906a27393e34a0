/*
 * Carries one NF-e number-range voiding (inutilização) record: the request fields that are sent, a
 * parallel set of fields holding what the response returned, and further fields for company, date,
 * acceptance and fiscal document type. It is a plain bean over BasicPojo with no logic beyond
 * getters and setters. NFeInutilizacaoMap refers to every field here by its name as a string, so a
 * rename must be repeated there or that column stops being read and written.
 */
package br.com.prisanor.sinfnfe.model;

import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

/**
 * Entidade com as informações da inutilização de numeração da NF-e
 * 
 */
public class NFeInutilizacao extends BasicPojo {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -5982420589143428544L;

	// Informações do pedido de inutilização

	private String idInutNFe;
	/**
	 * Environment code is an Integer, so an unset value stays null rather than zero; the same
	 * holds for uf and the Integer response codes.
	 */
	private Integer ambiente;
	private Integer uf;
	/**
	 * Year, series and the number range bounds are Strings, so they are stored as text (dcString)
	 * exactly as the caller formats them.
	 */
	private String ano;
	private String cnpj;
	private String modelo; // Ex. 55
	private String serie;
	private String nfInicial;
	private String nfFinal;
	private String justificativa;

	// Informações retornadas na resposta

	private Integer ambienteResposta;
	private String versaoAplicResposta;
	/**
	 * Status comes back as a String, not a number, so comparisons against status codes must use
	 * string equality.
	 */
	private String statusResposta;
	private String motivoResposta;
	private Integer ufResposta;
	private String anoResposta;
	private String cnpjResposta;
	private String modeloResposta; // Ex. 55
	private String serieResposta;
	private String nfInicialResposta;
	private String nfFinalResposta;
	/**
	 * Receipt date is a Date while its time is a separate String, matching the dcDate and dcString
	 * columns in the map.
	 */
	private Date dataReciboResposta;
	private String horaReciboResposta;
	private String nProtResposta;

	/**
	 * Primitive boolean, so it reads false until setAceito(true) is called and can never be null.
	 */
	private boolean aceito;
	/**
	 * Company key and record date, mapped to the NEMPRESA and DATA columns.
	 */
	private String nempresa;
	private Date data;
	private Integer tipoDocFiscal;

	public Integer getTipoDocFiscal() {
		return tipoDocFiscal;
	}

	public void setTipoDocFiscal(Integer tipoDocFiscal) {
		this.tipoDocFiscal = tipoDocFiscal;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getNempresa() {
		return nempresa;
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public boolean isAceito() {
		return aceito;
	}

	public void setAceito(boolean aceito) {
		this.aceito = aceito;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public Integer getUf() {
		return uf;
	}

	public void setUf(Integer uf) {
		this.uf = uf;
	}

	public String getAno() {
		return ano;
	}

	public void setAno(String ano) {
		this.ano = ano;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getNfInicial() {
		return nfInicial;
	}

	public void setNfInicial(String nfInicial) {
		this.nfInicial = nfInicial;
	}

	public String getNfFinal() {
		return nfFinal;
	}

	public void setNfFinal(String nfFinal) {
		this.nfFinal = nfFinal;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public Integer getAmbienteResposta() {
		return ambienteResposta;
	}

	public void setAmbienteResposta(Integer ambienteResposta) {
		this.ambienteResposta = ambienteResposta;
	}

	public String getVersaoAplicResposta() {
		return versaoAplicResposta;
	}

	public void setVersaoAplicResposta(String versaoAplicResposta) {
		this.versaoAplicResposta = versaoAplicResposta;
	}

	public String getStatusResposta() {
		return statusResposta;
	}

	public void setStatusResposta(String statusResposta) {
		this.statusResposta = statusResposta;
	}

	public String getMotivoResposta() {
		return motivoResposta;
	}

	public void setMotivoResposta(String motivoResposta) {
		this.motivoResposta = motivoResposta;
	}

	public Integer getUfResposta() {
		return ufResposta;
	}

	public void setUfResposta(Integer ufResposta) {
		this.ufResposta = ufResposta;
	}

	public String getAnoResposta() {
		return anoResposta;
	}

	public void setAnoResposta(String anoResposta) {
		this.anoResposta = anoResposta;
	}

	public String getCnpjResposta() {
		return cnpjResposta;
	}

	public void setCnpjResposta(String cnpjResposta) {
		this.cnpjResposta = cnpjResposta;
	}

	public String getModeloResposta() {
		return modeloResposta;
	}

	public void setModeloResposta(String modeloResposta) {
		this.modeloResposta = modeloResposta;
	}

	public String getSerieResposta() {
		return serieResposta;
	}

	public void setSerieResposta(String serieResposta) {
		this.serieResposta = serieResposta;
	}

	public String getNfInicialResposta() {
		return nfInicialResposta;
	}

	public void setNfInicialResposta(String nfInicialResposta) {
		this.nfInicialResposta = nfInicialResposta;
	}

	public String getNfFinalResposta() {
		return nfFinalResposta;
	}

	public void setNfFinalResposta(String nfFinalResposta) {
		this.nfFinalResposta = nfFinalResposta;
	}

	public Date getDataReciboResposta() {
		return dataReciboResposta;
	}

	public void setDataReciboResposta(Date dataReciboResposta) {
		this.dataReciboResposta = dataReciboResposta;
	}

	public String getHoraReciboResposta() {
		return horaReciboResposta;
	}

	public void setHoraReciboResposta(String horaReciboResposta) {
		this.horaReciboResposta = horaReciboResposta;
	}

	public String getNProtResposta() {
		return nProtResposta;
	}

	/**
	 * Assigns the nProtResposta field, which NFeInutilizacaoMap stores in NPROT_RESPOSTA; no field
	 * shares the parameter's name, so no this. qualifier is needed.
	 */
	public void setNProtResposta(String protResposta) {
		nProtResposta = protResposta;
	}

	public String getIdInutNFe() {
		return idInutNFe;
	}

	public void setIdInutNFe(String idInutNFe) {
		this.idInutNFe = idInutNFe;
	}

}

/*
 * Mutable bean holding a company's registration and address data as a flat set of fields, filled
 * through setters and read through getters with no validation, conversion or defaults. Every field
 * starts null, and each getter hands back exactly what was set. Most values, including flags such
 * as simplesNacional and codes such as codigoUFIBGE, are kept as String, so callers compare text
 * rather than numbers or booleans; only vrIcmsPercCredito is numeric.
 */
package br.com.prisanor.sinfnfe.model;

import java.math.BigDecimal;

public class Empresa {

	/**
	 * nempresa is a String key here, as it is in ForCli and NFeManifestacaoDestinatario.
	 */
	private String nempresa;
	/**
	 * codCidade and codigoCidadeIBGE are separate fields, and setting one never updates the other;
	 * codCidade has only a setter.
	 */
	private String codCidade;
	/**
	 * uf and codigoUFIBGE are likewise stored independently, with no consistency check between
	 * them.
	 */
	private String uf;
	private String codigoUFIBGE;
	/**
	 * A BigDecimal keeps the exact scale it was given; nothing here rounds or bounds it, and it
	 * stays null until set.
	 */
	private BigDecimal vrIcmsPercCredito;
	/**
	 * Only a setter is declared for this field, as for ieSubsititutoTributario and tipoDescNfProd.
	 */
	private String repasseCredICMSComoDesconto;
	private String bairro;
	private String cep;
	private String codigoCidadeIBGE;
	private String logradouro;
	private String numero;
	private String complemento;
	private String cidade;
	private String telefone;
	/**
	 * One String field holds the value named cnpjCpf; no length or punctuation check is applied.
	 */
	private String cnpjCpf;
	private String ie;
	private String razaoSocial;
	private String inscricaoMunicipal;
	private String ieSubsititutoTributario;
	private String cnaeFiscal;
	/**
	 * simplesNacional and simplesNacionalExcessoReceitaBruta are independent Strings, and setting
	 * one does not affect the other.
	 */
	private String simplesNacional;
	private String tipoDescNfProd;
	private String simplesNacionalExcessoReceitaBruta;

	public Empresa() {
	}

	public String getNempresa() {
		return nempresa;
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public void setCodCidade(String codCidade) {
		this.codCidade = codCidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCodigoUFIBGE() {
		return codigoUFIBGE;
	}

	public void setCodigoUFIBGE(String codigoUFIBGE) {
		this.codigoUFIBGE = codigoUFIBGE;
	}

	public BigDecimal getVrIcmsPercCredito() {
		return vrIcmsPercCredito;
	}

	public void setVrIcmsPercCredito(BigDecimal vrIcmsPercCredito) {
		this.vrIcmsPercCredito = vrIcmsPercCredito;
	}

	public void setRepasseCredICMSComoDesconto(String repasseCredICMSComoDesconto) {
		this.repasseCredICMSComoDesconto = repasseCredICMSComoDesconto;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getCodigoCidadeIBGE() {
		return codigoCidadeIBGE;
	}

	public void setCodigoCidadeIBGE(String codigoCidadeIBGE) {
		this.codigoCidadeIBGE = codigoCidadeIBGE;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCnpjCpf() {
		return cnpjCpf;
	}

	public void setCnpjCpf(String cnpjCpf) {
		this.cnpjCpf = cnpjCpf;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public void setIeSubsititutoTributario(String ieSubsititutoTributario) {
		this.ieSubsititutoTributario = ieSubsititutoTributario;
	}

	public String getCnaeFiscal() {
		return cnaeFiscal;
	}

	public void setCnaeFiscal(String cnaeFiscal) {
		this.cnaeFiscal = cnaeFiscal;
	}

	public String getSimplesNacional() {
		return simplesNacional;
	}

	public void setSimplesNacional(String simplesNacional) {
		this.simplesNacional = simplesNacional;
	}

	public void setTipoDescNfProd(String tipoDescNfProd) {
		this.tipoDescNfProd = tipoDescNfProd;
	}

	public String getSimplesNacionalExcessoReceitaBruta() {
		return simplesNacionalExcessoReceitaBruta;
	}

	public void setSimplesNacionalExcessoReceitaBruta(String simplesNacionalExcessoReceitaBruta) {
		this.simplesNacionalExcessoReceitaBruta = simplesNacionalExcessoReceitaBruta;
	}

}

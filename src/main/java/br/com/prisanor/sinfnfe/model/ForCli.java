/*
 * Mutable bean for a ForCli record: identification keys, a main address, contact e-mails, String
 * flags and a second address set whose fields end in Entrega. Setters fill the fields and getters
 * return them unchanged, with no validation, and every value is null until set. The Entrega fields
 * are fully independent of the main address, so getCidadeEntrega returns null when only setCidade
 * was called. Any fallback to the main address has to be done by the caller.
 */
package br.com.prisanor.sinfnfe.model;

public class ForCli {

	/**
	 * nempresa, nforcli, codigoUFIBGE and codCidade have setters but no getters in this class.
	 */
	private String nempresa;
	/**
	 * nforcli is a boxed Integer, so it can hold null, unlike a primitive int.
	 */
	private Integer nforcli;
	private String razaoSocial;
	private String codigoUFIBGE;
	private String bairro;
	private String cep;
	private String codigoCidadeIBGE;
	private String logradouro;
	private String numero;
	private String complemento;
	private String cidade;
	private String telefone;
	/**
	 * cnpjCpf and ie are plain Strings, and whatever formatting was set comes back unchanged.
	 */
	private String cnpjCpf;
	private String ie;
	private String codCidade;
	private String uf;
	private String codSuframa;
	/**
	 * codAlvara and tare, like geraCredito, can only be written through this class: each has a
	 * setter and no matching getter.
	 */
	private String codAlvara;
	private String tare;
	/**
	 * email and emailEnvioDFe are separate fields; getEmailEnvioDFe does not fall back to email
	 * when its own value is null or empty.
	 */
	private String email;
	private String emailEnvioDFe;
	/**
	 * exterior is a String flag, not a boolean, so callers test it by comparing its text value.
	 */
	private String exterior;
	private String geraCredito;
	/**
	 * The getter and setter keep the field's spelling idenficacaoEstrangeiro, so any name-based
	 * mapping must use that exact name.
	 */
	private String idenficacaoEstrangeiro;
	/**
	 * The Entrega block repeats uf, bairro, cep, codigoCidadeIBGE, logradouro, numero, complemento
	 * and cidade, and also carries its own exteriorEntrega and cnpjCpfEntrega, which mirror
	 * exterior and cnpjCpf.
	 */
	private String ufEntrega;
	private String bairroEntrega;
	private String cepEntrega;
	private String codigoCidadeIBGEEntrega;
	private String logradouroEntrega;
	private String numeroEntrega;
	private String complementoEntrega;
	private String cidadeEntrega;
	private String exteriorEntrega;
	private String cnpjCpfEntrega;

	public ForCli() {
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public void setNforcli(Integer nforcli) {
		this.nforcli = nforcli;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public void setCodigoUFIBGE(String codigoUFIBGE) {
		this.codigoUFIBGE = codigoUFIBGE;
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

	public void setCodCidade(String codCidade) {
		this.codCidade = codCidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCodSuframa() {
		return codSuframa;
	}

	public void setCodSuframa(String codSuframa) {
		this.codSuframa = codSuframa;
	}

	public void setCodAlvara(String codAlvara) {
		this.codAlvara = codAlvara;
	}

	public void setTare(String tare) {
		this.tare = tare;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailEnvioDFe() {
		return emailEnvioDFe;
	}

	public void setEmailEnvioDFe(String emailEnvioDFe) {
		this.emailEnvioDFe = emailEnvioDFe;
	}

	public String getExterior() {
		return exterior;
	}

	public void setExterior(String exterior) {
		this.exterior = exterior;
	}

	public void setGeraCredito(String geraCredito) {
		this.geraCredito = geraCredito;
	}

	public String getIdenficacaoEstrangeiro() {
		return idenficacaoEstrangeiro;
	}

	public void setIdenficacaoEstrangeiro(String idenficacaoEstrangeiro) {
		this.idenficacaoEstrangeiro = idenficacaoEstrangeiro;
	}

	public String getUfEntrega() {
		return ufEntrega;
	}

	public void setUfEntrega(String ufEntrega) {
		this.ufEntrega = ufEntrega;
	}

	public String getBairroEntrega() {
		return bairroEntrega;
	}

	public void setBairroEntrega(String bairroEntrega) {
		this.bairroEntrega = bairroEntrega;
	}

	public String getCepEntrega() {
		return cepEntrega;
	}

	public void setCepEntrega(String cepEntrega) {
		this.cepEntrega = cepEntrega;
	}

	public String getCodigoCidadeIBGEEntrega() {
		return codigoCidadeIBGEEntrega;
	}

	public void setCodigoCidadeIBGEEntrega(String codigoCidadeIBGEEntrega) {
		this.codigoCidadeIBGEEntrega = codigoCidadeIBGEEntrega;
	}

	public String getLogradouroEntrega() {
		return logradouroEntrega;
	}

	public void setLogradouroEntrega(String logradouroEntrega) {
		this.logradouroEntrega = logradouroEntrega;
	}

	public String getNumeroEntrega() {
		return numeroEntrega;
	}

	public void setNumeroEntrega(String numeroEntrega) {
		this.numeroEntrega = numeroEntrega;
	}

	public String getComplementoEntrega() {
		return complementoEntrega;
	}

	public void setComplementoEntrega(String complementoEntrega) {
		this.complementoEntrega = complementoEntrega;
	}

	public String getCidadeEntrega() {
		return cidadeEntrega;
	}

	public void setCidadeEntrega(String cidadeEntrega) {
		this.cidadeEntrega = cidadeEntrega;
	}

	public String getExteriorEntrega() {
		return exteriorEntrega;
	}

	public void setExteriorEntrega(String exteriorEntrega) {
		this.exteriorEntrega = exteriorEntrega;
	}

	public String getCnpjCpfEntrega() {
		return cnpjCpfEntrega;
	}

	public void setCnpjCpfEntrega(String cnpjCpfEntrega) {
		this.cnpjCpfEntrega = cnpjCpfEntrega;
	}

}

/*
 * Mutable bean for a Transportadora record: a sequence key, razaoSocial, a single endereco line
 * plus numero, complemento and bairro, and cep, cnpjCpf, ie, cidade and uf. Every value starts
 * null and is returned exactly as set.
 */
package br.com.prisanor.sinfnfe.model;

public class Transportadora {

	/**
	 * nseqTransportadora can be set but has no getter here, and the same holds for cep.
	 */
	private Integer nseqTransportadora;
	private String razaoSocial;
	/**
	 * Unlike Empresa and ForCli, which use logradouro, this class keeps the street in a single
	 * endereco field.
	 */
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cep;
	private String cnpjCpf;
	private String ie;
	private String cidade;
	private String uf;

	public Transportadora() {
	}

	public void setNseqTransportadora(Integer nseqTransportadora) {
		this.nseqTransportadora = nseqTransportadora;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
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

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCep(String cep) {
		this.cep = cep;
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

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

}

/*
 * Mutable bean carrying nome, cpf and cnpj as plain strings; every field starts null and is stored
 * and returned without any check or formatting.
 */
package br.com.prisanor.sinfnfe.model;

public class Contador {

	private String nome;
	private String cpf;
	private String cnpj;

	public Contador() {
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

}

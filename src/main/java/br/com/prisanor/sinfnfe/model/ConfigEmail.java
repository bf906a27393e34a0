/*
 * Mutable bean with the mail settings smtp, porta, login, senha and dominio, plus a
 * certificadoInvalido flag. porta is stored as text, so no numeric check is made on it.
 */
package br.com.prisanor.sinfnfe.model;

public class ConfigEmail {

	private String smtp;
	private String porta;
	private String login;
	private String senha;
	private String dominio;
	private String certificadoInvalido;

	public ConfigEmail() {
	}

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getDominio() {
		return dominio;
	}

	public void setDominio(String dominio) {
		this.dominio = dominio;
	}

	public String getCertificadoInvalido() {
		// SendEmailSSL compara com "F": sem valor no cadastro vale como certificado válido
		if (certificadoInvalido == null) {
			return "F";
		}
		// Only null is replaced: an empty string or any other stored value is returned as is.
		return certificadoInvalido;
	}

	public void setCertificadoInvalido(String certificadoInvalido) {
		this.certificadoInvalido = certificadoInvalido;
	}

}

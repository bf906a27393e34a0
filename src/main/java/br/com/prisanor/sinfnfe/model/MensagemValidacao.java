/*
 * Keeps mensagemXSD and mensagemTratada as two independent nullable strings; nothing here derives
 * one from the other.
 */
package br.com.prisanor.sinfnfe.model;

public class MensagemValidacao {
	
	private String mensagemXSD;
	private String mensagemTratada;

	public String getMensagemXSD() {
		return mensagemXSD;
	}
	public void setMensagemXSD(String mensagemXSD) {
		this.mensagemXSD = mensagemXSD;
	}
	public String getMensagemTratada() {
		return mensagemTratada;
	}
	public void setMensagemTratada(String mensagemTratada) {
		this.mensagemTratada = mensagemTratada;
	}

}

/*
 * Stores one standard observation text as a mutable string; it stays null until the setter assigns
 * it.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

public class NotaFiscalObsPadrao {

	private String observacao;

	public NotaFiscalObsPadrao() {
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

}

package br.com.prisanor.sinfnfeapi.model.nfecce;

import br.com.prisanor.sinfnfeapi.model.EventoServBase;

/** Pedido da Carta de Correção (tpEvento 110110). */
public class NFeCCeServ extends EventoServBase {

	/** xCorrecao (15 a 1000 caracteres). */
	private String texto;

	public NFeCCeServ() {
		super("110110", "Carta de Correcao");
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}
}

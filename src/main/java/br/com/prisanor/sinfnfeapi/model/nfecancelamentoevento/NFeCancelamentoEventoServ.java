package br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento;

import br.com.prisanor.sinfnfeapi.model.EventoServBase;

/** Pedido do evento de cancelamento da NF-e (tpEvento 110111). */
public class NFeCancelamentoEventoServ extends EventoServBase {

	/** nProt: protocolo de autorização da NF-e. */
	private String protocolo;
	/** xJust (15 a 255 caracteres). */
	private String justificativa;

	public NFeCancelamentoEventoServ() {
		super("110111", "Cancelamento");
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}
}

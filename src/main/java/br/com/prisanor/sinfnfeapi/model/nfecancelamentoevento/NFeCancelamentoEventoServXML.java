package br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento;

import br.com.prisanor.sinfnfeapi.model.EventoXMLBase;

/** Monta o envEvento do cancelamento: detEvento com nProt e xJust. */
public class NFeCancelamentoEventoServXML extends EventoXMLBase<NFeCancelamentoEventoServ> {

	public NFeCancelamentoEventoServXML(NFeCancelamentoEventoServ serv) {
		super(serv);
	}

	/**
	 * Each value goes through obrigatorio, together with its element name, before tag wraps it.
	 * nProt is written ahead of xJust inside detEvento.
	 */
	@Override
	protected String gerarDetalhe() {
		return tag("nProt", obrigatorio(getServ().getProtocolo(), "nProt"))
				+ tag("xJust", obrigatorio(getServ().getJustificativa(), "xJust"));
	}
}

package br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento;

import br.com.prisanor.sinfnfeapi.model.EventoRetBase;

/** Retorno do evento de cancelamento da NF-e (retEnvEvento, tpEvento 110111; 135 = cancelamento homologado). */
public class NFeCancelamentoEventoServRet extends EventoRetBase {

	/** O mesmo que {@link #getDhRegEvento()}: o retEvento só traz dhRegEvento. */
	public String getDhRecebimento() {
		return getDhRegEvento();
	}
}

/*
 * Reads the cancellation retEnvEvento through EventoRetXMLBase, which is handed the constructor
 * reference of the result it fills.
 */
package br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento;

import br.com.prisanor.sinfnfeapi.model.EventoRetXMLBase;

/** Lê o retEnvEvento do cancelamento. */
public class NFeCancelamentoEventoServRetXML extends EventoRetXMLBase<NFeCancelamentoEventoServRet> {

	public NFeCancelamentoEventoServRetXML(String xml) {
		super(xml, NFeCancelamentoEventoServRet::new);
	}
}

/*
 * Reads the manifestation retEnvEvento through EventoRetXMLBase, handing it this result
 * constructor so that getAmbiente and getVersaoAplic are available.
 */
package br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario;

import br.com.prisanor.sinfnfeapi.model.EventoRetXMLBase;

/** Lê o retEnvEvento da manifestação do destinatário. */
public class NFeManifestoDestinatarioEventoServRetXML extends EventoRetXMLBase<NFeManifestoDestinatarioEventoServRet> {

	public NFeManifestoDestinatarioEventoServRetXML(String xml) {
		super(xml, NFeManifestoDestinatarioEventoServRet::new);
	}
}

/*
 * Parses the EPEC event reply through the shared event-reply parser and passes EPECEventoServRet's
 * constructor as the factory for the result object.
 */
package br.com.prisanor.sinfnfeapi.model.epecevento;

import br.com.prisanor.sinfnfeapi.model.EventoRetXMLBase;

/** Lê o retEnvEvento do EPEC. */
public class EPECEventoServRetXML extends EventoRetXMLBase<EPECEventoServRet> {

	public EPECEventoServRetXML(String xml) {
		super(xml, EPECEventoServRet::new);
	}
}

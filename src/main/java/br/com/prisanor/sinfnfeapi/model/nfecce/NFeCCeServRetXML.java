package br.com.prisanor.sinfnfeapi.model.nfecce;

import br.com.prisanor.sinfnfeapi.model.EventoRetXMLBase;

/** Lê o retEnvEvento da Carta de Correção. */
public class NFeCCeServRetXML extends EventoRetXMLBase<NFeCCeServRet> {

	public NFeCCeServRetXML(String xml) {
		super(xml, NFeCCeServRet::new);
	}
}

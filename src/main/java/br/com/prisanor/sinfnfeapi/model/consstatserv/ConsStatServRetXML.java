/*
 * Reads only cStat and xMotivo from a service-status reply into ConsStatServRet; every other
 * element of the reply is ignored.
 */
package br.com.prisanor.sinfnfeapi.model.consstatserv;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/** Lê o retConsStatServ. */
public class ConsStatServRetXML extends RetornoXMLBase<ConsStatServRet> {

	public ConsStatServRetXML(String xml) {
		super(xml);
	}

	@Override
	public ConsStatServRet gerarObjRetorno() {
		ConsStatServRet ret = new ConsStatServRet();
		ret.setStatus(getTexto("cStat"));
		ret.setMotivo(getTexto("xMotivo"));
		return ret;
	}
}

/*
 * Builds the receipt-query request from a ConsReciServ. The version comes from the request's fixed
 * layout constant, tpAmb from the global Parametro setting, and nRec from the request.
 */
package br.com.prisanor.sinfnfeapi.model.consrecinfe;

import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Monta o consReciNFe v4.00. */
public class ConsReciServXML extends XMLEnvioBase {

	private final ConsReciServ consReciServ;

	public ConsReciServXML(ConsReciServ consReciServ) {
		this.consReciServ = consReciServ;
	}

	/** Nome do arquivo XSD da mensagem (na pasta temporária). */
	public String getArqXSD() {
		// Fixed name, matching the 4.00 version that gerarXml writes.
		return "consReciNFe_v4.00.xsd";
	}

	@Override
	protected String gerarXml() {
		// Rejects the call before any XML is built, because the toInt() call below needs a
		// configured environment.
		if (Parametro.getTipoAmbiente() == null)
			throw new IllegalStateException("Tipo de ambiente não definido");
		return "<consReciNFe xmlns=\"" + NAMESPACE_NFE + "\" versao=\""
				+ Funcoes.parseBigDecimalToStr(consReciServ.getVersaoLeiaute(), true) + "\">"
				+ tag("tpAmb", Parametro.getTipoAmbiente().toInt())
				+ tag("nRec", consReciServ.getNRec())
				+ "</consReciNFe>";
	}
}

/*
 * Builds the service-status request. tpAmb comes from the global Parametro setting, cUF from the
 * ConsStatServ, and xServ is always "STATUS".
 */
package br.com.prisanor.sinfnfeapi.model.consstatserv;

import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Monta o consStatServ v4.00. */
public class ConsStatServXML extends XMLEnvioBase {

	private final ConsStatServ consStatServ;

	public ConsStatServXML(ConsStatServ consStatServ) {
		this.consStatServ = consStatServ;
	}

	@Override
	protected String gerarXml() {
		// Same guard as the receipt query: an unset environment stops the build, because toInt()
		// is called on it below.
		if (Parametro.getTipoAmbiente() == null)
			throw new IllegalStateException("Tipo de ambiente não definido");
		return "<consStatServ xmlns=\"" + NAMESPACE_NFE + "\" versao=\""
				+ Funcoes.parseBigDecimalToStr(consStatServ.getVersaoLeiaute(), true) + "\">"
				+ tag("tpAmb", Parametro.getTipoAmbiente().toInt())
				+ tag("cUF", consStatServ.getCodUF())
				+ tag("xServ", "STATUS")
				+ "</consStatServ>";
	}
}

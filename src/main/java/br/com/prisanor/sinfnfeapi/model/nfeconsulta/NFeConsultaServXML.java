/*
 * Builds the consSitNFe request text from an NFeConsultaServ, taking tpAmb from the static
 * Parametro state rather than from the request.
 */
package br.com.prisanor.sinfnfeapi.model.nfeconsulta;

import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Monta o consSitNFe v4.00. */
public class NFeConsultaServXML extends XMLEnvioBase {

	private final NFeConsultaServ nfeConsultaServ;

	public NFeConsultaServXML(NFeConsultaServ nfeConsultaServ) {
		this.nfeConsultaServ = nfeConsultaServ;
	}

	/** @throws IllegalStateException sem tipo de ambiente em Parametro ou sem chave */
	@Override
	protected String gerarXml() {
		// This check must stay ahead of the concatenation, because the tpAmb tag calls toInt() on
		// Parametro.getTipoAmbiente(), which would otherwise throw a NullPointerException.
		if (Parametro.getTipoAmbiente() == null)
			throw new IllegalStateException("Tipo de ambiente não definido");
		// The versao attribute comes from the request's fixed 4.00 through parseBigDecimalToStr,
		// and xServ is always CONSULTAR.
		return "<consSitNFe xmlns=\"" + NAMESPACE_NFE + "\" versao=\""
				+ Funcoes.parseBigDecimalToStr(nfeConsultaServ.getVersaoLeiaute(), true) + "\">"
				+ tag("tpAmb", Parametro.getTipoAmbiente().toInt())
				+ tag("xServ", "CONSULTAR")
				+ tag("chNFe", obrigatorio(nfeConsultaServ.getChNFe(), "chNFe"))
				+ "</consSitNFe>";
	}
}

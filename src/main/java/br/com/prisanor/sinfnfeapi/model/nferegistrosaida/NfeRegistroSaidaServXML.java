package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

/**
 * Perfil de assinatura do envRegSaida: assina o regSaida (atributo Id); a
 * assinatura vai depois dele, no envRegSaida. Não monta XML (o envRegSaida vem
 * do JAXB), por isso aceita um pedido vazio.
 */
public class NfeRegistroSaidaServXML extends XMLEnvioBase {

	private final NfeRegistroSaidaServ nfeRegistroSaidaServ;

	public NfeRegistroSaidaServXML(NfeRegistroSaidaServ nfeRegistroSaidaServ) {
		this.nfeRegistroSaidaServ = nfeRegistroSaidaServ;
	}

	@Override
	public String getElementoAssinado() {
		return "regSaida";
	}

	/** @throws UnsupportedOperationException sempre: o envRegSaida é gerado por JAXB (EnvRegSaida) */
	@Override
	protected String gerarXml() {
		throw new UnsupportedOperationException("NfeRegistroSaidaServXML é só perfil de assinatura; o envRegSaida vem de EnvRegSaida (JAXB)");
	}
}

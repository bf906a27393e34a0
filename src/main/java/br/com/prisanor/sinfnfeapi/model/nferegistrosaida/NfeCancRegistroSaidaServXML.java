package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

/**
 * Perfil de assinatura do cancRegSaida: assina o infCanc (atributo Id); a
 * assinatura vai depois dele, no cancRegSaida. Não monta XML (o cancRegSaida
 * vem do JAXB), por isso aceita um pedido vazio.
 */
public class NfeCancRegistroSaidaServXML extends XMLEnvioBase {

	private final NfeCancRegistroSaidaServ nfeCancRegistroSaidaServ;

	public NfeCancRegistroSaidaServXML(NfeCancRegistroSaidaServ nfeCancRegistroSaidaServ) {
		this.nfeCancRegistroSaidaServ = nfeCancRegistroSaidaServ;
	}

	@Override
	public String getElementoAssinado() {
		return "infCanc";
	}

	/** @throws UnsupportedOperationException sempre: o cancRegSaida é gerado por JAXB (CancRegSaida) */
	@Override
	protected String gerarXml() {
		throw new UnsupportedOperationException("NfeCancRegistroSaidaServXML é só perfil de assinatura; o cancRegSaida vem de CancRegSaida (JAXB)");
	}
}

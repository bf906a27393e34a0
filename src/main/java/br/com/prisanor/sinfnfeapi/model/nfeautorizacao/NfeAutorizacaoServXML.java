package br.com.prisanor.sinfnfeapi.model.nfeautorizacao;

import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

/**
 * Perfil de assinatura do enviNFe: assina cada NFe/infNFe. Não monta XML (o
 * enviNFe vem do GeradorNFe), por isso aceita um pedido vazio.
 */
public class NfeAutorizacaoServXML extends XMLEnvioBase {

	private final NfeAutorizacaoServ nfeAutorizacaoServ;

	public NfeAutorizacaoServXML(NfeAutorizacaoServ nfeAutorizacaoServ) {
		this.nfeAutorizacaoServ = nfeAutorizacaoServ;
	}

	@Override
	public String getElementoAssinado() {
		return "infNFe";
	}

	/** @throws UnsupportedOperationException sempre: o enviNFe é montado pelo GeradorNFe */
	@Override
	protected String gerarXml() {
		throw new UnsupportedOperationException("NfeAutorizacaoServXML é só perfil de assinatura; o enviNFe vem do GeradorNFe");
	}
}

/*
 * Sends a batch-receipt query to the NFeRetAutorizacao4 service through the inherited SOAP client.
 */
package br.com.prisanor.sinfnfeapi.webservice.model;

/** Consulta do recibo do lote (consReciNFe → retConsReciNFe). */
public class NFeAutorizacaoRetorno extends ClienteSoap {

	public NFeAutorizacaoRetorno() {
		super("NFeRetAutorizacao4", "nfeRetAutorizacaoLote");
	}

	/**
	 * UF code and data version go to enviar as null.
	 */
	public String execute(String dadosMsg, String url) throws Exception {
		return enviar(dadosMsg, null, null, url);
	}
}

/*
 * Sends a number-voiding request to the NFeInutilizacao4 service through the inherited SOAP
 * client.
 */
package br.com.prisanor.sinfnfeapi.webservice.model;

/** Inutilização de numeração (inutNFe → retInutNFe). */
public class NFeInutilizacao extends ClienteSoap {

	public NFeInutilizacao() {
		super("NFeInutilizacao4", "nfeInutilizacaoNF");
	}

	/**
	 * UF code and data version go to enviar as null.
	 */
	public String execute(String dadosMsg, String url) throws Exception {
		return enviar(dadosMsg, null, null, url);
	}
}

/*
 * Asks the NFeStatusServico4 service for its status through the inherited SOAP client.
 */
package br.com.prisanor.sinfnfeapi.webservice.model;

/** Status do serviço (consStatServ → retConsStatServ). */
public class NFeStatusServico extends ClienteSoap {

	public NFeStatusServico() {
		super("NFeStatusServico4", "nfeStatusServicoNF");
	}

	/**
	 * Only the message and URL vary; UF code and version go to enviar as null.
	 */
	public String execute(String dadosMsg, String url) throws Exception {
		return enviar(dadosMsg, null, null, url);
	}
}

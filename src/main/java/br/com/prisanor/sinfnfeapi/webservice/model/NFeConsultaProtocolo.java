package br.com.prisanor.sinfnfeapi.webservice.model;

/** Consulta da situação da NF-e (consSitNFe → retConsSitNFe). */
public class NFeConsultaProtocolo extends ClienteSoap {

	public NFeConsultaProtocolo() {
		super("NFeConsultaProtocolo4", "nfeConsultaNF");
	}

	public String execute(String dadosMsg, String url) throws Exception {
		return enviar(dadosMsg, null, null, url);
	}
}

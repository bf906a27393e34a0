package br.com.prisanor.sinfnfeapi.webservice.model;

/** Consulta das NF-e destinadas, serviço antigo do AN (consNFeDest → retConsNFeDest). */
public class NFeConsultaDest extends ClienteSoap {

	public NFeConsultaDest() {
		super("NfeConsultaDest", "nfeConsultaNFDest");
	}

	public String execute(String dadosMsg, String codUf, String versaoDados, String url) throws Exception {
		return enviar(dadosMsg, codUf, versaoDados, url);
	}
}

package br.com.prisanor.sinfnfeapi.webservice.model;

/** Registro de eventos: cancelamento, CC-e, EPEC, manifestação (envEvento → retEnvEvento). */
public class NFeRecepsaoEvento extends ClienteSoap {

	public NFeRecepsaoEvento() {
		super("NFeRecepcaoEvento4", "nfeRecepcaoEvento");
	}

	public String execute(String dadosMsg, String codUf, String versaoDados, String url) throws Exception {
		return enviar(dadosMsg, codUf, versaoDados, url);
	}
}

/*
 * Sends a taxpayer registry query to the CadConsultaCadastro4 service, operation consultaCadastro,
 * through the inherited SOAP client.
 */
package br.com.prisanor.sinfnfeapi.webservice.model;

/** Consulta cadastro de contribuinte (ConsCad → retConsCad). */
public class NFeConsultaCadastro extends ClienteSoap {

	public NFeConsultaCadastro() {
		super("CadConsultaCadastro4", "consultaCadastro");
	}

	/**
	 * The caller's UF code and data version are passed on to enviar unchanged.
	 */
	public String execute(String dadosMsg, String codUf, String versaoDados, String url) throws Exception {
		return enviar(dadosMsg, codUf, versaoDados, url);
	}
}

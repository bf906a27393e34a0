package br.com.prisanor.sinfnfeapi.webservice.model;

/** Envio do lote de NF-e (enviNFe → retEnviNFe). */
public class NFeAutorizacao extends ClienteSoap {

	public NFeAutorizacao() {
		super("NFeAutorizacao4", "nfeAutorizacaoLote");
	}

	/** @param qrCode não usado: na versão 4.00 o QR Code da NFC-e já vai no XML */
	public String execute(String dadosMsg, String codUf, String versaoDados, String url, String qrCode) throws Exception {
		return enviar(dadosMsg, codUf, versaoDados, url);
	}
}

package br.com.prisanor.sinfnfeapi.model.procnfe;

/** Dados do nfeProc: o enviNFe assinado e a resposta da SEFAZ com o protNFe. */
public class ProcNFe {

	/** enviNFe assinado (de onde sai a NFe). */
	private String xmlEnvio;
	/** retConsReciNFe ou retEnviNFe síncrono (de onde sai o protNFe). */
	private String xmlRecibo;

	public String getXmlEnvio() {
		return xmlEnvio;
	}

	public void setXmlEnvio(String xmlEnvio) {
		this.xmlEnvio = xmlEnvio;
	}

	public String getXmlRecibo() {
		return xmlRecibo;
	}

	public void setXmlRecibo(String xmlRecibo) {
		this.xmlRecibo = xmlRecibo;
	}
}

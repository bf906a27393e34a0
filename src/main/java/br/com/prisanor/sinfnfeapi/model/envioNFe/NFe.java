package br.com.prisanor.sinfnfeapi.model.envioNFe;

/** NF-e do lote de envio (elemento NFe). */
public class NFe {

	private InformacaoNFe informacaoNFe;

	public InformacaoNFe getInformacaoNFe() {
		return informacaoNFe;
	}

	public void setInformacaoNFe(InformacaoNFe informacaoNFe) {
		this.informacaoNFe = informacaoNFe;
	}
}

package br.com.prisanor.sinfnfeapi.model.envioNFe;

/**
 * Lote de envio de NF-e (enviNFe): a NF-e gerada. O XML é montado pelo gerador
 * da NF-e; o identificador do lote não é guardado.
 */
public class EnvioNFe {

	private NFe nFe;

	public void setIdentificadoLote(String identificadoLote) {
	}

	public NFe getnFe() {
		return nFe;
	}

	public void setnFe(NFe nFe) {
		this.nFe = nFe;
	}
}

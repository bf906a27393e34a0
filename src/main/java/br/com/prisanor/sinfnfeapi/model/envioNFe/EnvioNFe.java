package br.com.prisanor.sinfnfeapi.model.envioNFe;

/**
 * Lote de envio de NF-e (enviNFe): o identificador do lote e a NF-e gerada. O XML
 * é montado pelo gerador da NF-e; este objeto guarda só a identificação.
 */
public class EnvioNFe {

	private String identificadoLote;
	private NFe nFe;

	public String getIdentificadoLote() {
		return identificadoLote;
	}

	public void setIdentificadoLote(String identificadoLote) {
		this.identificadoLote = identificadoLote;
	}

	public NFe getnFe() {
		return nFe;
	}

	public void setnFe(NFe nFe) {
		this.nFe = nFe;
	}
}

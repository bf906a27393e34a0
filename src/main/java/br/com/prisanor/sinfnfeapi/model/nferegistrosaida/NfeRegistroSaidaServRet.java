package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Retorno do Registro de Saída e do seu cancelamento. */
public class NfeRegistroSaidaServRet extends RetornoBase {

	private String nProt;

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String nProt) {
		this.nProt = nProt;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Protocolo", nProt);
	}
}

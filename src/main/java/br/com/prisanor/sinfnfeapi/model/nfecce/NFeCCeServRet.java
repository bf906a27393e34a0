package br.com.prisanor.sinfnfeapi.model.nfecce;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Retorno do registro da Carta de Correção (retEnvEvento, tpEvento 110110). */
public class NFeCCeServRet extends RetornoBase {

	private String dhRegEvento;

	public String getDhRegEvento() {
		return dhRegEvento;
	}

	public void setDhRegEvento(String dhRegEvento) {
		this.dhRegEvento = dhRegEvento;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Data/hora do registro", dhRegEvento);
	}
}

package br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Retorno do evento de cancelamento da NF-e (retEnvEvento, tpEvento 110111). */
public class NFeCancelamentoEventoServRet extends RetornoBase {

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

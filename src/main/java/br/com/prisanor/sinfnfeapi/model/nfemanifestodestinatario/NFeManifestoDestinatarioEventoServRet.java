package br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario;

import br.com.prisanor.sinfnfeapi.model.EventoRetBase;

/** Retorno da manifestação do destinatário (retEnvEvento, tpEvento 2102x0; 135 = evento registrado e vinculado). */
public class NFeManifestoDestinatarioEventoServRet extends EventoRetBase {

	/** tpAmb como número; nulo se não veio ou não for número. */
	public Integer getAmbiente() {
		try {
			return getTpAmb() == null ? null : Integer.valueOf(getTpAmb());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** O mesmo que {@link #getVerAplic()}. */
	public String getVersaoAplic() {
		return getVerAplic();
	}
}

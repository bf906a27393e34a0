package br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario;

import br.com.prisanor.sinfnfeapi.model.EventoServBase;

/**
 * Pedido do evento de manifestação do destinatário (tpEvento 2102x0, cOrgao
 * 91). Tipo e descrição não têm padrão: vêm de EnumEventoManifestacao
 * (toCodigo() e toString()).
 */
public class NFeManifestoDestinatarioEventoServ extends EventoServBase {

	/** xJust (15 a 255 caracteres), só na Operação não Realizada (210240). */
	private String justificativa;

	public NFeManifestoDestinatarioEventoServ() {
		super(null, null);
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}
}

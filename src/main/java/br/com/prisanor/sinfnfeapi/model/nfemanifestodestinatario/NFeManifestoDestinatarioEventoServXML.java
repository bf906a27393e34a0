package br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario;

import br.com.prisanor.sinfnfeapi.model.EventoXMLBase;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumEventoManifestacao;

/**
 * Monta o envEvento da manifestação do destinatário (valida com
 * envConfRecebto_v1.00.xsd): detEvento só com descEvento, e xJust na Operação
 * não Realizada (210240), onde é obrigatória; nos outros tipos a justificativa
 * não vai.
 */
public class NFeManifestoDestinatarioEventoServXML extends EventoXMLBase<NFeManifestoDestinatarioEventoServ> {

	public NFeManifestoDestinatarioEventoServXML(NFeManifestoDestinatarioEventoServ serv) {
		super(serv);
	}

	@Override
	protected String gerarDetalhe() {
		if (!EnumEventoManifestacao.operacaoNaoRealizada.toCodigo().equals(getServ().getCodigoEvento()))
			return "";
		return tag("xJust", obrigatorio(getServ().getJustificativa(), "xJust"));
	}
}

package br.com.prisanor.sinfnfeapi.model;

import br.com.prisanor.sinfnfeapi.util.Funcoes;

/**
 * Base dos montadores de evento: o envEvento v1.00 com um evento, cujo
 * infEvento (assinado) tem Id = "ID" + tpEvento + chNFe + nSeqEvento (2
 * dígitos). A subclasse só dá o que vem no detEvento depois do descEvento.
 *
 * @param <S> o pedido do evento
 */
public abstract class EventoXMLBase<S extends EventoServBase> extends XMLEnvioBase {

	private final S serv;

	protected EventoXMLBase(S serv) {
		this.serv = serv;
	}

	protected S getServ() {
		return serv;
	}

	@Override
	public String getElementoAssinado() {
		return "infEvento";
	}

	/** Os elementos do detEvento depois do descEvento, já montados com {@link #tag}. */
	protected abstract String gerarDetalhe();

	/**
	 * @throws IllegalStateException se faltar campo obrigatório ou o tpAmb (nem no pedido nem em Parametro)
	 * @throws IllegalArgumentException se a hora ou o nSeqEvento forem inválidos
	 */
	@Override
	protected String gerarXml() {
		String versao = Funcoes.parseBigDecimalToStr(serv.getVersaoLeiaute(), true);
		String tpEvento = obrigatorio(serv.getCodigoEvento(), "tpEvento");
		String chave = obrigatorio(serv.getChave(), "chNFe");
		String doc = obrigatorio(serv.getCnpj(), "CNPJ/CPF do autor").replaceAll("\\D", "");
		Integer tpAmb = serv.getAmbiente();
		if (tpAmb == null && Parametro.getTipoAmbiente() == null)
			throw new IllegalStateException("Tipo de ambiente não definido");
		if (tpAmb == null)
			tpAmb = Parametro.getTipoAmbiente().toInt();
		if (serv.getData() == null)
			throw new IllegalStateException("Campo obrigatório não informado: data do evento");
		int nSeq = Funcoes.isClear(serv.getNSeqEvento()) ? 1 : Integer.parseInt(serv.getNSeqEvento().trim());
		return "<envEvento xmlns=\"" + NAMESPACE_NFE + "\" versao=\"" + versao + "\">"
				+ tag("idLote", serv.getIdLote() == null ? 1L : serv.getIdLote())
				+ "<evento versao=\"" + versao + "\">"
				+ "<infEvento Id=\"" + escapar("ID" + tpEvento + chave + Funcoes.completaE(String.valueOf(nSeq), '0', 2)) + "\">"
				+ tag("cOrgao", obrigatorio(serv.getCUf(), "cOrgao"))
				+ tag("tpAmb", tpAmb)
				+ tag(doc.length() == 11 ? "CPF" : "CNPJ", doc)
				+ tag("chNFe", chave)
				+ tag("dhEvento", Funcoes.formatDateTimeUTC(serv.getData(), serv.getHEvento()))
				+ tag("tpEvento", tpEvento)
				+ tag("nSeqEvento", nSeq)
				+ tag("verEvento", versao)
				+ "<detEvento versao=\"" + versao + "\">"
				+ tag("descEvento", obrigatorio(serv.getDescricaoEvento(), "descEvento"))
				+ gerarDetalhe()
				+ "</detEvento></infEvento></evento></envEvento>";
	}
}

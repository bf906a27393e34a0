package br.com.prisanor.sinfnfeapi.model.nfeinutilizacao;

import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Monta o inutNFe v4.00; o infInut (com Id) é o elemento assinado. */
public class NFeInutilizacaoServXML extends XMLEnvioBase {

	private final NFeInutilizacaoServ serv;

	public NFeInutilizacaoServXML(NFeInutilizacaoServ serv) {
		this.serv = serv;
	}

	/** Nome do arquivo XSD da mensagem (na pasta temporária). */
	public String getArqXSD() {
		return "inutNFe_v4.00.xsd";
	}

	@Override
	public String getElementoAssinado() {
		return "infInut";
	}

	/**
	 * Os campos saem do Id ({@link NFeInutilizacaoServ#getID()}), série e
	 * números sem os zeros à esquerda.
	 *
	 * @throws IllegalStateException se faltar campo obrigatório ou o tpAmb (nem no pedido nem em Parametro)
	 * @throws IllegalArgumentException se algum campo do Id for inválido
	 */
	@Override
	protected String gerarXml() {
		Integer tpAmb = serv.getAmbiente();
		if (tpAmb == null && Parametro.getTipoAmbiente() == null)
			throw new IllegalStateException("Tipo de ambiente não definido");
		if (tpAmb == null)
			tpAmb = Parametro.getTipoAmbiente().toInt();
		String id = serv.getID();
		return "<inutNFe xmlns=\"" + NAMESPACE_NFE + "\" versao=\""
				+ Funcoes.parseBigDecimalToStr(serv.getVersaoLeiaute(), true) + "\">"
				+ "<infInut Id=\"" + id + "\">"
				+ tag("tpAmb", tpAmb)
				+ tag("xServ", "INUTILIZAR")
				+ tag("cUF", id.substring(2, 4))
				+ tag("ano", id.substring(4, 6))
				+ tag("CNPJ", id.substring(6, 20))
				+ tag("mod", id.substring(20, 22))
				+ tag("serie", Integer.parseInt(id.substring(22, 25)))
				+ tag("nNFIni", Integer.parseInt(id.substring(25, 34)))
				+ tag("nNFFin", Integer.parseInt(id.substring(34, 43)))
				+ tag("xJust", obrigatorio(serv.getJustificativa(), "xJust"))
				+ "</infInut></inutNFe>";
	}
}

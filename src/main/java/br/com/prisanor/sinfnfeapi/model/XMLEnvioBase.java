package br.com.prisanor.sinfnfeapi.model;

/**
 * Base dos montadores das mensagens enviadas à SEFAZ (*XML). O construtor da
 * subclasse só guarda o pedido; o XML é montado na primeira chamada de
 * {@link #getXmlStr()} e guardado, de modo que chamadas seguintes devolvem o
 * mesmo texto.
 */
public abstract class XMLEnvioBase {

	/** Namespace das mensagens da NF-e. */
	public static final String NAMESPACE_NFE = "http://www.portalfiscal.inf.br/nfe";

	private String xmlStr;

	/** Monta o XML da mensagem, sem a declaração {@code <?xml ...?>}. */
	protected abstract String gerarXml();

	/** O XML da mensagem, montado uma só vez. */
	public String getXmlStr() {
		if (xmlStr == null)
			xmlStr = gerarXml();
		return xmlStr;
	}

	/**
	 * Perfil de assinatura: nome local do elemento assinado (o que tem o
	 * atributo {@code Id}: infNFe, infEvento, infInut...). Nulo = mensagem não
	 * assinada (consultas). A assinatura vai como último filho do pai dele.
	 */
	public String getElementoAssinado() {
		return null;
	}

	/**
	 * Elemento simples {@code <nome>valor</nome>}, com o valor escapado; valor
	 * nulo não gera o elemento (campo opcional).
	 */
	protected static String tag(String nome, Object valor) {
		if (valor == null)
			return "";
		return "<" + nome + ">" + escapar(valor.toString()) + "</" + nome + ">";
	}

	/**
	 * O valor (texto sem espaços nas pontas) de um campo obrigatório do pedido.
	 *
	 * @throws IllegalStateException se for nulo ou vazio
	 */
	protected static String obrigatorio(Object valor, String nome) {
		String texto = valor == null ? "" : valor.toString().trim();
		if (texto.isEmpty())
			throw new IllegalStateException("Campo obrigatório não informado: " + nome);
		return texto;
	}

	/** Escapa {@code & < > "} para texto ou valor de atributo. */
	protected static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

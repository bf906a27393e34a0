package br.com.prisanor.sinfnfeapi.model;

import java.io.StringReader;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base dos leitores das respostas da SEFAZ (*RetXML). O construtor lê o XML
 * (com namespaces) para um DOM; os elementos são procurados pelo nome local, em
 * qualquer namespace e profundidade, de modo que um invólucro (ex.:
 * nfeResultMsg) em volta do documento de retorno não atrapalha.
 *
 * @param <T> o objeto de retorno (*Ret) gerado
 */
public abstract class RetornoXMLBase<T> {

	private final Document documento;

	/** @throws IllegalArgumentException se o XML for nulo ou inválido */
	protected RetornoXMLBase(String xml) {
		if (xml == null)
			throw new IllegalArgumentException("XML de retorno nulo");
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			String texto = xml.trim();
			if (texto.startsWith("\uFEFF"))
				texto = texto.substring(1);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			documento = db.parse(new InputSource(new StringReader(texto)));
		} catch (Exception e) {
			throw new IllegalArgumentException("XML de retorno inválido: " + e.getMessage(), e);
		}
	}

	/** Monta o objeto de retorno a partir do XML lido. */
	public abstract T gerarObjRetorno();

	protected Document getDocumento() {
		return documento;
	}

	/** Texto (sem espaços nas pontas) do primeiro elemento com o nome local dado; nulo se não houver. */
	protected String getTexto(String nomeLocal) {
		return getTexto(documento.getDocumentElement(), nomeLocal);
	}

	/** Como {@link #getTexto(String)}, procurando só dentro de {@code pai} (para grupos repetidos). */
	protected static String getTexto(Element pai, String nomeLocal) {
		NodeList nos = pai.getElementsByTagNameNS("*", nomeLocal);
		return nos.getLength() == 0 ? null : nos.item(0).getTextContent().trim();
	}

	/**
	 * Primeiro elemento (o raiz inclusive) com um dos nomes locais dados, na
	 * ordem dos nomes; nulo se não houver nenhum.
	 */
	protected Element getElemento(String... nomesLocais) {
		for (String nome : nomesLocais) {
			NodeList nos = documento.getElementsByTagNameNS("*", nome);
			if (nos.getLength() > 0)
				return (Element) nos.item(0);
		}
		return null;
	}

	/** Primeiro filho direto de {@code pai} com o nome local dado; nulo se não houver (ou pai nulo). */
	protected static Element getFilho(Element pai, String nomeLocal) {
		if (pai != null)
			for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE && nomeLocal.equals(n.getLocalName()))
					return (Element) n;
		return null;
	}

	/** Texto (sem espaços nas pontas) do filho direto de {@code pai} com o nome local dado; nulo se não houver. */
	protected static String getTextoFilho(Element pai, String nomeLocal) {
		Element filho = getFilho(pai, nomeLocal);
		return filho == null ? null : filho.getTextContent().trim();
	}

	/** Atributo versao do elemento como número (ex.: 4.00); nulo se faltar ou não for número. */
	protected static BigDecimal getVersao(Element elemento) {
		String versao = elemento == null ? "" : elemento.getAttribute("versao").trim();
		try {
			return versao.isEmpty() ? null : new BigDecimal(versao);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

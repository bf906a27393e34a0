package br.com.prisanor.sinfnfeapi.webservice.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base dos clientes SOAP 1.2 dos web services da NF-e. Monta o envelope
 * (nfeCabecMsg no Header quando há cUF/versaoDados, nfeDadosMsg no Body), faz o
 * POST por HttpURLConnection (no HTTPS vale a fábrica SSL padrão da JVM,
 * preparada antes de cada chamada) e devolve, sem declaração XML, o primeiro
 * elemento dentro do Body cujo nome local começa com "ret" (o documento de
 * retorno da SEFAZ). Falha SOAP ou status HTTP de erro viram Exception.
 */
public abstract class ClienteSoap {

	private static final String NAMESPACE_WSDL = "http://www.portalfiscal.inf.br/nfe/wsdl/";
	private static final String NAMESPACE_SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final int TIMEOUT = 60000;
	private static final Pattern DECLARACAO_XML = Pattern.compile("^\uFEFF?\\s*<\\?xml.*?\\?>\\s*", Pattern.DOTALL);

	private final String namespace;
	private final String operacao;

	/**
	 * @param servico nome do serviço no WSDL (ex.: "NFeStatusServico4"), que
	 *                completa o namespace
	 * @param operacao operação do WSDL (ex.: "nfeStatusServicoNF"), que vai na
	 *                action
	 */
	protected ClienteSoap(String servico, String operacao) {
		this.namespace = NAMESPACE_WSDL + servico;
		this.operacao = operacao;
	}

	protected String getNamespace() {
		return namespace;
	}

	/** Conteúdo do Body; a distribuição DF-e sobrepõe para pôr o elemento da operação em volta. */
	protected String montarCorpo(String mensagem) {
		return "<nfeDadosMsg xmlns=\"" + namespace + "\">" + mensagem + "</nfeDadosMsg>";
	}

	/**
	 * Envia a mensagem e devolve o documento ret* da resposta. {@code codUf} e
	 * {@code versaoDados} vão no nfeCabecMsg; ambos nulos, o envelope vai sem
	 * Header.
	 */
	protected String enviar(String dadosMsg, String codUf, String versaoDados, String url) throws Exception {
		String mensagem = dadosMsg == null ? "" : DECLARACAO_XML.matcher(dadosMsg).replaceFirst("");
		StringBuilder env = new StringBuilder("<soap12:Envelope xmlns:soap12=\"" + NAMESPACE_SOAP12 + "\">");
		if (codUf != null || versaoDados != null)
			env.append("<soap12:Header><nfeCabecMsg xmlns=\"").append(namespace).append("\"><cUF>").append(codUf)
					.append("</cUF><versaoDados>").append(versaoDados).append("</versaoDados></nfeCabecMsg></soap12:Header>");
		env.append("<soap12:Body>").append(montarCorpo(mensagem)).append("</soap12:Body></soap12:Envelope>");
		byte[] pedido = env.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + namespace + "/" + operacao + "\"");
		con.setFixedLengthStreamingMode(pedido.length);
		try (OutputStream out = con.getOutputStream()) {
			out.write(pedido);
		}
		int status = con.getResponseCode();
		byte[] resposta;
		try (InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream()) {
			resposta = in == null ? new byte[0] : in.readAllBytes();
		}

		Element corpo = lerCorpo(resposta);
		Element falha = corpo == null ? null : procurar(corpo, "Fault", false);
		if (falha != null)
			throw new Exception("Falha SOAP (HTTP " + status + "):" + textos(falha, new StringBuilder()));
		if (status < 200 || status > 299)
			throw new Exception("Erro HTTP " + status + " " + con.getResponseMessage() + resumo(resposta));
		Element retorno = corpo == null ? null : procurar(corpo, "ret", true);
		if (retorno == null)
			throw new Exception("Resposta sem documento de retorno (ret*)" + resumo(resposta));
		return serializar(retorno);
	}

	/** O elemento Body da resposta; nulo se ela não for um envelope SOAP. */
	private static Element lerCorpo(byte[] resposta) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			Document doc = db.parse(new InputSource(new ByteArrayInputStream(resposta)));
			return procurar(doc.getDocumentElement(), "Body", false);
		} catch (Exception e) {
			return null;
		}
	}

	/** Primeiro elemento descendente (em ordem de documento) com o nome local igual (ou começando com) {@code nome}. */
	private static Element procurar(Element pai, String nome, boolean prefixo) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String local = n.getLocalName();
			if (prefixo ? local.startsWith(nome) : local.equals(nome))
				return (Element) n;
			Element e = procurar((Element) n, nome, prefixo);
			if (e != null)
				return e;
		}
		return null;
	}

	/** Textos dos elementos-folha (código, motivo, detalhe), separados por espaço. */
	private static StringBuilder textos(Element elemento, StringBuilder sb) {
		boolean folha = true;
		for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				folha = false;
				textos((Element) n, sb);
			}
		if (folha && !elemento.getTextContent().isBlank())
			sb.append(' ').append(elemento.getTextContent().trim());
		return sb;
	}

	private static String serializar(Element elemento) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(elemento), new StreamResult(sw));
		return sw.toString();
	}

	private static String resumo(byte[] resposta) {
		String s = new String(resposta, StandardCharsets.UTF_8).trim();
		if (s.isEmpty())
			return "";
		return ": " + (s.length() > 500 ? s.substring(0, 500) + "..." : s);
	}
}

// Stands in for the SEFAZ NF-e web services (SOAP 1.2), which can't be had here: one HTTP server on localhost, one path /ws/<SERVICO> per service.
package sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Servidor SEFAZ local. Uso: {@code java -cp target/classes sefaz.ServidorSefaz 8089 [assincrono]} (roda até ser morto;
 * com {@code assincrono}, todo lote da autorização recebe 103 e recibo, para o processo 3);
 * em teste: {@code ServidorSefaz s = ServidorSefaz.iniciar(0); s.setAssincrono(true); s.getPorta(); s.parar();} (ou try-with-resources).
 * Novo serviço: um método {@code String x(Element msg)} que devolve o documento ret* e uma linha em {@link #registrarServicos()}.
 */
public class ServidorSefaz implements AutoCloseable {

	public static final String NS_NFE = "http://www.portalfiscal.inf.br/nfe";
	static final String NS_SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String VER_APLIC = "SEFAZ-LOCAL";
	static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
	static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");

	/** Um serviço recebe a mensagem (consStatServ, enviNFe, ...) e devolve o documento ret* (XML no namespace NS_NFE). */
	interface Servico {
		String atender(Element msg) throws Exception;
	}

	/** Tudo o que o servidor guarda entre chamadas (notas autorizadas, eventos, numeração) fica aqui; as chamadas são atendidas uma por vez. */
	static final class Estado {
		long ultimoNumero;
		/** Todo lote do NFeAutorizacao processado em modo assíncrono (103 e recibo), mesmo com indSinc 1. */
		boolean assincrono;
		/** Documentos por resposta da distribuição de DF-e (NFeDistribuicaoDFe), 50 como na SEFAZ. */
		int docsPorLote = 50;
		/** Status do serviço paralisado momentaneamente (108), em vez de em operação (107). */
		boolean paralisado;
		/** Último NSU dado (NFeDistribuicaoDFe): cada NF-e autorizada recebe o seguinte, na autorização. */
		long ultimoNSU;
		/** NF-e autorizadas, pela chave de acesso (44 dígitos). */
		final Map<String, NotaAutorizada> notas = new LinkedHashMap<>();
		/** Lotes recebidos pelo NFeAutorizacao, pelo número do recibo (nRec). */
		final Map<String, Lote> lotes = new LinkedHashMap<>();
		/** Eventos registrados pelo RecepcaoEvento (cStat 135/136), pela chave de acesso, na ordem de registro. */
		final Map<String, List<EventoRegistrado>> eventos = new LinkedHashMap<>();
		/** Registro de Saída ativo (RegistroSaida 102, sem CancRegistroSaida) de cada chave de acesso: o protocolo dele. */
		final Map<String, String> saidas = new LinkedHashMap<>();

		/** Próximo número de recibo/protocolo (15 dígitos): tipo + cUF + ano + sequência. */
		String novoNumero(char tipo, String cUF) {
			return String.format("%c%s%02d%010d", tipo, cUF, ZonedDateTime.now(FUSO).getYear() % 100, ++ultimoNumero);
		}

		/** Uma NF-e autorizada (cStat 100); o cancelamento a passa a 101. */
		static final class NotaAutorizada {
			final String chave, nProt, digVal, dhRecbto;
			/** O elemento NFe assinado, como veio no lote (sem declaração XML). */
			final String xmlNFe;
			String cStat = "100";
			/** CNPJ (ou CPF) do emitente; CNPJ, CPF ou idEstrangeiro do destinatário (null se não houver dest). */
			final String docEmitente, docDestinatario;
			final String tpAmb;
			/** Recibo do lote que autorizou a nota (vai no motivo da duplicidade, 204). */
			final String nRec;
			/** Número sequencial único da nota na distribuição de DF-e (docZip NSU), dado na autorização. */
			final long nsu;
			/** CNPJ ou CPF de cada autXML: recebem o procNFe na distribuição por NSU. */
			final List<String> autXML;

			NotaAutorizada(String chave, String nProt, String digVal, String dhRecbto, String xmlNFe, String docEmitente,
					String docDestinatario, String tpAmb, String nRec, long nsu, List<String> autXML) {
				this.chave = chave; this.nProt = nProt; this.digVal = digVal; this.dhRecbto = dhRecbto; this.xmlNFe = xmlNFe;
				this.docEmitente = docEmitente; this.docDestinatario = docDestinatario; this.tpAmb = tpAmb; this.nRec = nRec;
				this.nsu = nsu; this.autXML = autXML;
			}
		}

		/** Um lote recebido: os protNFe (XML, um por NF-e, na ordem do lote). */
		record Lote(String tpAmb, String cUF, String dhRecbto, List<String> protNFe) {
		}

		/** Um evento registrado: o evento assinado, como veio no lote (sem declaração XML), e o retEvento da resposta. */
		record EventoRegistrado(String tpEvento, int nSeqEvento, String xmlEvento, String retEvento) {
		}
	}

	private final Map<String, Servico> servicos = new TreeMap<>();
	final Estado estado = new Estado();
	private HttpServer http;
	private PrintStream log;

	private ServidorSefaz() {
		registrarServicos();
	}

	private void registrarServicos() {
		servicos.put("NfeStatusServico", this::statusServico);
		AutorizacaoNFe autorizacao = new AutorizacaoNFe(estado);
		servicos.put("NFeAutorizacao", autorizacao::autorizar);
		servicos.put("NFeRetAutorizacao", autorizacao::consultarRecibo);
		EventosNFe eventos = new EventosNFe(estado);
		servicos.put("RecepcaoEvento", eventos::recepcaoEvento);
		servicos.put("NfeInutilizacao", eventos::inutilizar);
		servicos.put("NfeConsultaProtocolo", new ConsultaNFe(estado)::consultar);
		servicos.put("NfeConsultaCadastro", new CadastroNFe(estado)::consultar);
		servicos.put("NFeDistribuicaoDFe", new DistribuicaoDFe(estado)::distribuir);
		RegistroSaidaNFe registroSaida = new RegistroSaidaNFe(estado);
		servicos.put("RegistroSaida", registroSaida::registrar);
		servicos.put("CancRegistroSaida", registroSaida::cancelar);
	}

	// ---------- ciclo de vida ----------

	/** Sobe o servidor em 127.0.0.1 na porta dada (0 = qualquer porta livre; veja {@link #getPorta()}). */
	public static ServidorSefaz iniciar(int porta) throws IOException {
		ServidorSefaz s = new ServidorSefaz();
		// Plain HTTP on loopback with no client certificate, unlike the SEFAZ services, which run
		// over HTTPS and require the caller's ICP-Brasil certificate; a client pointed here must
		// not expect a TLS handshake.
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		s.http.createContext("/", s::tratar);
		s.http.start();
		return s;
	}

	public int getPorta() { return http.getAddress().getPort(); }

	public void setAssincrono(boolean assincrono) { estado.assincrono = assincrono; }

	public void setDocsPorLote(int docsPorLote) { estado.docsPorLote = docsPorLote; }

	public void setParalisado(boolean paralisado) { estado.paralisado = paralisado; }

	public void parar() { http.stop(0); }

	@Override
	public void close() { parar(); }

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("uso: java sefaz.ServidorSefaz <porta> [assincrono]");
			System.exit(2);
		}
		ServidorSefaz s = iniciar(Integer.parseInt(args[0]));
		s.setAssincrono(args.length > 1 && "assincrono".equals(args[1]));
		s.log = System.out;
		System.out.println("SEFAZ local em http://localhost:" + s.getPorta() + "/ws/<SERVICO>; serviços: " + String.join(", ", s.servicos.keySet()));
	}

	// ---------- SOAP ----------

	private void tratar(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getPath();
		String servico = caminho.startsWith("/ws/") ? caminho.substring(4) : "";
		int status = 200;
		String resposta;
		try {
			Servico s = servicos.get(servico);
			if (s == null)
				throw new Falha("Sender", "Serviço desconhecido: " + caminho);
			// mensagem: o 1º filho do nfeDadosMsg; a resposta vai no namespace dele
			Document doc = lerXml(ex.getRequestBody().readAllBytes());
			Element dados = (Element) doc.getElementsByTagNameNS("*", "nfeDadosMsg").item(0), msg = filho(dados, null);
			Element operacao = filho(filho(doc.getDocumentElement(), "Body"), null);
			String ret;
			try {
				ret = s.atender(msg);
			} catch (Exception e) {
				throw new Falha("Receiver", "Erro interno no serviço " + servico + ": " + e);
			}
			// nfeDadosMsg direto no Body -> nfeResultMsg; dentro da operação (nfeDistDFeInteresse) -> <op>Response/<op>Result
			String ns = dados.getNamespaceURI(), w = operacao.getLocalName();
			resposta = operacao == dados ? "<nfeResultMsg xmlns=\"" + ns + "\">" + ret + "</nfeResultMsg>"
					: "<" + w + "Response xmlns=\"" + ns + "\"><" + w + "Result>" + ret + "</" + w + "Result></" + w + "Response>";
			if (log != null)
				log.println(servico + ": " + msg.getLocalName() + " -> " + texto(lerXml(ret.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), "cStat"));
		} catch (Falha f) {
			status = 500;
			resposta = "<soap:Fault><soap:Code><soap:Value>soap:" + f.codigo + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"pt-BR\">"
					+ esc(f.getMessage()) + "</soap:Text></soap:Reason></soap:Fault>";
			if (log != null)
				log.println(caminho + ": Fault " + f.getMessage());
		} catch (Exception e) {
			status = 500;
			resposta = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"pt-BR\">"
					+ esc("Requisição SOAP malformada: " + e.getMessage()) + "</soap:Text></soap:Reason></soap:Fault>";
			if (log != null)
				log.println(caminho + ": Fault " + e);
		}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP12 + "\"><soap:Body>"
				+ resposta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** SOAP Fault (HTTP 500); codigo = Sender (erro do cliente) ou Receiver (erro do servidor). */
	static class Falha extends Exception {
		private static final long serialVersionUID = 1L;
		final String codigo;
		Falha(String codigo, String motivo) { super(motivo); this.codigo = codigo; }
	}

	// ---------- serviços ----------

	/** NfeStatusServico: consStatServ (tpAmb, cUF) -> retConsStatServ 107, ou 108 com {@link Estado#paralisado}. */
	String statusServico(Element msg) {
		// tMed is always 1 here, while the SEFAZ reports its measured average response time in
		// seconds; tpAmb and cUF are echoed from the request as given.
		return "<retConsStatServ xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", texto(msg, "tpAmb")) + tag("verAplic", VER_APLIC)
				+ (estado.paralisado ? tag("cStat", "108") + tag("xMotivo", "Servico Paralisado Momentaneamente (curto prazo)")
						: tag("cStat", "107") + tag("xMotivo", "Servico em Operacao")) + tag("cUF", texto(msg, "cUF")) + tag("dhRecbto", agora())
				+ tag("tMed", "1") + "</retConsStatServ>";
	}

	// ---------- utilitários XML ----------

	static Document lerXml(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder db = f.newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler()); // erro vira exceção (e Fault), sem "[Fatal Error]" no stderr
		return db.parse(new ByteArrayInputStream(xml));
	}

	/** Primeiro elemento filho com esse nome local (null = qualquer). */
	static Element filho(Element pai, String nome) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nome == null || nome.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/** Texto (aparado) do primeiro descendente com esse nome local, em qualquer namespace; null se não houver. */
	static String texto(Element e, String nome) {
		NodeList nl = e.getElementsByTagNameNS("*", nome);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}

	static String tag(String nome, String valor) {
		return "<" + nome + ">" + esc(valor) + "</" + nome + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String agora() {
		return ZonedDateTime.now(FUSO).format(DATA_HORA);
	}
}

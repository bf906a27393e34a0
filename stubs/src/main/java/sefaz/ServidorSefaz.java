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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
	/** Wrappers atravessados até a mensagem quando o Body não traz nfeDadosMsg. */
	static final Set<String> WRAPPERS = Set.of("nfeDadosMsg", "nfeDistDFeInteresse");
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
		/** Último NSU dado (NFeDistribuicaoDFe): cada NF-e autorizada recebe o seguinte, na autorização. */
		long ultimoNSU;
		/** NF-e autorizadas, pela chave de acesso (44 dígitos). */
		final Map<String, NotaAutorizada> notas = new LinkedHashMap<>();
		/** Lotes recebidos pelo NFeAutorizacao, pelo número do recibo (nRec). */
		final Map<String, Lote> lotes = new LinkedHashMap<>();
		/** Eventos registrados pelo RecepcaoEvento (cStat 135/136), pela chave de acesso, na ordem de registro. */
		final Map<String, List<EventoRegistrado>> eventos = new LinkedHashMap<>();
		/** Faixas de numeração inutilizadas pelo NfeInutilizacao (cStat 102), na ordem de registro. */
		final List<Inutilizacao> inutilizacoes = new ArrayList<>();
		/** Registros de Saída homologados pelo RegistroSaida (cStat 102), pela chave de acesso, na ordem; só o último pode estar ativo. */
		final Map<String, List<SaidaRegistrada>> registrosSaida = new LinkedHashMap<>();

		/** Próximo número de recibo/protocolo (15 dígitos): tipo + cUF + ano + sequência. */
		String novoNumero(char tipo, String cUF) {
			return String.format("%c%s%02d%010d", tipo, cUF, ZonedDateTime.now(FUSO).getYear() % 100, ++ultimoNumero);
		}

		/** Uma NF-e autorizada (cStat 100); cancelamento/eventos mudam {@link #cStat}. */
		static final class NotaAutorizada {
			final String chave, nProt, digVal, dhRecbto;
			/** O elemento NFe assinado, como veio no lote (sem declaração XML). */
			final String xmlNFe;
			String cStat;
			/** CNPJ (ou CPF) do emitente; CNPJ, CPF ou idEstrangeiro do destinatário (null se não houver dest). */
			final String docEmitente, docDestinatario;
			final String tpAmb;
			/** Recibo do lote que autorizou a nota (vai no motivo da duplicidade, 204). */
			final String nRec;
			/** Número sequencial único da nota na distribuição de DF-e (docZip NSU), dado na autorização. */
			final long nsu;
			/** CNPJ ou CPF de cada autXML: recebem o procNFe na distribuição por NSU. */
			final List<String> autXML;

			NotaAutorizada(String chave, String nProt, String digVal, String dhRecbto, String xmlNFe, String cStat,
					String docEmitente, String docDestinatario, String tpAmb, String nRec, long nsu, List<String> autXML) {
				this.chave = chave; this.nProt = nProt; this.digVal = digVal; this.dhRecbto = dhRecbto; this.xmlNFe = xmlNFe;
				this.cStat = cStat; this.docEmitente = docEmitente; this.docDestinatario = docDestinatario; this.tpAmb = tpAmb;
				this.nRec = nRec; this.nsu = nsu; this.autXML = autXML;
			}
		}

		/** Um lote recebido: o recibo e os protNFe (XML, um por NF-e, na ordem do lote). */
		static final class Lote {
			final String nRec, tpAmb, cUF, dhRecbto;
			final List<String> protNFe;

			Lote(String nRec, String tpAmb, String cUF, String dhRecbto, List<String> protNFe) {
				this.nRec = nRec; this.tpAmb = tpAmb; this.cUF = cUF; this.dhRecbto = dhRecbto; this.protNFe = protNFe;
			}
		}

		/** Um evento registrado (cancelamento, CC-e, EPEC): o que a consulta por chave devolve no procEventoNFe. */
		static final class EventoRegistrado {
			final String chNFe, tpEvento;
			final int nSeqEvento;
			final String nProt, dhRegEvento, cStat;
			/** O elemento evento assinado, como veio no lote (sem declaração XML); e o retEvento da resposta. */
			final String xmlEvento, retEvento;

			EventoRegistrado(String chNFe, String tpEvento, int nSeqEvento, String nProt, String dhRegEvento, String cStat,
					String xmlEvento, String retEvento) {
				this.chNFe = chNFe; this.tpEvento = tpEvento; this.nSeqEvento = nSeqEvento; this.nProt = nProt;
				this.dhRegEvento = dhRegEvento; this.cStat = cStat; this.xmlEvento = xmlEvento; this.retEvento = retEvento;
			}
		}

		/** Um Registro de Saída homologado; o CancRegistroSaida (102) preenche o cancelamento e ele deixa de estar ativo. */
		static final class SaidaRegistrada {
			final String chNFe, tpAmb, nSeqRegSaida, dtHrRegSaida, nProt, dhRecbto;
			/** O envRegSaida assinado, como veio (sem declaração XML). */
			final String xmlRegSaida;
			/** Protocolo, data/hora e justificativa do cancelamento; null enquanto ativo. */
			String nProtCanc, dhCanc, xJustCanc;

			SaidaRegistrada(String chNFe, String tpAmb, String nSeqRegSaida, String dtHrRegSaida, String nProt, String dhRecbto,
					String xmlRegSaida) {
				this.chNFe = chNFe; this.tpAmb = tpAmb; this.nSeqRegSaida = nSeqRegSaida; this.dtHrRegSaida = dtHrRegSaida;
				this.nProt = nProt; this.dhRecbto = dhRecbto; this.xmlRegSaida = xmlRegSaida;
			}

			boolean ativo() { return nProtCanc == null; }
		}

		/** Uma faixa inutilizada (nNFIni a nNFFin, inclusive) de um CNPJ, modelo e série. */
		static final class Inutilizacao {
			final String tpAmb, cUF, ano, cnpj, mod;
			final int serie, nNFIni, nNFFin;
			final String nProt, dhRecbto;
			/** O elemento inutNFe assinado, como veio (sem declaração XML); e o retInutNFe da resposta. */
			final String xmlInut, retInut;

			Inutilizacao(String tpAmb, String cUF, String ano, String cnpj, String mod, int serie, int nNFIni, int nNFFin,
					String nProt, String dhRecbto, String xmlInut, String retInut) {
				this.tpAmb = tpAmb; this.cUF = cUF; this.ano = ano; this.cnpj = cnpj; this.mod = mod; this.serie = serie;
				this.nNFIni = nNFIni; this.nNFFin = nNFFin; this.nProt = nProt; this.dhRecbto = dhRecbto; this.xmlInut = xmlInut;
				this.retInut = retInut;
			}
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
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		s.http.createContext("/", s::tratar);
		s.http.start();
		return s;
	}

	public int getPorta() { return http.getAddress().getPort(); }

	public void setAssincrono(boolean assincrono) { estado.assincrono = assincrono; }

	/** URL do serviço, como vai na coluna WEBSERVICENFE.URL. */
	public String getUrl(String servico) { return "http://localhost:" + getPorta() + "/ws/" + servico; }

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
			if (!"POST".equals(ex.getRequestMethod()))
				throw new Falha("Sender", "Método " + ex.getRequestMethod() + " não suportado; use POST");
			Document doc = lerXml(ex.getRequestBody().readAllBytes());
			Element env = doc.getDocumentElement();
			Element body = filho(env, "Body");
			if (!"Envelope".equals(env.getLocalName()) || body == null)
				throw new Falha("Sender", "Requisição sem Envelope/Body SOAP");
			// mensagem: 1º filho do nfeDadosMsg mais interno; sem ele, 1º elemento do Body que não seja wrapper
			Element dados = null, msg = filho(body, null);
			NodeList nl = body.getElementsByTagNameNS("*", "nfeDadosMsg");
			for (int i = 0; i < nl.getLength(); i++)
				if (((Element) nl.item(i)).getElementsByTagNameNS("*", "nfeDadosMsg").getLength() == 0)
					dados = (Element) nl.item(i);
			if (dados != null)
				msg = filho(dados, null);
			else
				while (msg != null && WRAPPERS.contains(msg.getLocalName()))
					msg = filho(msg, null);
			if (msg == null)
				throw new Falha("Sender", "Body SOAP sem mensagem (nfeDadosMsg vazio)");
			// namespace da resposta: o do nfeDadosMsg; sem ele, o do wrapper da operação; sem wrapper, o WSDL do serviço
			Element operacao = filho(body, null);
			boolean embrulhada = operacao != dados && operacao != msg;
			String ns = dados != null && dados.getNamespaceURI() != null ? dados.getNamespaceURI()
					: embrulhada && operacao.getNamespaceURI() != null ? operacao.getNamespaceURI() : "http://www.portalfiscal.inf.br/nfe/wsdl/" + servico;
			String ret;
			try {
				ret = s.atender(msg);
			} catch (Falha f) {
				throw f;
			} catch (Exception e) {
				throw new Falha("Receiver", "Erro interno no serviço " + servico + ": " + e);
			}
			// nfeDadosMsg direto no Body -> nfeResultMsg; operação embrulhada (nfeDistDFeInteresse) -> <op>Response/<op>Result
			String w = operacao.getLocalName();
			resposta = !embrulhada ? "<nfeResultMsg xmlns=\"" + ns + "\">" + ret + "</nfeResultMsg>"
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

	/** NfeStatusServico: consStatServ (tpAmb, cUF, xServ=STATUS) -> retConsStatServ 107. */
	String statusServico(Element msg) {
		String tpAmb = texto(msg, "tpAmb"), cUF = texto(msg, "cUF");
		String cStat = "107", xMotivo = "Servico em Operacao";
		if (!"consStatServ".equals(msg.getLocalName()) || tpAmb == null || !tpAmb.matches("[12]") || cUF == null
				|| !cUF.matches("\\d{2}") || !"STATUS".equals(texto(msg, "xServ"))) {
			cStat = "225";
			xMotivo = "Rejeicao: Falha no Schema XML";
		}
		return "<retConsStatServ xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", tpAmb != null && tpAmb.matches("[12]") ? tpAmb : "2")
				+ tag("verAplic", VER_APLIC) + tag("cStat", cStat) + tag("xMotivo", xMotivo)
				+ tag("cUF", cUF != null && cUF.matches("\\d{2}") ? cUF : "35") + tag("dhRecbto", agora())
				+ ("107".equals(cStat) ? tag("tMed", "1") : "") + "</retConsStatServ>";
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

// Events and number voiding of the SEFAZ stand-in (ServidorSefaz): RecepcaoEvento (envEvento) and NfeInutilizacao (inutNFe).
package sefaz;

import static sefaz.AutorizacaoNFe.REJ_ASSINATURA;
import static sefaz.AutorizacaoNFe.REJ_DV;
import static sefaz.AutorizacaoNFe.REJ_SCHEMA;
import static sefaz.AutorizacaoNFe.casa;
import static sefaz.AutorizacaoNFe.digitoVerificador;
import static sefaz.AutorizacaoNFe.filhos;
import static sefaz.AutorizacaoNFe.validarAssinatura;
import static sefaz.AutorizacaoNFe.valor;
import static sefaz.AutorizacaoNFe.xml;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.filho;
import static sefaz.ServidorSefaz.tag;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.EventoRegistrado;
import sefaz.ServidorSefaz.Estado.Inutilizacao;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Eventos e inutilização.
 * <p>
 * RecepcaoEvento: lote malformado dá 215 sem retEvento; senão 128 e um retEvento por evento, conferido nesta ordem:
 * assinatura (297), schema do evento e Id = "ID" + tpEvento + chNFe + nSeqEvento com 2 dígitos (225), dígito da chave
 * (236), mesmo evento (chave, tpEvento, nSeqEvento) já registrado (573) e as regras do tipo: cancelamento 110111 (217,
 * 218, 222, 574 -> 135, nota passa a 101), CC-e 110110 (217, 218, 574 -> 135), EPEC 110140 (142, 574 -> 136); outro
 * tipo, 490. Manifestação do destinatário (210200 confirmação, 210210 ciência, 210220 desconhecimento, 210240 operação
 * não realizada, com xJust; cOrgao 91): nota autorizada (217), autor = destinatário da NF-e (574), e só então o mesmo
 * evento já registrado (573) -> 135. Os registrados vão para {@link Estado#eventos}.
 * <p>
 * NfeInutilizacao: mensagem sem inutNFe/infInut (225), assinatura (297), campos e Id (225), nNFIni > nNFFin (225), número
 * da faixa numa NF-e autorizada (241), faixa que cruza uma já inutilizada (256); senão 102 e a faixa vai para
 * {@link Estado#inutilizacoes}.
 */
final class EventosNFe {

	static final String CANCELAMENTO = "110111", CCE = "110110", EPEC = "110140";
	static final String CONFIRMACAO = "210200", CIENCIA = "210210", DESCONHECIMENTO = "210220", NAO_REALIZADA = "210240";

	static final String REJ_SCHEMA_LOTE = "Rejeicao: Falha no schema XML";
	static final String REJ_NAO_CONSTA = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
	static final String REJ_CANCELADA = "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ";
	static final String REJ_PROTOCOLO = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
	static final String REJ_AUTOR = "Rejeicao: O autor do evento diverge do emissor da NF-e";
	static final String REJ_AUTOR_DEST = "Rejeicao: O autor do evento diverge do destinatario da NF-e";
	static final String REJ_DUPLICIDADE_EVENTO = "Rejeicao: Duplicidade de evento";
	static final String REJ_EPEC_AUTORIZADA = "Rejeicao: Ja existe NF-e autorizada para esta chave";
	static final String REJ_TIPO_EVENTO = "Rejeicao: Tipo de evento nao suportado";
	static final String VINCULADO = "Evento registrado e vinculado a NF-e";
	static final String NAO_VINCULADO = "Evento registrado, mas nao vinculado a NF-e";
	static final String REJ_FAIXA_USADA = "Rejeicao: Um numero da faixa ja foi utilizado";
	static final String REJ_FAIXA_INUTILIZADA = "Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ";
	static final String INUTILIZADO = "Inutilizacao de numero homologado";

	/** dhEvento, dhEmi, dtHrRegSaida (RegistroSaidaNFe): AAAA-MM-DDThh:mm:ss com o fuso (TDateTimeUTC). */
	static final String DATA_HORA = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}[+-]\\d{2}:\\d{2}";
	private static final String CCE_DESC = "Carta de Correcao|Carta de Correção";

	private final Estado estado;

	EventosNFe(Estado estado) {
		this.estado = estado;
	}

	/** Código e motivo de uma rejeição. */
	record Rejeicao(String cStat, String xMotivo) {
	}

	// ---------- RecepcaoEvento ----------

	/** envEvento -> retEnvEvento: 128 com um retEvento por evento, ou 215 (lote malformado). */
	String recepcaoEvento(Element msg) throws Exception {
		Element env = documentoProprio(msg);
		List<Element> eventos = filhos(env, "evento");

		// ambiente e órgão do lote: os do primeiro evento
		Element inf1 = eventos.isEmpty() ? null : filho(eventos.get(0), "infEvento");
		String tpAmb = valor(inf1, "tpAmb"), cOrgao = valor(inf1, "cOrgao"), idLote = valor(env, "idLote");
		if (!casa(tpAmb, "[12]"))
			tpAmb = "2";
		if (!casa(cOrgao, "\\d{2}"))
			cOrgao = "35";
		StringBuilder ret = new StringBuilder("<retEnvEvento xmlns=\"" + NS_NFE + "\" versao=\"1.00\">")
				.append(tag("idLote", idLote == null ? "" : idLote)).append(tag("tpAmb", tpAmb)).append(tag("verAplic", VER_APLIC))
				.append(tag("cOrgao", cOrgao));
		if (!loteBemFormado(env, eventos))
			return ret.append(tag("cStat", "215")).append(tag("xMotivo", REJ_SCHEMA_LOTE)).append("</retEnvEvento>").toString();
		ret.append(tag("cStat", "128")).append(tag("xMotivo", "Lote de evento processado"));
		for (Element evento : eventos)
			ret.append(processarEvento(evento, tpAmb, cOrgao));
		return ret.append("</retEnvEvento>").toString();
	}

	/** O que barra o lote inteiro (215): raiz, versão, idLote, 1 a 20 eventos, cada um com infEvento. */
	private static boolean loteBemFormado(Element env, List<Element> eventos) {
		if (!"envEvento".equals(env.getLocalName()) || !NS_NFE.equals(env.getNamespaceURI()) || !"1.00".equals(env.getAttribute("versao"))
				|| !casa(valor(env, "idLote"), "\\d{1,15}") || eventos.isEmpty() || eventos.size() > 20)
			return false;
		for (Element evento : eventos)
			if (!NS_NFE.equals(evento.getNamespaceURI()) || filho(evento, "infEvento") == null)
				return false;
		return true;
	}

	/** Confere um evento, registra se passar e devolve o retEvento. */
	private String processarEvento(Element evento, String tpAmbLote, String cOrgaoLote) throws Exception {
		Element inf = filho(evento, "infEvento"), det = filho(inf, "detEvento");
		String tpAmb = valor(inf, "tpAmb"), cOrgao = valor(inf, "cOrgao"), chNFe = valor(inf, "chNFe"), tpEvento = valor(inf, "tpEvento"),
				nSeq = valor(inf, "nSeqEvento");
		String autor = valor(inf, "CNPJ") != null ? valor(inf, "CNPJ") : valor(inf, "CPF");
		NotaAutorizada nota = casa(chNFe, "\\d{44}") ? estado.notas.get(chNFe) : null;

		Rejeicao rej = conferirEvento(evento, inf, det, chNFe, tpEvento, nSeq, autor, nota);
		String cStat = rej != null ? rej.cStat() : EPEC.equals(tpEvento) ? "136" : "135";
		String xMotivo = rej != null ? rej.xMotivo() : EPEC.equals(tpEvento) ? NAO_VINCULADO : VINCULADO;
		String dhRegEvento = agora(), nProt = null, docDest = null;
		if (rej == null) {
			nProt = estado.novoNumero('1', cOrgao);
			docDest = EPEC.equals(tpEvento) ? documento(filho(det, "dest")) : nota.docDestinatario;
			if (CANCELAMENTO.equals(tpEvento))
				nota.cStat = "101";
		}

		String xEvento = nomeEvento(tpEvento);
		String ret = "<retEvento versao=\"1.00\"><infEvento>" + tag("tpAmb", casa(tpAmb, "[12]") ? tpAmb : tpAmbLote)
				+ tag("verAplic", VER_APLIC) + tag("cOrgao", casa(cOrgao, "\\d{2}") ? cOrgao : cOrgaoLote) + tag("cStat", cStat)
				+ tag("xMotivo", xMotivo) + (casa(chNFe, "\\d{44}") ? tag("chNFe", chNFe) : "")
				+ (casa(tpEvento, "\\d{6}") ? tag("tpEvento", tpEvento) : "") + (xEvento != null ? tag("xEvento", xEvento) : "")
				+ (casa(nSeq, "\\d{1,2}") ? tag("nSeqEvento", nSeq) : "")
				+ (casa(docDest, "\\d{14}") ? tag("CNPJDest", docDest) : casa(docDest, "\\d{11}") ? tag("CPFDest", docDest) : "")
				+ tag("dhRegEvento", dhRegEvento) + (nProt != null ? tag("nProt", nProt) : "") + "</infEvento></retEvento>";
		if (rej == null)
			estado.eventos.computeIfAbsent(chNFe, k -> new ArrayList<>())
					.add(new EventoRegistrado(chNFe, tpEvento, Integer.parseInt(nSeq), nProt, dhRegEvento, cStat, xml(evento), ret));
		return ret;
	}

	/** A primeira regra que o evento quebra, na ordem da SEFAZ; null se pode ser registrado. */
	private Rejeicao conferirEvento(Element evento, Element inf, Element det, String chNFe, String tpEvento, String nSeq, String autor,
			NotaAutorizada nota) {
		Element sig = assinatura(evento);
		if (sig == null || validarAssinatura(sig, inf, inf.getAttribute("Id")) == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		if (!eventoBemFormado(evento, inf, det))
			return new Rejeicao("225", REJ_SCHEMA);
		if (digitoVerificador(chNFe.substring(0, 43)) != chNFe.charAt(43) - '0')
			return new Rejeicao("236", REJ_DV);
		// manifestação: quem não é o destinatário leva 574 mesmo repetindo um evento dele
		if (manifestacao(tpEvento)) {
			if (nota == null)
				return new Rejeicao("217", REJ_NAO_CONSTA);
			if (!autor.equals(nota.docDestinatario))
				return new Rejeicao("574", REJ_AUTOR_DEST);
			return duplicado(chNFe, tpEvento, nSeq) ? new Rejeicao("573", REJ_DUPLICIDADE_EVENTO) : null;
		}
		if (duplicado(chNFe, tpEvento, nSeq))
			return new Rejeicao("573", REJ_DUPLICIDADE_EVENTO);
		switch (tpEvento) {
		case CANCELAMENTO:
			if (nota == null)
				return new Rejeicao("217", REJ_NAO_CONSTA);
			if ("101".equals(nota.cStat))
				return new Rejeicao("218", REJ_CANCELADA);
			if (!nota.nProt.equals(valor(det, "nProt")))
				return new Rejeicao("222", REJ_PROTOCOLO);
			if (!autor.equals(nota.docEmitente))
				return new Rejeicao("574", REJ_AUTOR);
			return null;
		case CCE:
			if (nota == null)
				return new Rejeicao("217", REJ_NAO_CONSTA);
			if ("101".equals(nota.cStat))
				return new Rejeicao("218", REJ_CANCELADA);
			if (!autor.equals(nota.docEmitente))
				return new Rejeicao("574", REJ_AUTOR);
			return null;
		case EPEC:
			// EPEC é para nota ainda não autorizada; o emitente é o da chave (CPF vem com 000 na frente)
			if (nota != null)
				return new Rejeicao("142", REJ_EPEC_AUTORIZADA);
			if (!("0".repeat(14 - autor.length()) + autor).equals(chNFe.substring(6, 20)))
				return new Rejeicao("574", REJ_AUTOR);
			return null;
		default:
			return new Rejeicao("490", REJ_TIPO_EVENTO);
		}
	}

	/** O mesmo evento (chave, tpEvento, nSeqEvento) já registrado? */
	private boolean duplicado(String chNFe, String tpEvento, String nSeq) {
		int seq = Integer.parseInt(nSeq);
		for (EventoRegistrado e : estado.eventos.getOrDefault(chNFe, List.of()))
			if (e.tpEvento.equals(tpEvento) && e.nSeqEvento == seq)
				return true;
		return false;
	}

	private static boolean manifestacao(String tpEvento) {
		return CONFIRMACAO.equals(tpEvento) || CIENCIA.equals(tpEvento) || DESCONHECIMENTO.equals(tpEvento) || NAO_REALIZADA.equals(tpEvento);
	}

	/** O que o schema do evento barraria (225): campos do infEvento, o Id e o detEvento dos tipos conhecidos. */
	private static boolean eventoBemFormado(Element evento, Element inf, Element det) {
		String cOrgao = valor(inf, "cOrgao"), cnpj = valor(inf, "CNPJ"), cpf = valor(inf, "CPF"), chNFe = valor(inf, "chNFe"),
				tpEvento = valor(inf, "tpEvento"), nSeq = valor(inf, "nSeqEvento");
		if (!"1.00".equals(evento.getAttribute("versao")) || !casa(cOrgao, "\\d{2}") || !casa(valor(inf, "tpAmb"), "[12]")
				|| !(cnpj != null ? cpf == null && casa(cnpj, "\\d{14}") : casa(cpf, "\\d{11}")) || !casa(chNFe, "\\d{44}")
				|| !casa(valor(inf, "dhEvento"), DATA_HORA) || !casa(tpEvento, "\\d{6}") || !casa(nSeq, "[1-9]|1\\d|20")
				|| !"1.00".equals(valor(inf, "verEvento")) || det == null || !"1.00".equals(det.getAttribute("versao")))
			return false;
		if (!inf.getAttribute("Id").equals("ID" + tpEvento + chNFe + (nSeq.length() == 1 ? "0" : "") + nSeq))
			return false;
		switch (tpEvento) {
		case CANCELAMENTO:
			return "Cancelamento".equals(valor(det, "descEvento")) && casa(valor(det, "nProt"), "\\d{15}") && tamanho(valor(det, "xJust"), 15, 255);
		case CCE:
			return casa(valor(det, "descEvento"), CCE_DESC) && tamanho(valor(det, "xCorrecao"), 15, 1000) && tamanho(valor(det, "xCondUso"), 1, 10000);
		case EPEC:
			Element dest = filho(det, "dest");
			return "91".equals(cOrgao) && "EPEC".equals(valor(det, "descEvento")) && casa(valor(det, "cOrgaoAutor"), "\\d{2}")
					&& casa(valor(det, "tpAutor"), "[1-5]") && tamanho(valor(det, "verAplic"), 1, 20) && casa(valor(det, "dhEmi"), DATA_HORA)
					&& casa(valor(det, "tpNF"), "[01]") && valor(det, "IE") != null && dest != null && valor(dest, "UF") != null
					&& documento(dest) != null;
		case CONFIRMACAO:
		case CIENCIA:
		case DESCONHECIMENTO:
		case NAO_REALIZADA:
			// descEvento igual ao nome do tipo; justificativa (15 a 255) obrigatória na operação não realizada, opcional nas outras
			String xJust = valor(det, "xJust");
			return "91".equals(cOrgao) && nomeEvento(tpEvento).equals(valor(det, "descEvento"))
					&& (xJust == null ? !NAO_REALIZADA.equals(tpEvento) : tamanho(xJust, 15, 255));
		default:
			return true;
		}
	}

	/** Nome do tipo de evento para o xEvento do retEvento; null (sem xEvento) para tipo desconhecido. */
	private static String nomeEvento(String tpEvento) {
		if (tpEvento == null)
			return null;
		switch (tpEvento) {
		case CANCELAMENTO: return "Cancelamento";
		case CCE: return "Carta de Correcao";
		case EPEC: return "EPEC";
		case CONFIRMACAO: return "Confirmacao da Operacao";
		case CIENCIA: return "Ciencia da Operacao";
		case DESCONHECIMENTO: return "Desconhecimento da Operacao";
		case NAO_REALIZADA: return "Operacao nao Realizada";
		default: return null;
		}
	}

	// ---------- NfeInutilizacao ----------

	/** inutNFe -> retInutNFe: 102 com o protocolo, ou a rejeição (225, 297, 241, 256). */
	String inutilizar(Element msg) throws Exception {
		Element inut = documentoProprio(msg), inf = filho(inut, "infInut");
		String tpAmb = valor(inf, "tpAmb"), cUF = valor(inf, "cUF"), ano = valor(inf, "ano"), cnpj = valor(inf, "CNPJ"),
				mod = valor(inf, "mod"), serie = valor(inf, "serie"), ini = valor(inf, "nNFIni"), fin = valor(inf, "nNFFin");
		String dhRecbto = agora(), cStat, xMotivo, nProt = null;
		Element sig = assinatura(inut);
		if (!"inutNFe".equals(inut.getLocalName()) || !NS_NFE.equals(inut.getNamespaceURI()) || !"4.00".equals(inut.getAttribute("versao"))
				|| inf == null) {
			cStat = "225";
			xMotivo = REJ_SCHEMA;
		} else if (sig == null || validarAssinatura(sig, inf, inf.getAttribute("Id")) == null) {
			cStat = "297";
			xMotivo = REJ_ASSINATURA;
		} else if (!inutBemFormado(inf) || Integer.parseInt(ini) > Integer.parseInt(fin)) {
			cStat = "225";
			xMotivo = REJ_SCHEMA;
		} else if (faixaUsada(cnpj, mod, Integer.parseInt(serie), Integer.parseInt(ini), Integer.parseInt(fin))) {
			cStat = "241";
			xMotivo = REJ_FAIXA_USADA;
		} else if (faixaInutilizada(cnpj, mod, Integer.parseInt(serie), Integer.parseInt(ini), Integer.parseInt(fin))) {
			cStat = "256";
			xMotivo = REJ_FAIXA_INUTILIZADA;
		} else {
			cStat = "102";
			xMotivo = INUTILIZADO;
			nProt = estado.novoNumero('1', cUF);
		}
		String ret = "<retInutNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\"><infInut>" + tag("tpAmb", casa(tpAmb, "[12]") ? tpAmb : "2")
				+ tag("verAplic", VER_APLIC) + tag("cStat", cStat) + tag("xMotivo", xMotivo) + tag("cUF", casa(cUF, "\\d{2}") ? cUF : "35")
				+ (casa(ano, "\\d{2}") ? tag("ano", ano) : "") + (casa(cnpj, "\\d{14}") ? tag("CNPJ", cnpj) : "")
				+ (casa(mod, "55|65") ? tag("mod", mod) : "") + (casa(serie, "\\d{1,3}") ? tag("serie", serie) : "")
				+ (casa(ini, "\\d{1,9}") ? tag("nNFIni", ini) : "") + (casa(fin, "\\d{1,9}") ? tag("nNFFin", fin) : "")
				+ tag("dhRecbto", dhRecbto) + (nProt != null ? tag("nProt", nProt) : "") + "</infInut></retInutNFe>";
		if (nProt != null)
			estado.inutilizacoes.add(new Inutilizacao(tpAmb, cUF, ano, cnpj, mod, Integer.parseInt(serie), Integer.parseInt(ini),
					Integer.parseInt(fin), nProt, dhRecbto, xml(inut), ret));
		return ret;
	}

	/** Campos do infInut (225) e o Id = "ID" + cUF + ano + CNPJ + mod + série (3) + nNFIni (9) + nNFFin (9). */
	private static boolean inutBemFormado(Element inf) {
		String cUF = valor(inf, "cUF"), ano = valor(inf, "ano"), cnpj = valor(inf, "CNPJ"), mod = valor(inf, "mod"), serie = valor(inf, "serie"),
				ini = valor(inf, "nNFIni"), fin = valor(inf, "nNFFin");
		if (!casa(valor(inf, "tpAmb"), "[12]") || !"INUTILIZAR".equals(valor(inf, "xServ")) || !casa(cUF, "\\d{2}") || !casa(ano, "\\d{2}")
				|| !casa(cnpj, "\\d{14}") || !casa(mod, "55|65") || !casa(serie, "0|[1-9]\\d{0,2}") || !casa(ini, "[1-9]\\d{0,8}")
				|| !casa(fin, "[1-9]\\d{0,8}") || !tamanho(valor(inf, "xJust"), 15, 255))
			return false;
		return inf.getAttribute("Id").equals(String.format("ID%s%s%s%s%03d%09d%09d", cUF, ano, cnpj, mod, Integer.parseInt(serie),
				Integer.parseInt(ini), Integer.parseInt(fin)));
	}

	/** Alguma NF-e autorizada (ou já cancelada) do CNPJ, modelo e série com número na faixa? Lido da chave de acesso. */
	private boolean faixaUsada(String cnpj, String mod, int serie, int ini, int fin) {
		for (String chave : estado.notas.keySet()) {
			int nNF = Integer.parseInt(chave.substring(25, 34));
			if (chave.substring(6, 20).equals(cnpj) && chave.substring(20, 22).equals(mod) && Integer.parseInt(chave.substring(22, 25)) == serie
					&& nNF >= ini && nNF <= fin)
				return true;
		}
		return false;
	}

	/** A faixa cruza alguma já inutilizada do mesmo CNPJ, modelo e série? */
	private boolean faixaInutilizada(String cnpj, String mod, int serie, int ini, int fin) {
		for (Inutilizacao i : estado.inutilizacoes)
			if (i.cnpj.equals(cnpj) && i.mod.equals(mod) && i.serie == serie && ini <= i.nNFFin && i.nNFIni <= fin)
				return true;
		return false;
	}

	// ---------- utilitários ----------

	/**
	 * A mensagem num documento só dela: a C14N inclusiva do elemento assinado não pode herdar os namespaces do envelope SOAP.
	 */
	static Element documentoProprio(Element msg) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element e = (Element) doc.importNode(msg, true);
		doc.appendChild(e);
		return e;
	}

	/** A Signature (XML-DSig) filha direta do elemento; null se não houver. */
	static Element assinatura(Element pai) {
		for (Element e : filhos(pai, "Signature"))
			if (XMLSignature.XMLNS.equals(e.getNamespaceURI()))
				return e;
		return null;
	}

	/** CNPJ, CPF ou idEstrangeiro do elemento (dest); null se não houver nenhum. */
	private static String documento(Element e) {
		return valor(e, "CNPJ") != null ? valor(e, "CNPJ") : valor(e, "CPF") != null ? valor(e, "CPF") : valor(e, "idEstrangeiro");
	}

	static boolean tamanho(String s, int min, int max) {
		return s != null && s.length() >= min && s.length() <= max;
	}
}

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
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Eventos e inutilização.
 * <p>
 * RecepcaoEvento: 128 e um retEvento por evento, conferido nesta ordem: assinatura (297), Id = "ID" + tpEvento + chNFe +
 * nSeqEvento com 2 dígitos e o tamanho do texto (xJust do cancelamento e da manifestação, 15 a 255; xCorrecao da CC-e,
 * 15 a 1000) (225), dígito da chave (236), mesmo evento (chave, tpEvento, nSeqEvento) já registrado (573) e as regras do
 * tipo: cancelamento 110111 (217, 218, 222, 574 -> 135, nota passa a 101), CC-e 110110 (217, 218, 574 -> 135), EPEC
 * 110140 (142, 574 -> 136). Manifestação do destinatário (210200 confirmação, 210210 ciência, 210220 desconhecimento,
 * 210240 operação não realizada, esta com xJust): nota autorizada (217), autor = destinatário da NF-e (574), e só então o
 * mesmo evento já registrado (573) -> 135. Os registrados vão para {@link Estado#eventos}.
 * <p>
 * NfeInutilizacao: assinatura (297), Id e xJust de 15 a 255 (225), número da faixa numa NF-e autorizada (241); senão 102.
 */
final class EventosNFe {

	static final String CANCELAMENTO = "110111", CCE = "110110", EPEC = "110140";
	static final String CONFIRMACAO = "210200", CIENCIA = "210210", DESCONHECIMENTO = "210220", NAO_REALIZADA = "210240";

	static final String REJ_NAO_CONSTA = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
	static final String REJ_CANCELADA = "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ";
	static final String REJ_PROTOCOLO = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
	static final String REJ_AUTOR = "Rejeicao: O autor do evento diverge do emissor da NF-e";
	static final String REJ_AUTOR_DEST = "Rejeicao: O autor do evento diverge do destinatario da NF-e";
	static final String REJ_DUPLICIDADE_EVENTO = "Rejeicao: Duplicidade de evento";
	static final String REJ_EPEC_AUTORIZADA = "Rejeicao: Ja existe NF-e autorizada para esta chave";
	static final String VINCULADO = "Evento registrado e vinculado a NF-e";
	static final String NAO_VINCULADO = "Evento registrado, mas nao vinculado a NF-e";
	static final String REJ_FAIXA_USADA = "Rejeicao: Um numero da faixa ja foi utilizado";
	static final String INUTILIZADO = "Inutilizacao de numero homologado";

	private final Estado estado;

	EventosNFe(Estado estado) {
		this.estado = estado;
	}

	/** Código e motivo de uma rejeição. */
	record Rejeicao(String cStat, String xMotivo) {
	}

	// ---------- RecepcaoEvento ----------

	/** envEvento -> retEnvEvento: 128 com um retEvento por evento. */
	String recepcaoEvento(Element msg) throws Exception {
		Element env = documentoProprio(msg);
		List<Element> eventos = filhos(env, "evento");
		// ambiente e órgão do lote: os do primeiro evento
		Element inf1 = filho(eventos.get(0), "infEvento");
		String tpAmb = valor(inf1, "tpAmb"), cOrgao = valor(inf1, "cOrgao");
		StringBuilder ret = new StringBuilder("<retEnvEvento xmlns=\"" + NS_NFE + "\" versao=\"1.00\">").append(tag("idLote", valor(env, "idLote")))
				.append(tag("tpAmb", tpAmb)).append(tag("verAplic", VER_APLIC)).append(tag("cOrgao", cOrgao)).append(tag("cStat", "128"))
				.append(tag("xMotivo", "Lote de evento processado"));
		for (Element evento : eventos)
			ret.append(processarEvento(evento));
		return ret.append("</retEnvEvento>").toString();
	}

	/** Confere um evento, registra se passar e devolve o retEvento. */
	private String processarEvento(Element evento) throws Exception {
		Element inf = filho(evento, "infEvento"), det = filho(inf, "detEvento");
		String cOrgao = valor(inf, "cOrgao"), chNFe = valor(inf, "chNFe"), tpEvento = valor(inf, "tpEvento"), nSeq = valor(inf, "nSeqEvento");
		String autor = valor(inf, "CNPJ") != null ? valor(inf, "CNPJ") : valor(inf, "CPF");
		NotaAutorizada nota = estado.notas.get(chNFe);

		Rejeicao rej = conferirEvento(evento, inf, det, chNFe, tpEvento, nSeq, autor, nota);
		String cStat = rej != null ? rej.cStat() : EPEC.equals(tpEvento) ? "136" : "135";
		String xMotivo = rej != null ? rej.xMotivo() : EPEC.equals(tpEvento) ? NAO_VINCULADO : VINCULADO;
		String nProt = null, docDest = null;
		if (rej == null) {
			nProt = estado.novoNumero('1', cOrgao);
			docDest = EPEC.equals(tpEvento) ? documento(filho(det, "dest")) : nota.docDestinatario;
			if (CANCELAMENTO.equals(tpEvento))
				nota.cStat = "101";
		}

		String ret = "<retEvento versao=\"1.00\"><infEvento>" + tag("tpAmb", valor(inf, "tpAmb")) + tag("verAplic", VER_APLIC)
				+ tag("cOrgao", cOrgao) + tag("cStat", cStat) + tag("xMotivo", xMotivo) + tag("chNFe", chNFe) + tag("tpEvento", tpEvento)
				+ tag("xEvento", nomeEvento(tpEvento)) + tag("nSeqEvento", nSeq)
				+ (casa(docDest, "\\d{14}") ? tag("CNPJDest", docDest) : casa(docDest, "\\d{11}") ? tag("CPFDest", docDest) : "")
				+ tag("dhRegEvento", agora()) + (nProt != null ? tag("nProt", nProt) : "") + "</infEvento></retEvento>";
		if (rej == null)
			estado.eventos.computeIfAbsent(chNFe, k -> new ArrayList<>()).add(new EventoRegistrado(tpEvento, Integer.parseInt(nSeq), xml(evento), ret));
		return ret;
	}

	/** A primeira regra que o evento quebra, na ordem da SEFAZ; null se pode ser registrado. */
	private Rejeicao conferirEvento(Element evento, Element inf, Element det, String chNFe, String tpEvento, String nSeq, String autor,
			NotaAutorizada nota) {
		Element sig = assinatura(evento);
		if (sig == null || validarAssinatura(sig, inf, inf.getAttribute("Id")) == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		if (!inf.getAttribute("Id").equals("ID" + tpEvento + chNFe + (nSeq.length() == 1 ? "0" : "") + nSeq) || !textoBemFormado(tpEvento, det))
			return new Rejeicao("225", REJ_SCHEMA);
		if (digitoVerificador(chNFe.substring(0, 43)) != chNFe.charAt(43) - '0')
			return new Rejeicao("236", REJ_DV);
		// manifestação: quem não é o destinatário leva 574 mesmo repetindo um evento dele
		if (tpEvento.startsWith("2102")) {
			if (nota == null)
				return new Rejeicao("217", REJ_NAO_CONSTA);
			if (!autor.equals(nota.docDestinatario))
				return new Rejeicao("574", REJ_AUTOR_DEST);
			return duplicado(chNFe, tpEvento, nSeq) ? new Rejeicao("573", REJ_DUPLICIDADE_EVENTO) : null;
		}
		if (duplicado(chNFe, tpEvento, nSeq))
			return new Rejeicao("573", REJ_DUPLICIDADE_EVENTO);
		if (EPEC.equals(tpEvento)) {
			// EPEC é para nota ainda não autorizada; o emitente é o da chave (CPF vem com 000 na frente)
			if (nota != null)
				return new Rejeicao("142", REJ_EPEC_AUTORIZADA);
			return ("0".repeat(14 - autor.length()) + autor).equals(chNFe.substring(6, 20)) ? null : new Rejeicao("574", REJ_AUTOR);
		}
		// cancelamento e CC-e
		if (nota == null)
			return new Rejeicao("217", REJ_NAO_CONSTA);
		if ("101".equals(nota.cStat))
			return new Rejeicao("218", REJ_CANCELADA);
		if (CANCELAMENTO.equals(tpEvento) && !nota.nProt.equals(valor(det, "nProt")))
			return new Rejeicao("222", REJ_PROTOCOLO);
		return autor.equals(nota.docEmitente) ? null : new Rejeicao("574", REJ_AUTOR);
	}

	/** O mesmo evento (chave, tpEvento, nSeqEvento) já registrado? */
	private boolean duplicado(String chNFe, String tpEvento, String nSeq) {
		int seq = Integer.parseInt(nSeq);
		for (EventoRegistrado e : estado.eventos.getOrDefault(chNFe, List.of()))
			if (e.tpEvento().equals(tpEvento) && e.nSeqEvento() == seq)
				return true;
		return false;
	}

	/** O texto do evento: xJust do cancelamento (15 a 255) e da manifestação (idem; obrigatório na operação não realizada), xCorrecao da CC-e (15 a 1000). */
	private static boolean textoBemFormado(String tpEvento, Element det) {
		String xJust = valor(det, "xJust");
		if (CANCELAMENTO.equals(tpEvento))
			return tamanho(xJust, 15, 255);
		if (CCE.equals(tpEvento))
			return tamanho(valor(det, "xCorrecao"), 15, 1000);
		return xJust == null ? !NAO_REALIZADA.equals(tpEvento) : tamanho(xJust, 15, 255);
	}

	/** Nome do tipo de evento para o xEvento do retEvento. */
	private static String nomeEvento(String tpEvento) {
		switch (tpEvento) {
		case CANCELAMENTO: return "Cancelamento";
		case CCE: return "Carta de Correcao";
		case EPEC: return "EPEC";
		case CONFIRMACAO: return "Confirmacao da Operacao";
		case CIENCIA: return "Ciencia da Operacao";
		case DESCONHECIMENTO: return "Desconhecimento da Operacao";
		default: return "Operacao nao Realizada";
		}
	}

	// ---------- NfeInutilizacao ----------

	/** inutNFe -> retInutNFe: 102 com o protocolo, ou a rejeição (297, 225, 241). */
	String inutilizar(Element msg) throws Exception {
		Element inut = documentoProprio(msg), inf = filho(inut, "infInut");
		String cUF = valor(inf, "cUF"), cnpj = valor(inf, "CNPJ"), mod = valor(inf, "mod"), serie = valor(inf, "serie"), ini = valor(inf, "nNFIni"),
				fin = valor(inf, "nNFFin"), cStat, xMotivo, nProt = null;
		Element sig = assinatura(inut);
		if (sig == null || validarAssinatura(sig, inf, inf.getAttribute("Id")) == null) {
			cStat = "297";
			xMotivo = REJ_ASSINATURA;
		} else if (!tamanho(valor(inf, "xJust"), 15, 255) || !inf.getAttribute("Id").equals(String.format("ID%s%s%s%s%03d%09d%09d", cUF,
				valor(inf, "ano"), cnpj, mod, Integer.parseInt(serie), Integer.parseInt(ini), Integer.parseInt(fin)))) {
			cStat = "225";
			xMotivo = REJ_SCHEMA;
		} else if (faixaUsada(cnpj, mod, Integer.parseInt(serie), Integer.parseInt(ini), Integer.parseInt(fin))) {
			cStat = "241";
			xMotivo = REJ_FAIXA_USADA;
		} else {
			cStat = "102";
			xMotivo = INUTILIZADO;
			nProt = estado.novoNumero('1', cUF);
		}
		return "<retInutNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\"><infInut>" + tag("tpAmb", valor(inf, "tpAmb")) + tag("verAplic", VER_APLIC)
				+ tag("cStat", cStat) + tag("xMotivo", xMotivo) + tag("cUF", cUF) + tag("ano", valor(inf, "ano")) + tag("CNPJ", cnpj)
				+ tag("mod", mod) + tag("serie", serie) + tag("nNFIni", ini) + tag("nNFFin", fin) + tag("dhRecbto", agora())
				+ (nProt != null ? tag("nProt", nProt) : "") + "</infInut></retInutNFe>";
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

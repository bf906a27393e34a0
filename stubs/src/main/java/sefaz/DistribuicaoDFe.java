// DF-e distribution of the SEFAZ stand-in (ServidorSefaz): NFeDistribuicaoDFe (distDFeInt -> retDistDFeInt).
package sefaz;

import static sefaz.AutorizacaoNFe.valor;
import static sefaz.ConsultaNFe.comNamespace;
import static sefaz.ConsultaNFe.protNFe;
import static sefaz.EventosNFe.REJ_NAO_CONSTA;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.filho;
import static sefaz.ServidorSefaz.lerXml;
import static sefaz.ServidorSefaz.tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;

import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Distribuição de DF-e de interesse (Ambiente Nacional). Cada NF-e autorizada tem um NSU ({@link NotaAutorizada#nsu}) e
 * é distribuída ao seu destinatário (CNPJ/CPF do dest) e aos autorizados no autXML, só no ambiente (tpAmb) em que foi
 * autorizada. Por NSU (distNSU): as NF-e do interessado com NSU maior que o ultNSU, até 50, cada uma num docZip (gzip +
 * base64), como resNFe ao destinatário e procNFe aos do autXML -> 138 com ultNSU = o último NSU devolvido; nada novo ->
 * 137 sem loteDistDFeInt, ultNSU = o do pedido. Por chave (consChNFe): chave desconhecida 217, senão 138 com o nfeProc
 * (NFe assinada + protNFe). O maxNSU é sempre o maior NSU do interessado (zeros se ele não tem nenhum).
 */
final class DistribuicaoDFe {

	static final String LOCALIZADO = "Documento localizado";
	static final String NENHUM = "Nenhum documento localizado";

	private final Estado estado;

	DistribuicaoDFe(Estado estado) {
		this.estado = estado;
	}

	/** distDFeInt -> retDistDFeInt: 138, 137 ou 217. */
	String distribuir(Element msg) throws Exception {
		String tpAmb = valor(msg, "tpAmb"), interessado = valor(msg, "CNPJ") != null ? valor(msg, "CNPJ") : valor(msg, "CPF");
		Element distNSU = filho(msg, "distNSU");

		// as NF-e do interessado neste ambiente, por NSU
		List<NotaAutorizada> doInteressado = new ArrayList<>();
		for (NotaAutorizada n : estado.notas.values())
			if (tpAmb.equals(n.tpAmb) && (interessado.equals(n.docDestinatario) || n.autXML.contains(interessado)))
				doInteressado.add(n);
		doInteressado.sort(Comparator.comparingLong(n -> n.nsu));
		long maxNSU = doInteressado.isEmpty() ? 0 : doInteressado.get(doInteressado.size() - 1).nsu;

		if (distNSU != null) {
			long ult = Long.parseLong(valor(distNSU, "ultNSU"));
			StringBuilder lote = new StringBuilder();
			long ultimo = ult;
			int n = 0;
			for (NotaAutorizada nota : doInteressado) {
				if (nota.nsu <= ult)
					continue;
				if (n++ == estado.docsPorLote)
					break;
				lote.append(interessado.equals(nota.docDestinatario) ? docZip(nota.nsu, "resNFe_v1.01.xsd", resNFe(nota))
						: docZip(nota.nsu, "procNFe_v4.00.xsd", nfeProc(nota)));
				ultimo = nota.nsu;
			}
			return n == 0 ? ret(tpAmb, "137", NENHUM, ult, maxNSU, null) : ret(tpAmb, "138", LOCALIZADO, ultimo, maxNSU, lote.toString());
		}
		// Any CNPJ/CPF gets the full nfeProc of a known key here, unlike the Ambiente Nacional,
		// which serves consChNFe only to a party of that NF-e.
		NotaAutorizada nota = estado.notas.get(valor(filho(msg, "consChNFe"), "chNFe"));
		if (nota == null || !tpAmb.equals(nota.tpAmb))
			return ret(tpAmb, "217", REJ_NAO_CONSTA, 0, maxNSU, null);
		return ret(tpAmb, "138", LOCALIZADO, 0, maxNSU, docZip(nota.nsu, "procNFe_v4.00.xsd", nfeProc(nota)));
	}

	/** A NF-e inteira: NFe assinada + protNFe. */
	private static String nfeProc(NotaAutorizada nota) throws Exception {
		return "<nfeProc xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + comNamespace(nota.xmlNFe, "NFe") + protNFe(nota) + "</nfeProc>";
	}

	private static String ret(String tpAmb, String cStat, String xMotivo, long ultNSU, long maxNSU, String lote) {
		return "<retDistDFeInt xmlns=\"" + NS_NFE + "\" versao=\"1.01\">" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC) + tag("cStat", cStat)
				+ tag("xMotivo", xMotivo) + tag("dhResp", agora()) + tag("ultNSU", nsu(ultNSU)) + tag("maxNSU", nsu(maxNSU))
				+ (lote != null ? "<loteDistDFeInt>" + lote + "</loteDistDFeInt>" : "") + "</retDistDFeInt>";
	}

	/** Resumo da NF-e (resNFe), do XML registrado: emitente, emissão, valor e a situação atual (1 autorizada, 3 cancelada). */
	private static String resNFe(NotaAutorizada nota) throws Exception {
		Element inf = filho(lerXml(nota.xmlNFe.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), "infNFe");
		Element ide = filho(inf, "ide"), emit = filho(inf, "emit"), total = filho(inf, "total");
		String vNF = valor(total == null ? null : filho(total, "ICMSTot"), "vNF");
		String docEmit = valor(emit, "CNPJ") != null ? tag("CNPJ", valor(emit, "CNPJ")) : tag("CPF", texto(valor(emit, "CPF")));
		return "<resNFe xmlns=\"" + NS_NFE + "\" versao=\"1.01\">" + tag("chNFe", nota.chave) + docEmit + tag("xNome", texto(valor(emit, "xNome")))
				+ tag("IE", texto(valor(emit, "IE"))) + tag("dhEmi", texto(valor(ide, "dhEmi"))) + tag("tpNF", texto(valor(ide, "tpNF")))
				+ tag("vNF", texto(vNF)) + tag("digVal", nota.digVal) + tag("dhRecbto", nota.dhRecbto) + tag("nProt", nota.nProt)
				+ tag("cSitNFe", "101".equals(nota.cStat) ? "3" : "1") + "</resNFe>";
	}

	/** O documento compactado (gzip) e em base64, com o NSU (15 dígitos) e o schema dele. */
	private static String docZip(long nsu, String schema, String xml) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return "<docZip NSU=\"" + nsu(nsu) + "\" schema=\"" + schema + "\">" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</docZip>";
	}

	private static String nsu(long n) {
		return String.format("%015d", n);
	}

	private static String texto(String s) {
		return s == null ? "" : s;
	}
}

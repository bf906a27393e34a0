// Protocol query of the SEFAZ stand-in (ServidorSefaz): NfeConsultaProtocolo (consSitNFe -> retConsSitNFe).
package sefaz;

import static sefaz.AutorizacaoNFe.AUTORIZADO;
import static sefaz.AutorizacaoNFe.REJ_DV;
import static sefaz.AutorizacaoNFe.REJ_SCHEMA;
import static sefaz.AutorizacaoNFe.casa;
import static sefaz.AutorizacaoNFe.digitoVerificador;
import static sefaz.AutorizacaoNFe.valor;
import static sefaz.EventosNFe.REJ_NAO_CONSTA;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.lerXml;
import static sefaz.ServidorSefaz.tag;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.w3c.dom.Element;

import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.EventoRegistrado;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Consulta da situação da NF-e pela chave, na ordem: chave sem 44 dígitos (215), dígito verificador da chave (236), chave
 * fora de {@link Estado#notas} (217); senão 100 (autorizada) ou 101 (cancelada), com o protNFe da autorização e um
 * procEventoNFe (evento assinado + retEvento, como registrados) por evento da chave em {@link Estado#eventos}.
 */
final class ConsultaNFe {

	static final String CANCELADA = "Cancelamento de NF-e homologado";

	private final Estado estado;

	ConsultaNFe(Estado estado) {
		this.estado = estado;
	}

	/** consSitNFe -> retConsSitNFe. */
	String consultar(Element msg) throws Exception {
		String chNFe = valor(msg, "chNFe");
		boolean ok = casa(chNFe, "\\d{44}");
		boolean dvOk = ok && digitoVerificador(chNFe.substring(0, 43)) == chNFe.charAt(43) - '0';
		NotaAutorizada nota = dvOk ? estado.notas.get(chNFe) : null;
		String cStat = !ok ? "215" : !dvOk ? "236" : nota == null ? "217" : nota.cStat;
		String xMotivo = !ok ? REJ_SCHEMA : !dvOk ? REJ_DV : nota == null ? REJ_NAO_CONSTA : "101".equals(cStat) ? CANCELADA : AUTORIZADO;

		StringBuilder ret = new StringBuilder("<retConsSitNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">").append(tag("tpAmb", valor(msg, "tpAmb")))
				.append(tag("verAplic", VER_APLIC)).append(tag("cStat", cStat)).append(tag("xMotivo", xMotivo)).append(tag("cUF", ok ? chNFe.substring(0, 2) : "35"))
				.append(tag("dhRecbto", agora())).append(tag("chNFe", chNFe));
		if (nota != null) {
			ret.append(protNFe(nota));
			for (EventoRegistrado e : estado.eventos.getOrDefault(chNFe, List.of()))
				ret.append("<procEventoNFe versao=\"1.00\">").append(comNamespace(e.xmlEvento(), "evento")).append(e.retEvento()).append("</procEventoNFe>");
		}
		return ret.append("</retConsSitNFe>").toString();
	}

	/**
	 * O protNFe da autorização, com os dados registrados (o tpAmb do lote é o da nota). Também vai no nfeProc da
	 * distribuição de DF-e ({@link DistribuicaoDFe}).
	 */
	static String protNFe(NotaAutorizada nota) {
		return "<protNFe versao=\"4.00\"><infProt>" + tag("tpAmb", nota.tpAmb) + tag("verAplic", VER_APLIC) + tag("chNFe", nota.chave)
				+ tag("dhRecbto", nota.dhRecbto) + tag("nProt", nota.nProt) + tag("digVal", nota.digVal) + tag("cStat", "100")
				+ tag("xMotivo", AUTORIZADO) + "</infProt></protNFe>";
	}

	/**
	 * O elemento assinado (evento, NFe), intacto; só ganha xmlns se o texto guardado não declarar o namespace (a C14N do
	 * infEvento/infNFe tem de ver o mesmo default namespace da assinatura, e não o do wrapper em volta).
	 */
	static String comNamespace(String xml, String raiz) throws Exception {
		if (lerXml(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement().getNamespaceURI() != null)
			return xml;
		return xml.replaceFirst("^<" + raiz + "\\b", "<" + raiz + " xmlns=\"" + NS_NFE + "\"");
	}
}

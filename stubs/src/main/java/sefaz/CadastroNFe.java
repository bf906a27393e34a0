// Taxpayer registry query of the SEFAZ stand-in (ServidorSefaz): NfeConsultaCadastro (ConsCad -> retConsCad).
package sefaz;

import static sefaz.AutorizacaoNFe.casa;
import static sefaz.AutorizacaoNFe.valor;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.filho;
import static sefaz.ServidorSefaz.lerXml;
import static sefaz.ServidorSefaz.tag;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Consulta cadastro de contribuinte. O cadastro que a SEFAZ local conhece é o dos emitentes e destinatários das NF-e que
 * ela autorizou ({@link Estado#notas}): nome, IE, UF e endereço saem do XML assinado (emit/enderEmit, dest/enderDest).
 * Contribuinte é quem tem IE; ele é achado pelo CNPJ, CPF ou IE pedido, na UF pedida (a do endereço). Ninguém achado dá
 * 259; um contribuinte (uma IE), 111; mais de uma IE para o documento, 112 (um infCad por IE). Se ele aparece em várias
 * notas, valem os dados da mais recente.
 */
final class CadastroNFe {

	static final String REJ_NAO_CADASTRADO = "Rejeicao: CNPJ da consulta nao cadastrado como contribuinte na UF";

	/** Código IBGE de cada UF (cUF da resposta). */
	private static final Map<String, String> UFS = Map.ofEntries(Map.entry("RO", "11"), Map.entry("AC", "12"), Map.entry("AM", "13"),
			Map.entry("RR", "14"), Map.entry("PA", "15"), Map.entry("AP", "16"), Map.entry("TO", "17"), Map.entry("MA", "21"),
			Map.entry("PI", "22"), Map.entry("CE", "23"), Map.entry("RN", "24"), Map.entry("PB", "25"), Map.entry("PE", "26"),
			Map.entry("AL", "27"), Map.entry("SE", "28"), Map.entry("BA", "29"), Map.entry("MG", "31"), Map.entry("ES", "32"),
			Map.entry("RJ", "33"), Map.entry("SP", "35"), Map.entry("PR", "41"), Map.entry("SC", "42"), Map.entry("RS", "43"),
			Map.entry("MS", "50"), Map.entry("MT", "51"), Map.entry("GO", "52"), Map.entry("DF", "53"));

	private final Estado estado;

	CadastroNFe(Estado estado) {
		this.estado = estado;
	}

	/** ConsCad -> retConsCad: 111 (uma ocorrência), 112 (mais de uma) ou 259 (não cadastrado). */
	String consultar(Element msg) throws Exception {
		Element inf = filho(msg, "infCons");
		String uf = valor(inf, "UF"), cnpj = valor(inf, "CNPJ"), cpf = valor(inf, "CPF"), ie = valor(inf, "IE");

		// um infCad por IE do contribuinte na UF; a nota mais recente sobrepõe as anteriores
		Map<String, String> cadastros = new LinkedHashMap<>();
		for (NotaAutorizada nota : estado.notas.values()) {
			Element infNFe = filho(lerXml(nota.xmlNFe.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), "infNFe");
			for (String[] papel : new String[][] { { "emit", "enderEmit" }, { "dest", "enderDest" } }) {
				Element parte = filho(infNFe, papel[0]);
				Element ender = parte == null ? null : filho(parte, papel[1]);
				String ieParte = valor(parte, "IE");
				if (ender == null || !casa(ieParte, "\\d{2,14}") || !uf.equals(valor(ender, "UF")))
					continue;
				if (cnpj != null ? cnpj.equals(valor(parte, "CNPJ")) : cpf != null ? cpf.equals(valor(parte, "CPF")) : ie.equals(ieParte))
					cadastros.put(ieParte, infCad(parte, ender, ieParte, uf));
			}
		}

		String cStat = cadastros.isEmpty() ? "259" : cadastros.size() == 1 ? "111" : "112";
		String xMotivo = cadastros.isEmpty() ? REJ_NAO_CADASTRADO
				: cadastros.size() == 1 ? "Consulta cadastro com uma ocorrencia" : "Consulta cadastro com mais de uma ocorrencia";
		// eco do pedido: o documento consultado e a UF
		String doc = cnpj != null ? tag("CNPJ", cnpj) : cpf != null ? tag("CPF", cpf) : tag("IE", ie);
		return "<retConsCad xmlns=\"" + NS_NFE + "\" versao=\"2.00\"><infCons>" + tag("verAplic", VER_APLIC) + tag("cStat", cStat)
				+ tag("xMotivo", xMotivo) + tag("UF", uf) + doc + tag("dhCons", agora()) + tag("cUF", UFS.get(uf))
				+ String.join("", cadastros.values()) + "</infCons></retConsCad>";
	}

	/** O infCad de um emitente/destinatário: situação habilitado (1), credenciado a NF-e (1), CT-e não (4). */
	private static String infCad(Element parte, Element ender, String ie, String uf) {
		StringBuilder sb = new StringBuilder("<infCad>").append(tag("IE", ie));
		sb.append(valor(parte, "CNPJ") != null ? tag("CNPJ", valor(parte, "CNPJ")) : tag("CPF", valor(parte, "CPF")));
		sb.append(tag("UF", uf)).append(tag("cSit", "1")).append(tag("indCredNFe", "1")).append(tag("indCredCTe", "4"))
				.append(tag("xNome", valor(parte, "xNome") == null ? "" : valor(parte, "xNome")));
		opcional(sb, parte, "xFant");
		opcional(sb, parte, "CNAE");
		sb.append("<ender>");
		for (String campo : new String[] { "xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "CEP" })
			opcional(sb, ender, campo);
		return sb.append("</ender></infCad>").toString();
	}

	private static void opcional(StringBuilder sb, Element pai, String campo) {
		String v = valor(pai, campo);
		if (v != null && !v.isEmpty())
			sb.append(tag(campo, v));
	}
}

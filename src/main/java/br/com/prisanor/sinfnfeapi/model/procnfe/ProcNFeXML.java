package br.com.prisanor.sinfnfeapi.model.procnfe;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

/**
 * Monta o nfeProc v4.00 (arquivo de distribuição): a NFe e o protNFe são
 * recortados como estão escritos, sem reserializar, para que as assinaturas
 * continuem válidas. As declarações de namespace que eles herdavam dos
 * ancestrais são repetidas na marca de abertura deles, o que mantém a forma
 * canônica (C14N) dos elementos assinados.
 */
public class ProcNFeXML {

	/** Declaração de namespace numa marca de abertura: grupo 1 = prefixo (nulo = padrão), 2/3 = valor. */
	private static final Pattern DECLARACAO = Pattern.compile("\\sxmlns(?::([^\\s=/>]+))?\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private final ProcNFe procNFe;

	public ProcNFeXML(ProcNFe procNFe) {
		this.procNFe = procNFe;
	}

	/** @throws IllegalArgumentException se faltar a NFe no envio ou o protNFe no recibo */
	public String toXML() {
		String nfe = recortar(procNFe.getXmlEnvio(), "NFe");
		if (nfe == null)
			throw new IllegalArgumentException("NFe não encontrada no XML de envio");
		String protNFe = recortar(procNFe.getXmlRecibo(), "protNFe");
		if (protNFe == null)
			throw new IllegalArgumentException("protNFe não encontrado no XML do recibo");
		return "<nfeProc xmlns=\"" + XMLEnvioBase.NAMESPACE_NFE + "\" versao=\"4.00\">" + nfe + protNFe + "</nfeProc>";
	}

	/**
	 * O primeiro elemento com o nome local dado, como está no texto, com as
	 * declarações de namespace herdadas acrescentadas à marca de abertura; nulo
	 * se não houver (ou o XML estiver malformado).
	 */
	static String recortar(String xml, String nomeLocal) {
		if (xml == null)
			return null;
		Deque<Map<String, String>> abertos = new ArrayDeque<>(); // declarações de cada elemento aberto (topo = o mais interno)
		int inicio = -1, fimAbertura = 0, nivel = 0;
		String herdadas = "";
		for (int i = xml.indexOf('<'); i >= 0; i = xml.indexOf('<', i)) {
			if (xml.startsWith("<!--", i))
				i = depois(xml, "-->", i);
			else if (xml.startsWith("<![CDATA[", i))
				i = depois(xml, "]]>", i);
			else if (xml.startsWith("<?", i))
				i = depois(xml, "?>", i);
			else if (xml.startsWith("<!", i))
				i = depois(xml, ">", i);
			else if (xml.startsWith("</", i)) {
				i = depois(xml, ">", i);
				if (abertos.isEmpty())
					return null;
				abertos.pop();
				if (inicio >= 0 && abertos.size() == nivel)
					return xml.substring(inicio, fimAbertura) + herdadas + xml.substring(fimAbertura, i);
			} else {
				int fim = fimMarca(xml, i);
				if (fim < 0)
					return null;
				String marca = xml.substring(i, fim);
				String nome = marca.substring(1).split("[\\s/>]", 2)[0];
				Map<String, String> declaracoes = new LinkedHashMap<>();
				for (Matcher m = DECLARACAO.matcher(marca); m.find();)
					declaracoes.put(m.group(1) == null ? "" : m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
				boolean vazio = marca.endsWith("/>");
				if (inicio < 0 && nomeLocal.equals(nome.substring(nome.indexOf(':') + 1))) {
					inicio = i;
					fimAbertura = i + 1 + nome.length();
					nivel = abertos.size();
					herdadas = herdadas(abertos, declaracoes);
					if (vazio)
						return xml.substring(inicio, fimAbertura) + herdadas + marca.substring(1 + nome.length());
				}
				if (!vazio)
					abertos.push(declaracoes);
				i = fim;
			}
		}
		return null;
	}

	/**
	 * As declarações em vigor vindas dos ancestrais e não refeitas no próprio
	 * elemento, já escritas como atributos. O namespace padrão vai sempre (vazio,
	 * xmlns="", se não havia), senão o elemento herdaria o do nfeProc.
	 */
	private static String herdadas(Deque<Map<String, String>> abertos, Map<String, String> proprias) {
		Map<String, String> emVigor = new LinkedHashMap<>();
		for (Iterator<Map<String, String>> it = abertos.descendingIterator(); it.hasNext();)
			emVigor.putAll(it.next()); // de fora para dentro: o mais interno prevalece
		StringBuilder sb = new StringBuilder();
		if (!proprias.containsKey(""))
			sb.append(" xmlns=\"").append(emVigor.getOrDefault("", "").replace("\"", "&quot;")).append('"');
		emVigor.forEach((prefixo, valor) -> {
			if (!prefixo.isEmpty() && !proprias.containsKey(prefixo))
				sb.append(" xmlns:").append(prefixo).append("=\"").append(valor.replace("\"", "&quot;")).append('"');
		});
		return sb.toString();
	}

	/** Posição logo após o {@code >} da marca que começa em {@code i}, pulando valores entre aspas; -1 se não fechar. */
	private static int fimMarca(String xml, int i) {
		char aspas = 0;
		for (int j = i + 1; j < xml.length(); j++) {
			char c = xml.charAt(j);
			if (aspas != 0) {
				if (c == aspas)
					aspas = 0;
			} else if (c == '"' || c == '\'')
				aspas = c;
			else if (c == '>')
				return j + 1;
		}
		return -1;
	}

	private static int depois(String xml, String fim, int i) {
		int j = xml.indexOf(fim, i);
		return j < 0 ? xml.length() : j + fim.length();
	}
}

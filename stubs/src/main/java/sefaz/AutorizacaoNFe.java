// NF-e authorization of the SEFAZ stand-in (ServidorSefaz): NFeAutorizacao (enviNFe) and NFeRetAutorizacao (consReciNFe).
package sefaz;

import static sefaz.EventosNFe.assinatura;
import static sefaz.EventosNFe.documentoProprio;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.filho;
import static sefaz.ServidorSefaz.tag;
import static sefaz.ServidorSefaz.texto;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.Lote;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Autorização de NF-e. Cada NF-e do lote é conferida, nesta ordem: assinatura (297), dígito verificador da chave (236),
 * chave x campos do ide/emit (502), CNPJ-base do certificado x emitente (213), duplicidade (204); passando tudo, é
 * autorizada (100) e registrada em {@link Estado#notas}, com o NSU seguinte (distribuição de DF-e). O lote é processado
 * na hora e guardado em {@link Estado#lotes} com o recibo, para o NFeRetAutorizacao; a resposta traz os protNFe (104) ou,
 * com {@link Estado#assincrono}, só o recibo (103).
 */
final class AutorizacaoNFe {

	static final String REJ_SCHEMA = "Rejeicao: Falha no Schema XML";
	static final String REJ_ASSINATURA = "Rejeicao: Assinatura difere do calculado";
	static final String REJ_DV = "Rejeicao: Chave de Acesso com digito verificador invalido";
	static final String REJ_CHAVE = "Rejeicao: Erro na Chave de Acesso - Campo Id nao corresponde a concatenacao dos campos correspondentes";
	static final String REJ_CNPJ_BASE = "Rejeicao: CNPJ-Base do Emitente difere do CNPJ-Base do Certificado Digital";
	static final String REJ_DUPLICIDADE = "Rejeicao: Duplicidade de NF-e";
	static final String AUTORIZADO = "Autorizado o uso da NF-e";

	private static final XMLSignatureFactory DSIG = XMLSignatureFactory.getInstance("DOM");

	private final Estado estado;

	AutorizacaoNFe(Estado estado) {
		this.estado = estado;
	}

	// ---------- NFeAutorizacao ----------

	/** enviNFe -> retEnviNFe: 104 com os protNFe, ou 103 com o recibo ({@link Estado#assincrono}). */
	String autorizar(Element msg) throws Exception {
		List<Element> nfes = filhos(documentoProprio(msg), "NFe");
		// ambiente e UF do lote: os da primeira NF-e
		Element ide1 = filho(filho(nfes.get(0), "infNFe"), "ide");
		String tpAmb = valor(ide1, "tpAmb"), cUF = valor(ide1, "cUF"), dhRecbto = agora(), nRec = estado.novoNumero('2', cUF);
		List<String> protocolos = new ArrayList<>();
		for (Element nfe : nfes)
			protocolos.add(processar(nfe, tpAmb, nRec, dhRecbto));
		estado.lotes.put(nRec, new Lote(tpAmb, cUF, dhRecbto, protocolos));
		String ret = "<retEnviNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC);
		String ufHora = tag("cUF", cUF) + tag("dhRecbto", dhRecbto);
		// The reply form follows Estado.assincrono and the indSinc of the enviNFe is never read,
		// unlike SEFAZ, where indSinc=1 asks for the synchronous 104 reply and 0 gets the recibo.
		if (!estado.assincrono)
			return ret + tag("cStat", "104") + tag("xMotivo", "Lote processado") + ufHora + String.join("", protocolos) + "</retEnviNFe>";
		return ret + tag("cStat", "103") + tag("xMotivo", "Lote recebido com sucesso") + ufHora + "<infRec>" + tag("nRec", nRec)
				+ tag("tMed", "1") + "</infRec></retEnviNFe>";
	}

	/** Confere uma NF-e do lote, registra se autorizada e devolve o protNFe. */
	private String processar(Element nfe, String tpAmb, String nRec, String dhRecbto) throws Exception {
		// The lote is never checked against the XSD here, so no NF-e gets 225 from this stub,
		// unlike SEFAZ, which rejects a lote that fails the schema before looking at any NF-e.
		Element inf = filho(nfe, "infNFe"), ide = filho(inf, "ide"), emit = filho(inf, "emit");
		String id = inf.getAttribute("Id");
		String chave = id.startsWith("NFe") ? id.substring(3) : id;
		Element sig = assinatura(nfe);
		String digVal = sig == null ? null : texto(sig, "DigestValue");
		X509Certificate cert = sig == null ? null : validarAssinatura(sig, inf, id);
		String cnpjCert = cert == null ? null : cnpjDoCertificado(cert), cnpjEmit = valor(emit, "CNPJ");

		String cStat, xMotivo, nProt = null;
		NotaAutorizada anterior;
		if (cert == null) {
			cStat = "297";
			xMotivo = REJ_ASSINATURA;
		} else if (!chave.matches("\\d{44}") || digitoVerificador(chave.substring(0, 43)) != chave.charAt(43) - '0'
				|| !String.valueOf(chave.charAt(43)).equals(valor(ide, "cDV"))) {
			cStat = "236";
			xMotivo = REJ_DV;
		} else if (!chave.substring(0, 43).equals(chaveDosCampos(ide, emit))) {
			cStat = "502";
			xMotivo = REJ_CHAVE;
		} else if (cnpjCert != null && cnpjEmit != null && !cnpjEmit.startsWith(cnpjCert.substring(0, 8))) {
			cStat = "213";
			xMotivo = REJ_CNPJ_BASE;
		} else if ((anterior = estado.notas.get(chave)) != null) {
			cStat = "204";
			xMotivo = REJ_DUPLICIDADE + " [nRec:" + anterior.nRec + "]";
		} else {
			cStat = "100";
			xMotivo = AUTORIZADO;
			nProt = estado.novoNumero('1', chave.substring(0, 2));
			Element dest = filho(inf, "dest");
			String docDest = valor(dest, "CNPJ") != null ? valor(dest, "CNPJ") : valor(dest, "CPF") != null ? valor(dest, "CPF") : valor(dest, "idEstrangeiro");
			List<String> autXML = new ArrayList<>();
			for (Element aut : filhos(inf, "autXML"))
				autXML.add(valor(aut, "CNPJ") != null ? valor(aut, "CNPJ") : valor(aut, "CPF"));
			estado.notas.put(chave, new NotaAutorizada(chave, nProt, digVal, dhRecbto, xml(nfe), cnpjEmit != null ? cnpjEmit : valor(emit, "CPF"),
					docDest, tpAmb, nRec, ++estado.ultimoNSU, autXML));
		}
		return "<protNFe versao=\"4.00\"><infProt>" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC) + tag("chNFe", chave)
				+ tag("dhRecbto", dhRecbto) + (nProt != null ? tag("nProt", nProt) : "") + (digVal != null ? tag("digVal", digVal) : "")
				+ tag("cStat", cStat) + tag("xMotivo", xMotivo) + "</infProt></protNFe>";
	}

	/**
	 * Valida a assinatura envelopada com a chave pública do X509Certificate embutido; ela tem de referenciar o elemento
	 * assinado (infNFe, infEvento, infInut: URI "#Id"). Devolve o certificado se confere; null se faltar algo, referenciar
	 * outra coisa ou não conferir. Também usada pelos eventos e pela inutilização ({@link EventosNFe}).
	 */
	static X509Certificate validarAssinatura(Element sig, Element inf, String id) {
		try {
			byte[] der = Base64.getMimeDecoder().decode(texto(sig, "X509Certificate"));
			// Only the signature is checked against this certificate; its validity dates and its
			// chain are not, unlike SEFAZ, which also rejects an expired or untrusted signing
			// certificate.
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), sig);
			ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // RSA-SHA1, que a validação segura do JDK recusa
			ctx.setIdAttributeNS(inf, null, "Id");
			XMLSignature assinatura = DSIG.unmarshalXMLSignature(ctx);
			List<Reference> refs = assinatura.getSignedInfo().getReferences();
			if (refs.size() != 1 || !("#" + id).equals(refs.get(0).getURI()))
				return null;
			return assinatura.validate(ctx) ? cert : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** CNPJ que a ICP-Brasil põe no CN do titular, depois do ':' ("CN=EMPRESA LTDA:12345678000195"); null se não houver. */
	static String cnpjDoCertificado(X509Certificate cert) {
		try {
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns())
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					String cn = rdn.getValue().toString();
					String doc = cn.substring(cn.lastIndexOf(':') + 1).trim();
					if (cn.contains(":") && doc.matches("\\d{14}"))
						return doc;
				}
		} catch (Exception e) {
			// nome ilegível: sem CNPJ, a conferência do 213 é pulada
		}
		return null;
	}

	/** Dígito verificador da chave: módulo 11 sobre os 43 primeiros dígitos, pesos 2..9 da direita; resto 0 ou 1 dá 0. */
	static int digitoVerificador(String chave43) {
		int soma = 0, peso = 2;
		for (int i = chave43.length() - 1; i >= 0; i--) {
			soma += (chave43.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	/** Os 43 primeiros dígitos da chave montados do ide/emit: cUF AAMM CNPJ mod serie nNF tpEmis cNF; null se algum campo não servir. */
	static String chaveDosCampos(Element ide, Element emit) {
		String dhEmi = valor(ide, "dhEmi");
		String doc = valor(emit, "CNPJ") != null ? valor(emit, "CNPJ") : valor(emit, "CPF");
		if (!casa(dhEmi, "\\d{4}-\\d{2}-.*"))
			return null;
		StringBuilder sb = new StringBuilder();
		String[] campos = { valor(ide, "cUF"), dhEmi.substring(2, 4) + dhEmi.substring(5, 7), doc, valor(ide, "mod"), valor(ide, "serie"),
				valor(ide, "nNF"), valor(ide, "tpEmis"), valor(ide, "cNF") };
		int[] tamanhos = { 2, 4, 14, 2, 3, 9, 1, 8 };
		for (int i = 0; i < campos.length; i++) {
			if (!casa(campos[i], "\\d{1," + tamanhos[i] + "}"))
				return null;
			sb.append("0".repeat(tamanhos[i] - campos[i].length())).append(campos[i]);
		}
		return sb.toString();
	}

	// ---------- NFeRetAutorizacao ----------

	/** consReciNFe -> retConsReciNFe: 104 com os protNFe do lote, ou 106 (recibo desconhecido). */
	String consultarRecibo(Element msg) {
		String nRec = texto(msg, "nRec");
		Lote lote = estado.lotes.get(nRec);
		// recibo desconhecido: tpAmb do pedido e a UF que está no número (tipo + cUF + ...), como novoNumero monta
		return "<retConsReciNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", lote != null ? lote.tpAmb() : texto(msg, "tpAmb"))
				+ tag("verAplic", VER_APLIC) + tag("nRec", nRec) + tag("cStat", lote != null ? "104" : "106")
				+ tag("xMotivo", lote != null ? "Lote processado" : "Lote nao localizado") + tag("cUF", lote != null ? lote.cUF() : nRec.substring(1, 3))
				+ tag("dhRecbto", lote != null ? lote.dhRecbto() : agora()) + (lote != null ? String.join("", lote.protNFe()) : "") + "</retConsReciNFe>";
	}

	// ---------- utilitários ----------

	/** Elementos filhos diretos com esse nome local. */
	static List<Element> filhos(Element pai, String nome) {
		List<Element> l = new ArrayList<>();
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && nome.equals(n.getLocalName()))
				l.add((Element) n);
		return l;
	}

	/** Texto (aparado) do filho direto com esse nome local; null se o pai ou o filho faltar. */
	static String valor(Element pai, String nome) {
		Element e = pai == null ? null : filho(pai, nome);
		return e == null ? null : e.getTextContent().trim();
	}

	static boolean casa(String valor, String regex) {
		return valor != null && valor.matches(regex);
	}

	static String xml(Element e) throws Exception {
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(sw));
		return sw.toString();
	}
}

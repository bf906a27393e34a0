/*
 * Signs outgoing XML messages with one enveloped XML-DSig signature per target element, using
 * RSA-SHA1, SHA1 digests and inclusive canonicalization. The profile-based assinar takes the
 * element name from XMLEnvioBase and the key entry from ExecutarNFe, then passes both to the core
 * assinar. The core method parses the text into a DOM, signs each matching element in turn, strips
 * whitespace from the Base64 values of every signature and serializes the whole document back to
 * text. removerQuebras must run after all signing, because the values it cleans exist only once
 * sign has run.
 */
package br.com.prisanor.sinfnfe.certificate;

import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Assina (XML-DSig envelopada, RSA-SHA1, C14N inclusiva, padrão da SEFAZ) as
 * mensagens enviadas à SEFAZ, com o certificado de {@link ExecutarNFe#getCertificado()}.
 */
public class AssinarXMLsCertfificado {

	public AssinarXMLsCertfificado() {
	}

	/**
	 * Assina cada elemento {@code tipo.getElementoAssinado()} do XML (um enviNFe
	 * pode ter várias NFe, um envEvento vários eventos). Devolve um novo texto,
	 * sem declaração XML; perfil sem elemento assinado devolve o XML como veio.
	 */
	public String assinar(String xml, XMLEnvioBase tipo) throws Exception {
		String elemento = tipo.getElementoAssinado();
		// A null element name returns the original string itself, unparsed, so any XML declaration
		// in it is kept; otherwise the result is re-serialized without a declaration.
		return elemento == null ? xml : assinar(xml, elemento, ExecutarNFe.getCertificado());
	}

	/** Núcleo da assinatura, com a chave e o certificado já carregados. */
	public String assinar(String xml, String elemento, KeyStore.PrivateKeyEntry chave) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups and for the DOM
		// signing API; with the doctype feature on, any input containing a DOCTYPE makes parse
		// throw.
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		// The wildcard namespace matches the local name in any namespace, so prefixed and
		// default-namespace elements are found alike.
		NodeList lista = doc.getElementsByTagNameNS("*", elemento);
		// The NodeList is live, so it is copied into a fixed list before signing starts adding
		// nodes to the DOM.
		List<Element> assinar = new ArrayList<>();
		for (int i = 0; i < lista.getLength(); i++)
			assinar.add((Element) lista.item(i));
		// An input with no matching element fails instead of coming back unsigned.
		if (assinar.isEmpty())
			throw new Exception("Elemento " + elemento + " não encontrado no XML a assinar.");

		XMLSignatureFactory fab = XMLSignatureFactory.getInstance("DOM");
		// One transform list serves every Reference: the enveloped transform first, then inclusive
		// canonicalization.
		List<Transform> transformacoes = Arrays.asList(
				fab.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
				fab.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
		KeyInfoFactory kif = fab.getKeyInfoFactory();
		X509Certificate certificado = (X509Certificate) chave.getCertificate();
		// KeyInfo is built once and embeds the signer's X509 certificate in each Signature
		// produced.
		KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(
				kif.newX509Data(Collections.singletonList(certificado))));

		for (Element el : assinar) {
			// getAttribute returns an empty string when Id is absent, so a missing Id and an empty
			// Id both fail here.
			String id = el.getAttribute("Id");
			if (id.isEmpty())
				throw new Exception("Elemento " + elemento + " sem atributo Id.");
			// Registering Id as an ID attribute lets the "#" + id URI resolve to this element;
			// without it, dereferencing the reference fails during sign.
			el.setIdAttributeNS(null, "Id", true);
			// For Id="abc" the reference URI is "#abc", digested with SHA1 after the two
			// transforms.
			Reference ref = fab.newReference("#" + id, fab.newDigestMethod(DigestMethod.SHA1, null), transformacoes, null, null);
			SignedInfo si = fab.newSignedInfo(
					fab.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fab.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
			XMLSignature assinatura = fab.newXMLSignature(si, keyInfo);
			// The Signature is appended as the last child of the signed element's parent; two
			// signed elements that share a parent get two Signatures appended in signing order.
			assinatura.sign(new DOMSignContext(chave.getPrivateKey(), el.getParentNode()));
		}
		removerQuebras(doc, "SignatureValue");
		removerQuebras(doc, "X509Certificate");

		// An identity Transformer writes the DOM back out. Indent stays off because added
		// whitespace inside a signed element would change its canonical form and break the digest.
		Transformer tr = TransformerFactory.newInstance().newTransformer();
		tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		tr.setOutputProperty(OutputKeys.INDENT, "no");
		StringWriter saida = new StringWriter();
		tr.transform(new DOMSource(doc), new StreamResult(saida));
		return saida.toString();
	}

	/**
	 * O Java 11+ quebra as linhas do Base64 (saindo {@code &#13;}), o que a SEFAZ
	 * rejeita; esses valores estão fora do SignedInfo, então limpar não invalida.
	 */
	private static void removerQuebras(Document doc, String nome) {
		// Searching by the XML-DSig namespace limits cleaning to signature elements; every
		// whitespace character, CR and LF included, is removed, so "AB\r\nCD" becomes "ABCD".
		NodeList lista = doc.getElementsByTagNameNS(XMLSignature.XMLNS, nome);
		for (int i = 0; i < lista.getLength(); i++)
			lista.item(i).setTextContent(lista.item(i).getTextContent().replaceAll("\\s", ""));
	}
}

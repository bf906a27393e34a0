/*
 * Signs a fixed envEvento with the company's A1 certificate through AssinarXMLsCertfificado, then
 * checks the result three ways. The Reference must point at the infEvento Id, and the XML-DSig
 * signature must verify against the certificate's public key and fail once the signed content
 * changes. NfeXMLValidator must also accept the document against the envConfRecebto schema. The
 * @BeforeAll step has to run first: it creates and registers the PKCS12 file that both the signer
 * and assinaturaValida read, and copies the schema into the temporary folder.
 */
package br.com.prisanor.sinfnfe.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PublicKey;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Assinatura XML-DSig de um evento com o certificado A1 da empresa e validação XSD pelo validador da pasta do SINF. */
class AssinarXMLsCertfificadoTest {

	private static final String EVENTO = "<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\"><idLote>1</idLote>"
			+ "<evento versao=\"1.00\"><infEvento Id=\"ID2102103524011234567800019555001000000001100000001001\"><cOrgao>91</cOrgao>"
			+ "<tpAmb>2</tpAmb><CNPJ>12345678000195</CNPJ><chNFe>35240112345678000195550010000000011000000010</chNFe>"
			+ "<dhEvento>2024-01-15T10:00:00-03:00</dhEvento><tpEvento>210210</tpEvento><nSeqEvento>1</nSeqEvento>"
			+ "<verEvento>1.00</verEvento><detEvento versao=\"1.00\"><descEvento>Ciencia da Operacao</descEvento></detEvento>"
			+ "</infEvento></evento></envEvento>";

	/** Perfil de assinatura de um evento: assina o infEvento. */
	private static final XMLEnvioBase PERFIL_EVENTO = new XMLEnvioBase() {
		@Override
		protected String gerarXml() {
			return EVENTO;
		}

		// Names the element whose Id the signature references, which must be infEvento, the only
		// element in EVENTO with an Id attribute.
		@Override
		public String getElementoAssinado() {
			return "infEvento";
		}
	};

	@TempDir
	static Path pastaTemp;

	@BeforeAll
	static void ambiente() throws Exception {
		AmbienteTeste.conectarDAOs();
		// Creates the certificate file on first use and points company 1's CONFIGNFE row at it;
		// assinaturaValida later reads the same file for the public key.
		AmbienteTeste.configurarCertificadoA1();
		Parametro.setNEmpresa("1");
		Parametro.setPastaSinf(Path.of("stubs", "sinf").toAbsolutePath().toString());
		Parametro.setPastaTemp(pastaTemp.toString());
		NfeXMLValidator.PATH_XML_VALIDATOR = Parametro.getPastaSinf() + "/nfe-xsd-validator.jar";
		// The validator takes a schema path, so the schema is copied out of the classpath into the
		// temporary folder before any test runs.
		FuncoesIO.readFileFromPackageAndSaveToFile("xsd/envConfRecebto_v1.00.xsd", Parametro.getPastaTemp() + "envConfRecebto_v1.00.xsd");
	}

	/**
	 * Verifies with the public key of alias empresa from company 1's certificate file, and returns
	 * true only if both the reference digest and the signature value check.
	 */
	private static boolean assinaturaValida(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(AmbienteTeste.CERTIFICADO.toFile())) {
			ks.load(in, AmbienteTeste.SENHA_CERTIFICADO.toCharArray());
		}
		PublicKey chave = ks.getCertificate("empresa").getPublicKey();
		// Takes the first Signature element in the XML-DSig namespace; this lookup needs the
		// namespace-aware parse set above.
		Element assinatura = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		DOMValidateContext ctx = new DOMValidateContext(chave, assinatura);
		// Turns off the JDK's secure-validation restrictions for this context, so the check
		// depends on the signed content and key.
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// Without a schema the DOM does not treat Id as an ID attribute, so the "#ID..." reference
		// could not be resolved; marking it on infEvento lets validation find the signed element.
		ctx.setIdAttributeNS((Element) doc.getElementsByTagNameNS("*", "infEvento").item(0), null, "Id");
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
	}

	@Test
	void eventoAssinadoTemAssinaturaValidaEPassaNoXSD() throws Exception {
		String assinado = new AssinarXMLsCertfificado().assinar(EVENTO, PERFIL_EVENTO);

		// The reference URI is the infEvento Id prefixed with '#', so the signature covers that
		// element.
		assertTrue(assinado.contains("<Reference URI=\"#ID2102103524011234567800019555001000000001100000001001\">"), assinado);
		assertTrue(assinaturaValida(assinado));
		// Changing tpAmb from 2 to 1 inside infEvento changes the digested content, so the same
		// signature must now fail.
		assertFalse(assinaturaValida(assinado.replace("<tpAmb>2</tpAmb>", "<tpAmb>1</tpAmb>")));
		// The validator answers with the text OK on success; the document must still fit the
		// schema after the Signature element was added.
		assertEquals("OK", NfeXMLValidator.validar(assinado, Parametro.getPastaTemp() + "envConfRecebto_v1.00.xsd"));
	}
}

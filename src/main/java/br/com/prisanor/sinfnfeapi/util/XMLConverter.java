package br.com.prisanor.sinfnfeapi.util;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Conversão entre XML e as classes JAXB da API. O contexto JAXB é o da classe
 * do objeto dado no construtor (criado uma vez por classe).
 */
public class XMLConverter {

	private static final Map<Class<?>, JAXBContext> CONTEXTOS = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private final Class<?> classe;
	private final JAXBContext contexto;

	/** @param obj instância (ou JAXBElement) da classe JAXB a converter */
	public XMLConverter(Object obj) throws JAXBException {
		if (obj == null)
			throw new IllegalArgumentException("Objeto nulo");
		classe = obj instanceof JAXBElement ? ((JAXBElement<?>) obj).getDeclaredType() : obj.getClass();
		JAXBContext ctx = CONTEXTOS.get(classe);
		if (ctx == null) {
			ctx = JAXBContext.newInstance(classe);
			CONTEXTOS.put(classe, ctx);
		}
		contexto = ctx;
	}

	/**
	 * Lê o XML (um documento, ou o elemento como o cliente do web service
	 * devolve) como um objeto da classe do construtor, qualquer que seja o nome
	 * do elemento raiz; o JAXBElement é desembrulhado. DOCTYPE não é aceito.
	 */
	public Object unMarshallXML(String xml) throws Exception {
		if (xml == null)
			throw new IllegalArgumentException("XML nulo");
		String texto = xml.trim();
		if (texto.startsWith("\uFEFF"))
			texto = texto.substring(1);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		XMLReader leitor = spf.newSAXParser().getXMLReader();
		Unmarshaller u = contexto.createUnmarshaller();
		JAXBElement<?> elemento = u.unmarshal(new SAXSource(leitor, new InputSource(new StringReader(texto))), classe);
		return elemento.getValue();
	}

	/**
	 * Gera o XML do objeto: fragmento sem declaração {@code <?xml ...?>}, sem
	 * quebras de linha nem indentação, com o namespace da NF-e como padrão (sem
	 * prefixo). O objeto tem de ser um elemento: classe com @XmlRootElement
	 * (ex.: TProcEvento sai como {@code <procEventoNFe>}) ou um JAXBElement.
	 */
	public String marshallObject(Object obj) throws JAXBException {
		if (obj == null)
			throw new IllegalArgumentException("Objeto nulo");
		if (!contexto.createJAXBIntrospector().isElement(obj))
			throw new IllegalArgumentException("Sem elemento raiz (@XmlRootElement) para " + obj.getClass().getName() + "; use um JAXBElement");
		Marshaller m = contexto.createMarshaller();
		m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		// para OutputStream o JAXB declara o namespace antes dos atributos (<procEventoNFe xmlns="..." versao="1.00">)
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		m.marshal(obj, saida);
		return new String(saida.toByteArray(), StandardCharsets.UTF_8);
	}
}

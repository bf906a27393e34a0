// Faz as vezes do nfe-xsd-validator.jar da instalação do SINF, que não se pode ter aqui.
// Uso: java nfe-xsd-validator.java <resposta> <xml> <xsd>. Grava na resposta (UTF-8, sem quebra de linha)
// "OK" quando o XML é válido pelo XSD, senão a mensagem do primeiro erro.
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

class NfeXsdValidator {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Uso: nfe-xsd-validator <resposta> <xml> <xsd>");
			System.exit(2);
		}
		String resposta;
		try {
			// O Validator lê o XML com namespaces e, sem ErrorHandler, lança exceção no primeiro erro
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(args[2]))
					.newValidator().validate(new StreamSource(new File(args[1])));
			resposta = "OK";
		} catch (Exception e) {
			resposta = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		Files.write(Path.of(args[0]), resposta.getBytes(StandardCharsets.UTF_8));
	}
}

/*
 * Checks the e-mail for an authorized note against an in-memory GreenMail SMTP server. @BeforeAll
 * configures CONFIGEMAIL, two recipient addresses and ENVIAR_EMAIL, authorizes sale 1, and expects
 * process 2 alone to send one message per address. Before each test the mailboxes are cleared, the
 * PDF is rewritten and sale 1 is queued again; the test then runs process 16 or 17. Test order is
 * not fixed, so the test that changes FORCLI restores it.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/** Processos 16 e 17 e o e-mail depois do envio (processo 2): XML e PDF da NF-e 1 aos endereços do cliente, via GreenMail. */
class ExecEnvioEmailTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("nfe@exemplo.com.br", "nfe@exemplo.com.br", "senha"))
			.withPerMethodLifecycle(false);

	/**
	 * Static because the note's XML and the PDF must sit in the same folder for every run of the
	 * class.
	 */
	@TempDir
	static Path pasta;

	private static ServidorSefaz sefaz;
	private static String chave;

	@BeforeAll
	static void notaAutorizadaEEnviadaPorEmail() throws Exception {
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
		// PORTA is the GreenMail test SMTP port, so the program's mail reaches the extension's
		// server.
		AmbienteTeste.executar("insert into CONFIGEMAIL (NEMPRESA, SMTP, PORTA, LOGIN, SENHA, DOMINIO, CERTIFICADOINVALIDO)"
				+ " values ('1', 'localhost', '" + ServerSetupTest.SMTP.getPort() + "', 'nfe', 'senha', '@exemplo.com.br', 'T')");
		AmbienteTeste.executar("update FORCLI set EMAIL_ENVIO_DFE = 'compras@cliente.com.br;fiscal@cliente.com.br' where NEMPRESA = '1'");
		AmbienteTeste.executar("update CONFIGNFE set ENVIAR_EMAIL = 'T' where NEMPRESA = '1'");
		danfe();

		chave = AmbienteTeste.autorizar(1, pasta);

		// Expects two messages, one for each of the two ';'-separated addresses in
		// EMAIL_ENVIO_DFE.
		assertEquals(2, smtp.getReceivedMessages().length, AmbienteTeste.textoDaTela());
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	/** O PDF (DANFE) que o ERP deixa na pasta temporária para a nota. */
	private static void danfe() throws Exception {
		// Seven bytes starting with the PDF signature are enough for a file that is only attached.
		Files.write(pasta.resolve("000000001.pdf"), new byte[] { '%', 'P', 'D', 'F', 0, 1, 2 });
	}

	@BeforeEach
	void limparCaixas() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
		danfe();
		// Processes 16 and 17 work from the NFECOMUNICACAO queue, so sale 1 is put back on it
		// before each test.
		AmbienteTeste.enfileirar(1);
	}

	private static List<String> anexos(MimeMessage mensagem) throws Exception {
		List<String> nomes = new ArrayList<>();
		// Expects a multipart message; parts with no file name, such as the body text, are not
		// counted as attachments.
		Multipart partes = (Multipart) mensagem.getContent();
		for (int i = 0; i < partes.getCount(); i++) {
			if (partes.getBodyPart(i).getFileName() != null) {
				nomes.add(partes.getBodyPart(i).getFileName());
			}
		}
		return nomes;
	}

	@Test
	void processo16EnviaXmlEPdfACadaEndereco() throws Exception {
		AmbienteTeste.executarPrograma(16, "", pasta);

		MimeMessage[] mensagens = smtp.getReceivedMessages();
		assertEquals(2, mensagens.length, AmbienteTeste.textoDaTela());
		// The first message goes to the first address in the list.
		assertEquals("compras@cliente.com.br", mensagens[0].getAllRecipients()[0].toString());
		for (MimeMessage mensagem : mensagens) {
			assertTrue(mensagem.getSubject().contains(chave), mensagem.getSubject());
			List<String> anexos = anexos(mensagem);
			assertEquals(2, anexos.size(), anexos.toString());
			assertTrue(anexos.stream().anyMatch(a -> a.endsWith(".xml")) && anexos.stream().anyMatch(a -> a.endsWith(".pdf")), anexos.toString());
		}
	}

	@Test
	void processo17EnviaSoOPdf() throws Exception {
		AmbienteTeste.executarPrograma(17, "", pasta);

		MimeMessage[] mensagens = smtp.getReceivedMessages();
		assertEquals(2, mensagens.length, AmbienteTeste.textoDaTela());
		List<String> anexos = anexos(mensagens[0]);
		assertEquals(1, anexos.size(), anexos.toString());
		assertTrue(anexos.get(0).endsWith(".pdf"), anexos.toString());
	}

	@Test
	void clienteSemEmailNaoRecebeNada() throws Exception {
		AmbienteTeste.executar("update FORCLI set EMAIL_ENVIO_DFE = null where NEMPRESA = '1'");
		try {
			AmbienteTeste.executarPrograma(16, "", pasta);
		} finally {
			// Restored in finally because the other tests, which may run in any order, need both
			// addresses.
			AmbienteTeste.executar("update FORCLI set EMAIL_ENVIO_DFE = 'compras@cliente.com.br;fiscal@cliente.com.br' where NEMPRESA = '1'");
		}

		// With no address nothing is sent, and the window shows the program's own warning text.
		assertEquals(0, smtp.getReceivedMessages().length);
		assertTrue(AmbienteTeste.textoDaTela().contains("Verique o e-mail do Destinatário"), AmbienteTeste.textoDaTela());
	}
}

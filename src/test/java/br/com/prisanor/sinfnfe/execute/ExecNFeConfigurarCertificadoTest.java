/*
 * Tests process 18, which picks an A3 certificate from the Windows-MY store; two system properties
 * point that store at the test PKCS12 file and its password. Each test starts the program, which
 * opens the "Configuração de Certificado" frame. salvar then fills the form on the event thread,
 * clicks Save, polls for the message dialog and returns its text. After each test every window is
 * disposed and the A1 configuration is restored, so neither test depends on the order in which
 * they run.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.projetusinformatica.novelty2.swing.dialog.InformationWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Processo 18: escolha do certificado A3 no repositório do Windows (stand-in em stubs/windows-my). */
class ExecNFeConfigurarCertificadoTest {

	@BeforeAll
	static void repositorio() throws Exception {
		AmbienteTeste.conectarDAOs();
		AmbienteTeste.configurarCertificadoA1();
		System.setProperty("sinfnfe.windowsmy.arquivo", AmbienteTeste.CERTIFICADO.toString());
		System.setProperty("sinfnfe.windowsmy.senha", AmbienteTeste.SENHA_CERTIFICADO);
	}

	@AfterEach
	void restaurar() throws Exception {
		for (Window w : Window.getWindows()) {
			// invokeAndWait disposes each window on the event thread and waits for it, before the
			// A1 configuration is reset.
			SwingUtilities.invokeAndWait(w::dispose);
		}
		AmbienteTeste.configurarCertificadoA1();
	}

	/**
	 * A depth-first search that checks each child before its descendants and returns the first
	 * match of the type, or null if none is found.
	 */
	private static <T extends Component> T componente(Container c, Class<T> tipo) {
		for (Component filho : c.getComponents()) {
			if (tipo.isInstance(filho)) {
				return tipo.cast(filho);
			}
			if (filho instanceof Container) {
				T achado = componente((Container) filho, tipo);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	/**
	 * Looks only at visible frames and casts the frame with this title to InformationWindow; it
	 * fails the test if no such frame is open.
	 */
	private static InformationWindow janelaCertificado() {
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && "Configuração de Certificado".equals(f.getTitle())) {
				return (InformationWindow) f;
			}
		}
		throw new AssertionError("janela de certificado não aberta");
	}

	/** Escolhe o certificado, digita a senha, pressiona Salvar e devolve a mensagem mostrada, fechando-a. */
	private static String salvar(String senha) throws Exception {
		InformationWindow janela = janelaCertificado();
		// invokeAndWait makes sure both fields are set before the click. "empresa" is the alias
		// under which the test key store holds the certificate.
		SwingUtilities.invokeAndWait(() -> {
			componente(janela.getContentPane(), JComboBox.class).setSelectedItem("empresa");
			componente(janela.getContentPane(), JPasswordField.class).setText(senha);
		});
		// invokeLater, because the click opens a modal dialog and doClick only returns once that
		// dialog is closed. Waiting for it here would block the very thread that closes the
		// dialog.
		SwingUtilities.invokeLater(() -> janela.getBtnExecute().doClick());
		// Polls up to 100 times, 100 ms apart (about 10 s), and reads the message before the
		// dispose queued on the event thread runs.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					JOptionPane painel = componente(w, JOptionPane.class);
					SwingUtilities.invokeLater(w::dispose);
					return painel.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nenhuma mensagem");
	}

	@Test
	void salvaNumeroDeSerieValidadeTipoESenha(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executarPrograma(18, "", pasta);

		assertEquals("Certificado configurado com sucesso.", salvar("1234"));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(AmbienteTeste.CERTIFICADO.toFile())) {
			ks.load(in, AmbienteTeste.SENHA_CERTIFICADO.toCharArray());
		}
		X509Certificate cert = (X509Certificate) ks.getCertificate("empresa");
		// The serial number in uppercase hexadecimal and the expiry date in yyyy-MM-dd, to compare
		// with the saved row.
		String serie = cert.getSerialNumber().toString(16).toUpperCase();
		String validade = new SimpleDateFormat("yyyy-MM-dd").format(cert.getNotAfter());
		// The stored alias may hold colons and leading zeros, so colons are removed and a "0*"
		// prefix is allowed; for example "0A:1B" becomes "0A1B" and matches serial "A1B".
		assertEquals(1, AmbienteTeste.contar("select count(*) from CONFIGNFE where NEMPRESA = '1' and TIPOCERTIFICADO = 'A3'"
				+ " and SENHA_ASSDIG = '1234' and replace(ALIASCERTIFICADO, ':', '') similar to '0*" + serie + "'"
				+ " and VALIDADECERTIFICADO = '" + validade + "'"));
		// The program's in-memory certificate must also switch to the chosen one.
		assertEquals(cert, ExecutarNFe.getCertificado().getCertificate());
	}

	@Test
	void senhaEmBrancoNaoMudaNada(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executarPrograma(18, "", pasta);

		// A single space counts as a blank password. The A1 row must keep its original password
		// and a null alias.
		assertEquals("Senha não pode ficar em branco.", salvar(" "));

		assertEquals(1, AmbienteTeste.contar("select count(*) from CONFIGNFE where NEMPRESA = '1' and TIPOCERTIFICADO = 'A1'"
				+ " and SENHA_ASSDIG = '" + AmbienteTeste.SENHA_CERTIFICADO + "' and ALIASCERTIFICADO is null"));
	}
}

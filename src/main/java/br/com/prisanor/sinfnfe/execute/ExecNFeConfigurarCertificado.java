/*
 * Shows a window where the user picks a certificate from the Windows personal certificate store,
 * enters its password and saves the choice for the current company. The constructor builds the
 * window, and configurar() must then be called to fill the certificate list and show it. Loading
 * the list records each alias's expiry date. On save, the password is checked, the database
 * connection is tested, and the alias is replaced by the certificate's serial number before
 * storing it as type "A3". A successful save closes the window through the close button, so its
 * listener still runs.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.swing.dialog.InformationWindow;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBCTeste;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;

import sun.security.x509.X509CertImpl;

public class ExecNFeConfigurarCertificado {
	/**
	 * Includes the time, but it is only used to feed the date-only parse during loading.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private JComboBox cbCertificados = null;
	private JPasswordField edCampoSenha = null;
	InformationWindow tela;
	private KeyStore keyStore;
	/**
	 * Keyed by alias. It is filled while loading the list and read on save before the alias is
	 * replaced by the serial number.
	 */
	private HashMap<String, Date> mapaValidadeCertificado = new HashMap();

	/**
	 * tela must exist before the panel and the button are attached to it.
	 */
	public ExecNFeConfigurarCertificado() {
		configurarTela();
		configurarPainelComponentes();
		configureBtnExecutar();
	}

	public void configurarTela() {
		this.tela = new InformationWindow();
		this.tela.setTitle("Configuração de Certificado");
		this.tela.setImagemPath("img/config.png");
		((JRootPane) this.tela.getComponent(0)).getContentPane().getComponent(2)
				.setBackground(new Color(130, 17, 19));
		this.tela.setExtendedState(Frame.NORMAL);
		this.tela.getBtnExecute().setVisible(true);
		this.tela.setSize(new Dimension(580, 230));
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		this.tela.setLocation(dim.width / 2 - this.tela.getSize().width / 2,
				dim.height / 2 - this.tela.getSize().height / 2);
		this.tela.setResizable(false);
		// The close button generates the return file, and a successful save also clicks this
		// button.
		this.tela.getBtnClose().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Parametro.gerarArquivoRetorno();
			}
		});
	}

	private void configurarPainelComponentes() {
		JLabel nome = new JLabel();
		// The panel uses a null layout, so every component needs absolute bounds.
		nome.setBounds(new Rectangle(10, 10, 200, 25));
		nome.setText("Certificados Disponiveis:");
		this.cbCertificados = new JComboBox();
		this.cbCertificados.removeAllItems();
		this.cbCertificados.setBounds(new Rectangle(10, 35, 550, 21));
		JLabel password = new JLabel();
		password.setBounds(new Rectangle(10, 60, 78, 30));
		password.setText("Senha :");
		this.edCampoSenha = new JPasswordField();
		this.edCampoSenha.setBounds(new Rectangle(10, 85, 550, 20));
		JPanel informaCertificado = new JPanel();
		informaCertificado.setLayout(null);
		informaCertificado.setVisible(true);
		informaCertificado.add(nome, null);
		informaCertificado.add(password, null);
		informaCertificado.add(this.cbCertificados, null);
		informaCertificado.add(this.edCampoSenha, null);

		informaCertificado.setSize(new Dimension(600, 200));
		// Replaces the component at index 1 of the content pane with this panel.
		this.tela.getContentPane().remove(1);
		this.tela.getContentPane().add(informaCertificado, "Center");
	}

	public void configurar() throws Exception {
		carregaListaCertificados();
		this.tela.setVisible(true);
	}

	private void carregaListaCertificados() throws Exception {
		try {
			// A missing SunMSCAPI provider ends up as the generic exception below.
			this.keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			// The store is backed by the operating system, so no stream or password is passed.
			this.keyStore.load(null, null);
			Enumeration<String> aliasEnum = this.keyStore.aliases();
			while (aliasEnum.hasMoreElements()) {
				String aliasKey = aliasEnum.nextElement();
				// Only entries that hold a key are listed. Certificate-only entries are skipped.
				if (this.keyStore.isKeyEntry(aliasKey)) {
					X509Certificate cert = (X509Certificate) this.keyStore.getCertificate(aliasKey);

					this.cbCertificados.addItem(aliasKey);

					// This round trip drops the time. The text holds both date and time, but the
					// dd/MM/yyyy pattern reads only the leading date, so validity is midnight of
					// the expiry day.
					Date validadeCertificado = new SimpleDateFormat("dd/MM/yyyy")
							.parse(dateFormat.format(cert.getNotAfter()));

					this.mapaValidadeCertificado.put(aliasKey, validadeCertificado);
				}
			}
		} catch (KeyStoreException e) {
			// Other errors from load, such as IOException, pass through unchanged.
			throw new Exception("Falha ao carregar o Certificado inválido.");
		} catch (NoSuchProviderException e) {
			throw new Exception("Falha ao carregar o Certificado inválido.");
		}
	}

	private void configureBtnExecutar() {
		this.tela.getBtnExecute().setText("Salvar");
		this.tela.getBtnExecute().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The catch below handles every error, so the cursor is always restored
				// afterwards.
				ExecNFeConfigurarCertificado.this.tela.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				try {
					String certificado = ExecNFeConfigurarCertificado.this.cbCertificados.getSelectedItem().toString();
					String senha = ExecNFeConfigurarCertificado.this.edCampoSenha.getText().trim();
					// A blank password is rejected before the database is contacted.
					if (Funcoes.isClear(senha)) {
						throw new Exception("Senha não pode ficar em branco.");
					}
					try {
						new BasicDAOJDBCTeste().conectar();
					} catch (Exception ex) {
						throw new Exception("Falha na conexão com o banco: " + ex.getMessage());
					}
					// A validade foi mapeada pelo alias, antes de trocá-lo pelo número de série
					Date validade = ExecNFeConfigurarCertificado.this.mapaValidadeCertificado.get(certificado);
					X509Certificate cert = (X509Certificate) ExecNFeConfigurarCertificado.this.keyStore
							.getCertificate(certificado);
					// Without a certificate, the alias itself is stored as the identifier.
					if (cert != null) {
						ExecNFeConfigurarCertificado.this.keyStore.setCertificateEntry(cert.getSubjectDN().toString(),
								cert);

						// Número de série do certificado, sem prefixo, colchetes e espaços
						certificado = ((X509CertImpl) cert).getSerialNumberObject().toString()
								.replace("SerialNumber:", "").replace("[", "").replace("]", "").replace(" ",
										"")
								.trim().toUpperCase();
					}
					ConfigNFeDAO.getInstance()
							.ConfiguraCertificado(certificado, validade,
									"A3", senha, Parametro.getNEmpresa());
					JOptionPane.showMessageDialog(ExecNFeConfigurarCertificado.this.tela, "Certificado configurado com sucesso.",
							"Informação", JOptionPane.INFORMATION_MESSAGE);

					// Triggers the close listener, so gerarArquivoRetorno runs after a successful
					// save.
					ExecNFeConfigurarCertificado.this.tela.getBtnClose().doClick();
				} catch (Exception ex) {
					// On any error the window stays open for another attempt.
					JOptionPane.showMessageDialog(ExecNFeConfigurarCertificado.this.tela, ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				ExecNFeConfigurarCertificado.this.tela.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
}

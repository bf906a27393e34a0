// Faz as vezes do provedor SunMSCAPI e do repositório de certificados "Windows-MY" do Windows, que não se pode ter aqui:
// um KeyStore.Windows-MY lido de um arquivo PKCS12 (propriedades sinfnfe.windowsmy.arquivo e sinfnfe.windowsmy.senha).
// Registrar com -Djava.security.properties=stubs/windows-my/java.security.
package windowsmy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class ProvedorWindowsMY extends Provider {

	public static final String PROP_ARQUIVO = "sinfnfe.windowsmy.arquivo";
	public static final String PROP_SENHA = "sinfnfe.windowsmy.senha";

	public ProvedorWindowsMY() {
		super("SunMSCAPI", "17", "Substituto do SunMSCAPI: repositório Windows-MY lido de um arquivo PKCS12");
		putService(new Service(this, "KeyStore", "Windows-MY", Repositorio.class.getName(), null, null) {
			@Override
			public Object newInstance(Object parametro) {
				return new Repositorio();
			}
		});
	}

	/** O repositório: uma cópia em memória do PKCS12; nada é gravado de volta. */
	public static class Repositorio extends KeyStoreSpi {
		private KeyStore ks;
		private char[] senha;

		/** Como o Windows-MY, ignora fluxo e senha (use load(null, null)): lê o arquivo das propriedades. */
		@Override
		public void engineLoad(InputStream fluxo, char[] senhaIgnorada)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			String arquivo = System.getProperty(PROP_ARQUIVO), s = System.getProperty(PROP_SENHA);
			senha = s == null ? null : s.toCharArray();
			try {
				ks = KeyStore.getInstance("PKCS12");
			} catch (KeyStoreException e) {
				throw new IOException(e);
			}
			if (arquivo == null || arquivo.isBlank() || !new File(arquivo).isFile()) {
				ks.load(null, null); // sem arquivo: repositório vazio
				return;
			}
			try (InputStream in = new FileInputStream(arquivo)) {
				ks.load(in, senha);
			}
		}

		/** Ignora a senha informada (no Windows quem pede o PIN é o token) e usa a do arquivo. */
		@Override
		public Key engineGetKey(String alias, char[] senhaIgnorada)
				throws NoSuchAlgorithmException, UnrecoverableKeyException {
			try {
				return ks.getKey(alias, senha);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineStore(OutputStream fluxo, char[] senha) {
			throw new UnsupportedOperationException("O repositório Windows-MY não é gravado em fluxo");
		}

		@Override public Certificate[] engineGetCertificateChain(String alias) { return chamar(() -> ks.getCertificateChain(alias)); }
		@Override public Certificate engineGetCertificate(String alias) { return chamar(() -> ks.getCertificate(alias)); }
		@Override public Date engineGetCreationDate(String alias) { return chamar(() -> ks.getCreationDate(alias)); }
		@Override public Enumeration<String> engineAliases() { return chamar(() -> ks.aliases()); }
		@Override public boolean engineContainsAlias(String alias) { return chamar(() -> ks.containsAlias(alias)); }
		@Override public int engineSize() { return chamar(() -> ks.size()); }
		@Override public boolean engineIsKeyEntry(String alias) { return chamar(() -> ks.isKeyEntry(alias)); }
		@Override public boolean engineIsCertificateEntry(String alias) { return chamar(() -> ks.isCertificateEntry(alias)); }
		@Override public String engineGetCertificateAlias(Certificate cert) { return chamar(() -> ks.getCertificateAlias(cert)); }

		// Alterações só na cópia carregada
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] senha, Certificate[] cadeia) throws KeyStoreException {
			ks.setKeyEntry(alias, key, senha, cadeia);
		}
		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] cadeia) throws KeyStoreException {
			ks.setKeyEntry(alias, key, cadeia);
		}
		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			ks.setCertificateEntry(alias, cert);
		}
		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			ks.deleteEntry(alias);
		}

		private interface Chamada<T> { T executar() throws KeyStoreException; }

		/** O KeyStore delegado já está carregado: KeyStoreException aqui não acontece. */
		private static <T> T chamar(Chamada<T> chamada) {
			try {
				return chamada.executar();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

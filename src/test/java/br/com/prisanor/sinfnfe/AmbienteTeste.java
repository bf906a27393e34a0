package br.com.prisanor.sinfnfe;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import sefaz.ServidorSefaz;

/** Ambiente dos testes: o banco recriado por db/criar-banco.sh com db/exemplo.sql (ver README) e a janela do programa. */
public final class AmbienteTeste {

	public static final String CONEXAO = System.getProperty("sinfnfe.banco", "localhost:/var/tmp/sinfnfe/teste.fdb");
	public static final String USUARIO = "SYSDBA";
	public static final String SENHA = "masterkey";

	/** Certificado de teste (PKCS12, alias "empresa"), feito uma vez com o keytool do JDK. */
	public static final Path CERTIFICADO = Path.of("target", "certificado-teste.p12").toAbsolutePath();
	public static final String SENHA_CERTIFICADO = "senha123";

	static {
		// Cada classe de teste roda numa JVM própria (pom: reuseForks=false) e começa com o banco de exemplo recriado.
		try {
			// Passes only the path after the first ':' of CONEXAO. For example,
			// "localhost:/var/tmp/sinfnfe/teste.fdb" becomes "/var/tmp/sinfnfe/teste.fdb".
			Process p = new ProcessBuilder("bash", "db/criar-banco.sh", CONEXAO.substring(CONEXAO.indexOf(':') + 1), "db/exemplo.sql",
					"stubs/sefaz/webservicenfe.sql").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("db/criar-banco.sh falhou");
			}
		} catch (Exception e) {
			// Any failure aborts class initialization, so no test runs against a database that was
			// not recreated.
			throw new ExceptionInInitializerError(e);
		}
	}

	private AmbienteTeste() {
	}

	public static void conectarDAOs() {
		BasicDAOJDBC.setUser(USUARIO);
		BasicDAOJDBC.setPassword(SENHA);
		BasicDAOJDBC.setConnectionStr(CONEXAO);
	}

	private static Connection conectar() throws SQLException {
		return DriverManager.getConnection("jdbc:firebirdsql:" + CONEXAO + "?lc_ctype=UTF8", USUARIO, SENHA);
	}

	public static void executar(String sql) throws SQLException {
		try (Connection c = conectar(); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	public static long contar(String sql) throws SQLException {
		// Only for queries that always return one numeric row, such as count(*). With no row,
		// valor gives null and parseLong throws NumberFormatException.
		return Long.parseLong(valor(sql));
	}

	/** Primeira coluna da primeira linha da consulta, como texto (nulo sem linha). */
	public static String valor(String sql) throws SQLException {
		try (Connection c = conectar(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Põe a venda (empresa 1, referência A, 15/01/2024) na fila da máquina MAQTESTE. */
	public static void enfileirar(int nseqVendas) throws SQLException {
		// The ID is derived from the sale: sale 1 gives ID 901, sale 2 gives 902. Enqueuing the
		// same sale again reuses the same ID.
		executar("insert into NFECOMUNICACAO (ID, ID_MAQUINA, NEMPRESA, REFERENCIA, DATA, NSEQVENDAS)"
				+ " values (" + (900 + nseqVendas) + ", 'MAQTESTE', '1', 'A', '2024-01-15', " + nseqVendas + ")");
	}

	/** Cria o certificado de teste, se ainda não existe, e o configura como A1 da empresa 1 na CONFIGNFE. */
	public static void configurarCertificadoA1() throws Exception {
		configurarCertificadoA1("1", "12345678000195");
	}

	/**
	 * Cria (uma vez, com o keytool do JDK) um certificado PKCS12 de alias "empresa" com o CNPJ no CN, como os da ICP-Brasil,
	 * e o configura como A1 da empresa na CONFIGNFE.
	 */
	public static void configurarCertificadoA1(String nempresa, String cnpj) throws Exception {
		// Company 1 uses the fixed CERTIFICADO file, which the signature test reads back. Other
		// companies get one file per CNPJ.
		Path arquivo = nempresa.equals("1") ? CERTIFICADO : CERTIFICADO.resolveSibling("certificado-teste-" + cnpj + ".p12");
		// An existing file is reused as is, so changing the dname has no effect until the file is
		// deleted.
		if (!Files.exists(arquivo)) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS12",
					"-keystore", arquivo.toString(), "-storepass", SENHA_CERTIFICADO, "-alias", "empresa", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "365", "-dname", "CN=EMPRESA " + nempresa + ":" + cnpj + ", O=ICP-Brasil, C=BR")
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool falhou");
			}
		}
		executar("update CONFIGNFE set TIPOCERTIFICADO = 'A1', ARQUIVO_ASSDIG_PFX = '" + arquivo + "', SENHA_ASSDIG = '"
				+ SENHA_CERTIFICADO + "', ALIASCERTIFICADO = null where NEMPRESA = '" + nempresa + "'");
	}

	/** Executa os comandos de um arquivo SQL de src/test/resources (separados por ";" no fim da linha). */
	public static void carregar(String recurso) throws Exception {
		String sql = new String(AmbienteTeste.class.getResourceAsStream("/" + recurso).readAllBytes(), StandardCharsets.UTF_8);
		// Block comments are removed first so a ";" inside them cannot split a command. Commands
		// split only at a ";" that ends a line, so a ";" inside a line stays in its command.
		for (String comando : sql.replaceAll("(?s)/\\*.*?\\*/", "").split(";\\s*\\n")) {
			if (!comando.isBlank()) {
				executar(comando);
			}
		}
	}

	/** Sobe a SEFAZ local numa porta livre e aponta para ela as linhas de WEBSERVICENFE. */
	public static ServidorSefaz iniciarSefaz() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back with getPorta().
		ServidorSefaz sefaz = ServidorSefaz.iniciar(0);
		apontarWebservices("http://localhost:" + sefaz.getPorta());
		return sefaz;
	}

	/** Envia a venda da empresa 1 pelo processo 2 e devolve a chave da NF-e autorizada. */
	public static String autorizar(int nseqVendas, Path pasta) throws Exception {
		enfileirar(nseqVendas);
		executarPrograma(2, "", pasta);
		// A null key means the sale was not authorized (no STATUS '100'), so the failure carries
		// the window log.
		String chave = valor("select CHAVE_NFE from VENDASNFERECIBO where NSEQVENDAS = " + nseqVendas + " and STATUS = '100'");
		if (chave == null) {
			throw new AssertionError(textoDaTela());
		}
		return chave;
	}

	/** Aponta as linhas de WEBSERVICENFE da SEFAZ local para o servidor em {@code base} (ex.: http://localhost:8089). */
	public static void apontarWebservices(String base) throws SQLException {
		executar("update WEBSERVICENFE set URL = '" + base + "/ws/' || SERVICO where URL starting with 'http://localhost:'");
	}

	/**
	 * Executa o programa como App o chama (empresa 1, notas de saída, modelo 55, o validador na pasta do SINF), com a
	 * janela limpa antes. A pasta faz de
	 * pasta temporária e de pasta do SINF, com o validador de stubs/sinf.
	 */
	public static ExecutarNFe executarPrograma(int processo, String parametro, Path pasta) throws Exception {
		return executarPrograma("1", processo, parametro, pasta);
	}

	public static ExecutarNFe executarPrograma(String nempresa, int processo, String parametro, Path pasta) throws Exception {
		return executarPrograma(nempresa, "MAQTESTE", EnumTipoDocFiscal.saida, processo, parametro, pasta);
	}

	/** Idem, com a máquina da fila (argumento 4) e o tipo do documento fiscal (argumento 12) dados. */
	public static ExecutarNFe executarPrograma(String nempresa, String idMaquina, EnumTipoDocFiscal tipo, int processo, String parametro,
			Path pasta) throws Exception {
		// The document type is static state and stays set for later runs in the same JVM.
		Parametro.setTipoDocFiscal(tipo);
		for (String item : new String[] { "runtimes", "nfe-xsd-validator.java" }) {
			// NOFOLLOW_LINKS makes an existing link count even if dangling, so a reused folder
			// does not make createSymbolicLink fail.
			if (!Files.exists(pasta.resolve(item), LinkOption.NOFOLLOW_LINKS)) {
				Files.createSymbolicLink(pasta.resolve(item), Path.of("stubs", "sinf", item).toAbsolutePath());
			}
		}
		NfeXMLValidator.PATH_XML_VALIDATOR = pasta + "/nfe-xsd-validator.jar";
		// The log is cleared on the Swing thread before the run, so textoDaTela shows only this
		// run.
		SwingUtilities.invokeAndWait(() -> logDaTela().setText(""));
		ExecutarNFe exec = new ExecutarNFe();
		exec.executar(USUARIO, SENHA, CONEXAO, nempresa, idMaquina, processo, pasta + "/", pasta.resolve("retorno.txt").toString(),
				parametro, pasta + "/", "", pasta.toString(), "4.00", "N", "55", null, null, null, null);
		return exec;
	}

	/** Texto do log da janela, depois de processadas as linhas pendentes. */
	public static String textoDaTela() throws Exception {
		// The empty task waits for every update already queued on the Swing thread, so lines
		// appended during the run are in the text area.
		SwingUtilities.invokeAndWait(() -> { });
		return logDaTela().getText();
	}

	private static JTextArea logDaTela() {
		// Assumes component 1 of the content pane is the log's scroll pane. A change in the window
		// layout breaks this cast.
		JScrollPane log = (JScrollPane) ExecutarNFe.getTela().getContentPane().getComponent(1);
		return (JTextArea) log.getViewport().getView();
	}
}

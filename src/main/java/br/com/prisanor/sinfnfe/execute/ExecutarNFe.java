/*
 * Runs one numbered process of the NF-e/NFC-e tool from start to finish. It stores the database
 * login and the run parameters in static holders and copies the XSD schemas to the temp folder. It
 * then opens the shared progress window, loads the company and its NF-e configuration, and hands
 * this instance to the executor chosen by the process code. Executors read the company,
 * configuration, model and version through the getters, and read the machine's queue through
 * getNotasFiscais, which loads it once and caches it. executar also records the NFC-e certificate
 * arguments in static fields that the static certificate helpers read later, so it must run before
 * PrepararDadosCertificado or getCertificado.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.swing.dialog.InformationWindow;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.EmpresaDAO;
import br.com.prisanor.sinfnfe.dao.VersaoDAO;
import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBCTeste;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.Empresa;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import novelty.function.UtilFunc;

/**
 * Início do programa: prepara a conexão e os parâmetros, carrega a empresa, a configuração da NF-e e a fila de notas
 * e executa o processo pedido pelo SINF (tabela de processos no README).
 */
public class ExecutarNFe {

	/**
	 * GeradorNFe also uses this model code as the default when neither the note nor the process
	 * gives a model.
	 */
	public static final String MODELO_NFE = "55";

	private static final String SISTEMA_SINF = "SINF";

	/**
	 * Processos que trabalham sobre as notas da fila da máquina (NFECOMUNICACAO / NFECOMUNICACAOENTRADA), lidas no início;
	 * o 2 e o 7 só as leem depois do status do serviço, pois a leitura as tira da fila.
	 */
	private static final List<Integer> PROCESSOS_COM_FILA = Arrays.asList(3, 5, 6, 9, 14, 15, 16, 17);

	/** Esquemas XSD (em src/main/resources/xsd) que as mensagens são validadas contra, copiados para a pasta temporária. */
	private static final String[] ARQUIVOS_XSD = { "envConfRecebto_v1.00.xsd", "consReciNFe_v4.00.xsd", "enviNFe_v4.00.xsd", "inutNFe_v4.00.xsd", "distDFeInt_v1.01.xsd", "enviRegSaida_v1.00.xsd", "cancRegSaida_v1.00.xsd" };

	/**
	 * Created on the first getTela call and then shared through getTela, so GeradorNFe and the
	 * executors write to the same window.
	 */
	private static InformationWindow tela;

	private String nempresa;
	private String idMaquina;
	/**
	 * Static rather than per-instance because dadosCertificado and the other static certificate
	 * helpers read them; each executar call overwrites them for the whole JVM.
	 */
	private static String modeloDocumento;
	private static String tipoCertificadoNfce;
	private static String caminhoCertificadoPfxNfce;
	private static String senhaCertificadoPfxNfce;
	private static String aliasCertificadoNfce;
	private Empresa empresa;
	private ConfigNFe configNFe;
	private BigDecimal versaoSINF;
	private List<NotaFiscal> notasFiscais;
	/**
	 * Index of the next Parametro error not yet shown; listarErrosWarnings advances it, so
	 * repeated calls show each error only once.
	 */
	private int errosListados;

	public static InformationWindow getTela() {
		if (tela == null) {
			tela = new InformationWindow();
			tela.setTitle("SINF NF-e");
		}
		return tela;
	}

	public void executar(String user, String password, String connectionStr, String empresa, String idMaquina
			, Integer processo, String pastaTemp, String arquivoRetorno, String justificativaChNFe
			, String pastaArquivoXMLImportarSEFAZ, String arquivoRespPrgSEFAZ
			, String pastaSinf, String versaoNFe, String sinfPDV, String modeloDocumento, String tipoCertificadoNfce
			, String caminhoCertificadoPfxNfce, String senhaCertificadoPfxNfce, String aliasCertificadoNfce) throws Exception {
		// The connection settings must be in place before carregarDados opens the connection
		// below.
		BasicDAOJDBC.setUser(user);
		BasicDAOJDBC.setPassword(password);
		BasicDAOJDBC.setConnectionStr(connectionStr);

		this.nempresa = empresa;
		this.idMaquina = idMaquina;
		ExecutarNFe.modeloDocumento = modeloDocumento;
		ExecutarNFe.tipoCertificadoNfce = tipoCertificadoNfce;
		ExecutarNFe.caminhoCertificadoPfxNfce = caminhoCertificadoPfxNfce;
		ExecutarNFe.senhaCertificadoPfxNfce = senhaCertificadoPfxNfce;
		ExecutarNFe.aliasCertificadoNfce = aliasCertificadoNfce;

		Parametro.setNEmpresa(empresa);
		Parametro.setPastaTemp(pastaTemp);
		Parametro.setPastaSinf(pastaSinf);
		Parametro.setArquivoRetorno(arquivoRetorno);
		// Each schema is copied from the classpath folder xsd/ into the temp folder and registered
		// in Parametro as a used file. An exception raised before the try block below leaves the
		// method without listing errors or writing the return file.
		for (String xsd : ARQUIVOS_XSD) {
			FuncoesIO.readFileFromPackageAndSaveToFile("xsd/" + xsd, Parametro.getPastaTemp() + xsd);
			Parametro.addUsedFile(Parametro.getPastaTemp() + xsd);
		}

		getTela().setVisible(true);
		getTela().addInformation("Empresa: " + empresa + " - processo " + processo);

		// When loading fails, the switch is skipped, but the error listing and the return file
		// below still run.
		if (carregarDados()) {
			// For these codes the queue is read here, before any web service call. Codes 2 and 7
			// read it inside their cases instead, only after the status check.
			if (PROCESSOS_COM_FILA.contains(processo)) {
				getTela().addInformationIdent(getNotasFiscais().size() + " nota(s) fiscal(is) na fila");
			}
			try {
				switch (processo) {
					case 1:
						new ExecConsStatServ(this).verificarServico(false);
						break;
					case 2:
						// As contingências off-line (formulário de segurança, NFC-e off-line) não dependem do serviço
						if (new ExecConsStatServ(this).verificarServico(false)
								|| configNFe.getContingencia() == EnumFormaEmissaoNFe.contingenciaFS.toInt()
								|| configNFe.getContingenciaNfce() == EnumFormaEmissaoNFe.contingenciaOffline.toInt()) {
							// Reached when the status check passes or either off-line contingency
							// is configured. E-mail goes only to the notes this authorization
							// processed, and the flag is true when only the PDF e-mail option is
							// on.
							getTela().addInformationIdent(getNotasFiscais().size() + " nota(s) fiscal(is) na fila");
							ExecNFeAutorizacao autorizacao = new ExecNFeAutorizacao(this);
							autorizacao.enviarNFe();
							if (configNFe.isEnviarEmail() || configNFe.isEnviarPDFEmail()) {
								new ExecEnvioEmail(this).enviarEmail(autorizacao.getNotasFiscaisProcessadas(), !configNFe.isEnviarEmail());
							}
						}
						break;
					case 3:
						new ExecNFeVerificarProcessamento(this).verificarRetorno(getNotasFiscais());
						break;
					case 4:
						new ExecNFeConsultarSituacao(this).efetuarConsultaNF(justificativaChNFe);
						break;
					case 5:
						new ExecNFeConsultarSituacao(this).atualizarSituacaoNFe(justificativaChNFe);
						break;
					case 6:
						new ExecNFeCancelamentoServ(this).efetuarCancelamentoEvento(justificativaChNFe, getNotasFiscais());
						break;
					case 7:
						if (new ExecConsStatServ(this).verificarServico(true)) {
							getTela().addInformationIdent(getNotasFiscais().size() + " nota(s) fiscal(is) na fila");
							new ExecNFeRegistrarCCeServ(this).RegistrarCCe(justificativaChNFe, getNotasFiscais());
						}
						break;
					case 8:
						// Splits on the first '#' only: "A#B#C" gives "A" and "B#C", and text
						// without '#' gives an empty second value.
						String[] inutilizacao = justificativaChNFe.split("#", 2);
						new ExecNFeInutilizacaoServ(this).efetuarInutilizacao(inutilizacao[0], inutilizacao.length > 1 ? inutilizacao[1] : "");
						break;
					case 9:
						new ExecEPECEvento(this).execute();
						break;
					case 10:
						new ExecConsCadastro(this).efetuarConsultaCadastro(justificativaChNFe);
						break;
					case 11:
						new ExecNFeConsultaDestinatario(this).efetuarConsulta(justificativaChNFe);
						break;
					case 12:
						// The argument is a comma-separated list of keys.
						new ExecNFeDownloadNF(this).efetuarDownload(justificativaChNFe.split(","), pastaArquivoXMLImportarSEFAZ);
						break;
					case 13:
						// Expects at least three '#'-separated parts: comma-separated keys, then
						// two values. With fewer parts, indexing throws, and the catch below
						// records the message as an error.
						String[] manifestacao = justificativaChNFe.split("#");
						new ExecNFeManifestacaoDestinatario(this).efetuarManifestacao(manifestacao[0].split(","), manifestacao[1], manifestacao[2]);
						break;
					case 14:
						new ExecNFeRegistroSaidaServ(this).RegistrarSaida(justificativaChNFe, getNotasFiscais());
						break;
					case 15:
						new ExecNFeRegistroSaidaServ(this).CancelarRegistroSaida(justificativaChNFe, getNotasFiscais());
						break;
					case 16:
					// Codes 16 and 17 share the e-mail send, and the flag is true only for 17.
					case 17:
						new ExecEnvioEmail(this).enviarEmail(getNotasFiscais(), processo == 17);
						break;
					case 18:
						new ExecNFeConfigurarCertificado().configurar();
						break;
					default:
						Parametro.addError("Processo inválido: " + processo);
				}
			} catch (Exception e) {
				Parametro.addError(e.getMessage());
			}
		}

		// Runs whether or not loading or the process succeeded, so every recorded error reaches
		// the window before the return file is generated.
		listarErrosWarnings();
		Parametro.gerarArquivoRetorno();
	}

	/**
	 * Loads by company number and, on success, copies the UF, the environment and the XML-only
	 * flag into Parametro for later calls. It returns false with a Parametro error when either
	 * record is missing or any exception occurs.
	 */
	private boolean carregarDados() {
		try {
			BasicDAOJDBCTeste.getInstance().conectar();
			empresa = EmpresaDAO.getInstance().findEmpresa(nempresa);
			configNFe = ConfigNFeDAO.getInstance().findConfigNFe(nempresa);
			if (empresa == null || configNFe == null) {
				Parametro.addError("Empresa " + nempresa + " sem cadastro ou sem configuração de NF-e.");
				return false;
			}
			Parametro.setUf(empresa.getUf());
			Parametro.setTipoAmbiente(EnumTipoAmbiente.fromInt(configNFe.getAmbiente()));
			Parametro.setApenasGerarXML(configNFe.isApenasGerarXML());
			versaoSINF = VersaoDAO.getInstance().findVersao(SISTEMA_SINF);
			getTela().addInformationIdent(empresa.getRazaoSocial() + " (" + empresa.getUf() + ")");
			return true;
		} catch (Exception e) {
			Parametro.addError("Falha ao acessar o banco de dados: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Prepara o certificado do cliente (TLS) da próxima chamada aos web services, com o repositório do certificado em uso,
	 * e confia nas autoridades de {@code <pastaSinf>/nfe/geral/jks/nfe.jks}, quando o arquivo existe.
	 */
	public void PrepararDadosCertificado(Integer tipoContingencia) throws Exception {
		String[] dados = dadosCertificado();
		KeyStore chaves = abrirRepositorio(dados);
		// For an A1 certificate with no file configured, abrirRepositorio returns null, kmf stays
		// null, and the context is built without client keys.
		KeyManagerFactory kmf = null;
		if (chaves != null) {
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(chaves, senha(dados));
		}

		TrustManagerFactory tmf = null;
		File jks = new File(Parametro.getPastaSinf() + "/nfe/geral/jks/nfe.jks");
		// Without the JKS file, tmf stays null and SSLContext.init falls back to the JVM's default
		// trust managers.
		if (jks.isFile()) {
			KeyStore confiaveis = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(jks)) {
				// Loaded with a null password, so the store's integrity is not checked.
				confiaveis.load(in, null);
			}
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(confiaveis);
		}

		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
		// Both the JVM default context and the HttpsURLConnection default factory are replaced, so
		// the setting is global and applies to later connections in this process.
		SSLContext.setDefault(ssl);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/**
	 * Chave privada e certificado da empresa, para a assinatura digital: a chave do alias ou do número de série gravado
	 * (o processo 18 grava o número de série do certificado A3 em hexadecimal, que no Java 17 vem com ':' entre os bytes)
	 * ou, sem alias, a primeira chave do repositório.
	 */
	public static KeyStore.PrivateKeyEntry getCertificado() throws Exception {
		String[] dados = dadosCertificado();
		KeyStore chaves = abrirRepositorio(dados);
		if (chaves == null) {
			throw new Exception("Certificado digital não configurado.");
		}
		// Aliases are scanned in keystore order and the first key entry that matches is returned.
		// The stored serial has ':' removed and leading zeros stripped to match
		// BigInteger.toString(16), compared case-insensitively: "0A:1B" becomes "A1B" and matches
		// "a1b".
		for (String alias : Collections.list(chaves.aliases())) {
			if (chaves.isKeyEntry(alias) && (UtilFunc.isClear(dados[3]) || alias.equals(dados[3])
					|| ((X509Certificate) chaves.getCertificate(alias)).getSerialNumber().toString(16).equalsIgnoreCase(dados[3].replace(":", "").replaceFirst("^0+", "")))) {
				return (KeyStore.PrivateKeyEntry) chaves.getEntry(alias, new KeyStore.PasswordProtection(senha(dados)));
			}
		}
		throw new Exception("Certificado digital não encontrado: " + dados[3]);
	}

	/** Tipo, arquivo, senha e alias do certificado em uso: na NFC-e, os argumentos 16 a 19, quando informados; senão, a CONFIGNFE. */
	private static String[] dadosCertificado() {
		// Returns four slots in a fixed order (type, file, password, alias), and callers index it
		// by position. The NFC-e branch depends on the static model set by executar; otherwise the
		// configuration is read again from the database on every call.
		if ("65".equals(modeloDocumento) && !UtilFunc.isClear(tipoCertificadoNfce)) {
			return new String[] { tipoCertificadoNfce, caminhoCertificadoPfxNfce, senhaCertificadoPfxNfce, aliasCertificadoNfce };
		}
		ConfigNFe cfg = ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa());
		return new String[] { cfg.getTipoCertificado(), cfg.getArquivoAssDigital(), cfg.getSenhaAssDigital(), cfg.getAliasCertificado() };
	}

	/** A3: o repositório de certificados do Windows; A1: o arquivo PKCS12 (null quando não há arquivo). */
	private static KeyStore abrirRepositorio(String[] dados) throws Exception {
		KeyStore chaves;
		// Only the exact text "A3" selects the Windows store; any other type, including null,
		// takes the PKCS12 path.
		if ("A3".equals(dados[0])) {
			chaves = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			// The Windows store is loaded with nulls because it reads the operating system's
			// store, not a stream.
			chaves.load(null, null);
		} else if (UtilFunc.isClear(dados[1])) {
			return null;
		} else {
			chaves = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(dados[1])) {
				chaves.load(in, senha(dados));
			}
		}
		return chaves;
	}

	private static char[] senha(String[] dados) {
		// A null password becomes an empty array, used both to load the PKCS12 file and to recover
		// the key.
		return dados[2] == null ? new char[0] : dados[2].toCharArray();
	}

	/** Lê a fila uma só vez: a consulta apaga da fila as notas que leu. */
	public List<NotaFiscal> getNotasFiscais() {
		// updateIdsHistoricos runs before the read, for the same company and machine. After a
		// failure an empty list is cached, so later calls in the same run do not retry.
		if (notasFiscais == null) {
			try {
				NotaFiscalDAO dao = DaoFactory.getInstance().getNotaFiscalDAO();
				dao.updateIdsHistoricos(nempresa, idMaquina);
				notasFiscais = dao.findNotasFiscais(nempresa, idMaquina);
			} catch (Exception e) {
				Parametro.addError("Falha ao acessar o banco de dados: " + e.getMessage());
			}
			if (notasFiscais == null) {
				notasFiscais = new ArrayList<NotaFiscal>();
			}
		}
		return notasFiscais;
	}

	public void listarErrosWarnings() {
		List<String> erros = Parametro.getErros();
		for (; errosListados < erros.size(); errosListados++) {
			getTela().addError(erros.get(errosListados));
		}
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public ConfigNFe getConfigNFe() {
		return configNFe;
	}

	public String getModeloDocumento() {
		return modeloDocumento;
	}

	public BigDecimal getVersaoSINF() {
		return versaoSINF;
	}
}

package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.swing.dialog.InformationWindow;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.EmpresaDAO;
import br.com.prisanor.sinfnfe.dao.VersaoDAO;
import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBCTeste;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalDAO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.Empresa;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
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

	public static final String MODELO_NFE = "55";

	private static final String SISTEMA_SINF = "SINF";

	/** Processos que trabalham sobre as notas da fila da máquina (NFECOMUNICACAO / NFECOMUNICACAOENTRADA). */
	private static final List<Integer> PROCESSOS_COM_FILA = Arrays.asList(2, 3, 5, 6, 7, 9, 14, 15, 16, 17);

	private static InformationWindow tela;

	private String nempresa;
	private String idMaquina;
	private String modeloDocumento;
	private String tipoCertificadoNfce;
	private String caminhoCertificadoPfxNfce;
	private String senhaCertificadoPfxNfce;
	private Empresa empresa;
	private ConfigNFe configNFe;
	private BigDecimal versaoSINF;
	private List<NotaFiscal> notasFiscais;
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
		BasicDAOJDBC.setUser(user);
		BasicDAOJDBC.setPassword(password);
		BasicDAOJDBC.setConnectionStr(connectionStr);

		this.nempresa = empresa;
		this.idMaquina = idMaquina;
		this.modeloDocumento = modeloDocumento;
		this.tipoCertificadoNfce = tipoCertificadoNfce;
		this.caminhoCertificadoPfxNfce = caminhoCertificadoPfxNfce;
		this.senhaCertificadoPfxNfce = senhaCertificadoPfxNfce;

		Parametro.setNEmpresa(empresa);
		Parametro.setPastaTemp(pastaTemp);
		Parametro.setPastaSinf(pastaSinf);
		Parametro.setArquivoRetorno(arquivoRetorno);

		getTela().setVisible(true);
		getTela().addInformation("Empresa: " + empresa + " - processo " + processo);

		if (carregarDados()) {
			if (PROCESSOS_COM_FILA.contains(processo)) {
				getTela().addInformationIdent(getNotasFiscais().size() + " nota(s) fiscal(is) na fila");
			}
			switch (processo) {
				case 1:
					new ExecConsStatServ(this).verificarServico(false);
					break;
				default:
					Parametro.addError("Processo inválido: " + processo);
			}
		}

		listarErrosWarnings();
		Parametro.gerarArquivoRetorno();
	}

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
	 * Prepara o certificado do cliente (TLS) da próxima chamada aos web services: A1 = arquivo PKCS12 e senha da CONFIGNFE,
	 * A3 = repositório de certificados do Windows; para a NFC-e valem os argumentos 16 a 19, quando informados.
	 * Confia nas autoridades de {@code <pastaSinf>/nfe/geral/jks/nfe.jks}, quando o arquivo existe.
	 */
	public void PrepararDadosCertificado(Integer tipoContingencia) throws Exception {
		String tipo = configNFe.getTipoCertificado();
		String arquivo = configNFe.getArquivoAssDigital();
		String senha = configNFe.getSenhaAssDigital();
		if ("65".equals(modeloDocumento) && !UtilFunc.isClear(tipoCertificadoNfce)) {
			tipo = tipoCertificadoNfce;
			arquivo = caminhoCertificadoPfxNfce;
			senha = senhaCertificadoPfxNfce;
		}
		char[] senhaChave = senha == null ? new char[0] : senha.toCharArray();

		KeyManagerFactory kmf = null;
		KeyStore chaves = null;
		if ("A3".equals(tipo)) {
			chaves = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			chaves.load(null, null);
		} else if (!UtilFunc.isClear(arquivo)) {
			chaves = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(arquivo)) {
				chaves.load(in, senhaChave);
			}
		}
		if (chaves != null) {
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(chaves, senhaChave);
		}

		TrustManagerFactory tmf = null;
		File jks = new File(Parametro.getPastaSinf() + "/nfe/geral/jks/nfe.jks");
		if (jks.isFile()) {
			KeyStore confiaveis = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(jks)) {
				confiaveis.load(in, null);
			}
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(confiaveis);
		}

		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
		SSLContext.setDefault(ssl);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/** Lê a fila uma só vez: a consulta apaga da fila as notas que leu. */
	public List<NotaFiscal> getNotasFiscais() {
		if (notasFiscais == null) {
			try {
				NotaFiscalDAO dao = DaoFactory.getInstance().getNotaFiscalDAO();
				dao.updateIdsHistoricos(nempresa, idMaquina);
				notasFiscais = dao.findNotasFiscais(nempresa, idMaquina);
			} catch (Exception e) {
				getTela().addError(e);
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

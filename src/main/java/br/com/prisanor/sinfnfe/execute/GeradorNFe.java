/*
 * Builds the unsigned enviNFe request text for one NF-e or NFC-e. construirXmlEnvio resets the
 * per-note fields in iniciar, derives the 44-digit access key, then writes each group in schema
 * order through the nested Xml writer. The nested Totais adds up the rounded item values that
 * gerarTotal, gerarPagamento and the total check reuse. Because the current note lives in instance
 * fields, one generator builds one note at a time, and the key and EnvioNFe from the getters
 * belong to the last build. For a signed XML, gerarQrCodeNFceXml adds the NFC-e supplementary
 * group, and validarAssinaturaProcessmentoEnvio compares the sent DigestValue with the protocol's
 * digVal.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.dao.ConfigPDVDAO;
import br.com.prisanor.sinfnfe.dao.ContadorDAO;
import br.com.prisanor.sinfnfe.dao.EmpresaDAO;
import br.com.prisanor.sinfnfe.dao.NFConfiguracoresDAO;
import br.com.prisanor.sinfnfe.dao.TransportadoraDAO;
import br.com.prisanor.sinfnfe.dao.WebserviceNFeDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.ConfigPDV;
import br.com.prisanor.sinfnfe.model.Contador;
import br.com.prisanor.sinfnfe.model.Empresa;
import br.com.prisanor.sinfnfe.model.EmpresaInscEstST;
import br.com.prisanor.sinfnfe.model.ForCli;
import br.com.prisanor.sinfnfe.model.NFConfiguracoes;
import br.com.prisanor.sinfnfe.model.NfeConfig;
import br.com.prisanor.sinfnfe.model.Transportadora;
import br.com.prisanor.sinfnfe.model.Veiculo;
import br.com.prisanor.sinfnfe.model.creceber.CReceberPagar;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalObsPadrao;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoLote;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoRastreabilidade;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalRecebimentoNFCe;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFe;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;
import br.com.prisanor.sinfnfeapi.model.envioNFe.EnvioNFe;
import br.com.prisanor.sinfnfeapi.model.envioNFe.InformacaoNFe;
import br.com.prisanor.sinfnfeapi.model.envioNFe.NFe;
import br.com.prisanor.sinfnfeapi.util.NfeFunc;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gera o XML de envio (enviNFe, leiaute 4.00) de uma NF-e (modelo 55) ou NFC-e (modelo 65), ainda sem assinatura,
 * a partir da nota fiscal e dos cadastros da empresa. O XML é escrito diretamente como texto.
 * <p>
 * O lote é síncrono (indSinc 1): uma nota por lote. Problemas de cadastro que a SEFAZ (ou o esquema) rejeitaria vão
 * para a janela como erro ({@code ExecutarNFe.getTela().addError}), sem exceção: quem chama confere
 * {@code getErrorCount()} depois de {@link #construirXmlEnvio(Long, NotaFiscal)}.
 */
public class GeradorNFe {

	private static final String VERSAO_LEIAUTE = "4.00";
	private static final String NAMESPACE_NFE = NfeConfig.NAMESPACE_PORTAL_FISCAL;
	private static final String SEM_GTIN = "SEM GTIN";
	/** xNome do destinatário exigido pela SEFAZ em homologação. */
	private static final String NOME_HOMOLOGACAO = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
	/** xProd do primeiro item da NFC-e exigido pela SEFAZ em homologação. */
	private static final String PRODUTO_HOMOLOGACAO_NFCE = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
	/**
	 * Longest xProd allowed; descricaoProduto cuts longer descriptions and logs an error unless
	 * truncation is configured.
	 */
	private static final int TAMANHO_DESCRICAO_PRODUTO = 120;
	/**
	 * Caps on autXML entries, dup installments and rastro entries per item; extras beyond each cap
	 * are not written.
	 */
	private static final int MAXIMO_AUT_XML = 10;
	private static final int MAXIMO_DUPLICATAS = 120;
	private static final int MAXIMO_RASTROS = 500;
	/**
	 * The pattern xxx writes the zone offset with a colon, such as -03:00, which the dhEmi and
	 * dhSaiEnt fields use.
	 */
	private static final DateTimeFormatter FORMATO_DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/** Meios de pagamento (tPag) do leiaute. */
	private static final Set<String> MEIOS_PAGAMENTO = new LinkedHashSet<>(Arrays.asList("01", "02", "03", "04", "05", "10", "11",
			"12", "13", "15", "16", "17", "18", "19", "20", "21", "22", "90", "99"));
	/**
	 * Captures the 44 key digits from the infNFe Id attribute of a generated or signed XML.
	 */
	private static final Pattern ID_NFE = Pattern.compile("Id=\"NFe(\\d{44})\"");

	/**
	 * Supplies the fallbacks: the run's configuration, company, model and version.
	 */
	private final ExecutarNFe execNFe;
	/**
	 * Stays null unless setConfigNfeGerador is called, in which case getConfig uses the run's
	 * configuration.
	 */
	private ConfigNFe configNFe;
	private EnvioNFe envioNFe;
	/**
	 * iniciar resets it to null, so if a later step throws, no key from the previous note is left
	 * behind.
	 */
	private String chaveAcessoComDv;

	// Dados da nota em geração
	private NotaFiscal nf;
	private Empresa empresa;
	/**
	 * Null when the note has neither a typed document nor a ForCli, and many generators test for
	 * that.
	 */
	private Destinatario dest;
	private String modelo;
	private boolean nfce;
	/**
	 * Taken from the run-wide Parametro environment, not from the note.
	 */
	private int tpAmb;
	private int tpEmis;
	private int crt;
	private int idDest;
	private String numeroNota;
	private ZonedDateTime dataHoraEmissao;
	/**
	 * Replaced with a fresh instance for each note. The item generators add to it, so gerarTotal
	 * must run after gerarItens.
	 */
	private Totais totais;

	public GeradorNFe(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	/** Configuração de NF-e da empresa (contingência, ambiente); sem ela, vale a do {@link ExecutarNFe}. */
	public void setConfigNfeGerador(ConfigNFe configNFe) {
		this.configNFe = configNFe;
	}

	/** Identificação da última nota gerada (lote e Id "NFe" + chave). */
	public EnvioNFe getEnvioNFe() {
		return envioNFe;
	}

	/** Chave de acesso (44 dígitos) da última nota gerada. */
	public String getChaveAcessoComDv() {
		return chaveAcessoComDv;
	}

	/**
	 * Monta o enviNFe (sem assinatura) de uma nota, com um lote síncrono de uma nota só. Problemas de cadastro vão para a
	 * janela como erro e o XML é devolvido assim mesmo (quem chama confere {@code getErrorCount()}); exceção só para falhas
	 * que não são de cadastro (banco de dados, empresa inexistente).
	 */
	public String construirXmlEnvio(Long idLote, NotaFiscal nf) throws Exception {
		if (nf == null) {
			throw new Exception("Nota fiscal não informada para a geração do XML.");
		}
		iniciar(nf);

		// cUF must have two digits. Otherwise an error is logged and the value is padded: %2s pads
		// with spaces, which become zeros, so "5" gives "05" and an empty value gives "00".
		String cUF = digitos(empresa.getCodigoUFIBGE());
		if (cUF.length() != 2) {
			erroCadastro("Código IBGE da UF da empresa não cadastrado.");
			cUF = String.format("%2s", cUF).replace(' ', '0');
		}
		// After an error the series or number becomes 0, so the key can still be built and the
		// remaining errors reported.
		long serie = numero(nf.getSerie(), 999, "Série da nota inválida: ");
		long nNF = numero(nf.getNumeroNF(), 999999999, "Número da nota inválido: ");
		String cnpjEmitente = digitos(empresa.getCnpjCpf());
		String cNF = codigoNumerico(nNF, serie);
		// Prefix layout: cUF(2) + yyMM(4) + CNPJ/CPF padded to 14 + model(2) + series(3) + nNF(9)
		// + tpEmis(1), which is 35 digits. Adding the 8-digit cNF makes 43, and the check digit
		// makes 44.
		String chave43 = cUF + dataHoraEmissao.format(DateTimeFormatter.ofPattern("yyMM")) + completarEsquerda(cnpjEmitente, 14)
				+ completarEsquerda(modelo, 2) + completarEsquerda(String.valueOf(serie), 3) + completarEsquerda(String.valueOf(nNF), 9)
				+ tpEmis;
		// A stored key with the same prefix keeps its cNF, so rebuilding the same note gives the
		// same key.
		cNF = reaproveitarCodigoNumerico(chave43, cNF);
		chave43 = chave43 + cNF;
		int cDV = Integer.parseInt(NfeFunc.getDigVerificadorNFeID(chave43));
		chaveAcessoComDv = chave43 + cDV;

		// EnvioNFe carries only the Id here; the XML itself is the returned string.
		envioNFe = new EnvioNFe();
		envioNFe.setnFe(new NFe());
		envioNFe.getnFe().setInformacaoNFe(new InformacaoNFe());
		envioNFe.getnFe().getInformacaoNFe().setIdentificador("NFe" + chaveAcessoComDv);

		Xml xml = new Xml();
		xml.abrir("enviNFe", "xmlns", NAMESPACE_NFE, "versao", VERSAO_LEIAUTE);
		// A null lot id is written as 0, and indSinc 1 asks for a synchronous answer.
		xml.campo("idLote", idLote == null ? "0" : String.valueOf(idLote));
		xml.campo("indSinc", "1");
		xml.abrir("NFe", "xmlns", NAMESPACE_NFE);
		xml.abrir("infNFe", "versao", VERSAO_LEIAUTE, "Id", "NFe" + chaveAcessoComDv);
		// The calls follow the element order of infNFe. gerarTotal needs the item totals, and
		// gerarPagamento needs vNF from gerarTotal and the aPrazo flag from gerarCobranca, so they
		// must stay in this order.
		gerarIde(xml, cUF, cNF, serie, nNF, cDV);
		gerarEmitente(xml, cnpjEmitente);
		gerarDestinatario(xml);
		gerarEntrega(xml);
		gerarAutorizadosXml(xml, cnpjEmitente);
		gerarItens(xml);
		gerarTotal(xml);
		gerarTransporte(xml);
		gerarCobranca(xml);
		gerarPagamento(xml);
		gerarIntermediador(xml);
		gerarInformacoesAdicionais(xml);
		gerarExportacao(xml);
		gerarCompra(xml);
		xml.fechar("infNFe");
		xml.fechar("NFe");
		xml.fechar("enviNFe");
		return xml.toString();
	}

	/**
	 * NFC-e (modelo 65): insere no XML assinado o infNFeSupl (QR Code versão 2 e URL de consulta da chave) entre o infNFe
	 * e a Signature, e grava o QR Code na nota ({@code setQrCodeNfce}). Outros modelos voltam como vieram.
	 *
	 * @throws IOException sem CSC cadastrado ou sem URL do QR Code para a UF da empresa
	 */
	public String gerarQrCodeNFceXml(NotaFiscal nf, String xmlAssinado) throws IOException {
		// Returns the input unchanged for a null note, a blank XML, or a model other than 65; the
		// model comes from the note, then from the process.
		if (nf == null || vazio(xmlAssinado) || !"65".equals(modeloDaNota(nf))) {
			return xmlAssinado;
		}
		Matcher id = ID_NFE.matcher(xmlAssinado);
		// The key comes from the Id attribute or, when there is none, from this generator's last
		// build.
		String chave = id.find() ? id.group(1) : chaveAcessoComDv;
		String ambiente = valorTag(xmlAssinado, "tpAmb");
		String formaEmissao = valorTag(xmlAssinado, "tpEmis");
		if (vazio(chave) || vazio(ambiente)) {
			throw new IOException("XML da NFC-e sem chave de acesso ou ambiente para o QR Code.");
		}
		String nempresa = vazio(nf.getNempresa()) ? Parametro.getNEmpresa() : nf.getNempresa();
		ConfigPDV pdv = ConfigPDVDAO.getInstance().findConfigPDV(nempresa);
		if (pdv == null || vazio(digitos(pdv.getIdCSC())) || vazio(pdv.getCodigoCSC())) {
			throw new IOException("CSC (Código de Segurança do Contribuinte) da NFC-e não cadastrado para a empresa " + nempresa + ".");
		}
		// The URLs are looked up with "P" when tpAmb equals the production code and "H" for any
		// other value.
		String[] urls = urlsNFCe(ufEmpresa(), String.valueOf(EnumTipoAmbiente.producao.toInt()).equals(ambiente) ? "P" : "H");
		if (urls == null) {
			throw new IOException("URL do QR Code da NFC-e não cadastrada para a UF " + ufEmpresa() + ".");
		}
		// The CSC id is read as a number and written without leading zeros: "000001" becomes "1".
		String idCSC = String.valueOf(Long.parseLong(digitos(pdv.getIdCSC())));
		String digestValue = valorTag(xmlAssinado, "DigestValue");
		// The DigestValue is stored on the note only when the signed XML has one.
		if (!vazio(digestValue)) {
			nf.setDigValNfce(digestValue);
		}
		String parametros;
		if (String.valueOf(EnumFormaEmissaoNFe.contingenciaOffline.toInt()).equals(formaEmissao)) {
			// Emissão off-line: dia da emissão, valor total e DigestValue (em hexadecimal) entram no QR Code
			String dhEmi = valorTag(xmlAssinado, "dhEmi");
			// Off-line parameters: key|2|tpAmb|day of month|vNF|digest in hex|CSC id. The day is
			// characters 8 and 9 of dhEmi ("yyyy-MM-dd…"). The DigestValue text is not decoded;
			// its UTF-8 characters are hex-encoded one byte each.
			parametros = chave + "|2|" + ambiente + "|" + (dhEmi == null || dhEmi.length() < 10 ? "" : dhEmi.substring(8, 10)) + "|"
					+ valorTag(xmlAssinado, "vNF") + "|" + hexadecimal((digestValue == null ? "" : digestValue).getBytes(StandardCharsets.UTF_8))
					+ "|" + idCSC;
		} else {
			// On-line parameters: key, QR Code version 2, environment and CSC id.
			parametros = chave + "|2|" + ambiente + "|" + idCSC;
		}
		// The hash is an upper-case hex SHA-1 over the parameters followed by the trimmed CSC,
		// appended after one more '|'.
		String qrCode = urls[0] + "?p=" + parametros + "|" + sha1Hexadecimal(parametros + pdv.getCodigoCSC().trim());
		nf.setQrCodeNfce(qrCode);

		// The QR Code is placed in CDATA, so its URL characters are written without entity
		// escaping.
		String supl = "<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode><urlChave>" + urls[1] + "</urlChave></infNFeSupl>";
		// Any earlier infNFeSupl is removed first, so a second call does not duplicate it. '.'
		// does not match line breaks here, so only a single-line group is removed.
		String xml = xmlAssinado.replaceAll("<infNFeSupl>.*?</infNFeSupl>", "");
		int fim = xml.indexOf("</infNFe>");
		if (fim < 0) {
			throw new IOException("XML da NFC-e sem o grupo infNFe.");
		}
		// The group goes right after the first closing infNFe tag.
		fim += "</infNFe>".length();
		return xml.substring(0, fim) + supl + xml.substring(fim);
	}

	/**
	 * Confere se o digVal do protocolo de autorização (protNFe do retorno) é o DigestValue do XML assinado que foi enviado
	 * (o arquivo {@code <pastaNFeXMLEnvio><idLote>-env-lote.xml} do lote da nota). Divergência é avisada na janela (não é
	 * erro); sem arquivo ou sem os valores, nada é conferido.
	 */
	public void validarAssinaturaProcessmentoEnvio(Long idLote, String xmlEnvio, String xmlRetorno, NotaFiscal nf) {
		try {
			// The lot id comes from the note's return record.
			String lote = nf.getRetorno() == null ? null : nf.getRetorno().getIdLote();
			// Path: send folder + trimmed lot + "-env-lote.xml"; for example, lot 123 gives
			// "<folder>123-env-lote.xml".
			String arquivo = vazio(lote) ? null : Parametro.getPastaNFeXMLEnvio() + lote.trim() + "-env-lote.xml";
			if (arquivo == null || !new File(arquivo).isFile()) {
				return;
			}
			String envio = FuncoesIO.readFileAsString(arquivo);
			String digestEnvio = valorTag(envio, "DigestValue");
			Matcher id = ID_NFE.matcher(envio);
			String chaveEnvio = id.find() ? id.group(1) : null;
			// The protocol is picked by the key in the sent file's Id; when the sent file has no
			// Id, the first protocol is used.
			String digVal = digValDoProtocolo(xmlRetorno, chaveEnvio);
			if (vazio(digestEnvio) || vazio(digVal)) {
				return;
			}
			if (!digestEnvio.trim().equals(digVal.trim())) {
				ExecutarNFe.getTela().addInformationIdent("Atenção: a assinatura do XML enviado não confere com a do protocolo de autorização"
						+ " da nota " + nf.getNumeroNF() + " (DigestValue " + digestEnvio.trim() + ", digVal " + digVal.trim() + ").", 2);
				ExecutarNFe.getTela().addInformationIdent("O XML " + arquivo
						+ " não é o autorizado; consulte a situação da nota para obter o XML correto.", 3);
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addInformationIdent("Não foi possível conferir a assinatura do XML enviado: " + e.getMessage(), 2);
		}
	}

	// ====================================================================================================
	// Preparação

	private void iniciar(NotaFiscal nf) throws Exception {
		// The fields are set in dependency order: nfce before tpEmis, the company before the
		// emission time (its zone depends on the company UF), and dest before idDest. crt also
		// reads the company.
		this.nf = nf;
		this.totais = new Totais();
		this.envioNFe = null;
		this.chaveAcessoComDv = null;
		this.numeroNota = nf.getNumeroNF();
		this.empresa = carregarEmpresa(nf);
		this.modelo = modeloDaNota(nf);
		this.nfce = "65".equals(modelo);
		// A model other than 55 or 65 is logged, but generation continues with that model.
		if (!ExecutarNFe.MODELO_NFE.equals(modelo) && !nfce) {
			erroCadastro("Modelo do documento " + modelo + " não é NF-e (55) nem NFC-e (65).");
		}
		this.tpAmb = Parametro.getTipoAmbiente().toInt();
		this.tpEmis = formaEmissao();
		this.crt = regimeTributario();
		this.dataHoraEmissao = dataHora(nf.getDtEmissao(), nf.getHoraEmissao());
		this.dest = carregarDestinatario();
		this.idDest = destinoOperacao();
	}

	/**
	 * May return null when neither configuration is set, and callers check for that.
	 */
	private ConfigNFe getConfig() {
		if (configNFe == null) {
			return execNFe.getConfigNFe();
		}
		return configNFe;
	}

	/** Modelo da nota ("55"/"65"); sem ele, o do processo e, na falta, NF-e. */
	private String modeloDaNota(NotaFiscal nf) {
		if (!vazio(nf.getModeloEspecie())) {
			return nf.getModeloEspecie().trim();
		}
		String modeloProcesso = execNFe.getModeloDocumento();
		return vazio(modeloProcesso) ? ExecutarNFe.MODELO_NFE : modeloProcesso.trim();
	}

	private Empresa carregarEmpresa(NotaFiscal nf) throws Exception {
		// Lookup order: first the historical company record when the note has an id, then the
		// run's company if its number matches, then the current record. It throws only when all
		// three fail.
		String nempresa = vazio(nf.getNempresa()) ? Parametro.getNEmpresa() : nf.getNempresa();
		Empresa e = null;
		if (nf.getIdEmpresaHistorico() != null) {
			e = EmpresaDAO.getInstance().findEmpresa(nempresa, nf.getIdEmpresaHistorico());
		}
		if (e == null && execNFe.getEmpresa() != null && nempresa != null && nempresa.equals(execNFe.getEmpresa().getNempresa())) {
			e = execNFe.getEmpresa();
		}
		if (e == null) {
			e = EmpresaDAO.getInstance().findEmpresa(nempresa);
		}
		if (e == null) {
			throw new Exception("Empresa " + nempresa + " não encontrada no banco de dados.");
		}
		return e;
	}

	/** tpEmis: o da nota; sem ele, o da configuração (NFC-e: contingência da NFC-e). */
	private int formaEmissao() {
		Integer forma = nf.getTipoContingencia();
		if (forma == null && getConfig() != null) {
			forma = nfce ? getConfig().getContingenciaNfce() : getConfig().getContingencia();
		}
		// Values outside 1 to 9, and 8 itself, fall back to the normal form. For example, a stored
		// 0 or 8 gives the normal value.
		if (forma == null || forma < 1 || forma > 9 || forma == 8) {
			return EnumFormaEmissaoNFe.normal.toInt();
		}
		return forma;
	}

	/** CRT: 1 Simples Nacional, 2 Simples Nacional com excesso de sublimite, 3 regime normal. */
	private int regimeTributario() {
		// sim accepts "T", "S" or "1", so any other text, including null, means regime 3.
		if (sim(empresa.getSimplesNacional())) {
			return sim(empresa.getSimplesNacionalExcessoReceitaBruta()) ? 2 : 1;
		}
		return 3;
	}

	/**
	 * Falls back from the company UF to Parametro and then to the run's company, and returns an
	 * empty string rather than null, so callers can compare or switch without a null check.
	 */
	private String ufEmpresa() {
		if (empresa != null && !vazio(empresa.getUf())) {
			return empresa.getUf().trim().toUpperCase();
		}
		if (!vazio(Parametro.getUf())) {
			return Parametro.getUf().trim().toUpperCase();
		}
		return execNFe.getEmpresa() != null && execNFe.getEmpresa().getUf() != null ? execNFe.getEmpresa().getUf().trim().toUpperCase() : "";
	}

	/** Destinatário: o digitado na venda (NFC-e) ou o cliente/fornecedor da nota. */
	private Destinatario carregarDestinatario() {
		Destinatario d = new Destinatario();
		// A typed document with at least one digit wins. That path fills only the address fields,
		// so IE, phone and e-mail stay null and the destination is never foreign.
		if (!vazio(digitos(nf.getCnpjForcliDigitado()))) {
			d.documento = digitos(nf.getCnpjForcliDigitado());
			d.nome = nf.getNomeForliDigitado();
			d.logradouro = nf.getEnderecoForcliDigitado();
			d.numero = nf.getNumeroEndForcliDigitado();
			d.complemento = nf.getComplementoEndForcliDigitado();
			d.bairro = nf.getBairroEndForcliDigitado();
			d.cep = nf.getCepEndForcliDigitado();
			d.uf = nf.getUfEndForcliDigitado();
			d.municipio = nf.getCidadeEndForcliDigitado();
			d.codigoMunicipio = nf.getCodIbgeEndForcliDigitado();
			return d;
		}
		ForCli c = nf.getForCli();
		if (c == null) {
			return null;
		}
		d.forCli = c;
		d.documento = digitos(c.getCnpjCpf());
		// Foreign when the client is flagged as abroad or its UF is "EX" in any case.
		d.estrangeiro = sim(c.getExterior()) || "EX".equalsIgnoreCase(limpar(c.getUf(), 2));
		d.idEstrangeiro = limpar(c.getIdenficacaoEstrangeiro(), 20);
		d.nome = c.getRazaoSocial();
		d.logradouro = c.getLogradouro();
		d.numero = c.getNumero();
		d.complemento = c.getComplemento();
		d.bairro = c.getBairro();
		d.cep = c.getCep();
		d.uf = c.getUf();
		d.municipio = c.getCidade();
		d.codigoMunicipio = c.getCodigoCidadeIBGE();
		d.fone = c.getTelefone();
		d.ie = c.getIe();
		d.suframa = c.getCodSuframa();
		// The DF-e e-mail is preferred over the general e-mail.
		d.email = vazio(c.getEmailEnvioDFe()) ? c.getEmail() : c.getEmailEnvioDFe();
		return d;
	}

	/** idDest: o da nota; sem ele, pela UF do destinatário (1 interna, 2 interestadual, 3 exterior). */
	private int destinoOperacao() {
		// Example: a company in SP with a destination in RJ and no value on the note gives 2,
		// while a blank destination UF gives 1.
		if (nfce) {
			return 1;
		}
		Integer indicador = nf.getIndicadorLocalOperacao();
		if (indicador != null && indicador >= 1 && indicador <= 3) {
			return indicador;
		}
		if (dest == null) {
			return 1;
		}
		if (dest.estrangeiro) {
			return 3;
		}
		return vazio(dest.uf) || dest.uf.trim().equalsIgnoreCase(ufEmpresa()) ? 1 : 2;
	}

	// ====================================================================================================
	// ide

	private void gerarIde(Xml xml, String cUF, String cNF, long serie, long nNF, int cDV) throws Exception {
		xml.abrir("ide");
		xml.campo("cUF", cUF);
		xml.campo("cNF", cNF);
		// A null natOp is logged and then written as an empty element by campo.
		String natOp = limpar(nf.getNaturezaOperacao(), 60);
		if (natOp == null) {
			erroCadastro("Natureza da operação (descrição do CFOP " + nf.getCfop() + ") não cadastrada.");
		}
		xml.campo("natOp", natOp);
		xml.campo("mod", modelo);
		xml.campo("serie", String.valueOf(serie));
		xml.campo("nNF", String.valueOf(nNF));
		xml.campo("dhEmi", dataHoraEmissao.format(FORMATO_DATA_HORA));
		// dhSaiEnt is written only for NF-e with an exit date. It uses the exit time, or the
		// emission time when the exit time is blank, and is raised to dhEmi if it would be
		// earlier.
		if (!nfce && nf.getDtSaida() != null) {
			ZonedDateTime saida = dataHora(nf.getDtSaida(), vazio(nf.getHoraSaiEnt()) ? nf.getHoraEmissao() : nf.getHoraSaiEnt());
			if (saida.isBefore(dataHoraEmissao)) {
				saida = dataHoraEmissao;
			}
			xml.campo("dhSaiEnt", saida.format(FORMATO_DATA_HORA));
		}
		// tpNF follows the run-wide document type in Parametro, not a field of the note.
		xml.campo("tpNF", EnumTipoDocFiscal.entrada.equals(Parametro.getTipoDocFiscal()) ? "0" : "1");
		xml.campo("idDest", String.valueOf(idDest));
		String cMunFG = digitos(empresa.getCodigoCidadeIBGE());
		if (cMunFG.length() != 7) {
			erroCadastro("Código IBGE do município da empresa não cadastrado.");
		}
		xml.campo("cMunFG", cMunFG);
		// tpImp is 4 for NFC-e and 1 for NF-e.
		xml.campo("tpImp", nfce ? "4" : "1");
		xml.campo("tpEmis", String.valueOf(tpEmis));
		xml.campo("cDV", String.valueOf(cDV));
		xml.campo("tpAmb", String.valueOf(tpAmb));
		// A null purpose counts as 1 (normal), here and in gerarPagamento.
		int finalidade = nf.getFinalidade() == null ? 1 : nf.getFinalidade();
		xml.campo("finNFe", String.valueOf(finalidade));
		xml.campo("indFinal", String.valueOf(consumidorFinal()));
		int indPres = indicadorPresenca(finalidade);
		xml.campo("indPres", String.valueOf(indPres));
		String indIntermed = indicadorIntermediador(indPres);
		// A null indIntermed omits the tag.
		xml.campoOpcional("indIntermed", indIntermed);
		xml.campo("procEmi", "0");
		// verProc is a fixed prefix plus the version, cut to 20 characters; with no version,
		// limpar trims away the trailing space.
		xml.campo("verProc", limpar("SINF " + (execNFe.getVersaoSINF() == null ? "" : execNFe.getVersaoSINF().toPlainString()), 20));
		// Any form other than normal needs dhCont and xJust. The contingency date and time come
		// from the note, or from dhEmi when the date is absent.
		if (tpEmis != EnumFormaEmissaoNFe.normal.toInt()) {
			ZonedDateTime contingencia = nf.getDataContigencia() == null ? dataHoraEmissao : dataHora(nf.getDataContigencia(), nf.getHoraContigencia());
			xml.campo("dhCont", contingencia.format(FORMATO_DATA_HORA));
			xml.campo("xJust", justificativaContingencia());
		}
		if (!nfce) {
			gerarDocumentosReferenciados(xml);
		}
		xml.fechar("ide");
	}

	/** indFinal: o da nota; sem ele, consumidor final na NFC-e e para não contribuinte. */
	private int consumidorFinal() {
		if (nfce) {
			return 1;
		}
		Integer tipo = nf.getTipoConsumidor();
		if (tipo != null && (tipo == 0 || tipo == 1)) {
			return tipo;
		}
		// Without a valid value on the note, the buyer is a final consumer only when a destination
		// exists and indIEDest is 9.
		return dest != null && indicadorIEDestinatario() == 9 ? 1 : 0;
	}

	/** indPres: o da nota; sem ele, 0 (não se aplica) para complementar/ajuste/devolução e 1 (presencial) nos demais. */
	private int indicadorPresenca(int finalidade) {
		Integer indicador = nf.getIndicadorPresenca();
		if (indicador != null && ((indicador >= 0 && indicador <= 5) || indicador == 9)) {
			return indicador;
		}
		// Example: a complementary note (purpose 2) on NF-e gives 0, and any NFC-e gives 1.
		return (finalidade != 1 && !nfce) ? 0 : 1;
	}

	/** indIntermed: o da nota; obrigatório (0, sem intermediador) nas operações não presenciais. */
	private String indicadorIntermediador(int indPres) {
		// Only "0" or "1", after removing non-digits, is kept. Otherwise 0 is forced for indPres
		// 2, 3, 4 and 9, and the tag is omitted for the others.
		String indicador = digitos(nf.getIndicadorIntermediador());
		if (indicador.equals("0") || indicador.equals("1")) {
			return indicador;
		}
		return (indPres == 2 || indPres == 3 || indPres == 4 || indPres == 9) ? "0" : null;
	}

	private String justificativaContingencia() {
		// Codes without their own case, such as 3, get the generic text.
		switch (tpEmis) {
			case 2:
			case 5:
				return "Emissao em contingencia com formulario de seguranca por indisponibilidade do servico de autorizacao da SEFAZ";
			case 4:
				return "Emissao em contingencia EPEC por indisponibilidade do servico de autorizacao da SEFAZ";
			case 6:
			case 7:
				return "Emissao em contingencia SVC por indisponibilidade do servico de autorizacao da SEFAZ";
			case 9:
				return "Emissao da NFC-e em contingencia off-line por falha de comunicacao com a SEFAZ";
			default:
				return "Emissao em contingencia por indisponibilidade do servico de autorizacao da SEFAZ";
		}
	}

	/** NFref: chaves de NF-e, notas modelo 1/2 e de produtor referenciadas e o cupom fiscal (ECF) vinculado. */
	private void gerarDocumentosReferenciados(Xml xml) throws Exception {
		List<DocumentoReferenciado> docs = nf.getDocumentosReferenciados();
		if (docs != null) {
			// For each reference, the first field present among key, COO and note number chooses
			// the group; a reference with none of them is skipped.
			for (DocumentoReferenciado d : docs) {
				String chave = digitos(d.getChaveNotaRef());
				String modeloRef = limpar(d.getModeloEspeceieRef(), 2);
				if (!chave.isEmpty()) {
					// A key of the wrong length is logged but still written.
					if (chave.length() != 44) {
						erroCadastro("Chave de acesso referenciada inválida: " + d.getChaveNotaRef() + ".");
					}
					xml.abrir("NFref");
					xml.campo("refNFe", chave);
					xml.fechar("NFref");
				} else if (!vazio(d.getCooRef())) {
					gerarCupomReferenciado(xml, modeloRef, d.getMaquinaRegistradoraRef(), d.getCooRef());
				} else if (!vazio(d.getNumeroNotaRef())) {
					String documento = digitos(d.getCnpjCpfEmitenteRef());
					// It is a producer note (refNFP) when the model is 04 or the issuer document
					// has 11 digits. The document tag is CPF for 11 digits and CNPJ otherwise.
					boolean produtor = "04".equals(modeloRef) || documento.length() == 11;
					xml.abrir("NFref");
					xml.abrir(produtor ? "refNFP" : "refNF");
					xml.campo("cUF", digitos(d.getCodigoUfEmitenteRef()));
					xml.campo("AAMM", digitos(d.getAnoMesEmissaoRef()));
					xml.campo(documento.length() == 11 ? "CPF" : "CNPJ", documento);
					if (produtor) {
						String ie = digitos(d.getIeEmitenteRef());
						xml.campo("IE", ie.isEmpty() ? "ISENTO" : ie);
					}
					// A blank model defaults to 04 for producer notes and 01 otherwise.
					xml.campo("mod", vazio(modeloRef) ? (produtor ? "04" : "01") : modeloRef);
					xml.campo("serie", String.valueOf(numeroOuZero(d.getSerieRef())));
					xml.campo("nNF", String.valueOf(numeroOuZero(d.getNumeroNotaRef())));
					xml.fechar(produtor ? "refNFP" : "refNF");
					xml.fechar("NFref");
				}
			}
		}
		// The coupon linked through the PDV is added after the list, even when the list is null.
		if (!vazio(nf.getCooVinculadoPDV())) {
			gerarCupomReferenciado(xml, nf.getModEspVinculadoPDV(), nf.getMaqRegVinculadoPDV(), nf.getCooVinculadoPDV());
		}
	}

	private void gerarCupomReferenciado(Xml xml, String modeloCupom, String maquina, String coo) {
		String mod = limpar(modeloCupom, 2);
		xml.abrir("NFref");
		xml.abrir("refECF");
		// A blank model becomes "2D". nECF and nCOO are left-padded to 3 and 6 digits, and longer
		// values are kept whole.
		xml.campo("mod", vazio(mod) ? "2D" : mod.toUpperCase());
		xml.campo("nECF", completarEsquerda(digitos(maquina), 3));
		xml.campo("nCOO", completarEsquerda(digitos(coo), 6));
		xml.fechar("refECF");
		xml.fechar("NFref");
	}

	// ====================================================================================================
	// emit, dest, entrega, autXML

	private void gerarEmitente(Xml xml, String cnpjEmitente) throws Exception {
		xml.abrir("emit");
		// Only 11 digits mean CPF. Any other length is validated as CNPJ, so an empty document
		// logs an error and is written empty.
		if (cnpjEmitente.length() == 11) {
			if (!cpfValido(cnpjEmitente)) {
				erroCadastro("CPF da empresa inválido: " + empresa.getCnpjCpf() + ".");
			}
			xml.campo("CPF", cnpjEmitente);
		} else {
			if (!cnpjValido(cnpjEmitente)) {
				erroCadastro("CNPJ da empresa inválido ou não cadastrado: " + empresa.getCnpjCpf() + ".");
			}
			xml.campo("CNPJ", cnpjEmitente);
		}
		// obrigatorio logs the error but returns the null, which campo writes as an empty element.
		xml.campo("xNome", obrigatorio(limpar(empresa.getRazaoSocial(), 60), "Razão social da empresa não cadastrada."));
		xml.abrir("enderEmit");
		xml.campo("xLgr", obrigatorio(limpar(empresa.getLogradouro(), 60), "Endereço da empresa não cadastrado."));
		xml.campo("nro", obrigatorio(limpar(empresa.getNumero(), 60), "Número do endereço da empresa não cadastrado."));
		xml.campoOpcional("xCpl", limpar(empresa.getComplemento(), 60));
		xml.campo("xBairro", obrigatorio(limpar(empresa.getBairro(), 60), "Bairro da empresa não cadastrado."));
		// gerarIde has already checked these digits for length 7 as cMunFG, so no second error is
		// raised here.
		xml.campo("cMun", digitos(empresa.getCodigoCidadeIBGE()));
		xml.campo("xMun", obrigatorio(limpar(empresa.getCidade(), 60), "Cidade da empresa não cadastrada."));
		xml.campo("UF", ufEmpresa());
		String cep = digitos(empresa.getCep());
		if (cep.length() != 8) {
			erroCadastro("CEP da empresa inválido ou não cadastrado.");
		}
		xml.campo("CEP", cep);
		xml.campo("cPais", "1058");
		xml.campo("xPais", "BRASIL");
		xml.campoOpcional("fone", telefone(empresa.getTelefone()));
		xml.fechar("enderEmit");
		String ie = inscricaoEstadual(empresa.getIe());
		if (ie == null) {
			erroCadastro("Inscrição estadual da empresa não cadastrada.");
		}
		xml.campo("IE", ie);
		xml.campoOpcional("IEST", inscricaoEstadualST());
		// CNAE is written only together with IM, and only when it has exactly 7 digits.
		String im = limpar(empresa.getInscricaoMunicipal(), 15);
		if (im != null) {
			xml.campo("IM", im);
			String cnae = digitos(empresa.getCnaeFiscal());
			xml.campoOpcional("CNAE", cnae.length() == 7 ? cnae : null);
		}
		xml.campo("CRT", String.valueOf(crt));
		xml.fechar("emit");
	}

	/** IE de substituto tributário da empresa na UF do destinatário (operação interestadual). */
	private String inscricaoEstadualST() throws Exception {
		// Applies only when the destination UF differs from the company's. The first entry whose
		// UF matches decides, and it returns null when its IE has fewer than 2 digits.
		if (dest == null || vazio(dest.uf) || dest.uf.trim().equalsIgnoreCase(ufEmpresa())) {
			return null;
		}
		List<EmpresaInscEstST> lista = EmpresaDAO.getInstance().findEmpresaIEST(empresa.getNempresa());
		if (lista != null) {
			for (EmpresaInscEstST ie : lista) {
				if (ie.getUFST() != null && ie.getUFST().trim().equalsIgnoreCase(dest.uf.trim())) {
					String iest = digitos(ie.getIEST());
					return iest.length() >= 2 ? iest : null;
				}
			}
		}
		return null;
	}

	private void gerarDestinatario(Xml xml) {
		// A missing destination is an error only for NF-e; an NFC-e may have none.
		if (dest == null) {
			if (!nfce) {
				erroCadastro("Nota sem destinatário (cliente/fornecedor).");
			}
			return;
		}
		String documento = dest.documento;
		if (nfce && documento.isEmpty()) {
			return; // NFC-e sem identificação do consumidor
		}
		xml.abrir("dest");
		// The document type is chosen by length: 14 is CNPJ, 11 is CPF, otherwise idEstrangeiro
		// for a foreign buyer, and otherwise an error with the partial document written as CNPJ.
		if (documento.length() == 14) {
			if (!cnpjValido(documento)) {
				erroCadastro("CNPJ do destinatário inválido: " + documento + ".");
			}
			xml.campo("CNPJ", documento);
		} else if (documento.length() == 11) {
			if (!cpfValido(documento)) {
				erroCadastro("CPF do destinatário inválido: " + documento + ".");
			}
			xml.campo("CPF", documento);
		} else if (dest.estrangeiro) {
			xml.campo("idEstrangeiro", dest.idEstrangeiro == null ? "" : dest.idEstrangeiro);
		} else {
			erroCadastro("CNPJ/CPF do destinatário não cadastrado ou inválido: " + (dest.nome == null ? "" : dest.nome) + ".");
			xml.campo("CNPJ", documento);
		}
		// In homologation the fixed name replaces the real one, even for NFC-e.
		String nome = tpAmb == EnumTipoAmbiente.homologacao.toInt() ? NOME_HOMOLOGACAO : limpar(dest.nome, 60);
		if (nome == null && !nfce) {
			erroCadastro("Razão social do destinatário não cadastrada.");
		}
		xml.campoOpcional("xNome", nome);
		gerarEnderecoDestinatario(xml);
		int indIEDest = indicadorIEDestinatario();
		xml.campo("indIEDest", String.valueOf(indIEDest));
		// IE is written only for a contributor (indIEDest 1).
		if (indIEDest == 1) {
			xml.campo("IE", digitos(dest.ie));
		}
		String suframa = digitos(dest.suframa);
		// ISUF is written only for NF-e with 8 or 9 digits.
		xml.campoOpcional("ISUF", !nfce && suframa.length() >= 8 && suframa.length() <= 9 ? suframa : null);
		xml.campoOpcional("email", email(dest.email));
		xml.fechar("dest");
	}

	/** enderDest: obrigatório na NF-e; na NFC-e, só quando completo. */
	private void gerarEnderecoDestinatario(Xml xml) {
		String logradouro = limpar(dest.logradouro, 60);
		String bairro = limpar(dest.bairro, 60);
		String municipio = limpar(dest.municipio, 60);
		String codigoMunicipio = digitos(dest.codigoMunicipio);
		String uf = limpar(dest.uf, 2);
		// For a foreign buyer, the city code, city name and UF are replaced by the fixed exterior
		// values.
		if (dest.estrangeiro) {
			codigoMunicipio = "9999999";
			municipio = "EXTERIOR";
			uf = "EX";
		}
		boolean completo = logradouro != null && bairro != null && municipio != null && codigoMunicipio.length() == 7 && uf != null;
		// An incomplete address on NF-e is logged but still written with empty fields; on NFC-e
		// the whole group is omitted.
		if (!completo) {
			if (!nfce) {
				erroCadastro("Endereço do destinatário incompleto (logradouro, bairro, cidade/código IBGE e UF).");
			} else {
				return;
			}
		}
		xml.abrir("enderDest");
		xml.campo("xLgr", logradouro);
		String numero = limpar(dest.numero, 60);
		xml.campo("nro", numero == null ? "S/N" : numero);
		xml.campoOpcional("xCpl", limpar(dest.complemento, 60));
		xml.campo("xBairro", bairro);
		xml.campo("cMun", codigoMunicipio);
		xml.campo("xMun", municipio);
		xml.campo("UF", uf == null ? null : uf.toUpperCase());
		String cep = digitos(dest.cep);
		// CEP is omitted for a foreign buyer or when it does not have 8 digits.
		xml.campoOpcional("CEP", cep.length() == 8 && !dest.estrangeiro ? cep : null);
		if (dest.estrangeiro) {
			// For a foreign buyer the country comes from the note and is omitted when blank.
			xml.campoOpcional("cPais", digitos(nf.getCodigoPais()).isEmpty() ? null : digitos(nf.getCodigoPais()));
			xml.campoOpcional("xPais", limpar(nf.getPais(), 60));
		} else {
			xml.campo("cPais", "1058");
			xml.campo("xPais", "BRASIL");
		}
		xml.campoOpcional("fone", telefone(dest.fone));
		xml.fechar("enderDest");
	}

	/** indIEDest: 1 contribuinte (com IE), 2 contribuinte isento, 9 não contribuinte (sempre na NFC-e e no exterior). */
	private int indicadorIEDestinatario() {
		if (nfce || dest == null || dest.estrangeiro) {
			return 9;
		}
		String ie = dest.ie == null ? "" : dest.ie.trim();
		// The "ISENT" prefix covers both ISENTO and ISENTA, compared in upper case.
		if (ie.toUpperCase().startsWith("ISENT")) {
			return 2;
		}
		String digitos = digitos(ie);
		// 2 to 14 digits means a contributor; anything else, such as a blank IE, gives 9.
		return digitos.length() >= 2 && digitos.length() <= 14 ? 1 : 9;
	}

	/** entrega: endereço de entrega do cliente, quando diferente do principal (só NF-e). */
	private void gerarEntrega(Xml xml) {
		if (nfce || dest == null || dest.forCli == null) {
			return;
		}
		ForCli c = dest.forCli;
		String logradouro = limpar(c.getLogradouroEntrega(), 60);
		String codigoMunicipio = digitos(c.getCodigoCidadeIBGEEntrega());
		// Written only when the delivery address has a street and a 7-digit city code and is not
		// abroad.
		if (logradouro == null || codigoMunicipio.length() != 7 || sim(c.getExteriorEntrega())) {
			return;
		}
		String documento = digitos(c.getCnpjCpfEntrega());
		// A delivery document that is not 11 or 14 digits is replaced by the destination's
		// document.
		if (documento.length() != 11 && documento.length() != 14) {
			documento = dest.documento;
		}
		xml.abrir("entrega");
		xml.campo(documento.length() == 11 ? "CPF" : "CNPJ", documento);
		xml.campo("xLgr", logradouro);
		String numero = limpar(c.getNumeroEntrega(), 60);
		xml.campo("nro", numero == null ? "S/N" : numero);
		xml.campoOpcional("xCpl", limpar(c.getComplementoEntrega(), 60));
		xml.campo("xBairro", obrigatorio(limpar(c.getBairroEntrega(), 60), "Bairro do endereço de entrega não cadastrado."));
		xml.campo("cMun", codigoMunicipio);
		xml.campo("xMun", obrigatorio(limpar(c.getCidadeEntrega(), 60), "Cidade do endereço de entrega não cadastrada."));
		xml.campo("UF", obrigatorio(limpar(c.getUfEntrega(), 2), "UF do endereço de entrega não cadastrada."));
		String cep = digitos(c.getCepEntrega());
		xml.campoOpcional("CEP", cep.length() == 8 ? cep : null);
		xml.fechar("entrega");
	}

	/** autXML: contadores autorizados a obter o XML (até 10). */
	private void gerarAutorizadosXml(Xml xml, String cnpjEmitente) {
		List<Contador> contadores = ContadorDAO.getInstance().findContadoresAutorizados(empresa.getNempresa());
		if (contadores == null) {
			return;
		}
		// LinkedHashSet keeps the order in which documents are first seen and drops duplicate
		// documents.
		Set<String> documentos = new LinkedHashSet<>();
		for (Contador c : contadores) {
			String cnpj = digitos(c.getCnpj());
			String cpf = digitos(c.getCpf());
			if (cnpj.length() == 14 && cnpjValido(cnpj)) {
				documentos.add("CNPJ:" + cnpj);
			} else if (cpf.length() == 11 && cpfValido(cpf)) {
				documentos.add("CPF:" + cpf);
			} else {
				ExecutarNFe.getTela().addInformationIdent("Contador " + c.getNome() + " sem CNPJ/CPF válido: não incluído na autorização do XML.", 2);
			}
		}
		// The issuer's own CNPJ is removed from the list.
		documentos.remove("CNPJ:" + cnpjEmitente);
		int n = 0;
		for (String documento : documentos) {
			// Only the first 10 distinct documents are written; the rest are dropped without a
			// message.
			if (++n > MAXIMO_AUT_XML) {
				break;
			}
			String[] partes = documento.split(":");
			xml.abrir("autXML");
			xml.campo(partes[0], partes[1]);
			xml.fechar("autXML");
		}
	}

	// ====================================================================================================
	// det

	private void gerarItens(Xml xml) throws Exception {
		List<NotaFiscalServico> servicos = nf.getServicos();
		if (servicos != null && !servicos.isEmpty()) {
			// Services only raise an error; their items are not written.
			erroCadastro("Nota com serviços: a NF-e conjugada (ISSQN) não é gerada, pois os serviços não têm o item da Lista de Serviços cadastrado.");
		}
		List<NotaFiscalProduto> produtos = nf.getProdutos();
		if (produtos == null || produtos.isEmpty()) {
			erroCadastro("Nota sem produtos.");
			// No det group is written, and the totals stay at zero.
			return;
		}
		// More than 990 items is logged, but all items are still written.
		if (produtos.size() > 990) {
			erroCadastro("Nota com mais de 990 itens.");
		}
		NFConfiguracoes configuracoes = NFConfiguracoresDAO.getInstance().findNFConfiguracoes(empresa.getNempresa());
		boolean truncar = configuracoes != null && configuracoes.isTruncarDescricaoProduto();
		int nItem = 0;
		for (NotaFiscalProduto p : produtos) {
			nItem++;
			// nItem starts at 1 and follows the order of the list.
			xml.abrir("det", "nItem", String.valueOf(nItem));
			String item = "Item " + nItem + " (" + (p.getCodigo() == null ? "" : p.getCodigo().trim()) + ")";
			gerarProduto(xml, p, nItem, item, truncar);
			gerarImposto(xml, p, item);
			gerarImpostoDevolvido(xml, p);
			// The item note and its FCP note are joined with "; " and cut to 500 characters.
			String infAdProd = juntar(500, "; ", p.getObservacao(), p.getObservacaoFcp());
			xml.campoOpcional("infAdProd", infAdProd);
			xml.fechar("det");
		}
	}

	private void gerarProduto(Xml xml, NotaFiscalProduto p, int nItem, String item, boolean truncar) throws Exception {
		xml.abrir("prod");
		xml.campo("cProd", obrigatorio(limpar(p.getCodigo(), 60), item + ": código do produto não informado."));
		String cEAN = gtin(p.getCodigoBarras(), item);
		xml.campo("cEAN", cEAN);
		xml.campo("xProd", descricaoProduto(p, nItem, item, truncar));
		String ncm = digitos(p.getNcm());
		if (ncm.length() != 8) {
			erroCadastro(item + ": NCM não cadastrado ou inválido (" + (p.getNcm() == null ? "" : p.getNcm()) + ").");
		}
		xml.campo("NCM", ncm);
		String cest = digitos(p.getCest());
		// indEscala is written only with a 7-digit CEST and an S or N flag, and CNPJFab only for
		// N.
		if (cest.length() == 7) {
			xml.campo("CEST", cest);
			String escala = p.getIndicadorEscalaRelevante() == null ? "" : p.getIndicadorEscalaRelevante().trim().toUpperCase();
			if (escala.equals("S") || escala.equals("N")) {
				xml.campo("indEscala", escala);
				String fabricante = digitos(p.getCnpjFabricante());
				if (escala.equals("N")) {
					if (fabricante.length() != 14) {
						erroCadastro(item + ": CNPJ do fabricante obrigatório para produto não fabricado em escala relevante.");
					}
					xml.campo("CNPJFab", fabricante);
				}
			}
		} else if (!cest.isEmpty()) {
			erroCadastro(item + ": CEST inválido (" + p.getCest() + ").");
		}
		String beneficio = limpar(p.getCodigoBeneficioFiscalUF(), 10);
		// cBenef is written only when its cleaned text is 8 or 10 characters long.
		xml.campoOpcional("cBenef", beneficio != null && (beneficio.length() == 8 || beneficio.length() == 10) ? beneficio : null);
		String cfop = digitos(p.getCfop());
		if (cfop.length() != 4) {
			erroCadastro(item + ": CFOP não informado ou inválido.");
		}
		xml.campo("CFOP", cfop);

		BigDecimal qCom = zeroSeNulo(p.getQuantidade());
		BigDecimal vUnCom = zeroSeNulo(p.getVrUnitario());
		// vProd is quantity times unit price, rounded to 2 places, when both are present;
		// otherwise it is the stored total. Example: 3 × 1.3333 = 3.9999, which becomes 4.00.
		BigDecimal vProd = (p.getQuantidade() != null && p.getVrUnitario() != null)
				? arredondar(qCom.multiply(vUnCom), 2) : arredondar(zeroSeNulo(p.getVrTotal()), 2);
		if (qCom.signum() <= 0) {
			erroCadastro(item + ": quantidade não informada.");
		}
		String uCom = obrigatorio(limpar(p.getUnidadeMedida(), 6), item + ": unidade de medida não cadastrada.");
		xml.campo("uCom", uCom);
		xml.valor("qCom", qCom, 4);
		xml.valor("vUnCom", vUnCom, 10);
		xml.valor("vProd", vProd, 2);
		// A blank tributary EAN repeats cEAN.
		String eanTributavel = vazio(p.getEanTributavel()) ? cEAN : gtin(p.getEanTributavel(), item);
		xml.campo("cEANTrib", eanTributavel);
		String uTrib = limpar(p.getUnidadeMedidaTrib(), 6);
		BigDecimal qTrib = qCom;
		BigDecimal vUnTrib = vUnCom;
		// A different tributary unit uses its own positive quantity and unit price. If they are
		// missing, it falls back to the commercial quantity and vProd / qTrib to 10 places: vProd
		// 4.00 with qTrib 2 gives 2.0000000000.
		if (uTrib != null && !uTrib.equalsIgnoreCase(uCom)) {
			qTrib = positivo(p.getQuantidadeTrib()) ? p.getQuantidadeTrib() : qCom;
			vUnTrib = positivo(p.getVrUnitarioTrib()) ? p.getVrUnitarioTrib()
					: (qTrib.signum() > 0 ? vProd.divide(qTrib, 10, RoundingMode.HALF_UP) : vUnCom);
		} else {
			uTrib = uCom;
		}
		xml.campo("uTrib", uTrib);
		xml.valor("qTrib", qTrib, 4);
		xml.valor("vUnTrib", vUnTrib, 10);
		BigDecimal vFrete = arredondar(p.getVrTotalFrete(), 2);
		BigDecimal vSeg = arredondar(p.getVrTotalSeguro(), 2);
		BigDecimal vDesc = arredondar(p.getVrDesconto(), 2);
		// vOutro is the sum of other expenses and the surcharge.
		BigDecimal vOutro = arredondar(zeroSeNulo(p.getVrOutrasDespAc()).add(zeroSeNulo(p.getVrAcrescimo())), 2);
		xml.valorOpcional("vFrete", vFrete, 2);
		xml.valorOpcional("vSeg", vSeg, 2);
		xml.valorOpcional("vDesc", vDesc, 2);
		xml.valorOpcional("vOutro", vOutro, 2);
		xml.campo("indTot", "1");
		// The totals add the same rounded values written above, so ICMSTot matches the sum of the
		// items.
		totais.vProd = totais.vProd.add(vProd);
		totais.vFrete = totais.vFrete.add(vFrete);
		totais.vSeg = totais.vSeg.add(vSeg);
		totais.vDesc = totais.vDesc.add(vDesc);
		totais.vOutro = totais.vOutro.add(vOutro);

		// The item's order number is used, or the note's when the item has none, cut to 15
		// characters.
		String pedido = limpar(vazio(p.getNumeroPedidoCompra()) ? nf.getNumeroPedidoDeCompra() : p.getNumeroPedidoCompra(), 15);
		if (pedido != null) {
			xml.campo("xPed", pedido);
			String itemPedido = p.getItemPedidoDeCompra() == null ? "" : p.getItemPedidoDeCompra().trim();
			// nItemPed is written only when it is 1 to 6 digits.
			xml.campoOpcional("nItemPed", itemPedido.matches("[0-9]{1,6}") ? itemPedido : null);
		}
		gerarRastreabilidade(xml, p, item);
		String anp = digitos(p.getEspecificoCombustivelCodigoANP());
		// An item with an ANP code gets the comb group and never med.
		if (!anp.isEmpty()) {
			gerarCombustivel(xml, p, anp, item);
		} else if (!vazio(p.getCodigoProdutoAnvisa())) {
			xml.abrir("med");
			xml.campo("cProdANVISA", limpar(p.getCodigoProdutoAnvisa(), 13));
			xml.campoOpcional("xMotivoIsencao", limpar(p.getMotivoIsencaoAnvisa(), 255));
			xml.valor("vPMC", zeroSeNulo(p.getPrecoMaxConsumidor()), 2);
			xml.fechar("med");
		}
		xml.fechar("prod");
	}

	/** xProd: até 120 caracteres (trunca se configurado em NFCONFIGURACOES; senão é erro de cadastro). */
	private String descricaoProduto(NotaFiscalProduto p, int nItem, String item, boolean truncar) {
		// In homologation, the first NFC-e item gets the fixed text regardless of its description.
		if (nfce && nItem == 1 && tpAmb == EnumTipoAmbiente.homologacao.toInt()) {
			return PRODUTO_HOMOLOGACAO_NFCE;
		}
		String descricao = limpar(p.getDescricao(), Integer.MAX_VALUE);
		if (descricao == null) {
			erroCadastro(item + ": descrição do produto não cadastrada.");
			return null;
		}
		if (descricao.length() > TAMANHO_DESCRICAO_PRODUTO) {
			// Without truncation permission the error is logged, but the text is still cut to 120
			// characters.
			if (!truncar) {
				erroCadastro(item + ": descrição do produto com mais de " + TAMANHO_DESCRICAO_PRODUTO + " caracteres.");
			}
			descricao = descricao.substring(0, TAMANHO_DESCRICAO_PRODUTO).trim();
		}
		return descricao;
	}

	/** rastro: da rastreabilidade do item ou, sem ela, dos lotes. */
	private void gerarRastreabilidade(Xml xml, NotaFiscalProduto p, String item) throws Exception {
		List<NotaFiscalProdutoRastreabilidade> rastros = p.getRastreabilidades();
		int n = 0;
		// Traceability records take priority, and lots are read only when there are none.
		if (rastros != null && !rastros.isEmpty()) {
			for (NotaFiscalProdutoRastreabilidade r : rastros) {
				if (++n > MAXIMO_RASTROS) {
					break;
				}
				gerarRastro(xml, r.getNumeroLote() == null ? null : String.valueOf(r.getNumeroLote()), r.getQuantidadeLote(), r.getDataFabricacao(),
						r.getDataValidade(), item);
			}
			return;
		}
		List<NotaFiscalProdutoLote> lotes = p.getLotes();
		if (lotes != null) {
			for (NotaFiscalProdutoLote l : lotes) {
				// Lots with a blank number are skipped without counting toward the 500-entry cap.
				if (vazio(l.getNroLote()) || ++n > MAXIMO_RASTROS) {
					continue;
				}
				gerarRastro(xml, l.getNroLote(), l.getQuantidadeTotal(), l.getData(), l.getDataValidade(), item);
			}
		}
	}

	private void gerarRastro(Xml xml, String lote, BigDecimal quantidade, Date fabricacao, Date validade, String item) {
		// Missing data logs an error, but the group is still written with empty fields.
		if (vazio(lote) || fabricacao == null || validade == null) {
			erroCadastro(item + ": lote " + (lote == null ? "" : lote) + " sem número, data de fabricação ou de validade.");
		}
		xml.abrir("rastro");
		xml.campo("nLote", limpar(lote, 20));
		xml.valor("qLote", zeroSeNulo(quantidade), 3);
		xml.campo("dFab", data(fabricacao));
		xml.campo("dVal", data(validade));
		xml.fechar("rastro");
	}

	private void gerarCombustivel(Xml xml, NotaFiscalProduto p, String anp, String item) {
		if (anp.length() != 9) {
			erroCadastro(item + ": código ANP do combustível inválido (" + anp + ").");
		}
		xml.abrir("comb");
		xml.campo("cProdANP", anp);
		xml.campo("descANP", obrigatorio(limpar(p.getEspecificoCombustivelDescricaoProdutoANP(), 95), item + ": descrição ANP do combustível não cadastrada."));
		xml.valorOpcional("pGLP", p.getEspecificoCombustivelPercentualGlpDerivadoNoGlp(), 4);
		xml.valorOpcional("pGNn", p.getEspecificoCombustivelPercentualGNnNoGlp(), 4);
		xml.valorOpcional("pGNi", p.getEspecificoCombustivelPercentualGNiNoGlp(), 4);
		xml.valorOpcional("vPart", p.getEspecificoCombustivelValorPartida(), 2);
		String codif = digitos(p.getEspecificoCombustivelCodif());
		xml.campoOpcional("CODIF", codif.isEmpty() ? null : codif);
		xml.valorOpcional("qTemp", p.getEspecificoCombustivelQuantidadeFaturada(), 4);
		String ufConsumo = limpar(p.getEspecificoCombustivelUfConsumo(), 2);
		if (ufConsumo == null) {
			// Without its own UF, the consumption UF is the destination's (when it is Brazilian),
			// or else the company's.
			ufConsumo = dest != null && !vazio(dest.uf) && !dest.estrangeiro ? dest.uf.trim() : ufEmpresa();
		}
		xml.campo("UFCons", ufConsumo.toUpperCase());
		// CIDE is written when either its value or its base is positive.
		if (positivo(p.getEspecificoCombustivelValorCide()) || positivo(p.getEspecificoCombustivelValorBaseCide())) {
			xml.abrir("CIDE");
			xml.valor("qBCProd", zeroSeNulo(p.getEspecificoCombustivelValorBaseCide()), 4);
			xml.valor("vAliqProd", zeroSeNulo(p.getEspecificoCombustivelValorAliquotaCide()), 4);
			xml.valor("vCIDE", zeroSeNulo(p.getEspecificoCombustivelValorCide()), 2);
			xml.fechar("CIDE");
		}
		xml.fechar("comb");
	}

	// ====================================================================================================
	// imposto

	private void gerarImposto(Xml xml, NotaFiscalProduto p, String item) {
		xml.abrir("imposto");
		// vTotTrib is the federal, state and municipal estimates added together, written only when
		// positive.
		BigDecimal vTotTrib = arredondar(zeroSeNulo(p.getVrTributosFederal()).add(zeroSeNulo(p.getVrTributosEstadual()))
				.add(zeroSeNulo(p.getVrTributosMunicipal())), 2);
		if (vTotTrib.signum() > 0) {
			xml.valor("vTotTrib", vTotTrib, 2);
			totais.vTotTrib = totais.vTotTrib.add(vTotTrib);
		}
		xml.abrir("ICMS");
		// Only CRT 1 uses the CSOSN groups; CRT 2 and 3 use the CST groups.
		if (crt == 1) {
			gerarIcmsSimples(xml, p, item);
		} else {
			gerarIcmsNormal(xml, p, item);
		}
		xml.fechar("ICMS");
		if (!nfce) {
			gerarIpi(xml, p);
		}
		gerarPisCofins(xml, "PIS", p.getPisCST(), p.getPisBaseCalc(), p.getPisAliquota(), p.getPisValor(), p.getQuantidade(), p.isPisST(),
				p.getPisSTBaseCalc(), p.getPisSTAliquota(), p.getPisSTValor(), item);
		gerarPisCofins(xml, "COFINS", p.getCofinsCST(), p.getCofinsBaseCalc(), p.getCofinsAliquota(), p.getCofinsValor(), p.getQuantidade(),
				p.isCofinsST(), p.getCofinsSTBaseCalc(), p.getCofinsSTAliquota(), p.getCofinsSTValor(), item);
		// The interstate partilha group is written only for NF-e with a positive destination base.
		if (!nfce && positivo(p.getVrBCUfDestino())) {
			gerarIcmsUfDestino(xml, p);
		}
		xml.fechar("imposto");
	}

	/** Origem e CST do ICMS do item (os de simples remessa, quando for o caso), aceitando CST com a origem na frente. */
	private String[] origemCst(NotaFiscalProduto p, String item) {
		String origem = digitos(p.isSimplesRemessa() && !vazio(p.getCstOriMercSimplesRemessa()) ? p.getCstOriMercSimplesRemessa() : p.getCstOriMerc());
		String cst = digitos(p.isSimplesRemessa() && !vazio(p.getCstTribICMSSimplesRemessa()) ? p.getCstTribICMSSimplesRemessa() : p.getCstTribICMS());
		// A 3-digit CST carries the origin in front: with no origin set, "100" gives origin 1 and
		// CST 00. A 1-digit CST gets a leading zero, so "0" becomes "00".
		if (cst.length() == 3) {
			if (origem.isEmpty()) {
				origem = cst.substring(0, 1);
			}
			cst = cst.substring(1);
		} else if (cst.length() == 1) {
			cst = "0" + cst;
		}
		// An origin of the wrong length is logged, and its first digit (or 0 when empty) is used.
		if (origem.length() != 1) {
			erroCadastro(item + ": origem da mercadoria não informada.");
			origem = origem.isEmpty() ? "0" : origem.substring(0, 1);
		}
		return new String[] { origem, cst };
	}

	private void gerarIcmsNormal(Xml xml, NotaFiscalProduto p, String item) {
		String[] oc = origemCst(p, item);
		String cst = oc[1];
		String grupo;
		// The group name comes from the CST, and 40, 41 and 50 share ICMS40. An unknown CST logs
		// an error and writes nothing inside the ICMS element the caller opened.
		switch (cst) {
			case "00":
			case "10":
			case "20":
			case "30":
			case "51":
			case "60":
			case "70":
			case "90":
				grupo = "ICMS" + cst;
				break;
			case "40":
			case "41":
			case "50":
				grupo = "ICMS40";
				break;
			default:
				erroCadastro(item + ": CST do ICMS inválido ou não informado (" + cst + ").");
				return;
		}
		xml.abrir(grupo);
		xml.campo("orig", oc[0]);
		xml.campo("CST", cst);
		switch (cst) {
			case "00":
				icmsProprio(xml, p, false, false);
				fcp(xml, p, false);
				break;
			case "10":
				icmsProprio(xml, p, false, false);
				fcp(xml, p, true);
				icmsST(xml, p);
				break;
			case "20":
				icmsProprio(xml, p, true, false);
				fcp(xml, p, true);
				desoneracao(xml, p);
				break;
			case "30":
				icmsST(xml, p);
				desoneracao(xml, p);
				break;
			case "40":
			case "41":
			case "50":
				desoneracao(xml, p);
				break;
			case "51":
				icmsDiferido(xml, p);
				break;
			case "60":
				icmsSTRetido(xml, p);
				break;
			case "70":
				icmsProprio(xml, p, true, false);
				fcp(xml, p, true);
				icmsST(xml, p);
				desoneracao(xml, p);
				break;
			// CST 90 writes its own ICMS and the ST part only when their bases are positive. A
			// reduction places pRedBC after vBC.
			default: // 90
				if (positivo(p.getVrIcmsBaseCalculo())) {
					icmsProprio(xml, p, false, positivo(p.getVrIcmsPercReducao()));
				}
				fcp(xml, p, true);
				if (positivo(p.getVrIcmsBaseCalcST())) {
					icmsST(xml, p);
				}
				desoneracao(xml, p);
				break;
		}
		xml.fechar(grupo);
	}

	private void gerarIcmsSimples(Xml xml, NotaFiscalProduto p, String item) {
		String[] oc = origemCst(p, item);
		// The CSOSN is read from the entry or exit field according to the run's document type.
		// Only the origin from origemCst is used.
		String csosn = digitos(EnumTipoDocFiscal.entrada.equals(Parametro.getTipoDocFiscal()) ? p.getCsosnEntrada() : p.getCsosnSaida());
		String grupo;
		switch (csosn) {
			case "101":
			case "201":
			case "500":
			case "900":
				grupo = "ICMSSN" + csosn;
				break;
			case "102":
			case "103":
			case "300":
			case "400":
				grupo = "ICMSSN102";
				break;
			case "202":
			case "203":
				grupo = "ICMSSN202";
				break;
			default:
				erroCadastro(item + ": CSOSN inválido ou não informado (" + csosn + ").");
				return;
		}
		xml.abrir(grupo);
		xml.campo("orig", oc[0]);
		xml.campo("CSOSN", csosn);
		switch (csosn) {
			case "101":
				creditoSimples(xml, p, true);
				break;
			case "201":
				icmsST(xml, p);
				creditoSimples(xml, p, true);
				break;
			case "202":
			case "203":
				icmsST(xml, p);
				break;
			case "500":
				icmsSTRetido(xml, p);
				break;
			case "900":
				if (positivo(p.getVrIcmsBaseCalculo())) {
					icmsProprio(xml, p, false, positivo(p.getVrIcmsPercReducao()));
				}
				if (positivo(p.getVrIcmsBaseCalcST())) {
					icmsST(xml, p);
				}
				creditoSimples(xml, p, false);
				break;
			default: // 102, 103, 300, 400
				break;
		}
		xml.fechar(grupo);
	}

	/** modBC (3, valor da operação), pRedBC, vBC, pICMS, vICMS; no ICMS90 e no ICMSSN900 o pRedBC vem depois do vBC. */
	private void icmsProprio(Xml xml, NotaFiscalProduto p, boolean reducao, boolean reducaoDepoisDaBase) {
		BigDecimal vBC = arredondar(p.getVrIcmsBaseCalculo(), 2);
		BigDecimal vICMS = arredondar(p.getVrIcms(), 2);
		// modBC is always 3 (value of the operation).
		xml.campo("modBC", "3");
		if (reducao) {
			xml.valor("pRedBC", zeroSeNulo(p.getVrIcmsPercReducao()), 4);
		}
		xml.valor("vBC", vBC, 2);
		if (reducaoDepoisDaBase) {
			xml.valor("pRedBC", zeroSeNulo(p.getVrIcmsPercReducao()), 4);
		}
		xml.valor("pICMS", zeroSeNulo(p.getVrIcmsAliquota()), 4);
		xml.valor("vICMS", vICMS, 2);
		totais.vBC = totais.vBC.add(vBC);
		totais.vICMS = totais.vICMS.add(vICMS);
	}

	/** Fundo de Combate à Pobreza (no ICMS00 sem a base). */
	private void fcp(Xml xml, NotaFiscalProduto p, boolean comBase) {
		// Skipped when both the FCP value and the percentage are zero or null.
		if (!positivo(p.getVrFCP()) && !positivo(p.getVrPercentualFCP())) {
			return;
		}
		BigDecimal vFCP = arredondar(p.getVrFCP(), 2);
		if (comBase) {
			// vBCFCP falls back to the ICMS base when the FCP base is not positive.
			xml.valor("vBCFCP", positivo(p.getVrBCFCP()) ? p.getVrBCFCP() : zeroSeNulo(p.getVrIcmsBaseCalculo()), 2);
		}
		xml.valor("pFCP", zeroSeNulo(p.getVrPercentualFCP()), 4);
		xml.valor("vFCP", vFCP, 2);
		totais.vFCP = totais.vFCP.add(vFCP);
	}

	/** modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSST e o FCP retido por ST. */
	private void icmsST(Xml xml, NotaFiscalProduto p) {
		String modalidade = digitos(p.getModalidadeDeterminacaoBCIcmsST());
		BigDecimal vBCST = arredondar(p.getVrIcmsBaseCalcST(), 2);
		BigDecimal vICMSST = arredondar(p.getVrIcmsST(), 2);
		// A single digit from 0 to 6 is kept and anything else becomes 4; for example, "7" is
		// written as 4.
		xml.campo("modBCST", modalidade.length() == 1 && modalidade.charAt(0) <= '6' ? modalidade : "4");
		xml.valorOpcional("pMVAST", p.getVrIcmsPercMargAgreg(), 4);
		xml.valorOpcional("pRedBCST", p.getVrIcmsPercReducaoBaseST(), 4);
		xml.valor("vBCST", vBCST, 2);
		xml.valor("pICMSST", zeroSeNulo(p.getVrIcmsAliquotaST()), 4);
		xml.valor("vICMSST", vICMSST, 2);
		totais.vBCST = totais.vBCST.add(vBCST);
		totais.vST = totais.vST.add(vICMSST);
		if (positivo(p.getVrFCPST())) {
			BigDecimal vFCPST = arredondar(p.getVrFCPST(), 2);
			xml.valor("vBCFCPST", positivo(p.getVrBCFCPST()) ? p.getVrBCFCPST() : vBCST, 2);
			xml.valor("pFCPST", zeroSeNulo(p.getVrPercentualFCPST()), 4);
			xml.valor("vFCPST", vFCPST, 2);
			totais.vFCPST = totais.vFCPST.add(vFCPST);
		}
	}

	/** vICMSDeson, motDesICMS e indDeduzDeson (quando o item diz se deduz a desoneração). */
	private void desoneracao(Xml xml, NotaFiscalProduto p) {
		if (!positivo(p.getVrIcmsDesonerado())) {
			return;
		}
		BigDecimal vDeson = arredondar(p.getVrIcmsDesonerado(), 2);
		String motivo = digitos(p.getMotivoDesoneracaoIcms());
		xml.valor("vICMSDeson", vDeson, 2);
		// A blank reason code becomes 9.
		xml.campo("motDesICMS", motivo.isEmpty() ? "9" : motivo);
		totais.vICMSDeson = totais.vICMSDeson.add(vDeson);
		String deduz = p.getDeducaoDeson() == null ? "" : p.getDeducaoDeson().trim().toUpperCase();
		if (!deduz.isEmpty()) {
			// "S", "T" or "1" mean the value is deducted, and any other non-blank text writes 0.
			// Deducted values lower vNF in gerarTotal.
			boolean deduzir = deduz.equals("S") || deduz.equals("T") || deduz.equals("1");
			xml.campo("indDeduzDeson", deduzir ? "1" : "0");
			if (deduzir) {
				totais.vICMSDesonDeduzido = totais.vICMSDesonDeduzido.add(vDeson);
			}
		}
	}

	/** ICMS51: diferimento. */
	private void icmsDiferido(Xml xml, NotaFiscalProduto p) {
		if (!positivo(p.getVrIcmsBaseCalculo())) {
			return;
		}
		BigDecimal vBC = arredondar(p.getVrIcmsBaseCalculo(), 2);
		BigDecimal vICMSOp = arredondar(p.getVrIcms(), 2);
		BigDecimal vICMSDif = arredondar(p.getVrIcmsDiferimento(), 2);
		// vICMS is the stored due amount when present; otherwise it is vICMSOp − vICMSDif, not
		// below zero. Example: 18.00 − 6.00 = 12.00.
		BigDecimal vICMS = p.getVrIcmsDiferimentoDevido() != null ? arredondar(p.getVrIcmsDiferimentoDevido(), 2) : vICMSOp.subtract(vICMSDif).max(BigDecimal.ZERO);
		xml.campo("modBC", "3");
		xml.valorOpcional("pRedBC", p.getVrIcmsPercReducao(), 4);
		xml.valor("vBC", vBC, 2);
		xml.valor("pICMS", zeroSeNulo(p.getVrIcmsAliquota()), 4);
		xml.valor("vICMSOp", vICMSOp, 2);
		xml.valor("pDif", zeroSeNulo(p.getVrIcmsPercentualDiferimento()), 4);
		xml.valor("vICMSDif", vICMSDif, 2);
		xml.valor("vICMS", vICMS, 2);
		totais.vBC = totais.vBC.add(vBC);
		totais.vICMS = totais.vICMS.add(vICMS);
		fcp(xml, p, true);
	}

	/** ICMS60/ICMSSN500: ST retida anteriormente. */
	private void icmsSTRetido(Xml xml, NotaFiscalProduto p) {
		// Without a positive earlier ST base, the group is left with only orig and CST.
		if (!positivo(p.getVrIcmsBaseCalcSTAnterior())) {
			return;
		}
		xml.valor("vBCSTRet", p.getVrIcmsBaseCalcSTAnterior(), 2);
		xml.valor("pST", zeroSeNulo(p.getVrAliquotaConsumidorFinal()), 4);
		xml.valor("vICMSSubstituto", zeroSeNulo(p.getVrIcmsSubstituto()), 2);
		xml.valor("vICMSSTRet", zeroSeNulo(p.getVrIcmsSTAnterior()), 2);
	}

	/** pCredSN e vCredICMSSN (crédito do Simples Nacional). */
	private void creditoSimples(Xml xml, NotaFiscalProduto p, boolean obrigatorio) {
		// The percentage comes from the item when positive, otherwise from the company. For CSOSN
		// 900 the pair is written only with a positive credit value.
		BigDecimal percentual = positivo(p.getVrIcmsPercCredito()) ? p.getVrIcmsPercCredito() : empresa.getVrIcmsPercCredito();
		if (!obrigatorio && !positivo(p.getVrIcmsCredito())) {
			return;
		}
		xml.valor("pCredSN", zeroSeNulo(percentual), 4);
		xml.valor("vCredICMSSN", zeroSeNulo(p.getVrIcmsCredito()), 2);
	}

	/** IPI (só NF-e): IPITrib nos CST 00/49/50/99, IPINT nos demais; enquadramento 999 quando não cadastrado. */
	private void gerarIpi(Xml xml, NotaFiscalProduto p) {
		String cst = digitos(p.getCstIPI());
		// With no IPI CST, no IPI group is written.
		if (cst.isEmpty()) {
			return;
		}
		if (cst.length() == 1) {
			cst = "0" + cst;
		}
		String enquadramento = digitos(p.getEnquadramentoIPI());
		xml.abrir("IPI");
		// cEnq is 999 unless exactly 3 digits are registered.
		xml.campo("cEnq", enquadramento.length() == 3 ? enquadramento : "999");
		if (cst.equals("00") || cst.equals("49") || cst.equals("50") || cst.equals("99")) {
			BigDecimal vIPI = arredondar(p.getVrIPI(), 2);
			xml.abrir("IPITrib");
			xml.campo("CST", cst);
			xml.valor("vBC", zeroSeNulo(p.getVrIPIBase()), 2);
			xml.valor("pIPI", zeroSeNulo(p.getVrIPIAliquota()), 4);
			xml.valor("vIPI", vIPI, 2);
			xml.fechar("IPITrib");
			totais.vIPI = totais.vIPI.add(vIPI);
		} else {
			xml.abrir("IPINT");
			xml.campo("CST", cst);
			xml.fechar("IPINT");
		}
		xml.fechar("IPI");
	}

	/**
	 * PIS/COFINS pelos agrupamentos do leiaute: Aliq (01, 02), Qtde (03), NT (04 a 09) e Outr (49 em diante); o grupo ST
	 * quando o item tem substituição. Sem CST: erro na NF-e, grupo omitido na NFC-e.
	 */
	private void gerarPisCofins(Xml xml, String tributo, String cstItem, BigDecimal base, BigDecimal aliquota, BigDecimal valor,
			BigDecimal quantidade, boolean st, BigDecimal baseST, BigDecimal aliquotaST, BigDecimal valorST, String item) {
		String cst = digitos(cstItem);
		if (cst.length() == 1) {
			cst = "0" + cst;
		}
		if (cst.length() != 2) {
			if (!nfce) {
				erroCadastro(item + ": CST do " + tributo + " não informado.");
			}
			return;
		}
		// Codes 1 and 2 use Aliq, 3 uses Qtde and 4–9 use NT; every other code, such as 00, 49 or
		// 99, goes to Outr.
		int codigo = Integer.parseInt(cst);
		BigDecimal v = arredondar(valor, 2);
		xml.abrir(tributo);
		if (codigo == 1 || codigo == 2) {
			xml.abrir(tributo + "Aliq");
			xml.campo("CST", cst);
			xml.valor("vBC", zeroSeNulo(base), 2);
			xml.valor("p" + tributo, zeroSeNulo(aliquota), 4);
			xml.valor("v" + tributo, v, 2);
			xml.fechar(tributo + "Aliq");
		} else if (codigo == 3) {
			xml.abrir(tributo + "Qtde");
			xml.campo("CST", cst);
			xml.valor("qBCProd", zeroSeNulo(quantidade), 4);
			xml.valor("vAliqProd", zeroSeNulo(aliquota), 4);
			xml.valor("v" + tributo, v, 2);
			xml.fechar(tributo + "Qtde");
		} else if (codigo >= 4 && codigo <= 9) {
			xml.abrir(tributo + "NT");
			xml.campo("CST", cst);
			xml.fechar(tributo + "NT");
			// NT adds zero to the PIS/COFINS totals.
			v = BigDecimal.ZERO;
		} else {
			xml.abrir(tributo + "Outr");
			xml.campo("CST", cst);
			xml.valor("vBC", zeroSeNulo(base), 2);
			xml.valor("p" + tributo, zeroSeNulo(aliquota), 4);
			xml.valor("v" + tributo, v, 2);
			xml.fechar(tributo + "Outr");
		}
		xml.fechar(tributo);
		if (tributo.equals("PIS")) {
			totais.vPIS = totais.vPIS.add(v);
		} else {
			totais.vCOFINS = totais.vCOFINS.add(v);
		}
		// The ST group needs both the flag and a positive value, and its value does not enter the
		// totals.
		if (st && positivo(valorST)) {
			xml.abrir(tributo + "ST");
			xml.valor("vBC", zeroSeNulo(baseST), 2);
			xml.valor("p" + tributo, zeroSeNulo(aliquotaST), 4);
			xml.valor("v" + tributo, valorST, 2);
			xml.fechar(tributo + "ST");
		}
	}

	/** ICMSUFDest: partilha do ICMS interestadual para consumidor final não contribuinte. */
	private void gerarIcmsUfDestino(Xml xml, NotaFiscalProduto p) {
		BigDecimal vFCPUFDest = arredondar(p.getVrIcmsFCPUfDestino(), 2);
		BigDecimal vICMSUFDest = arredondar(p.getVrIcmsUfDestino(), 2);
		BigDecimal vICMSUFRemet = arredondar(p.getVrIcmsUfOrigem(), 2);
		xml.abrir("ICMSUFDest");
		xml.valor("vBCUFDest", p.getVrBCUfDestino(), 2);
		xml.valor("vBCFCPUFDest", positivo(p.getVrBCFCPUfDestino()) ? p.getVrBCFCPUfDestino() : p.getVrBCUfDestino(), 2);
		xml.valor("pFCPUFDest", zeroSeNulo(p.getVrPercentualFCPUfDestino()), 4);
		xml.valor("pICMSUFDest", zeroSeNulo(p.getVrAliquotaIcmsInternaUfDestino()), 4);
		xml.valor("pICMSInter", zeroSeNulo(p.getVrAliquotaIcmsInterestadual()), 2);
		// pICMSInterPart defaults to 100 when no provisional share is set.
		xml.valor("pICMSInterPart", positivo(p.getVrPercentualProvisorioPartilha()) ? p.getVrPercentualProvisorioPartilha() : new BigDecimal("100"), 4);
		xml.valor("vFCPUFDest", vFCPUFDest, 2);
		xml.valor("vICMSUFDest", vICMSUFDest, 2);
		xml.valor("vICMSUFRemet", vICMSUFRemet, 2);
		xml.fechar("ICMSUFDest");
		// The flag makes gerarTotal write the three partilha totals.
		totais.partilha = true;
		totais.vFCPUFDest = totais.vFCPUFDest.add(vFCPUFDest);
		totais.vICMSUFDest = totais.vICMSUFDest.add(vICMSUFDest);
		totais.vICMSUFRemet = totais.vICMSUFRemet.add(vICMSUFRemet);
	}

	/** impostoDevol: IPI devolvido (notas de devolução). */
	private void gerarImpostoDevolvido(Xml xml, NotaFiscalProduto p) {
		if (nfce || !positivo(p.getVrIPIDevolvido())) {
			return;
		}
		BigDecimal vIPIDevol = arredondar(p.getVrIPIDevolvido(), 2);
		xml.abrir("impostoDevol");
		// pDevol is fixed at 100.
		xml.valor("pDevol", new BigDecimal("100"), 2);
		xml.abrir("IPI");
		xml.valor("vIPIDevol", vIPIDevol, 2);
		xml.fechar("IPI");
		xml.fechar("impostoDevol");
		totais.vIPIDevol = totais.vIPIDevol.add(vIPIDevol);
	}

	// ====================================================================================================
	// total, transp, cobr, pag, infIntermed, infAdic, exporta, compra

	private void gerarTotal(Xml xml) throws Exception {
		// Example: vProd 100.00 − vDesc 10.00 + vST 5.00 + vFrete 2.00 + vIPI 3.00 gives vNF
		// 100.00.
		totais.vNF = totais.vProd.subtract(totais.vDesc).subtract(totais.vICMSDesonDeduzido).add(totais.vST).add(totais.vFCPST)
				.add(totais.vFrete).add(totais.vSeg).add(totais.vOutro).add(totais.vIPI).add(totais.vIPIDevol);
		xml.abrir("total");
		xml.abrir("ICMSTot");
		xml.valor("vBC", totais.vBC, 2);
		xml.valor("vICMS", totais.vICMS, 2);
		xml.valor("vICMSDeson", totais.vICMSDeson, 2);
		// The partilha totals appear only when at least one item wrote ICMSUFDest.
		if (totais.partilha) {
			xml.valor("vFCPUFDest", totais.vFCPUFDest, 2);
			xml.valor("vICMSUFDest", totais.vICMSUFDest, 2);
			xml.valor("vICMSUFRemet", totais.vICMSUFRemet, 2);
		}
		xml.valor("vFCP", totais.vFCP, 2);
		xml.valor("vBCST", totais.vBCST, 2);
		xml.valor("vST", totais.vST, 2);
		xml.valor("vFCPST", totais.vFCPST, 2);
		xml.valor("vFCPSTRet", BigDecimal.ZERO, 2);
		xml.valor("vProd", totais.vProd, 2);
		xml.valor("vFrete", totais.vFrete, 2);
		xml.valor("vSeg", totais.vSeg, 2);
		xml.valor("vDesc", totais.vDesc, 2);
		xml.valor("vII", BigDecimal.ZERO, 2);
		xml.valor("vIPI", totais.vIPI, 2);
		xml.valor("vIPIDevol", totais.vIPIDevol, 2);
		xml.valor("vPIS", totais.vPIS, 2);
		xml.valor("vCOFINS", totais.vCOFINS, 2);
		xml.valor("vOutro", totais.vOutro, 2);
		xml.valor("vNF", totais.vNF, 2);
		xml.valorOpcional("vTotTrib", totais.vTotTrib, 2);
		xml.fechar("ICMSTot");
		xml.fechar("total");
		// A difference of more than 0.01 from the note's accounting value only adds a warning.
		if (nf.getVrContabil() != null && totais.vNF.subtract(nf.getVrContabil()).abs().compareTo(new BigDecimal("0.01")) > 0) {
			ExecutarNFe.getTela().addInformationIdent("Atenção: o total calculado dos itens (" + decimal(totais.vNF, 2)
					+ ") difere do valor contábil da nota (" + decimal(nf.getVrContabil(), 2) + ").", 2);
		}
	}

	private void gerarTransporte(Xml xml) {
		Integer modFrete = nf.getTipoFrete();
		// A missing or out-of-range value becomes 9.
		if (modFrete == null || modFrete < 0 || (modFrete > 4 && modFrete != 9)) {
			modFrete = 9;
		}
		xml.abrir("transp");
		xml.campo("modFrete", String.valueOf(modFrete));
		if (modFrete != 9 && !nfce) {
			Transportadora t = TransportadoraDAO.getInstance().findTransportadora(nf);
			if (t != null) {
				xml.abrir("transporta");
				String documento = digitos(t.getCnpjCpf());
				if (documento.length() == 14 || documento.length() == 11) {
					xml.campo(documento.length() == 14 ? "CNPJ" : "CPF", documento);
				}
				xml.campoOpcional("xNome", limpar(t.getRazaoSocial(), 60));
				xml.campoOpcional("IE", inscricaoEstadual(t.getIe()));
				xml.campoOpcional("xEnder", juntar(60, ", ", t.getEndereco(), t.getNumero(), t.getComplemento(), t.getBairro()));
				xml.campoOpcional("xMun", limpar(t.getCidade(), 60));
				xml.campoOpcional("UF", limpar(t.getUf(), 2));
				xml.fechar("transporta");
			}
			// The vehicle is looked up only for internal operations (idDest 1).
			Veiculo v = idDest == 1 ? TransportadoraDAO.getInstance().findVeiculo(nf) : null;
			// Non-alphanumerics are removed and the text is upper-cased, so "abc-1d23" becomes
			// "ABC1D23"; only 7 characters pass.
			String placa = v == null ? "" : (v.getPlaca() == null ? "" : v.getPlaca().toUpperCase().replaceAll("[^A-Z0-9]", ""));
			if (placa.length() == 7) {
				xml.abrir("veicTransp");
				xml.campo("placa", placa);
				xml.campoOpcional("UF", limpar(v.getUf(), 2));
				xml.campoOpcional("RNTC", limpar(v.getRntc(), 20));
				xml.fechar("veicTransp");
			}
		}
		boolean volume = positivo(nf.getVolumeQuantidade()) || !vazio(nf.getVolumeEspecie()) || !vazio(nf.getVolumeMarca())
				|| !vazio(nf.getVolumeNumero()) || positivo(nf.getVolumePesoLiquido()) || positivo(nf.getVolumePesoBruto());
		if (volume) {
			xml.abrir("vol");
			if (positivo(nf.getVolumeQuantidade())) {
				// qVol is rounded half-up to a whole number.
				xml.campo("qVol", nf.getVolumeQuantidade().setScale(0, RoundingMode.HALF_UP).toPlainString());
			}
			xml.campoOpcional("esp", limpar(nf.getVolumeEspecie(), 60));
			xml.campoOpcional("marca", limpar(nf.getVolumeMarca(), 60));
			xml.campoOpcional("nVol", limpar(nf.getVolumeNumero(), 60));
			xml.valorOpcional("pesoL", nf.getVolumePesoLiquido(), 3);
			xml.valorOpcional("pesoB", nf.getVolumePesoBruto(), 3);
			xml.fechar("vol");
		}
		xml.fechar("transp");
	}

	/** cobr (só NF-e): fatura e duplicatas das parcelas do contas a receber/pagar da nota. */
	private void gerarCobranca(Xml xml) throws Exception {
		if (nfce) {
			return;
		}
		List<CReceberPagar> parcelas = nf.getCReceberPagar();
		if (parcelas == null || parcelas.isEmpty()) {
			return;
		}
		BigDecimal total = BigDecimal.ZERO;
		// vOrig and vLiq add up every installment, including those beyond the 120 cap.
		for (CReceberPagar c : parcelas) {
			total = total.add(arredondar(c.getVrPrincipal(), 2));
		}
		xml.abrir("cobr");
		xml.abrir("fat");
		xml.campo("nFat", String.valueOf(numeroOuZero(nf.getNumeroNF())));
		xml.valor("vOrig", total, 2);
		xml.valor("vDesc", BigDecimal.ZERO, 2);
		xml.valor("vLiq", total, 2);
		xml.fechar("fat");
		int n = 0;
		for (CReceberPagar c : parcelas) {
			// Beyond 120 installments an error is logged, and the remaining ones are not written.
			if (++n > MAXIMO_DUPLICATAS) {
				erroCadastro("Nota com mais de " + MAXIMO_DUPLICATAS + " parcelas.");
				break;
			}
			xml.abrir("dup");
			// nDup is the position padded to 3 digits: 001, 002, ….
			xml.campo("nDup", completarEsquerda(String.valueOf(n), 3));
			xml.campo("dVenc", data(c.getDtVencimento()));
			xml.valor("vDup", arredondar(c.getVrPrincipal(), 2), 2);
			xml.fechar("dup");
		}
		xml.fechar("cobr");
		// The aPrazo flag makes gerarPagamento write indPag 1.
		totais.aPrazo = true;
	}

	/**
	 * pag: NFC-e pelos recebimentos da venda (com troco); NF-e pela forma de pagamento da nota, ou 90 (sem pagamento)
	 * quando não há forma ou a nota é de ajuste/devolução.
	 */
	private void gerarPagamento(Xml xml) throws Exception {
		xml.abrir("pag");
		boolean gerado = false;
		BigDecimal troco = BigDecimal.ZERO;
		if (nfce) {
			List<NotaFiscalRecebimentoNFCe> recebimentos = nf.getRecebimentosNFCe();
			if (recebimentos != null) {
				for (NotaFiscalRecebimentoNFCe r : recebimentos) {
					// Receipts with a value that is zero, negative or null are skipped.
					if (!positivo(r.getValor())) {
						continue;
					}
					String tPag = meioPagamento(r.getMeioRecebimentoNFCe());
					if (tPag == null) {
						erroCadastro("Recebimento da NFC-e sem meio de pagamento: " + r.getDescricao() + ".");
						continue;
					}
					detalhePagamento(xml, null, tPag, r.getDescricao(), r.getValor());
					troco = troco.add(zeroSeNulo(r.getValorTroco()));
					gerado = true;
				}
			}
		}
		// Used for NF-e, and for NFC-e when no receipt produced a detPag.
		if (!gerado) {
			int finalidade = nf.getFinalidade() == null ? 1 : nf.getFinalidade();
			// Purposes 3 and 4 force 90; otherwise the note's form is used, and no form also gives
			// 90.
			String tPag = finalidade == 3 || finalidade == 4 ? "90" : meioPagamento(nf.getFormaPagementoNFe());
			if (tPag == null) {
				tPag = "90";
			}
			if (nfce && tPag.equals("90")) {
				erroCadastro("NFC-e sem forma de pagamento (recebimentos da venda).");
			}
			// indPag 1 is written only for installment sales with an actual payment. The value is
			// vNF, or zero for 90.
			detalhePagamento(xml, totais.aPrazo && !tPag.equals("90") ? "1" : null, tPag, nf.getDescricaoFormaPagamentoNFe(),
					tPag.equals("90") ? BigDecimal.ZERO : totais.vNF);
		}
		// vTroco is omitted when the change is zero.
		xml.valorOpcional("vTroco", troco, 2);
		xml.fechar("pag");
	}

	private void detalhePagamento(Xml xml, String indPag, String tPag, String descricao, BigDecimal valor) {
		xml.abrir("detPag");
		xml.campoOpcional("indPag", indPag);
		xml.campo("tPag", tPag);
		if (tPag.equals("99")) {
			String xPag = limpar(descricao, 60);
			// xPag is required for 99, and a blank or one-character description becomes "Outros".
			xml.campo("xPag", xPag == null || xPag.length() < 2 ? "Outros" : xPag);
		}
		xml.valor("vPag", valor, 2);
		// Codes 03 and 04 get the card group with tpIntegra 2.
		if (tPag.equals("03") || tPag.equals("04")) {
			xml.abrir("card");
			xml.campo("tpIntegra", "2");
			xml.fechar("card");
		}
		xml.fechar("detPag");
	}

	/** tPag com dois dígitos; código fora da tabela vira 99 (outros); nulo ou 0, nulo. */
	private static String meioPagamento(Integer codigo) {
		if (codigo == null || codigo <= 0) {
			return null;
		}
		// Example: 3 becomes "03", and 14, which is not in the set, becomes "99".
		String tPag = completarEsquerda(String.valueOf(codigo), 2);
		return MEIOS_PAGAMENTO.contains(tPag) ? tPag : "99";
	}

	private void gerarIntermediador(Xml xml) {
		String cnpj = digitos(nf.getIntermediadorCNPJ());
		// Written only when the indicator is 1 and a CNPJ is present.
		if (!"1".equals(digitos(nf.getIndicadorIntermediador())) || cnpj.isEmpty()) {
			return;
		}
		xml.abrir("infIntermed");
		xml.campo("CNPJ", cnpj);
		xml.campo("idCadIntTran", obrigatorio(limpar(nf.getIntermediadorIdentificadorCadastro(), 60),
				"Identificador do cadastro no intermediador não informado."));
		xml.fechar("infIntermed");
	}

	/** infCpl: observações da nota, as geradas pelo sistema e as observações padrão. */
	private void gerarInformacoesAdicionais(Xml xml) throws Exception {
		List<String> textos = new ArrayList<>(Arrays.asList(nf.getObs(), nf.getObsAux(), nf.getObsSistema(), nf.getObsReducaoICMS(),
				nf.getObsRepasseICMS(), nf.getObsCreditoICMS(), nf.getObsMatPrimaAplicProd(), nf.getObsSt(), nf.getObsIsentoICMS(),
				nf.getObsIsentoIPI(), nf.getObservacaoFcp(), nf.getObsImcsInterestadualNaoContribuinte(), nf.getObsTributosAproximados()));
		List<NotaFiscalObsPadrao> padroes = nf.getObsPadroes();
		if (padroes != null) {
			for (NotaFiscalObsPadrao o : padroes) {
				textos.add(o.getObservacao());
			}
		}
		// juntar drops blank and repeated texts, joins the rest with "; " and cuts the result to
		// 5000 characters.
		String infCpl = juntar(5000, "; ", textos.toArray(new String[0]));
		if (infCpl == null) {
			return;
		}
		xml.abrir("infAdic");
		xml.campo("infCpl", infCpl);
		xml.fechar("infAdic");
	}

	private void gerarExportacao(Xml xml) {
		String uf = limpar(nf.getUfEmbarque(), 2);
		String local = limpar(nf.getLocEmbarque(), 60);
		// Written only for foreign operations that have both the boarding UF and the place.
		if (idDest != 3 || uf == null || local == null) {
			return;
		}
		xml.abrir("exporta");
		xml.campo("UFSaiPais", uf.toUpperCase());
		xml.campo("xLocExporta", local);
		xml.campoOpcional("xLocDespacho", limpar(nf.getLocDespacho(), 60));
		xml.fechar("exporta");
	}

	private void gerarCompra(Xml xml) {
		String pedido = limpar(nf.getNumeroPedidoDeCompra(), 60);
		if (pedido == null || nfce) {
			return;
		}
		xml.abrir("compra");
		xml.campo("xPed", pedido);
		xml.fechar("compra");
	}

	// ====================================================================================================
	// Chave de acesso

	/**
	 * cNF: 8 dígitos calculados da nota (sequência da venda, número e série), sempre os mesmos para a mesma nota (a
	 * EPEC e o envio posterior geram a mesma chave), nunca iguais ao nNF nem em sequência/repetidos.
	 */
	private String codigoNumerico(long nNF, long serie) {
		long sequencia = nf.getNseqVendasCompras() == null ? 0 : nf.getNseqVendasCompras();
		// Mixes the sequence, number and series into a value from 0 to 99,999,999. floorMod keeps
		// it non-negative even if the first product overflows.
		long semente = Math.floorMod(sequencia * 1_000_003L + nNF * 7_919L + serie * 104_729L + 31_415_926L, 100_000_000L);
		long codigo = Math.floorMod(semente * 2_654_435_761L + 40_503L, 100_000_000L);
		// Adds 7,654,321 modulo 10^8 until the code differs from nNF and is not weak.
		while (codigo == nNF || codigoNumericoFraco(completarEsquerda(String.valueOf(codigo), 8))) {
			codigo = Math.floorMod(codigo + 7_654_321L, 100_000_000L);
		}
		return completarEsquerda(String.valueOf(codigo), 8);
	}

	private static boolean codigoNumericoFraco(String codigo) {
		// Weak means all digits are the same, or an ascending or descending run such as "12345678"
		// or "98765432".
		if (codigo.chars().distinct().count() == 1) {
			return true;
		}
		return "0123456789".contains(codigo) || "9876543210".contains(codigo);
	}

	/** Mantém o cNF da chave já gravada na nota quando ela é desta mesma nota (mesmos campos e dígito válido). */
	private String reaproveitarCodigoNumerico(String chave35, String cNF) {
		String anterior = digitos(nf.getChaveAcesso());
		// Positions: 0–34 are the prefix, 35–42 the cNF and 43 the check digit, so
		// substring(25,34) is nNF. The prefix includes yyMM and tpEmis, so a different month or
		// form gets a new cNF.
		if (anterior.length() == 44 && anterior.startsWith(chave35) && NfeFunc.getDigVerificadorNFeID(anterior.substring(0, 43)).equals(anterior.substring(43))) {
			String codigo = anterior.substring(35, 43);
			// A stored cNF equal to the nNF is not reused.
			return Long.parseLong(codigo) == Long.parseLong(anterior.substring(25, 34)) ? cNF : codigo;
		}
		return cNF;
	}

	// ====================================================================================================
	// QR Code e protocolo

	/** URL do QR Code e de consulta da chave da NFC-e da UF e ambiente (P/H), da WEBSERVICENFE: [0] QR Code, [1] urlChave; nulo sem elas. */
	private static String[] urlsNFCe(String uf, String ambiente) {
		// Both rows must exist for the UF, environment, version and model 65, or the method
		// returns null.
		WebserviceNFe qrCode = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, "NfeConsultaQR", VERSAO_LEIAUTE, "65");
		WebserviceNFe urlChave = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, "urlChave", VERSAO_LEIAUTE, "65");
		return qrCode == null || urlChave == null ? null : new String[] { qrCode.getUrl(), urlChave.getUrl() };
	}

	/** digVal do protNFe da chave (ou do primeiro, sem chave) no retorno da SEFAZ. */
	private static String digValDoProtocolo(String xmlRetorno, String chave) {
		// DOTALL lets one infProt span several lines, and the optional prefix matches namespaced
		// tags.
		Matcher m = Pattern.compile("<(?:\\w+:)?infProt\\b.*?</(?:\\w+:)?infProt>", Pattern.DOTALL).matcher(xmlRetorno);
		String primeiro = null;
		while (m.find()) {
			String digVal = valorTag(m.group(), "digVal");
			String chNFe = valorTag(m.group(), "chNFe");
			if (chave != null && chave.equals(chNFe)) {
				return digVal;
			}
			if (primeiro == null) {
				primeiro = digVal;
			}
		}
		// With no infProt, the first digVal anywhere in the response is used.
		return primeiro != null ? primeiro : valorTag(xmlRetorno, "digVal");
	}

	/** Texto do primeiro elemento com o nome (com ou sem prefixo), ou nulo. */
	private static String valorTag(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		// Matches only text content without child elements and returns it trimmed. The tag name
		// goes into the regex unescaped, so it must be a plain name.
		Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + tag + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String sha1Hexadecimal(String texto) throws IOException {
		try {
			return hexadecimal(MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("SHA-1 indisponível para o QR Code da NFC-e.", e);
		}
	}

	private static String hexadecimal(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two upper-case hex digits per byte.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	// ====================================================================================================
	// Funções auxiliares

	private void erroCadastro(String mensagem) {
		// The message is prefixed with the trimmed number of the current note.
		ExecutarNFe.getTela().addError("Nota fiscal " + (numeroNota == null ? "" : numeroNota.trim()) + ": " + mensagem);
	}

	/** O valor, ou erro de cadastro com a mensagem quando nulo. */
	private String obrigatorio(String valor, String mensagem) {
		if (valor == null) {
			erroCadastro(mensagem);
		}
		return valor;
	}

	/** Número da nota/série (só dígitos) entre 0 e o máximo; fora disso é erro de cadastro. */
	private long numero(String texto, long maximo, String mensagem) {
		// Leading zeros are removed but one digit is kept: "0001" gives "1" and "000" gives "0".
		// The 9-digit cap keeps the parse within long.
		String d = digitos(texto).replaceFirst("^0+(?=\\d)", "");
		if (d.isEmpty() || d.length() > 9 || Long.parseLong(d) > maximo) {
			erroCadastro(mensagem + (texto == null ? "" : texto) + ".");
			return 0;
		}
		return Long.parseLong(d);
	}

	private static long numeroOuZero(String texto) {
		String d = digitos(texto).replaceFirst("^0+(?=\\d)", "");
		// Values with more than 18 digits give 0, since they may not fit in a long.
		return d.isEmpty() || d.length() > 18 ? 0 : Long.parseLong(d);
	}

	/** Data e hora no fuso da UF da empresa; sem hora ("HH:mm:ss" ou "HH:mm"), vale a hora da data. */
	private ZonedDateTime dataHora(Date data, String hora) {
		if (data == null) {
			// A null date means the current moment.
			data = new Date();
		}
		// The date's wall-clock time is taken in the JVM default zone and then attached to the
		// company UF's zone.
		LocalDateTime local = Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
		LocalTime h = null;
		if (!vazio(hora)) {
			String t = hora.trim();
			try {
				// "HH:mm" gets ":00" added and longer text is cut to 8 characters; an unparsable
				// hour falls back to the date's own time.
				h = LocalTime.parse(t.length() > 8 ? t.substring(0, 8) : (t.length() == 5 ? t + ":00" : t));
			} catch (Exception e) {
				h = null;
			}
		}
		if (h == null) {
			h = local.toLocalTime();
		}
		return ZonedDateTime.of(local.toLocalDate(), h.truncatedTo(ChronoUnit.SECONDS), fusoHorario());
	}

	/** Fuso da UF da empresa (os estados fora do horário de Brasília; os demais, America/Sao_Paulo). */
	private ZoneId fusoHorario() {
		switch (ufEmpresa()) {
			case "AC":
				return ZoneId.of("America/Rio_Branco");
			case "AM":
				return ZoneId.of("America/Manaus");
			case "RR":
				return ZoneId.of("America/Boa_Vista");
			case "RO":
				return ZoneId.of("America/Porto_Velho");
			case "MT":
				return ZoneId.of("America/Cuiaba");
			case "MS":
				return ZoneId.of("America/Campo_Grande");
			default:
				return ZoneId.of("America/Sao_Paulo");
		}
	}

	private static String data(Date data) {
		if (data == null) {
			return null;
		}
		// Uses the JVM default zone, unlike dataHora.
		LocalDate dia = Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		return dia.format(FORMATO_DATA);
	}

	/** GTIN válido (8, 12, 13 ou 14 dígitos, dígito verificador certo, fora da faixa de uso interno 2xx) ou "SEM GTIN". */
	private String gtin(String codigo, String item) {
		String c = codigo == null ? "" : codigo.trim();
		if (c.isEmpty() || c.equalsIgnoreCase(SEM_GTIN) || !c.matches("[0-9]+")) {
			return SEM_GTIN;
		}
		if (c.length() != 8 && c.length() != 12 && c.length() != 13 && c.length() != 14) {
			return SEM_GTIN;
		}
		// A 13-digit code starting with 2 is treated as internal and never checked.
		if (c.length() == 13 && c.startsWith("2")) {
			return SEM_GTIN; // código de uso interno
		}
		int soma = 0;
		// Weights alternate 3 and 1, starting at the digit left of the check digit. Example: for
		// "12345670", 7·3+6+5·3+4+3·3+2+1·3 = 60, so the check digit is 0.
		for (int i = c.length() - 2, peso = 3; i >= 0; i--, peso = peso == 3 ? 1 : 3) {
			soma += (c.charAt(i) - '0') * peso;
		}
		if ((10 - soma % 10) % 10 != c.charAt(c.length() - 1) - '0') {
			ExecutarNFe.getTela().addInformationIdent(item + ": GTIN " + c + " com dígito verificador inválido, enviado como SEM GTIN.", 2);
			return SEM_GTIN;
		}
		return c;
	}

	private static boolean cnpjValido(String cnpj) {
		if (cnpj == null || !cnpj.matches("[0-9]{14}") || cnpj.chars().distinct().count() == 1) {
			return false;
		}
		// The first check digit (n=12) uses the weights from index 1 (5,4,3,2,9…2), and the second
		// (n=13) uses them from index 0.
		int[] pesos = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
		for (int n = 12; n <= 13; n++) {
			int soma = 0;
			for (int i = 0; i < n; i++) {
				soma += (cnpj.charAt(i) - '0') * pesos[i + 13 - n];
			}
			int resto = soma % 11;
			// A remainder below 2 gives 0, and otherwise 11 minus the remainder.
			if ((resto < 2 ? 0 : 11 - resto) != cnpj.charAt(n) - '0') {
				return false;
			}
		}
		return true;
	}

	private static boolean cpfValido(String cpf) {
		if (cpf == null || !cpf.matches("[0-9]{11}") || cpf.chars().distinct().count() == 1) {
			return false;
		}
		for (int n = 9; n <= 10; n++) {
			int soma = 0;
			for (int i = 0; i < n; i++) {
				// The weights run from n+1 down to 2: 10…2 for the first check digit and 11…2 for
				// the second.
				soma += (cpf.charAt(i) - '0') * (n + 1 - i);
			}
			int dv = (soma * 10) % 11 % 10;
			if (dv != cpf.charAt(n) - '0') {
				return false;
			}
		}
		return true;
	}

	/** IE: só dígitos (2 a 14) ou ISENTO; nulo se não informada. */
	private static String inscricaoEstadual(String ie) {
		if (vazio(ie)) {
			return null;
		}
		if (ie.trim().toUpperCase().startsWith("ISENT")) {
			return "ISENTO";
		}
		String d = digitos(ie);
		return d.length() >= 2 && d.length() <= 14 ? d : null;
	}

	private static String telefone(String fone) {
		String d = digitos(fone);
		// Only phones of 6 to 14 digits are kept.
		return d.length() >= 6 && d.length() <= 14 ? d : null;
	}

	/** Primeiro e-mail da lista (separada por ; ou ,), se tiver formato de e-mail. */
	private static String email(String emails) {
		if (vazio(emails)) {
			return null;
		}
		String primeiro = emails.split("[;,\\s]+")[0].trim();
		return primeiro.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && primeiro.length() <= 60 ? primeiro : null;
	}

	/** Junta os textos (sem vazios nem repetidos) com o separador e corta no tamanho; nulo se não sobrar nada. */
	private static String juntar(int tamanho, String separador, String... textos) {
		Set<String> partes = new LinkedHashSet<>();
		for (String t : textos) {
			String limpo = limpar(t, Integer.MAX_VALUE);
			if (limpo != null) {
				partes.add(limpo);
			}
		}
		return partes.isEmpty() ? null : limpar(String.join(separador, partes), tamanho);
	}

	/** Texto sem caracteres de controle nem espaços repetidos, cortado no tamanho; nulo se vazio. */
	private static String limpar(String texto, int tamanho) {
		if (texto == null) {
			return null;
		}
		// Control characters and runs of whitespace become one space, so "  a\n\tb " becomes "a
		// b"; after a cut the text is trimmed again.
		String t = texto.replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
		if (t.length() > tamanho) {
			t = t.substring(0, tamanho).trim();
		}
		return t.isEmpty() ? null : t;
	}

	private static String digitos(String texto) {
		return texto == null ? "" : texto.replaceAll("\\D", "");
	}

	private static String completarEsquerda(String texto, int tamanho) {
		StringBuilder sb = new StringBuilder(texto == null ? "" : texto);
		// Only pads and never truncates, so a longer text is kept whole.
		while (sb.length() < tamanho) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	private static boolean vazio(String texto) {
		return texto == null || texto.trim().isEmpty();
	}

	/** 'T', 'S' ou '1' (campos booleanos em texto do banco). */
	private static boolean sim(String valor) {
		if (valor == null) {
			return false;
		}
		String v = valor.trim().toUpperCase();
		return v.equals("T") || v.equals("S") || v.equals("1");
	}

	private static boolean positivo(BigDecimal valor) {
		return valor != null && valor.signum() > 0;
	}

	private static BigDecimal zeroSeNulo(BigDecimal valor) {
		return valor == null ? BigDecimal.ZERO : valor;
	}

	private static BigDecimal arredondar(BigDecimal valor, int casas) {
		// HALF_UP: 2.345 becomes 2.35 and null becomes 0.00.
		return zeroSeNulo(valor).setScale(casas, RoundingMode.HALF_UP);
	}

	private static String decimal(BigDecimal valor, int casas) {
		return arredondar(valor, casas).toPlainString();
	}

	/** Totais da nota, somados dos valores (já arredondados) escritos nos itens. */
	private static final class Totais {
		BigDecimal vBC = BigDecimal.ZERO;
		BigDecimal vICMS = BigDecimal.ZERO;
		BigDecimal vICMSDeson = BigDecimal.ZERO;
		BigDecimal vICMSDesonDeduzido = BigDecimal.ZERO;
		BigDecimal vFCPUFDest = BigDecimal.ZERO;
		BigDecimal vICMSUFDest = BigDecimal.ZERO;
		BigDecimal vICMSUFRemet = BigDecimal.ZERO;
		BigDecimal vFCP = BigDecimal.ZERO;
		BigDecimal vBCST = BigDecimal.ZERO;
		BigDecimal vST = BigDecimal.ZERO;
		BigDecimal vFCPST = BigDecimal.ZERO;
		BigDecimal vProd = BigDecimal.ZERO;
		BigDecimal vFrete = BigDecimal.ZERO;
		BigDecimal vSeg = BigDecimal.ZERO;
		BigDecimal vDesc = BigDecimal.ZERO;
		BigDecimal vIPI = BigDecimal.ZERO;
		BigDecimal vIPIDevol = BigDecimal.ZERO;
		BigDecimal vPIS = BigDecimal.ZERO;
		BigDecimal vCOFINS = BigDecimal.ZERO;
		BigDecimal vOutro = BigDecimal.ZERO;
		BigDecimal vTotTrib = BigDecimal.ZERO;
		BigDecimal vNF = BigDecimal.ZERO;
		/**
		 * Set by gerarIcmsUfDestino, so ICMSTot writes the partilha totals.
		 */
		boolean partilha;
		/**
		 * Set by gerarCobranca when installments exist, so detPag gets indPag 1.
		 */
		boolean aPrazo;
	}

	/** Destinatário da nota, do cadastro do cliente/fornecedor ou digitado na venda. */
	private static final class Destinatario {
		ForCli forCli;
		/**
		 * Starts empty rather than null, so length checks work when no document was found.
		 */
		String documento = "";
		boolean estrangeiro;
		String idEstrangeiro;
		String nome;
		String logradouro;
		String numero;
		String complemento;
		String bairro;
		String cep;
		String uf;
		String municipio;
		String codigoMunicipio;
		String fone;
		String ie;
		String suframa;
		String email;
	}

	/** Escrita do XML como texto: elementos com o conteúdo escapado e os valores com ponto decimal. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder();

		/** Abre o elemento, com os atributos em pares nome, valor. */
		void abrir(String tag, String... atributos) {
			sb.append('<').append(tag);
			// Attributes are read in pairs, and an odd trailing name is ignored.
			for (int i = 0; i + 1 < atributos.length; i += 2) {
				sb.append(' ').append(atributos[i]).append("=\"").append(escapar(atributos[i + 1])).append('"');
			}
			sb.append('>');
		}

		void fechar(String tag) {
			sb.append("</").append(tag).append('>');
		}

		/** Elemento obrigatório (vazio quando o valor é nulo: o esquema acusa). */
		void campo(String tag, String valor) {
			// A null value writes an empty element.
			sb.append('<').append(tag).append('>').append(escapar(valor == null ? "" : valor)).append("</").append(tag).append('>');
		}

		void campoOpcional(String tag, String valor) {
			if (!vazio(valor)) {
				campo(tag, valor);
			}
		}

		/**
		 * A null value writes zero at the given scale, such as 0.00.
		 */
		void valor(String tag, BigDecimal valor, int casas) {
			campo(tag, decimal(valor, casas));
		}

		/** Valor só quando maior que zero. */
		void valorOpcional(String tag, BigDecimal valor, int casas) {
			// Omitted when the value rounds to zero; for example, 0.004 at 2 places is not
			// written.
			if (positivo(valor) && arredondar(valor, casas).signum() > 0) {
				valor(tag, valor, casas);
			}
		}

		/**
		 * Escapes the five XML special characters, and all other characters pass through
		 * unchanged.
		 */
		private static String escapar(String texto) {
			StringBuilder r = new StringBuilder(texto.length());
			for (char c : texto.toCharArray()) {
				switch (c) {
					case '&':
						r.append("&amp;");
						break;
					case '<':
						r.append("&lt;");
						break;
					case '>':
						r.append("&gt;");
						break;
					case '"':
						r.append("&quot;");
						break;
					case '\'':
						r.append("&#39;");
						break;
					default:
						r.append(c);
				}
			}
			return r.toString();
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}

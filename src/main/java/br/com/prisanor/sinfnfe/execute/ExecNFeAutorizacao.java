package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.FuncDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.cabecmsg.CabecMsg;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServ;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServRet;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import novelty.function.UtilFunc;

/**
 * Sends each note of the batch for authorization. It sorts the notes into processed, denied and
 * error lists and persists each return.
 */
public class ExecNFeAutorizacao {
	private ConfigNFe config;
	private ExecutarNFe execNFe;
	private List<NotaFiscal> notasFiscaisProcessadas;
	private List<NotaFiscal> notasFiscaisDenegadas;
	private List<NotaFiscal> notasFiscaisErro;

	public ExecNFeAutorizacao(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	/**
	 * Returns null when either argument is null. An empty status is treated as rejected, and any
	 * status that is neither authorized nor denied is also rejected.
	 */
	private NotaFiscalRetorno getNotaFiscalRetorno(NotaFiscal nf, NfeAutorizacaoServRet objRet) throws Exception {
		if ((nf == null) || (objRet == null)) {
			return null;
		}
		NotaFiscalRetorno r = new NotaFiscalRetorno();

		r.setNotaFiscal(nf);
		r.setNempresa(nf.getNempresa());
		r.setNseqVendasCompras(nf.getNseqVendasCompras());
		r.setReferencia(nf.getReferencia());
		r.setData(nf.getData());
		r.setConfirmado(false);
		r.setChaveAcesso(nf.getChaveAcesso());

		// Integer.valueOf throws on a non-numeric value, failing the whole conversion.
		if (objRet.getTpAmb() != null)
			r.setAmbiente(Integer.valueOf(objRet.getTpAmb()));
		r.setStatus(objRet.getStatus());

		if (!UtilFunc.isClear(objRet.getStatus())) {
			r.setAutorizado(objRet.getStatus().equals("103") || objRet.getStatus().equals("100") || objRet.getStatus().equals("150"));
			r.setDenegado((objRet.getStatus().equals("301"))
					|| (objRet.getStatus().equals("302"))
					|| (objRet.getStatus().equals("110")));
			r.setRejeitado(!r.isDenegado() && !r.isAutorizado());
		} else {
			r.setAutorizado(false);
			r.setDenegado(false);
			r.setRejeitado(true);
		}
		// More than 10 characters are required, so a value holding only a date such as
		// "yyyy-MM-dd" is not split into date and time.
		if ((!UtilFunc.isClear(objRet.getDhRecebimento())) && (objRet.getDhRecebimento().length() > 10)) {
			r.setDtRecebimento(Funcoes.formatDateFromUTC(objRet.getDhRecebimento()));
			r.setHoraRecebimento(Funcoes.formatTimeFromUTC(objRet.getDhRecebimento()));
		} else {
			r.setDtRecebimento(null);
			r.setHoraRecebimento(null);
		}
		r.setMotivo(objRet.getMotivo());
		r.setNroRec(objRet.getNRec());
		r.setTempoMedio(objRet.getTMed());
		if (!UtilFunc.isClear(objRet.getUf()))
			r.setUfCodigoIBGE(Integer.valueOf(objRet.getUf()));
		r.setVersaoAplic(objRet.getVerAplic());
		r.setVersaoLeiaute(objRet.getVersaoLeiaute());
		return r;
	}

	/**
	 * @return Retorna <b>true</b> se enviou a nota sem que houvesse problema que a
	 *         impediu de enviar, caso contrário retorna false
	 * @see se o valor retornado é <i>true</i> não
	 *      siginifica que a nota foi autorizada pela sefaz, ou seja, após o envio
	 *      da nota é realizado o processamento do retorno, com isso pode ser que a
	 *      nota foi recusada, ou denegada e o status pode ser alterado como :
	 *      Recusado, Denegado, Autorizado, Emitido em Contingência
	 */
	public boolean enviarNFe() throws Exception {

		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Enviando informações das notas fiscais...");
		notasFiscaisErro = new ArrayList<>();
		notasFiscaisProcessadas = new ArrayList<>();
		notasFiscaisDenegadas = new ArrayList<>();
		GeradorNFe geradorNFe = new GeradorNFe(this.execNFe);
		List<NotaFiscal> notas = this.execNFe.getNotasFiscais();
		for (int i = 0; i < notas.size(); i++) {
			NotaFiscal nf = notas.get(i);
			ExecutarNFe.getTela().addInformationIdent("Processando nota fiscal número: " + nf.getNumeroNF());
			Long idLoteNFe = nf.getIdLote();
			// The lote id is taken once and kept on the note, so retries and file names reuse the
			// same id.
			if (idLoteNFe == null) {
				idLoteNFe = FuncDAO.getInstance().findProxIDLoteNFe();
				nf.setIdLote(idLoteNFe);
			}
			// Carrega as configurações da empresa e as aplica no gerador, para usar as
			// configurações de contingência da empresa que emite a nota
			setConfig(ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()));
			geradorNFe.setConfigNfeGerador(getConfig());
			// ====================================
			// Definindo o tipo da emissão
			if ((nf.getModeloEspecie().equals("65")) && ((nf.getTipoContingencia() == null))) {
				nf.setTipoContingencia(config.getContingenciaNfce());
			} else if (nf.isEpecAutorizado()) {// Se a SEFAZ Emitiu a EPEC, então tem que usar o tipo de emissão
				nf.setTipoContingencia(EnumFormaEmissaoNFe.contingenciaDPEC.toInt());
			} else {
				nf.setTipoContingencia(config.getContingencia());
			}
			// ====================================
			// Definindo a data e hora da contingencia
			if ((nf.getDataContigencia() == null) && (!nf.getTipoContingencia().equals(EnumFormaEmissaoNFe.normal.toInt()))) {
				Date dataHoraEmissao = DateTimeUtil.getCurrentDateTime();
				nf.setDataContigencia(dataHoraEmissao);
				nf.setHoraContigencia(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				if (!nf.isInformarEmissaoManualmente()) {
					nf.setDtEmissao(dataHoraEmissao);
					nf.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				}
				// The exit date and time are moved only when both were already filled in.
				if ((nf.getHoraSaiEnt() != null) && (nf.getDtSaida() != null)) {
					nf.setDtSaida(dataHoraEmissao);
					nf.setHoraSaiEnt(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				}
			}else{
				nf.setDataContigencia(null);
				nf.setHoraContigencia(null);
			}
			// This must run after the type is decided, because it acts only on DPEC.
			verificarDataHoraEmissaoEPEC(nf);
			
			String xmlNfe;
			// The generator reports problems by adding errors to the screen rather than by
			// throwing. Any rise in the count skips this note after flagging it as an error, and
			// the batch continues.
			int errosAntes = ExecutarNFe.getTela().getErrorCount();
			//========================
			//Gerando o XMl não assinado
			try {
				xmlNfe = geradorNFe.construirXmlEnvio(idLoteNFe, nf);
			} catch (Exception e) {
				ExecutarNFe.getTela().addError(e.getMessage());
				// An exception while building the XML aborts the whole batch. Notes after this one
				// are not processed, and the lists hold only what came before.
				return false;
			}
			//Validando o XML não assinado
			//=============================================
			if (ExecutarNFe.getTela().getErrorCount() > errosAntes) {
				DaoFactory.getInstance().getNotaFiscalDAO().updateErroRejeicaoCadastros(nf, true);
				continue;
			}
			String nfeAssinada = "";
			String retornoEnvioNfe;
			String retornoValidacao;
			//========================
			//Assinando o XML
			try {
				nfeAssinada = new AssinarXMLsCertfificado().assinar(xmlNfe, new NfeAutorizacaoServXML(new NfeAutorizacaoServ()));
				if(nf.getModeloEspecie().equals("65")){
					nfeAssinada = geradorNFe.gerarQrCodeNFceXml(nf, nfeAssinada);
				}
				// This removes a stale error file left by an earlier failed signing of the same
				// note number. The success file is named by lote id instead.
				File arquivoXmlErro = new File(Parametro.getPastaNFeXMLEnvio() + nf.getNumeroNF() + "-env-lote_erro.xml");
				if (arquivoXmlErro.exists()) {
					arquivoXmlErro.delete();
				}
				String pathXml = Parametro.getPastaNFeXMLEnvio() + idLoteNFe + "-env-lote.xml";
				FuncoesIO.saveStringAsFile(nfeAssinada, pathXml);
				retornoEnvioNfe = "";
				retornoValidacao = "";
			} catch (Exception e) {
				String pathXml = Parametro.getPastaNFeXMLEnvio() + nf.getNumeroNF() + "-env-lote_erro.xml";
				FuncoesIO.saveStringAsFile(xmlNfe, pathXml);
				ExecutarNFe.getTela().addError("Erro durante a assinatura digital da nota!" + " \r\nErro:\r\n" + "    " + e.getMessage());
				return false;
			}
			//=============================================
			//Validando o XML assinado
			try {
				retornoValidacao = NfeXMLValidator.validar(nfeAssinada, Parametro.getPastaTemp() + "enviNFe_v4.00.xsd");
				if (!(retornoValidacao.equals("OK"))) {
					ExecutarNFe.getTela().addError(retornoValidacao);
					DaoFactory.getInstance().getNotaFiscalDAO().updateErroRejeicaoCadastros(nf, true);
					return false;
				}
			} catch (Exception e) {
				ExecutarNFe.getTela().addError(e);
				DaoFactory.getInstance().getNotaFiscalDAO().updateErroRejeicaoCadastros(nf, true);
				return false;
			}
			// The contingency setting is read again from the database here. With security-form
			// contingency nothing is transmitted: the key and emission type are only stored, and a
			// note that already has a return is skipped.
			if (ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).getContingencia() == EnumFormaEmissaoNFe.contingenciaFS.toInt()) {
				NotaFiscalRetorno retorno = nf.getRetorno();
				if (retorno == null) {
					// The identifier holds the access key prefixed with "NFe". The prefix is
					// removed before the key is stored.
					nf.setChaveAcesso(geradorNFe.getEnvioNFe().getnFe().getInformacaoNFe().getIdentificador().replace("NFe", ""));
					nf.setAmbiente(Parametro.getTipoAmbiente().toInt());
					DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
					DaoFactory.getInstance().getNotaFiscalDAO().atualizarChave(nf, nf.getChaveAcesso());
					continue;
				} else {
					ExecutarNFe.getTela().addInformationIdent("Houve uma tentativa de envio desta Nota.", 2);
					ExecutarNFe.getTela().addInformationIdent("Não poderá ser feita a emissão utilizando a Contingência de Formulário de Segurança.", 2);
					ExecutarNFe.getTela().addInformationIdent("Consulte o status atual desta nota", 2);
					continue;
				}
			}else
			if (nf.getModeloEspecie().equals("65") && 
			   (config.getContingenciaNfce() == EnumFormaEmissaoNFe.contingenciaOffline.toInt())) 
			{
				nf.setChaveAcesso(geradorNFe.getEnvioNFe().getnFe().getInformacaoNFe().getIdentificador().replace("NFe", ""));
				nf.setAmbiente(Parametro.getTipoAmbiente().toInt());
				DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
				DaoFactory.getInstance().getNotaFiscalDAO().atualizarChave(nf, nf.getChaveAcesso());
				continue;
			}
			
			//=============================================
			//Enviando o XML para a sefaz
			try {
				// In generate-only mode the signed XML is saved and the note is marked as sent,
				// without any webservice call.
				if (Parametro.isApenasGerarXML()) {
					if (retornoValidacao.equals("OK")) {
						DaoFactory.getInstance().getNotaFiscalDAO().marcarEnviadoPorXML(nf);
						FuncoesIO.saveStringAsFile(nfeAssinada, Parametro.getPastaSalvarXML() + idLoteNFe + ".xml");
						continue;
					}
				} else {
					// The certificate is prepared for the chosen emission type before the
					// webservice factory is built for that type.
					this.execNFe.PrepararDadosCertificado(nf.getTipoContingencia());
					WebserviceNFeFactory wsFactory = new WebserviceNFeFactory(nf.getTipoContingencia());
					// retorno envio nfe
					retornoEnvioNfe = wsFactory.nfeAutorizacao(nfeAssinada, this.execNFe.getEmpresa().getCodigoUFIBGE(),
							Funcoes.parseBigDecimalToStr(new CabecMsg().getVersaoLeiaute(), true), 
							nf.getModeloEspecie(), nf.getQrCodeNfce());
				}
			} catch (Exception e) {
				//Se falhar o envio da NFC-e na emissão normal,
				//pergunta se quer enviar em modo de contigencia OffLine
				if (nf.getModeloEspecie().equals("65") && nf.getTipoContingencia() == EnumFormaEmissaoNFe.normal.toInt()) {
					// Only an NFC-e sent in normal mode offers the offline fallback. Any other
					// send failure aborts the batch.
					Object[] options = { "Sim!", "Não!" };
					int opcao = JOptionPane.showOptionDialog(ExecutarNFe.getTela(),
													   "Não foi possível enviar a NFC-e para o ambiente normal, deseja usar a contingência OffLine?",
													   "Informação",
													   JOptionPane.YES_NO_OPTION,
													   JOptionPane.QUESTION_MESSAGE, 
													   null,
													   options,
													   options[0]);
					if(opcao == JOptionPane.YES_OPTION){
						ConfigNFeDAO.getInstance().atualizarContingenciaNFCe(config, EnumFormaEmissaoNFe.contingenciaOffline.toInt());
						// The type is cleared so that, when the same note is re-run after i--, the
						// model "65" branch near the top picks up the NFC-e contingency just
						// stored as offline. The re-run then reaches the offline branch, which
						// stores the key without transmitting.
						nf.setTipoContingencia(null);
						i--; // a mesma nota de novo, agora em contingência; as anteriores não são reenviadas
						continue;
					}
				}
				ExecutarNFe.getTela().addError(e);
				return false;
			}
			// An empty response is recorded as an error and the loop continues. An exception while
			// sending instead aborts the batch, unless the NFC-e offline retry is accepted.
			if (UtilFunc.isClear(retornoEnvioNfe)) {
				//Se não houver retorno do envio da NFC-e na emissão normal,
				//pergunta se quer enviar em modo de contigencia OffLine
				if (nf.getModeloEspecie().equals("65") && nf.getTipoContingencia() == EnumFormaEmissaoNFe.normal.toInt()) {
					Object[] options = { "Sim!", "Não!" };
					int opcao = JOptionPane.showOptionDialog(ExecutarNFe.getTela(),
													   "Não foi possível enviar a NFC-e para o ambiente normal, deseja usar a contingência OffLine?",
													   "Informação",
													   JOptionPane.YES_NO_OPTION,
													   JOptionPane.QUESTION_MESSAGE, 
													   null,
													   options,
													   options[0]);
					if(opcao == JOptionPane.YES_OPTION){
						ConfigNFeDAO.getInstance().atualizarContingenciaNFCe(config, EnumFormaEmissaoNFe.contingenciaOffline.toInt());
						nf.setTipoContingencia(null);
						i--; // a mesma nota de novo, agora em contingência; as anteriores não são reenviadas
						continue;
					}
				}
				notasFiscaisErro.add(nf);
				ExecutarNFe.getTela().addInformationIdent("Falha no envio do arquivo", 2);
			} //=============================================
			//Processando o retorno do XML
			else {
				processarRetornoSincrono(idLoteNFe, nf, nfeAssinada, retornoEnvioNfe, geradorNFe);
			}
		}
		// This is reached only when the loop ends without an early return false. Any early return
		// leaves the NFC-e contingency at whatever an earlier retry set, such as offline.
		ConfigNFeDAO.getInstance().atualizarContingenciaNFCe(config, EnumFormaEmissaoNFe.normal.toInt());
		this.execNFe.listarErrosWarnings();
		return true;
	}

	/**
	 * The return is persisted first, then a second pass over the same response verifies
	 * processing.
	 */
	private void processarRetornoSincrono(Long idLote, NotaFiscal nf, String xmlEnvio, String xmlRespostaDoEnvio, GeradorNFe geradorNFe) throws Exception {
		//Fase de gravar o registro de retorno com alguns dados do XML retornado
		gravarRetorno(idLote, nf, xmlEnvio, xmlRespostaDoEnvio, geradorNFe);
		//Fase de verificar o processamento do XML enviado 
		ExecNFeVerificarProcessamento processamento = new ExecNFeVerificarProcessamento(execNFe);
		processamento.gravarRetorno(nf,xmlRespostaDoEnvio);
	}

	private void processarRetornoAssincrono(Long idLote, NotaFiscal nf, String xmlEnvio, String xmlRespostaDoEnvio, GeradorNFe geradorNFe) {
		gravarRetorno(idLote, nf, xmlEnvio, xmlRespostaDoEnvio, geradorNFe);
	}

	private void gravarRetorno(Long idLote, NotaFiscal nf, String xmlEnvio, String xmlRespostaDoEnvio, GeradorNFe geradorNFe) {
		System.out.println(xmlRespostaDoEnvio);
		NfeAutorizacaoServRetXML ret = new NfeAutorizacaoServRetXML(xmlRespostaDoEnvio);
		NfeAutorizacaoServRet objRet = ret.gerarObjRetorno();

		ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
		ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
		//TUDO QUE NAO FOR "100" (OU "150") LANCADO NA TABELA DE ERROS E REJEIÇÕES
		if (UtilFunc.isClear(objRet.getStatus())) { // Erro
			notasFiscaisErro.add(nf);
		} else if (objRet.getStatus().equals("100") || objRet.getStatus().equals("103") || objRet.getStatus().equals("150")) {
			notasFiscaisProcessadas.add(nf);
			// Denegado
		} else if (objRet.getStatus().equals("301")) {
			notasFiscaisDenegadas.add(nf);
		} else if (objRet.getStatus().equals("302")) {
			notasFiscaisDenegadas.add(nf);
		} else if (objRet.getStatus().equals("110")) {
			notasFiscaisDenegadas.add(nf);
		} else { // erro
			notasFiscaisErro.add(nf);
		}
		/*
		 * ===================================== Tenta setar a chave da nota baseado nos dados
		 * que foram enviados
		 */
		nf.setChaveAcesso(geradorNFe.getEnvioNFe().getnFe().getInformacaoNFe().getIdentificador().replace("NFe", ""));
		// =====================================
		// Persistir os dados
		/*
		 * Sempre salvar o XML recebido para que não perca os dados consultados
		 */
		try {
			DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
			// Only "100" and "150" clear the error flag. "103" counts as processed above but is
			// still flagged as an error here.
			if (!UtilFunc.isClear(objRet.getStatus()) && (objRet.getStatus().equals("100") || objRet.getStatus().equals("150"))) {
				DaoFactory.getInstance().getNotaFiscalDAO().updateErroRejeicaoCadastros(nf, false);
			} else {
				DaoFactory.getInstance().getNotaFiscalDAO().updateErroRejeicaoCadastros(nf, true);
			}
			NotaFiscalRetorno nfr = getNotaFiscalRetorno(nf, objRet);
			nfr.setArquivoXML(xmlEnvio);
			nfr.setIdLote(String.valueOf(idLote));
			nfr.setVersaoSinf(execNFe.getVersaoSINF());
			DaoFactory.getInstance().getNotaFiscalRetornoDAO().persist(nfr);
			// The response file is written only after the database steps succeed. A persistence
			// failure leaves no "-rec.xml" file.
			FuncoesIO.saveStringAsFile(xmlRespostaDoEnvio, Parametro.getPastaNFeXMLRetorno() + idLote + "-rec.xml");
		} catch (Exception e) {
			StringBuilder erro = new StringBuilder();
			erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Fornecedora Exemplo\n");
			erro.append("Nota Fiscal: " + nf.getNumeroNF() + "\n");
			erro.append("Dados de Recebimento:\n");
			erro.append(objRet.toString("     ") + "\n");
			erro.append("Mensagem de Erro: \n" + "     " + e.getMessage());
			ExecutarNFe.getTela().addError(erro.toString());
			// A note already placed in the processed or denied list above is then also in the
			// error list.
			notasFiscaisErro.add(nf);
		}
	}
	/**
	 * Verifica se o arquivo XML da EPEC foi emitido compara em sequida se a data e hora de emissão da EPEC é compativel
	 * em caso de divergencia será alterados estes campos na nota
	 * @param nf
	 * @throws Exception
	 */
	private void verificarDataHoraEmissaoEPEC(NotaFiscal nf) throws Exception {
		if(!nf.getTipoContingencia().equals(EnumFormaEmissaoNFe.contingenciaDPEC.toInt())){
			return;
		}
		String dataEpeccUTC = getDataHoraXmlEpec(nf);
		// The emission and contingency date and time are overwritten with the EPEC's value only
		// when they differ from it.
		if(dataEpeccUTC != null && !dataEpeccUTC.equals(Funcoes.formatDateTimeUTC(nf.getDtEmissao(), nf.getHoraEmissao()))){
			nf.setDtEmissao(Funcoes.formatDateFromUTC(dataEpeccUTC));
			nf.setHoraEmissao(Funcoes.formatTimeFromUTC(dataEpeccUTC));
			nf.setDataContigencia(Funcoes.formatDateFromUTC(dataEpeccUTC));
			nf.setHoraContigencia(Funcoes.formatTimeFromUTC(dataEpeccUTC));
		}
	}
	/**
	 * Busca na pasta do EPEC o arquivo validado pela sefaz e retorna a data de emissão contida dentro do XML <dhEmi></dhEmi>
	 * @param nf
	 * @return
	 * @throws Exception
	 */
	private String getDataHoraXmlEpec(NotaFiscal nf) throws Exception {
		File folder = new File(Parametro.getPastaNFeXMLDpec());
		String pathEpec = null;
		File[] arquivos = folder.listFiles();
		// listFiles returns null when the folder is missing or is not a directory.
		if (arquivos == null) {
			return null;
		}
		// There is no break, so when several files contain the key, the last one listed wins.
		for (File file : arquivos) {
			if(file.getName().contains(nf.getChaveAcesso())){
				pathEpec = file.getAbsolutePath();
			}
		}
		if(pathEpec == null){
			return null;
		}
		String xmlEpec = br.com.prisanor.sinfnfeapi.util.FuncoesIO.readFileAsString(pathEpec);
		// "<dhEmi>" has 7 characters, and the next 19 are read. For example, "yyyy-MM-ddTHH:mm:ss"
		// is taken, leaving out any timezone offset that follows.
		return xmlEpec.substring( xmlEpec.indexOf("<dhEmi>")+7,  xmlEpec.indexOf("<dhEmi>")+26);
	}

	/**
	 * Caso não ocorra nenhum erro este método retornará uma lista de notas fiscais
	 * que foram realmente processadas
	 * 
	 * @return Caso não ocorra nenhum erro este método retornará uma lista de notas
	 *         fiscais que foram realmente processadas
	 */
	public List<NotaFiscal> getNotasFiscaisProcessadas() {
		// This is null until enviarNFe has run, and it is replaced by a new list on each run.
		return this.notasFiscaisProcessadas;
	}

	public ConfigNFe getConfig() {
		return config;
	}

	public void setConfig(ConfigNFe config) {
		this.config = config;
	}

}

/*
 * Sends an EPEC contingency event for each invoice held by the ExecutarNFe run. For each note it
 * stamps the contingency date and time, builds, signs, saves and schema-validates the invoice XML,
 * then builds, signs and saves the EPEC event from that note and the company data. Depending on
 * configuration, the event is either only written to disk or sent through WebserviceNFeFactory,
 * with the response stored as a DpecRecibo. Each note's outcome goes into a processed list or an
 * error list. The shared GeradorNFe must build a note's XML before its access key is read.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;
import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.DpecReciboDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DpecRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;
import br.com.prisanor.sinfnfeapi.model.envioNFe.EnvioNFe;
import br.com.prisanor.sinfnfeapi.model.epecevento.EPECEventoServ;
import br.com.prisanor.sinfnfeapi.model.epecevento.EPECEventoServRet;
import br.com.prisanor.sinfnfeapi.model.epecevento.EPECEventoServRetXML;
import br.com.prisanor.sinfnfeapi.model.epecevento.EPECEventoServXML;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServ;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import novelty.function.UtilFunc;

public class ExecEPECEvento {

	private ExecutarNFe execNFe;

	/**
	 * Holds the same list reference that execNFe returned at construction; it is read in execute,
	 * never replaced.
	 */
	private final List<NotaFiscal> notasFiscais;

	/**
	 * Rebuilt empty on every execute call; gets notes whose response status is "136".
	 */
	private List<NotaFiscal> notasFiscaisProcessadas;

	/**
	 * Replaced on every execute call; after construirXmlEnvio it carries the access key of the
	 * note being processed.
	 */
	private GeradorNFe geradorNFe;

	/**
	 * Rebuilt empty on every execute call; a non-empty list makes execute return false.
	 */
	private List<NotaFiscal> notasFiscaisErro;

	public ExecEPECEvento(ExecutarNFe execNFe){
		this.execNFe = execNFe;
        this.notasFiscais = execNFe.getNotasFiscais();
	}

	/**
	 * Returns false at once, skipping the remaining notes, if building, signing or validating a
	 * note's XML fails. Otherwise it returns the last value written to retorno, and only when no
	 * note was added to the error list. An empty note list returns false. Example: the first note
	 * is persisted (retorno true) and the second gets no response; retorno stays true, but the
	 * error list is not empty, so the result is false.
	 */
	public boolean execute() throws Exception {

		execNFe.getTela().addInformation(null);
		execNFe.getTela().addInformation("Enviando Evento Prévio de Emissão em Contingência (EPEC) das notas fiscais...");

		notasFiscaisErro = new ArrayList<NotaFiscal>();

		notasFiscaisProcessadas = new ArrayList<NotaFiscal>();

		setGeradorNFe(new GeradorNFe(execNFe));

		boolean retorno = false;
		for(NotaFiscal nf : notasFiscais){
			EnvioNFe envioNFe = new EnvioNFe();

			// Mostrando o nº da nota
			execNFe.getTela().addInformationIdent("Processando nota fiscal numero: "+nf.getNumeroNF());

			// The lot id is 1 for every note, so each note writes to the same env-lote file name.
			Long idLoteNFe = new Long("1");
			envioNFe.setIdentificadoLote(String.valueOf(idLoteNFe));

			// Set on nf before construirXmlEnvio reads the note.
			nf.setTipoContingencia(EnumFormaEmissaoNFe.contingenciaDPEC.toInt());	// Incluindo tipo da contingencia
			// Stamps only notes without a contingency date, so a note that already has one keeps
			// its earlier date and time. The emission date is replaced by the same instant unless
			// it is entered manually.
			if(nf.getDataContigencia() == null ){
				Date dataHoraEmissao = DateTimeUtil.getCurrentDateTime();
				nf.setDataContigencia(dataHoraEmissao);
				nf.setHoraContigencia(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				if(!nf.isInformarEmissaoManualmente()){
					nf.setDtEmissao(dataHoraEmissao);
					nf.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				}

			// Moves the exit date and time to the contingency instant only when both are already
			// filled.
			if(nf.getHoraSaiEnt() != null && nf.getDtSaida() != null){
					nf.setDtSaida(dataHoraEmissao);
					nf.setHoraSaiEnt(new SimpleDateFormat("HH:mm:ss").format(dataHoraEmissao));
				}

			}

			String xmlNfe;
			// Gerando o XML da nota fiscal
			try{
				xmlNfe = getGeradorNFe().construirXmlEnvio(idLoteNFe, nf);
			}catch(Exception e){
				execNFe.getTela().addError(e.getMessage());
				return false;
			}

			// Sets the configuration on the generator before gerarQrCodeNFceXml uses it below.
			getGeradorNFe().setConfigNfeGerador(ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()));

			// Assinando o arquivo
			String nfeAssinada = "";
			try{
				String pathXml = Parametro.getPastaNFeXMLEnvio()+ idLoteNFe + "-env-lote.xml";
				// Signs the lot with an NfeAutorizacaoServXML wrapper; the signed text is then
				// saved to the envio folder.
				nfeAssinada = new AssinarXMLsCertfificado().assinar(xmlNfe, new NfeAutorizacaoServXML(new NfeAutorizacaoServ()));
				FuncoesIO.saveStringAsFile(nfeAssinada, pathXml);
			}catch(Exception e){
				execNFe.getTela().addInformationIdent("Erro durante a assinatura digital da nota\r\n" +
						  "Erro:\r\n    "+e.getMessage());
				return false;
			}

			// Criando QrCode para NFCe
			if(nf.getModeloEspecie().equals("65")){
				// For model "65", the QR code is inserted into the already signed XML before
				// validation.
				nfeAssinada = geradorNFe.gerarQrCodeNFceXml(nf,nfeAssinada);
			}

			//Fazendo a Validacao do XML

			try {
				String retornoValidacao;
				try{
					// validar returns "OK" on success; any other text is shown as the error.
					retornoValidacao = NfeXMLValidator.validar(nfeAssinada, Parametro.getPastaTemp()+"enviNFe_v4.00.xsd");
					if(!retornoValidacao.equals("OK")){
						execNFe.getTela().addError(retornoValidacao);
						return false;
					}
				}catch(Exception e){
					execNFe.getTela().addError(e);
					return false;
				}

				//Montando o evento EPEC

				EPECEventoServ objC = new EPECEventoServ();
				objC.setCnpj(execNFe.getEmpresa().getCnpjCpf());
				objC.setData(nf.getDataContigencia());
				objC.setHEvento(nf.getHoraContigencia());
				objC.setNSeqEvento("1");
				objC.setAmbiente(nf.getAmbiente());
				// Reads the key that construirXmlEnvio produced for this note.
				objC.setChave(getGeradorNFe().getChaveAcessoComDv());
				objC.setIdLote(new Long("1"));
				objC.setCUf("91");
				objC.setDescricaoEvento("EPEC");
				objC.setCodigoEvento("110140");
				objC.setUfAutorEvento(execNFe.getEmpresa().getCodigoUFIBGE());
				objC.setTipoAutor("1");
				objC.setVersaoAplicativoAutor(String.valueOf(execNFe.getVersaoSINF()));
				objC.setDataHoraEmissao(Funcoes.formatDateTimeUTC(nf.getDataContigencia(), nf.getHoraContigencia()));
				// "1" only when the global document type is saida; any other type gives "0".
				objC.setTipoNF(Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.saida) ? "1" : "0");
				objC.setIeEmitente(execNFe.getEmpresa().getIe());
				objC.setUfDestinatario(nf.getForCli().getUf());
				objC.setCnpjDestinatario(Funcoes.getCnpj(nf.getForCli().getCnpjCpf()));
				objC.setCpfDestinatario(Funcoes.getCpf(nf.getForCli().getCnpjCpf()));

				if(!TextUtil.isEmpty(nf.getForCli().getIdenficacaoEstrangeiro())){
					objC.setIdEstrangeiroDestinatario(nf.getForCli().getIdenficacaoEstrangeiro());
				}

				// An IE of "ISENTO" is left out of the event, as is a null IE.
				if(nf.getForCli().getIe() != null && !nf.getForCli().getIe().equals("ISENTO")){
					objC.setIeDestinatario(nf.getForCli().getIe());
				}

				objC.setValorTotalNF(nf.getVrContabil());
				objC.setValorTotalICMS(nf.getVrICMS());
				objC.setValorTotalICMSST(nf.getVrSTICMS());

				//Assinando o arquivo.
				EPECEventoServXML envioObjC = new EPECEventoServXML(objC);
				// The event XML is signed separately from the invoice XML, with the event object
				// as its wrapper.
				String xmlAssinado = new AssinarXMLsCertfificado().assinar(envioObjC.getXmlStr(), envioObjC);


				// Salvando o arquivo XML de envio do evento EPEC
				String pathXml = Parametro.getPastaNFeXMLDpec()+ idLoteNFe + "-" + new SimpleDateFormat("ddMMyyyHHmmss").format(DateTimeUtil.getCurrentDateTime()) + "-" + getGeradorNFe().getChaveAcessoComDv() + "-env-epec.xml";

				//Salvando o arquivo
				FuncoesIO.saveStringAsFile(xmlAssinado, pathXml);

				// In generate-only mode the signed event is also copied to the save folder and the
				// note is marked as contingency emission, with no request sent and nothing added
				// to either list.
				if(ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).isApenasGerarXML()){
					FuncoesIO.saveStringAsFile(xmlAssinado, Parametro.getPastaSalvarXML()+"Epec_"+getGeradorNFe().getChaveAcessoComDv()+".xml");
					DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
					retorno = true;
				}else{
					String retornoRequisicao = "";
					try {
						// Certificate and webservice are both prepared with the normal emission
						// form.
						execNFe.PrepararDadosCertificado(EnumFormaEmissaoNFe.normal.toInt());
						// Only InvocationTargetException is caught here; the response then stays
						// empty, so the note goes to the communication-failure branch. Other
						// exceptions reach the outer catch.
						retornoRequisicao = new WebserviceNFeFactory(EnumFormaEmissaoNFe.normal.toInt()).RegistrarEvento(xmlAssinado, objC.getCUf(), "AN", "1.00", nf.getModeloEspecie(), false);
                     } catch (InvocationTargetException e) {
                    	 execNFe.getTela().addError(e + "\n Erro ao conectar ao Webservice.\n " +
                    	                      "      As possíveis causas incluem: \n" +
                    	                      "      Problemas na conexão. \n" +
			                                  "      Configuração incorreta do Certificado Digital.\n" +
			                                  "      Certificado (A3) não conectado ao micro.");
                     }
					//Verificando o retorno
					if (!UtilFunc.isClear(retornoRequisicao)) {

						//Verificando o retorno
						EPECEventoServRetXML ret = new EPECEventoServRetXML(retornoRequisicao);
						// An empty status, or any status other than "136", puts the note in the
						// error list.
						EPECEventoServRet objRet = ret.gerarObjRetorno();

						execNFe.getTela().addInformationIdent("Status: "+objRet.getStatus(),2);
						execNFe.getTela().addInformationIdent(objRet.getMotivo(),2);

						//Guardando as informações
						if(UtilFunc.isClear(objRet.getStatus())){
							notasFiscaisErro.add(nf);
						}else if(objRet.getStatus().equals("136")){
							notasFiscaisProcessadas.add(nf);
						}else{
							notasFiscaisErro.add(nf);
						}

						// A receipt is stored for both accepted and rejected responses; only
						// confirmed ones carry the protocol number.
						DpecReciboDAO dpecReciboDAO = DaoFactory.getInstance().getDpecReciboDAO();
						DpecRecibo dpecRecibo = new DpecRecibo();

						if("136".equals(objRet.getStatus())){
							dpecRecibo.setConfirmado(true);
							dpecRecibo.setNumeroRegistro(objRet.getNProt());
							// The note's key is replaced by the one in the response only when the
							// event is confirmed.
							DaoFactory.getInstance().getNotaFiscalDAO().atualizarChave(nf, objRet.getChNFe());
						}else{
							dpecRecibo.setConfirmado(false);
						}

						dpecRecibo.setData(nf.getData());
						dpecRecibo.setMotivo(objRet.getMotivo());
						dpecRecibo.setNempresa(nf.getNempresa());
						dpecRecibo.setNotaFiscal(nf);
						dpecRecibo.setNseqVendasCompras(nf.getNseqVendasCompras());
						dpecRecibo.setReferencia(nf.getReferencia());
						dpecRecibo.setStatus(objRet.getStatus());
						dpecRecibo.setXmlRecibo(retornoRequisicao);
						dpecRecibo.setAmbiente(Parametro.getTipoAmbiente().toInt());
						new novelty.function.DateTimeUtil();
						// Receipt date and time are both derived from the single dhRegEvento
						// value.
						dpecRecibo.setDataRecebimento(Funcoes.formatDateFromUTC(objRet.getDhRegEvento()));
						dpecRecibo.setHoraRecebimento(Funcoes.formatTimeFromUTC(objRet.getDhRegEvento()));

						try{
							// If this fails after a "136" status, the note is also in the
							// processed list, so it can sit in both lists.
							dpecReciboDAO.persist(dpecRecibo);
							retorno = true;
						}catch(Exception ex){
							StringBuilder erro = new StringBuilder();
							erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
							erro.append("Nota Fiscal: "+nf.getNumeroNF()+"\n");
							erro.append("Dados de Recebimento:\n");
							erro.append(objRet.toString("     ")+"\n");
							erro.append("Mensagem de Erro: \n     "+ex.getMessage());
							execNFe.getTela().addError(erro.toString());
							notasFiscaisErro.add(nf);
							retorno = false;
						}
						// Runs whether or not the receipt was persisted, since it checks only the
						// confirmation flag.
						if(dpecRecibo.isConfirmado()){
							DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
						}
					}else{
						//Falha de comunicação
						execNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
						// No response text at all; the note is counted as an error and the loop
						// continues.
						notasFiscaisErro.add(nf);
					}
				}
 			} catch (Exception e) {
				// Catches failures from event signing, file saving and database calls for this
				// note; the loop then moves to the next note.
				e.printStackTrace();
				execNFe.getTela().addError(e);
				notasFiscaisErro.add(nf);
				retorno = false;
			}
		}
		
		// Both conditions are needed: retorno tracks the last note's result, while the error list
		// covers every note.
		return retorno && notasFiscaisErro.isEmpty();
	}

	/**
	 * Null until execute runs; afterwards holds the generator from the latest call.
	 */
	public GeradorNFe getGeradorNFe() {
		return geradorNFe;
	}

	public void setGeradorNFe(GeradorNFe geradorNFe) {
		this.geradorNFe = geradorNFe;
	}

}

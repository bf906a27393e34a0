/*
 * Sends the request stored in one NFeInutilizacao record, found by ID, through the NF-e web
 * service and records the reply. The record's fields are copied into an NFeInutilizacaoServ
 * request. That request is signed, saved to a file and checked against its XSD, then sent with
 * WebserviceNFeFactory. The parsed reply is merged back into the same record by
 * getNFeInutilizacao, and the record is persisted. Pending notes are removed only when the status
 * is 102. All messages go to the screen object from ExecutarNFe.getTela(), and the held
 * ExecutarNFe instance supplies certificate setup, company UF and document model, so
 * PrepararDadosCertificado runs before the web service call.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.NFeInutilizacaoDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.NFeInutilizacao;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nfeinutilizacao.NFeInutilizacaoServ;
import br.com.prisanor.sinfnfeapi.model.nfeinutilizacao.NFeInutilizacaoServRet;
import br.com.prisanor.sinfnfeapi.model.nfeinutilizacao.NFeInutilizacaoServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfeinutilizacao.NFeInutilizacaoServXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.util.Date;

import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class ExecNFeInutilizacaoServ {
	/**
	 * Set once by the constructor and used for certificate setup, company data, document model and
	 * the final error and warning listing.
	 */
	private ExecutarNFe 	execNFe;	
		
	public ExecNFeInutilizacaoServ(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}			
		
	/**
	 * Mutates and returns the same nfeInut object, or null if either argument is null; blank reply
	 * fields keep the record's earlier value, except versaoAplic, which is always overwritten, and
	 * the receipt date and time, which are cleared.
	 */
	private NFeInutilizacao getNFeInutilizacao(NFeInutilizacao nfeInut,NFeInutilizacaoServRet objRet) throws Exception{
		if ((objRet==null) || (nfeInut==null)) return null;
		if (objRet.getTpAmb()!=null)
			nfeInut.setAmbienteResposta(Integer.valueOf(objRet.getTpAmb()));
		if (!UtilFunc.isClear(objRet.getAno()))
			nfeInut.setAnoResposta(objRet.getAno());
		if (!UtilFunc.isClear(objRet.getCnpj()))
			nfeInut.setCnpjResposta(objRet.getCnpj());
		// A receipt timestamp of 10 characters or fewer is treated as absent, so both date and
		// time become null instead of being parsed.
		if (UtilFunc.isClear(objRet.getDhRecebimento()) || (objRet.getDhRecebimento().length()<=10)) {
			nfeInut.setDataReciboResposta(null);
			nfeInut.setHoraReciboResposta(null);
		} else {
			nfeInut.setDataReciboResposta(Funcoes.formatDateFromUTC(objRet.getDhRecebimento()));
			nfeInut.setHoraReciboResposta(Funcoes.formatTimeFromUTC(objRet.getDhRecebimento()));
		}
		if (!UtilFunc.isClear(objRet.getModelo()))
			nfeInut.setModeloResposta(objRet.getModelo());
		if (!UtilFunc.isClear(objRet.getMotivo()))
			nfeInut.setMotivoResposta(objRet.getMotivo());
		if (!UtilFunc.isClear(objRet.getNfFinal()))
			nfeInut.setNfFinalResposta(objRet.getNfFinal());
		if (!UtilFunc.isClear(objRet.getNfInicial()))
			nfeInut.setNfInicialResposta(objRet.getNfInicial());
		if (!UtilFunc.isClear(objRet.getNProt()))
			nfeInut.setNProtResposta(objRet.getNProt());
		if (!UtilFunc.isClear(objRet.getSerie()))
			nfeInut.setSerieResposta(objRet.getSerie());
		if (!UtilFunc.isClear(objRet.getStatus()))
			nfeInut.setStatusResposta(objRet.getStatus());
		// A non-numeric UF throws NumberFormatException; that is not a NoveltyException, so it
		// reaches the outer catch of efetuarInutilizacao, which reports it and returns false.
		if (!UtilFunc.isClear(objRet.getUf()))
			nfeInut.setUfResposta(Integer.valueOf(objRet.getUf()));
		nfeInut.setVersaoAplicResposta(objRet.getVersaoAplic());

		// aceito is true only for status 102, the same code that triggers removal of pending notes
		// in efetuarInutilizacao.
		nfeInut.setAceito(objRet.getStatus().equals("102"));
		
		return nfeInut;
	}	
	
	/**
	 * Returns true only when the reply status is 102. A blank ID, missing record, failed
	 * validation, empty reply, other status or any escaped exception returns false after a screen
	 * message. A database failure while saving is reported but does not change the result.
	 */
	public boolean efetuarInutilizacao(String id,String justificativa) {
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Requisitando inutilização de numeração das notas fiscais...");
				
		if (UtilFunc.isClear(id)) {
			ExecutarNFe.getTela().addError("ID não informado para consulta");
			return false;
		}
		try {
			// An ID that is not a valid long throws NumberFormatException, which the outer catch
			// reports before returning false.
			NFeInutilizacao 	nfeInut = NFeInutilizacaoDAO.getInstance().findByID(Long.valueOf(id));		
			if (nfeInut==null) {
				ExecutarNFe.getTela().addError("Nenhum registro para inutilização encontrado");
				return false;
			}						
						
			NFeInutilizacaoServ objC = new NFeInutilizacaoServ();
			// Only the third and fourth characters of the stored year are sent, so a four-digit
			// year keeps its last two digits; a stored year shorter than four characters throws
			// here.
			objC.setAno					(nfeInut.getAno().substring(2, 4));
			objC.setCnpj				(nfeInut.getCnpj());
			objC.setJustificativa		(nfeInut.getJustificativa());
			objC.setModelo				(nfeInut.getModelo());
			objC.setNfFinal				(nfeInut.getNfFinal());
			objC.setNfInicial			(nfeInut.getNfInicial());
			objC.setSerie				(nfeInut.getSerie());
			objC.setUf					(nfeInut.getUf());
			
			// The ID, company, current time and document type are stored on the record before
			// sending, so they are saved together with the reply fields later.
			nfeInut.setIdInutNFe(objC.getID());
			nfeInut.setNempresa(Parametro.getNEmpresa());
			nfeInut.setData(new Date());
			nfeInut.setTipoDocFiscal(Parametro.getTipoDocFiscal().toInt());
			
			NFeInutilizacaoServXML envioObjC = new NFeInutilizacaoServXML(objC);
			
			// Assinar XML
			String xmlAssinado = new AssinarXMLsCertfificado().assinar(envioObjC.getXmlStr(),envioObjC);
			// The file name joins UF, year, CNPJ, model, series and first and last numbers with no
			// separators; the reply file below uses the same parts without the UF.
			FuncoesIO.saveStringAsFile(xmlAssinado,
					Parametro.getPastaNFeXMLInutilizacao() +
					nfeInut.getUf()+nfeInut.getAno()+nfeInut.getCnpj()+nfeInut.getModelo()+
					nfeInut.getSerie()+nfeInut.getNfInicial()+nfeInut.getNfFinal()+"-ped-inu.xml");				
									
			// Validar XML de envio
			try {
				// Validation runs on the signed XML, and any result other than the exact string OK
				// is shown as the error text.
				String retornoValidacao = NfeXMLValidator.validar(xmlAssinado,Parametro.getPastaTemp()+envioObjC.getArqXSD());
				if (!retornoValidacao.equals("OK")) {
					ExecutarNFe.getTela().addError(retornoValidacao);
					return false;
				}
			} catch (Exception e) {
				ExecutarNFe.getTela().addError(e);
				return false;
			}						
					
			// Buscar Arquivos de Certificado
			execNFe.PrepararDadosCertificado(EnumFormaEmissaoNFe.normal.toInt());
						
			// Relalizar a inutilização
			WebserviceNFeFactory ws = new WebserviceNFeFactory(EnumFormaEmissaoNFe.normal.toInt());							
			// The UF code comes from the company rather than the record, and the layout version is
			// the request object's BigDecimal formatted as text.
			String retornoInutilizacao = ws.NfeInutilizacao(xmlAssinado,
					execNFe.getEmpresa().getCodigoUFIBGE(),
					Funcoes.parseBigDecimalToStr(objC.getVersaoLeiaute(),true),
					execNFe.getModeloDocumento());
								
			
					
			// An empty reply counts as a communication failure, so nothing is saved or persisted.
			if (UtilFunc.isClear(retornoInutilizacao)) {
				ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
				return false;
			} else {
				// Exibindo retorno
				NFeInutilizacaoServRetXML ret = new NFeInutilizacaoServRetXML(retornoInutilizacao);
				NFeInutilizacaoServRet objRet = ret.gerarObjRetorno();
				ExecutarNFe.getTela().addInformationIdent("Status: "+objRet.getStatus(), 2);		
				ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
				
				// Salvando XML de retorno
				FuncoesIO.saveStringAsFile(retornoInutilizacao,
						Parametro.getPastaNFeXMLInutilizacao()+
						nfeInut.getAno()+nfeInut.getCnpj()+nfeInut.getModelo()+
						nfeInut.getSerie()+nfeInut.getNfInicial()+nfeInut.getNfFinal()+"-ret-inu.xml");				
							
				// Inserindo no banco de dados
				try {
					// The reply is merged into the loaded record before persisting; a
					// NoveltyException is caught so the reply details are shown for manual
					// recording and the status check below still runs.
					NFeInutilizacaoDAO.getInstance().persist(getNFeInutilizacao(nfeInut, objRet));

					// Removendo notas pendentes
					if (objRet.getStatus().equals("102"))
						NFeInutilizacaoDAO.getInstance().removerNotasPentenderInutilizadas(nfeInut);
					
				} catch (NoveltyException e) {
					StringBuilder erro = new StringBuilder();
					erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
					erro.append("Dados de Recebimento:\n");
					erro.append(objRet.toString("     ")+"\n");
					erro.append("Mensagem de Erro: \n     "+e.getMessage());
					ExecutarNFe.getTela().addError(erro.toString());					
				}
				
				// A blank status or any status other than 102 returns false even though the record
				// was already saved above.
				if (UtilFunc.isClear(objRet.getStatus()) || (!objRet.getStatus().equals("102")))
					return false;
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return false;
		}
		
		// Reached only on the accepted path.
		execNFe.listarErrosWarnings();
		
		return true;
	}
		
}

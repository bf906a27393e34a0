/*
 * Downloads confirmed NF-e documents for a list of recipient-manifestation record ids. For each id
 * it builds a by-access-key distribution request, saves it and validates it against the XSD. It
 * then sends the request through the web service factory and, when the reply status is 138, unzips
 * each returned document into the target directory. Progress and errors go to the screen shared
 * through ExecutarNFe. A blank id, a missing record, a failed validation or any exception ends the
 * whole batch with false, while an empty service reply only skips that id.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.NFeManifestacaoDestinatarioDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.funcoes.ZipUtils;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatario;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.DistDFeInt;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.RetDistDFeInt;
import br.com.prisanor.sinfnfeapi.util.XMLConverter;

import java.io.File;

import novelty.function.UtilFunc;

public class ExecNFeDownloadNF {
	private ExecutarNFe execNFe;
	public ExecNFeDownloadNF(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	/**
	 * diretorioNFe is joined straight to the key, so it must already end with a path separator.
	 * Files written for earlier ids stay on disk even if a later id aborts the batch.
	 */
	public boolean efetuarDownload(String[] ids, String diretorioNFe){
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Efetuando Download da NF-e Confirmada...");
		for(String id : ids){
			if(UtilFunc.isClear(id)){
				ExecutarNFe.getTela().addError("ID não informado para consulta");
				return false;
			}
			try {
				// A non-numeric id makes Long.parseLong throw, which the outer catch reports
				// before returning false.
				NFeManifestacaoDestinatario nfeManifestacao =  (NFeManifestacaoDestinatario) NFeManifestacaoDestinatarioDAO.getInstance().findByID(Long.parseLong(id));
				if(nfeManifestacao==null){
					ExecutarNFe.getTela().addError("Nenhum registro de manifestacao encontrado");
					return false;
				}
				ExecutarNFe.getTela().addInformation(null);
				ExecutarNFe.getTela().addInformationIdent("Processando Download da NF-e Número: "+nfeManifestacao.getNumeroNFe(),2);
				DistDFeInt distDFeInt = new DistDFeInt();
				distDFeInt.setVersao("1.01");
				// The environment comes from the NF-e configuration of the company returned by
				// Parametro.getNEmpresa().
				distDFeInt.setTpAmb(ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).getAmbiente().toString());
				distDFeInt.setCNPJ(TextUtil.getNumbers(execNFe.getEmpresa().getCnpjCpf()));
				DistDFeInt.ConsChNFe consChNFe = new DistDFeInt.ConsChNFe();
				consChNFe.setChNFe(nfeManifestacao.getChave());
				distDFeInt.setConsChNFe(consChNFe);
				String dadosMsg = new XMLConverter(distDFeInt).marshallObject(distDFeInt);
				 
				// The request is written to the consultation folder before validation, so a
				// request that fails validation still leaves its file.
				FuncoesIO.saveStringAsFile(dadosMsg, Parametro.getPastaNFeXMLConsulta()+nfeManifestacao.getChave()+"-NFeDownload"+".xml");
				//Validar arquivo(dadosMSG) antes de enviar ao servidor Nacional
				try {
					// The validator returns the literal "OK" on success; any other text is the
					// error shown to the user.
					String retornoValidacao  =  NfeXMLValidator.validar(dadosMsg,Parametro.getPastaTemp()+"distDFeInt_v1.01.xsd");
					if(!retornoValidacao.equals("OK")){
						ExecutarNFe.getTela().addError(retornoValidacao);
						return false;
					}
				} catch (Exception e) {
					ExecutarNFe.getTela().addError(e);
					return false;
				}
				// Certificate data is prepared before the factory and the call that use it, with
				// the same contingency flag.
				execNFe.PrepararDadosCertificado(execNFe.getConfigNFe().getContingencia());
				WebserviceNFeFactory  ws = new WebserviceNFeFactory(execNFe.getConfigNFe().getContingencia());
				String retornoDownload = ws.EfetuarDownloadNFe(dadosMsg,"91","AN","1.01");
				// An empty reply is treated as a communication failure for this id only, and the
				// loop moves on to the next id.
				if(UtilFunc.isClear(retornoDownload)){
					ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
					continue;
				}
				RetDistDFeInt objRetorno = new RetDistDFeInt();
				objRetorno =  (RetDistDFeInt) new XMLConverter(objRetorno).unMarshallXML(retornoDownload);
				ExecutarNFe.getTela().addInformationIdent("Status: "+objRetorno.getCStat(), 2);
				ExecutarNFe.getTela().addInformationIdent(objRetorno.getXMotivo(), 2);
				if(!UtilFunc.isClear(objRetorno.getLoteDistDFeInt())){
					if(objRetorno.getLoteDistDFeInt().getDocZip().size()>0){
						for(RetDistDFeInt.LoteDistDFeInt.DocZip nfeRetorno : objRetorno.getLoteDistDFeInt().getDocZip() ){
							// Only status 138 writes files. Every document goes to the same
							// key-based file name, so with several documents the last one written
							// remains.
							if(objRetorno.getCStat().equals("138")){							  	  
								 String xmlString = ZipUtils.unzip(nfeRetorno.getValue());	
								 String arquivo =  diretorioNFe+nfeManifestacao.getChave()+"_v2.00-procNFe"+".xml";
								 FuncoesIO.saveStringAsFile(xmlString, arquivo);
								 File arquivoXML = new File(arquivo);
								 // This check turns a silent write failure into an exception,
								 // which ends the batch.
								 if(!arquivoXML.exists()){
									 throw new Exception("Não foi possível gravar o arquivo no diretório.");
								 }
							}
						}
					}					
				}
			} catch (Exception e) {
				ExecutarNFe.getTela().addError(e);
				return false;
			}
		}					
		// Reached only when no id aborted the loop.
		execNFe.listarErrosWarnings();
		return true;
	}
}

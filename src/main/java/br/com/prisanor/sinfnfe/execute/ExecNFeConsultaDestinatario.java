/*
 * Runs a destination-document query for one stored consultation record and imports what it
 * returns. It starts from the record's saved NSU and repeatedly builds a distribution request,
 * validates it against an XSD, sends it through the webservice factory and parses the reply.
 * Returned document zips are gathered across replies, and each advanced NSU is saved back to the
 * record. The loop ends after twenty attempts, on a blank reply, on a reply without documents,
 * when the last NSU stops moving or when it reaches the max NSU. Gathered documents are then
 * unzipped and saved as new manifestation records when their key is not yet stored, with progress
 * and errors written to the screen reached statically through ExecutarNFe.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.NFeConsultaDestinatarioDAO;
import br.com.prisanor.sinfnfe.dao.NFeManifestacaoDestinatarioDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.funcoes.ZipUtils;
import br.com.prisanor.sinfnfe.model.NFeConsultaDestinatario;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatario;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.DistDFeInt;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.ResNFe;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.RetDistDFeInt;
import br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.procNFe.TNfeProc;
import br.com.prisanor.sinfnfeapi.util.XMLConverter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class ExecNFeConsultaDestinatario {
	/**
	 * Supplies the company, NF-e configuration and certificate preparation used for each request.
	 */
	private ExecutarNFe execNFe;
	public ExecNFeConsultaDestinatario(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	/**
	 * Takes the consultation record id as text. A blank id, or one with no record, returns false
	 * before any request is made, and a non-numeric id fails in Long.parseLong and is reported by
	 * the outer catch.
	 */
	public boolean efetuarConsulta(String id){
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Efetuando Consulta das NF-e Destinadas...");
		if(UtilFunc.isClear(id)){
			ExecutarNFe.getTela().addError("ID não informado para consulta");
			return false;
		}
		try {
			NFeConsultaDestinatario consultaDestinatario 
				=  (NFeConsultaDestinatario) NFeConsultaDestinatarioDAO.getInstance().findByID(Long.parseLong(id));
			if(consultaDestinatario==null){
				ExecutarNFe.getTela().addError("Nenhuma Consulta de NFe encontrada");
				return false;
			}
			// nsu is the position sent as the last NSU seen, tentativas caps the loop at twenty
			// requests, and nfeEncontradas accumulates documents across all replies before
			// anything is imported.
			int nsu = consultaDestinatario.getNsu();
			int indicadorContinuacao = 1;
			int tentativas = 1;
			List<RetDistDFeInt.LoteDistDFeInt.DocZip> nfeEncontradas = new ArrayList<>();
			RetDistDFeInt objRetorno = null;
			while ( (indicadorContinuacao == 1 )&&(tentativas<=20) ){
				ExecutarNFe.getTela().addInformation("Tentativa de Consulta nº"+tentativas+" (NSU "+nsu+")...");
				DistDFeInt distDFeInt = new DistDFeInt();
				distDFeInt.setVersao("1.01");
				distDFeInt.setTpAmb(ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).getAmbiente().toString());
				distDFeInt.setCNPJ(TextUtil.getNumbers(execNFe.getEmpresa().getCnpjCpf()));
				DistDFeInt.DistNSU distNSU = new DistDFeInt.DistNSU();
				// The NSU is zero-padded to fifteen digits, so 42 is sent as 000000000000042.
				distNSU.setUltNSU(String.format("%015d", nsu));
				distDFeInt.setDistNSU(distNSU);
				String dadosMsg = new XMLConverter(distDFeInt).marshallObject(distDFeInt);
				 
				// The file name depends only on the consultation id, so every attempt writes to
				// the same path.
				FuncoesIO.saveStringAsFile(dadosMsg, Parametro.getPastaNFeXMLConsulta()+"consultaNFeDest_"+consultaDestinatario.getId()+".xml");
				//Validar arquivo(dadosMSG) antes de enviar ao servidor Nacional
				try {
					// Any validator result other than the exact text OK is shown as the error and
					// ends the whole query with false before this attempt's request is sent.
					String retornoValidacao  =  NfeXMLValidator.validar(dadosMsg,Parametro.getPastaTemp()+"distDFeInt_v1.01.xsd");
					if(!retornoValidacao.equals("OK")){
						ExecutarNFe.getTela().addError(retornoValidacao);
						return false;
					}
				} catch (Exception e) {
					ExecutarNFe.getTela().addError(e);
					return false;
				}
				// Certificate data is prepared with the contingency flag on every attempt, before
				// the factory is built with the same flag.
				execNFe.PrepararDadosCertificado(execNFe.getConfigNFe().getContingencia());
				WebserviceNFeFactory  ws = new WebserviceNFeFactory(execNFe.getConfigNFe().getContingencia());
				String retornoDownload = ws.EfetuarDownloadNFe(dadosMsg,"91","AN","1.01");				
				
				// A blank reply stops the loop but keeps whatever documents earlier attempts
				// gathered.
				if(UtilFunc.isClear(retornoDownload)){
					break;
				}					
				
				FuncoesIO.saveStringAsFile(retornoDownload, Parametro.getPastaNFeXMLRetorno()+"retconsultaNFeDest_"+consultaDestinatario.getId()+".xml");
				objRetorno = new RetDistDFeInt();
				objRetorno =  (RetDistDFeInt) new XMLConverter(objRetorno).unMarshallXML(retornoDownload);
				// Continuation holds only while the reply's last NSU is below its max NSU: 100
				// against 250 gives 1, and 250 against 250 gives 0.
				indicadorContinuacao = Integer.parseInt(objRetorno.getUltNSU()) < Integer.parseInt(objRetorno.getMaxNSU()) ? 1 : 0;
				// A reply with no batch or with an empty batch shows its status and reason and
				// stops the loop.
				if(objRetorno.getLoteDistDFeInt()==null || objRetorno.getLoteDistDFeInt().getDocZip().size()==0){
					ExecutarNFe.getTela().addInformationIdent("Status: "+objRetorno.getCStat(), 2);
					ExecutarNFe.getTela().addInformationIdent(objRetorno.getXMotivo(), 2);
					break;
				}
				// Only status 138 contributes documents and advances the NSU. Replies with any
				// other status add nothing, keep nsu unchanged and go on to the next attempt if
				// continuation still holds.
				if(objRetorno.getCStat().equals("138")){
					ExecutarNFe.getTela().addInformationIdent("Status: "+objRetorno.getCStat(), 2);
					ExecutarNFe.getTela().addInformationIdent(objRetorno.getXMotivo(), 2);
					if(!objRetorno.getLoteDistDFeInt().getDocZip().isEmpty()){
						for(RetDistDFeInt.LoteDistDFeInt.DocZip nfeRetorno : objRetorno.getLoteDistDFeInt().getDocZip() ){
							nfeEncontradas.add(nfeRetorno);
						}
					}					
					int lastNsuInt = Integer.parseInt(objRetorno.getUltNSU());
					// If the server returns the same last NSU that was sent, the loop stops
					// instead of repeating the same request.
					if(lastNsuInt==nsu){
						break;
					}
					nsu = Integer.parseInt(objRetorno.getUltNSU());
					// The new NSU is saved to the record at once, so a later failure in this run
					// still leaves the next query starting past the documents already received.
					NFeConsultaDestinatarioDAO.getInstance().atualizarNSU(Integer.parseInt(id), nsu);					
				} 								
				tentativas++;
			}
			//Se não entrar nas condições anteriores, significa que a tentativa de consulta não foi bem sucedida
			if(nfeEncontradas.isEmpty()){
				// Reached when no status-138 reply carried documents; the query returns false and
				// suggests another search.
				ExecutarNFe.getTela().addInformation("");
				ExecutarNFe.getTela().addInformation("Realize novas pesquisas com a opção Ultimo NSU para encontrar NF-es.");
				return false;
			}
			//Caso Encontre NF-es, grava os dados das mesmas no banco
			ExecutarNFe.getTela().addInformation("");
			ExecutarNFe.getTela().addInformation("Importando NFes encontradas... ");
			// Each gathered document is imported on its own. A NoveltyException is reported with
			// its NSU and the loop moves on, while any other exception leaves through the outer
			// catch, returns false and skips the remaining documents.
			for(RetDistDFeInt.LoteDistDFeInt.DocZip retConsultaNFe : nfeEncontradas){
				String nsuError = "";
				try {
					// Documents with no content are skipped; nsuError is set only after this
					// check, so a reported error names the document being processed.
					if( retConsultaNFe.getValue() != null ){	
						nsuError = retConsultaNFe.getNSU();
						String xmlString = ZipUtils.unzip(retConsultaNFe.getValue());
						// The schema name picks the parser: a schema containing procNFe is read as
						// a full processed note, one containing resNFe as a summary, and any other
						// schema is ignored.
						if(retConsultaNFe.getSchema().contains("procNFe")){
							TNfeProc objRetNFe = new TNfeProc();
							objRetNFe = (TNfeProc) new XMLConverter(objRetNFe).unMarshallXML(xmlString);
							if(objRetNFe!=null){
								//Verifica se NFe já existe no banco, se não existir, cadastra no banco de dados
								if(!NFeManifestacaoDestinatarioDAO.getInstance().existeNFeByChave(objRetNFe.getProtNFe().getInfProt().getChNFe()))
								{
									// A note is stored only when its access key is not already in
									// the table, so importing the same range twice adds no
									// duplicates.
									NFeManifestacaoDestinatario manifestoDest = new NFeManifestacaoDestinatario();
									manifestoDest.setAmbiente(consultaDestinatario.getAmbiente());
									manifestoDest.setChave(objRetNFe.getProtNFe().getInfProt().getChNFe());
									manifestoDest.setRazaoEmitente(objRetNFe.getNFe().getInfNFe().getEmit().getXNome());
									// The emitter's CNPJ is used when present, otherwise the CPF.
									manifestoDest.setCnpjEmitente(objRetNFe.getNFe().getInfNFe().getEmit().getCNPJ()== null ? objRetNFe.getNFe().getInfNFe().getEmit().getCPF() : objRetNFe.getNFe().getInfNFe().getEmit().getCNPJ());
									manifestoDest.setDataEmissao(new SimpleDateFormat("yyyyy-MM-dd").parse(objRetNFe.getNFe().getInfNFe().getIde().getDhEmi()));
									manifestoDest.setNempresa(execNFe.getEmpresa().getNempresa());
									// The number is the nine characters at key indexes 25 to 33,
									// and the series is the three characters at indexes 22 to 24.
									manifestoDest.setNumeroNFe(objRetNFe.getProtNFe().getInfProt().getChNFe().substring(25, 34));
									manifestoDest.setSerie(objRetNFe.getProtNFe().getInfProt().getChNFe().substring(22, 25));
									manifestoDest.setSituacaoManifestacaoDest(0);
									// Full processed notes are always stored with situation 1,
									// while summaries take their situation from cSitNFe.
									manifestoDest.setSituacaoNFe(1);
									manifestoDest.setValorTotal(new BigDecimal(objRetNFe.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
									manifestoDest.setPrograma(consultaDestinatario.getPrograma());
									NFeManifestacaoDestinatarioDAO.getInstance().persist(manifestoDest);
								}
							}
						}else if(retConsultaNFe.getSchema().contains("resNFe")){
							ResNFe retNFe = new ResNFe();
							retNFe = (ResNFe)new XMLConverter(retNFe).unMarshallXML(xmlString);
							//Cria Objeto NFe no banco de dados
							if(!NFeManifestacaoDestinatarioDAO.getInstance().existeNFeByChave(retNFe.getChNFe())){
								NFeManifestacaoDestinatario manifestoDest = new NFeManifestacaoDestinatario();
								manifestoDest.setAmbiente(consultaDestinatario.getAmbiente());
								manifestoDest.setChave(retNFe.getChNFe());
								manifestoDest.setRazaoEmitente(retNFe.getXNome());
								manifestoDest.setCnpjEmitente(retNFe.getCNPJ()== null ? retNFe.getCPF() : retNFe.getCNPJ());
								manifestoDest.setDataEmissao(new SimpleDateFormat("yyyyy-MM-dd").parse(retNFe.getDhEmi()));
								manifestoDest.setNempresa(execNFe.getEmpresa().getNempresa());
								manifestoDest.setNumeroNFe(retNFe.getChNFe().substring(25, 34));
								manifestoDest.setSerie(retNFe.getChNFe().substring(22, 25));
								manifestoDest.setSituacaoManifestacaoDest(0);
								// cSitNFe must be numeric text, or parseInt throws and the outer
								// catch ends the whole import.
								manifestoDest.setSituacaoNFe(Integer.parseInt(retNFe.getCSitNFe()));
								manifestoDest.setValorTotal(new BigDecimal(retNFe.getVNF()));
								manifestoDest.setPrograma(consultaDestinatario.getPrograma());
								NFeManifestacaoDestinatarioDAO.getInstance().persist(manifestoDest);
								
							}
							
						}						 
					}					
				} catch (NoveltyException e) {
                    // The message pairs the failing document's NSU with the exception text.
                    String erro = "NSU: " +
                            nsuError +
                            " - Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas" +
                            "\n" +
                            e.getMessage();
                    ExecutarNFe.getTela().addError(erro);
				}
			}
			// Shown once every gathered document has been tried, even when some inserts failed or
			// some notes were skipped as already existing.
			ExecutarNFe.getTela().addInformationIdent("NF-es Importadas com sucesso.");
			return true;
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return false;
		}				
		
	}
}

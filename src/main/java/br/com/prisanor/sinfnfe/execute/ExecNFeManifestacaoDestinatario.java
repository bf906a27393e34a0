/*
 * Registers a recipient manifestation event for each NFeManifestacaoDestinatario record whose ID
 * is given, with one web service call per ID. For each record it builds an event request from the
 * company CNPJ, the record's ambiente and key, and the event type parsed from manifestacao. The
 * request is signed, saved, validated against a fixed XSD and sent. Each reply is saved as a file,
 * shown on screen and stored as an NFeManifestacaoDestinatarioRetorno row, and the record's
 * situation is updated only on status 135. A blank ID, missing record, validation failure or
 * exception stops the batch, while an empty reply only marks the result false and moves on to the
 * next ID.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.NFeManifestacaoDestinatarioDAO;
import br.com.prisanor.sinfnfe.dao.NFeManifestacaoDestinatarioRetornoDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatario;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatarioRetorno;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumEventoManifestacao;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario.NFeManifestoDestinatarioEventoServ;
import br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario.NFeManifestoDestinatarioEventoServRet;
import br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario.NFeManifestoDestinatarioEventoServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfemanifestodestinatario.NFeManifestoDestinatarioEventoServXML;

import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class ExecNFeManifestacaoDestinatario {
	/**
	 * Set once by the constructor and used for company CNPJ, certificate setup and the final error
	 * and warning listing.
	 */
	private ExecutarNFe 	execNFe;	
		
	public ExecNFeManifestacaoDestinatario(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}			
			
	/**
	 * ids and justificativa are dereferenced without null checks; a justificativa of "*" means
	 * none is sent. Returns false on any early stop or if any ID got an empty reply, and IDs
	 * processed before a stop keep their saved results.
	 */
	public boolean efetuarManifestacao(String ids[],String manifestacao,String justificativa) {
		
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Efetuando Manifestação das NF-e(s)...");	
			
		if (ids.length==0) {
			ExecutarNFe.getTela().addError("ID não informado para manifestação");
			return false;
		}
		
		// Cleared only by an empty reply, so the IDs after it are still attempted.
		boolean sucesso = true;
		for(String id : ids) {
			
			// A blank ID ends the whole batch with false, even when earlier IDs were already sent.
			if (UtilFunc.isClear(id)) {
				ExecutarNFe.getTela().addError("ID não informado para consulta");
				return false;
			}
				
			try {
				NFeManifestacaoDestinatario nfeManifestacao = (NFeManifestacaoDestinatario) NFeManifestacaoDestinatarioDAO.getInstance().findByID(Long.parseLong(id));
					
				if (nfeManifestacao==null) {
					ExecutarNFe.getTela().addError("Nenhum registro de manifestacao encontrado");
					return false;
				}
					
				ExecutarNFe.getTela().addInformation(null);
				ExecutarNFe.getTela().addInformationIdent("Processando Manifestação da NF-e Número: "+nfeManifestacao.getNumeroNFe(),2);
	
				NFeManifestoDestinatarioEventoServ objC = new NFeManifestoDestinatarioEventoServ();
				objC.setAmbiente(nfeManifestacao.getAmbiente());
				objC.setCnpj(execNFe.getEmpresa().getCnpjCpf());
				// Every event uses sequence number 1, and the lot ID is fixed to 1 two lines
				// below.
				objC.setNSeqEvento("1");
				objC.setChave(nfeManifestacao.getChave());
				if (!justificativa.equals("*"))
					objC.setJustificativa(justificativa);
				Long idLoteNFe = new Long("1");
				objC.setIdLote(idLoteNFe);
				objC.setCUf("91"); //"91" para Ambiente Nacional
				// One parsed code supplies both the description and the event code; a non-numeric
				// manifestacao throws NumberFormatException, which the per-ID catch reports before
				// ending the batch.
				objC.setDescricaoEvento(EnumEventoManifestacao.fromInt(Integer.parseInt(manifestacao)).toString());
				objC.setCodigoEvento(EnumEventoManifestacao.fromInt(Integer.parseInt(manifestacao)).toCodigo());
				
				objC.setData(DateTimeUtil.getCurrentDateTime());
				
				NFeManifestoDestinatarioEventoServXML envioObjC = new NFeManifestoDestinatarioEventoServXML(objC);
					
				// Assinar XML
				String xmlAssinado = new AssinarXMLsCertfificado().assinar(envioObjC.getXmlStr(),envioObjC);
										
				//Grava arquivo XML
				FuncoesIO.saveStringAsFile(envioObjC.getXmlStr(),
						Parametro.getPastaNFeXMLEnvio()+
						objC.getChave()+"-manifestacao_"+id+".xml");
										
																	
				// Validar XML de envio
				try {				
					// The XSD is a fixed file name in the temp folder, unlike the request-supplied
					// XSD in ExecNFeInutilizacaoServ.
					String retornoValidacao = NfeXMLValidator.validar(xmlAssinado,Parametro.getPastaTemp()+
								"envConfRecebto_v1.00.xsd");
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
										
				// Registrar evento
				WebserviceNFeFactory ws = new WebserviceNFeFactory(EnumFormaEmissaoNFe.normal.toInt());
				
				String retornoEvento = ws.RegistrarEvento(xmlAssinado
						, objC.getCUf()
						, "AN"
						, "4.00"
						, ExecutarNFe.MODELO_NFE
						, false);
				

				// An empty reply sets sucesso to false but does not stop the loop; a non-empty one
				// is saved before it is parsed.
				if (!UtilFunc.isClear(retornoEvento)) {			
						
					// Salvando XML de retorno
					FuncoesIO.saveStringAsFile(retornoEvento,
							Parametro.getPastaNFeXMLRetorno()+"retManifestacaoDest_"+nfeManifestacao.getId()+".xml");
											
						// Exibindo retorno
					NFeManifestoDestinatarioEventoServRetXML ret = new NFeManifestoDestinatarioEventoServRetXML(retornoEvento);
					NFeManifestoDestinatarioEventoServRet objRet = ret.gerarObjRetorno();
					ExecutarNFe.getTela().addInformationIdent("Status: "+objRet.getStatus(), 2);		
					ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
						
					// Inserindo no banco de dados
					try {
						//Registrar Manifestacao Destinatario
						if (!UtilFunc.isClear(objRet.getStatus())) {
							//Atualizar a situação da manifestação
							if (objRet.getStatus().equals("135"))
								NFeManifestacaoDestinatarioDAO.getInstance().atualizarSituacaoManifestacao(Integer.parseInt(manifestacao), Integer.parseInt(id));
	
							//Grava retorno do registro de manifestação em outra tabela
							NFeManifestacaoDestinatarioRetorno manifestacaoRetorno = new NFeManifestacaoDestinatarioRetorno();
							manifestacaoRetorno.setAmbiente(objRet.getAmbiente());
							manifestacaoRetorno.setChaveNFe(objRet.getChNFe());
							// For a value laid out as yyyy-MM-ddTHH:mm:ss, characters 8–10, 5–7
							// and 0–4 give day, month and year, which are rebuilt as dd/MM/yyyy
							// for parseDate; 10 characters or fewer give a null date.
							if (!UtilFunc.isClear(objRet.getDhRegEvento()) && (objRet.getDhRegEvento().length()>10)) {
								String data = objRet.getDhRegEvento().substring(8, 10)+"/"+
										objRet.getDhRegEvento().substring(5, 7)+"/"+objRet.getDhRegEvento().substring(0, 4); 									
								manifestacaoRetorno.setDataEvento(novelty.function.DateTimeUtil.getInstance().parseDate(data));
							} else
								manifestacaoRetorno.setDataEvento(null);
							
							// In the same layout, characters 11 to 19 hold HH:mm:ss, which is
							// stored as the event time text.
							if (!UtilFunc.isClear(objRet.getDhRegEvento()) && (objRet.getDhRegEvento().length()>=11))
								manifestacaoRetorno.setHoraEvento(objRet.getDhRegEvento().substring(11, 19));
							else
								manifestacaoRetorno.setHoraEvento(null);
							
							// The ID string is parsed again here to link the return row to its
							// manifestation record.
							manifestacaoRetorno.setIdManifestacaoDest(Long.parseLong(id));
							manifestacaoRetorno.setTipoEvento(objRet.getTpEvento());
							manifestacaoRetorno.setDescricaoEvento(objRet.getxEvento());
							manifestacaoRetorno.setUf(objRet.getUf());
							manifestacaoRetorno.setVersaoLayout(objRet.getVersaoLeiaute().toString());
							manifestacaoRetorno.setVersaoAplicacao(objRet.getVersaoAplic());
							manifestacaoRetorno.setStatus(objRet.getStatus());
							manifestacaoRetorno.setMotivo(objRet.getMotivo());
							manifestacaoRetorno.setProtocolo(objRet.getNProt());
							// A return row is stored for any non-blank status, not only for 135.
							NFeManifestacaoDestinatarioRetornoDAO.getInstance().persist(manifestacaoRetorno);
						}
						// The reply is saved again under a key-based name, but only if the
						// database steps above did not throw.
						FuncoesIO.saveStringAsFile(retornoEvento,
							Parametro.getPastaNFeXMLRetorno()+objC.getChave()+"-manifestacao-ret_"+id+".xml");				
	
					} catch (NoveltyException e) {
						// The message carries the full reply so its data can be recorded by hand,
						// and the loop continues with the next ID.
						StringBuilder erro = new StringBuilder();
						erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
						erro.append("Dados de Recebimento:\n");
						erro.append(objRet.toString("     ")+"\n");
						erro.append("Mensagem de Erro: \n     "+e.getMessage());
						ExecutarNFe.getTela().addError(erro.toString());					
					}
				} else {
					ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
					sucesso = false;
				}
				
			} catch (Exception e) {
				ExecutarNFe.getTela().addError(e);
				return false;
			}
		}
		// Runs after every ID has been handled, including those with empty replies.
		execNFe.listarErrosWarnings();
		
		return sucesso;
	}
	
}

/*
 * Sends one electronic correction letter (carta de correção) for a NF-e to the SEFAZ event
 * webservice and records the answer. RegistrarCCe loads the letter by id through NFeCCeDAO and
 * copies it, with company data from the shared ExecutarNFe, into an NFeCCeServ. It then builds and
 * signs the XML, saves a copy, and sends it with WebserviceNFeFactory.RegistrarEvento once
 * PrepararDadosCertificado has set up the certificate for the letter's emission form. The SEFAZ
 * reply is parsed, shown on the ExecutarNFe screen, emailed when accepted and written back to the
 * database.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.NFeCCeDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.funcoes.SendXMLMail;
import br.com.prisanor.sinfnfe.model.NFeCCe;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.nfecce.NFeCCeServ;
import br.com.prisanor.sinfnfeapi.model.nfecce.NFeCCeServRet;
import br.com.prisanor.sinfnfeapi.model.nfecce.NFeCCeServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfecce.NFeCCeServXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.util.List;

import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class ExecNFeRegistrarCCeServ {

	/**
	 * Shared runner that supplies company data, certificate preparation and the final error
	 * listing.
	 */
	private ExecutarNFe execNFe;
	
	public ExecNFeRegistrarCCeServ(final ExecutarNFe execNFe){
		
		this.execNFe = execNFe;
		
	}
	
	@SuppressWarnings("unused")
	public boolean RegistrarCCe(final String id, List<NotaFiscal> listaNF) {

		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Carta de Correção Eletrônica...");
		
		if (listaNF != null && listaNF.size() > 0) {

			for (NotaFiscal nf : listaNF) {

				//
				// Se id não informado termina a execução.
				//
				if (UtilFunc.isClear(id)) {

					ExecutarNFe.getTela().addError("ID não informado para consulta");
					return false;
				}

				try {
					
					//
					// Obtem os dados da carta de correção
					//
					final NFeCCe nfeCCe = NFeCCeDAO.getInstance().findNFeCCe(Integer.parseInt(id));

					if (nfeCCe == null) {

						ExecutarNFe.getTela().addError("Nenhum registro da carta de correção eletrônica. encontrado");
						return false;
					}
	
					// Inicializar o objeto da carta de correção
					final NFeCCeServ objC = new NFeCCeServ();
		
					objC.setCnpj(execNFe.getEmpresa().getCnpjCpf());
					objC.setHEvento(Funcoes.formatTime(nfeCCe.getHEvento(),true));
					objC.setAmbiente(Parametro.getTipoAmbiente().toInt());
					objC.setNSeqEvento(nfeCCe.getNSeqEvento());
					objC.setChave(nfeCCe.getChave());
					objC.setTexto(nfeCCe.getTexto().trim());
					// A single letter is sent per call, with the fixed batch id 1.
					final Long idLoteNFe = new Long("1");
					objC.setIdLote(idLoteNFe);
					objC.setCUf(execNFe.getEmpresa().getCodigoUFIBGE());
					objC.setData(nfeCCe.getData());
	
					//
					// Gerar o objeto com os dados da carta de correção e o XML respectivo 
					//
					NFeCCeServXML envioObjC = new NFeCCeServXML(objC);
					
					//
					// Assinar a carta de correção
					//
					String xmlAssinado = new AssinarXMLsCertfificado().assinar(envioObjC.getXmlStr(), envioObjC);
					
					// Saved before sending, named with the access key and the record id, so a copy
					// exists even if the webservice call fails.
					FuncoesIO.saveStringAsFile(xmlAssinado, Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + objC.getChave() + "_" + id + ".xml");
					
					//
					// Obter os dados para enviar para o webservice
					//
					execNFe.PrepararDadosCertificado(nfeCCe.getFormaEmissaoNFe());
					
					//
					// Enviar a carta de correção para o webservice
					//
					final WebserviceNFeFactory ws = new WebserviceNFeFactory(nfeCCe.getFormaEmissaoNFe());

					// The layout version is turned into text by parseBigDecimalToStr; the note's
					// model and the final true flag are passed straight through.
					String retornoCCe = 
							ws.RegistrarEvento
								(xmlAssinado, 
								 objC.getCUf(), 
								 execNFe.getEmpresa().getUf(), 
								 Funcoes.parseBigDecimalToStr(
										 objC.getVersaoLeiaute(), 
										 true), 
								 nf.getModeloEspecie(),
								 true);

					
					
					
					// A null or empty reply counts as a communication failure, and nothing is
					// written to the database.
					if (UtilFunc.isClear(retornoCCe)) {

						ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);						
						return false;
					} else {
						
						//
						// Gerar o XML com o retorno da SEFAZ
						//
						NFeCCeServRetXML ret = new NFeCCeServRetXML(retornoCCe);

						//
						// Obter o objeto com o retorno da SEFAZ
						//
						NFeCCeServRet objRet = ret.gerarObjRetorno();

						// Only status 135 triggers the second saved copy, named by the key
						// returned in the reply, and the email.
						if (objRet.getStatus().equals("135")) {

							SendXMLMail send = new SendXMLMail();
							try {
								// Grava  o Evento 
								FuncoesIO.saveStringAsFile(xmlAssinado, Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + objRet.getChNFe() + ".xml");
								// No email is sent when the note's return ambiente is 2; a mail
								// failure is shown but does not change the result.
								if (nf.getRetorno().getAmbiente().intValue() != 2)
									send.sendCCe(nf, execNFe.getEmpresa(), objRet.getChNFe(), objC.getTexto());

							} catch (Exception e) {
								ExecutarNFe.getTela().addError(e + "\n Ocorreu um erro ao enviar a mensagem." +
										"\n Verifique se as configurações de Email estão corretas.");
							}
						}
						
						//
						// Mostrar o resultado do retorno
						//
						ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
						ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);

						if (objRet.getStatus().equals("579")) {

							ExecutarNFe.getTela().addInformationIdent(
									"Esta rejeição pode acontecer quando é enviado a carta de correção logo após o envio da NF-e", 2);
						}

						// Atualizar a carta de correção no banco de dados com as
						// informações retornadas pela SEFAZ
						try {

							// Runs for every parsed reply, accepted or not; a database failure
							// prints the reply so it can be kept, and does not change the returned
							// value.
							NFeCCeDAO.getInstance().atualizarNFeCCe(objRet, id);
							
						} catch (NoveltyException e) {

							final StringBuilder erro = new StringBuilder();
							erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
							erro.append("Dados de Recebimento:\n");
							erro.append(objRet.toString("     ") + "\n");
							erro.append("Mensagem de Erro: \n     " + e.getMessage());
							ExecutarNFe.getTela().addError(erro.toString());
						}

						return "135".equals(objRet.getStatus());
					}
					
				} catch (Exception e) {

					ExecutarNFe.getTela().addError(e);
					return false;
					
				}
			}

			execNFe.listarErrosWarnings();

			return true;
			
		}else{
			
			ExecutarNFe.getTela().addError("Nenhuma nota encontrada");
			return false;
		}
	}
}

/*
 * Sends a cancellation event to the tax webservice for each note in a list and records the
 * outcome. For each note, the stored cancellation record is turned into a request object, built
 * into XML, signed, saved to disk, and then sent through a webservice chosen by the note's
 * contingency type. The reply is parsed and saved to the cancellation record and to a file. Only a
 * reply with status "135" leads to a receipt being saved and the note being marked cancelled.
 * Problems with a single note either skip to the next note or stop the whole run.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.NFeCancelamentoEventoDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.NFeCancelamentoEvento;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento.NFeCancelamentoEventoServ;
import br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento.NFeCancelamentoEventoServRet;
import br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento.NFeCancelamentoEventoServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento.NFeCancelamentoEventoServXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.util.List;

import novelty.exception.NoveltyException;
import novelty.function.DateTimeUtil;
import novelty.function.UtilFunc;

public class ExecNFeCancelamentoServ {
	/**
	 * Supplies the company data, prepares the certificate and lists errors at the end.
	 */
	private ExecutarNFe execNFe;
	/**
	 * Reloaded for the current company on every note that has a cancellation record, and read only
	 * through the getter.
	 */
	private ConfigNFe config;

	public ExecNFeCancelamentoServ(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	/**
	 * Copies the reply fields onto the note's receipt and links it to the note's stored return
	 * record. Returns null when either the reply or the receipt is missing.
	 */
	private NotaFiscalRecibo getNotaFiscalRecibo(NotaFiscal nf, NotaFiscalRecibo nfRecibo,
			NFeCancelamentoEventoServRet objRet) throws Exception {
		if ((objRet != null) && (nfRecibo != null)) {
			// r and nfRecibo are the same object, so the note's own receipt is changed in place.
			NotaFiscalRecibo r = nfRecibo;

			nfRecibo.setNotaFiscal(nf);
			r.setId(null);
			if (objRet.getTpAmb() != null) {
				// tpAmb is a string, so a value that is not numeric throws NumberFormatException
				// to the caller.
				r.setAmbiente(Integer.valueOf(objRet.getTpAmb()));
			}
			if (!UtilFunc.isClear(objRet.getChNFe())) {
				r.setChaveNFe(objRet.getChNFe());
			}
			if ((!UtilFunc.isClear(objRet.getDhRecebimento())) && (objRet.getDhRecebimento().length() > 10)) {
				// Reorders the year (characters 0–3), month (5–6) and day (8–9) into
				// day/month/year for parseDate. The day and month come before the year.
				String data = objRet.getDhRecebimento().substring(8, 10) + "/"
						+ objRet.getDhRecebimento().substring(5, 7) + "/" + objRet.getDhRecebimento().substring(0, 4);
				r.setDataRecebimento(DateTimeUtil.getInstance().parseDate(data));
			} else {
				r.setDataRecebimento(null);
			}
			if ((!UtilFunc.isClear(objRet.getDhRecebimento())) && (objRet.getDhRecebimento().length() >= 11)) {
				// Takes everything from position 11 on, which includes the time and any suffix
				// after it. A string of exactly 11 characters gives an empty string.
				r.setHoraRecebimento(objRet.getDhRecebimento().substring(11));
			} else {
				r.setHoraRecebimento(null);
			}
			if (!UtilFunc.isClear(objRet.getMotivo())) {
				r.setMotivo(objRet.getMotivo());
			}
			if (!UtilFunc.isClear(objRet.getNProt())) {
				r.setNProt(objRet.getNProt());
			}
			if (!UtilFunc.isClear(objRet.getStatus())) {
				r.setStatus(objRet.getStatus());
			}
			r.setVersaoAplic(objRet.getVerAplic());
			r.setVersaoLeiaute(objRet.getVersaoLeiaute());
			r.setUf(objRet.getUf());
			// Every receipt built here is flagged as rejected, along with the cancelled flag
			// below.
			r.setRejeitado(true);
			// The caller only gets here when the status is "135", so the cancelled flag is true on
			// that path.
			r.setCancelado(objRet.getStatus().equals("135"));
			NotaFiscalRetorno nfr = DaoFactory.getInstance().getNotaFiscalRetornoDAO().findByNotaFiscal(nf);
			r.setNotaFiscalRetorno(nfr);
			return r;
		}
		return null;
	}

	/**
	 * Returns false at the first note that has no id, no cancellation record or an unexpected
	 * exception. Returns true after all notes are processed, even if some replies were empty or
	 * were not status 135.
	 */
	public boolean efetuarCancelamentoEvento(String id, List<NotaFiscal> listaNF) {
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Cancelando notas fiscais...");
		if ((listaNF != null) && (listaNF.size() > 0)) {
			for (NotaFiscal nf : listaNF) {
				ExecutarNFe.getTela().addInformationIdent("Processando nota fiscal número: " + nf.getNumeroNF());
				// id is checked inside the loop, so the first note is logged before the method
				// stops.
				if (UtilFunc.isClear(id)) {
					ExecutarNFe.getTela().addError("ID não informado para consulta");
					return false;
				}
				try {
					NFeCancelamentoEvento nfeCancelamento = NFeCancelamentoEventoDAO.getInstance()
							.findNFeCancelamentoEvento(nf);
					if (nfeCancelamento != null) {
						setConfig(
								ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()));

						NFeCancelamentoEventoServ objC = new NFeCancelamentoEventoServ();

						objC.setCnpj(this.execNFe.getEmpresa().getCnpjCpf());
						objC.setAmbiente(Parametro.getTipoAmbiente().toInt());
						objC.setHEvento(nfeCancelamento.getHEvento());
						objC.setNSeqEvento(nfeCancelamento.getNSeqEvento());
						objC.setChave(nfeCancelamento.getChave());
						// A null justification throws here, and the outer catch then stops the
						// remaining notes.
						objC.setJustificativa(nfeCancelamento.getJustificativa().trim());
						objC.setProtocolo(nfeCancelamento.getProtocolo());
						// Every event is sent with lot number 1.
						Long idLoteNFe = new Long("1");
						objC.setIdLote(idLoteNFe);
						objC.setCUf(this.execNFe.getEmpresa().getCodigoUFIBGE());
						objC.setDescricaoEvento("Cancelamento");
						objC.setCodigoEvento("110111");
						objC.setData(nfeCancelamento.getData());

						NFeCancelamentoEventoServXML envioObjC = new NFeCancelamentoEventoServXML(objC);

						// The signed XML is saved before sending, so the request file exists even
						// if the send fails.
						String xmlEnvEventoAssinado = new AssinarXMLsCertfificado().assinar(envioObjC.getXmlStr(),
								envioObjC);

						String pathXml = Parametro.getPastaNFeXMLCancelamento() + objC.getChave() + "-ped-can.xml";
						FuncoesIO.saveStringAsFile(xmlEnvEventoAssinado, pathXml);

						this.execNFe.PrepararDadosCertificado(nf.getTipoContingencia());

						// Modelo 55, UF 31 e contingência 6: o evento é enviado como emissão normal
						Integer tipoContingencia = nf.getTipoContingencia();
						if ((nf.getModeloEspecie().equals(ExecutarNFe.MODELO_NFE)) && (this.execNFe.getEmpresa().getCodigoUFIBGE().equals("31"))
								&& (nf.getTipoContingencia().intValue() == EnumFormaEmissaoNFe.contingenciaSVCAN.toInt())) {
							tipoContingencia = EnumFormaEmissaoNFe.normal.toInt();
						}
						WebserviceNFeFactory ws = new WebserviceNFeFactory(tipoContingencia);

						// The state is taken from the company code, and the layout version is
						// formatted from the request object.
						String retornoEvento = ws.RegistrarEvento(xmlEnvEventoAssinado, objC.getCUf(),
								this.execNFe.getEmpresa().getUf(),
								Funcoes.parseBigDecimalToStr(
										objC.getVersaoLeiaute(), true),
								nf.getModeloEspecie(), false);

						// An empty reply is only logged, and the loop goes on to the next note.
						if (UtilFunc.isClear(retornoEvento)) {
							ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor",
									2);

						} else {
							NFeCancelamentoEventoServRetXML ret = new NFeCancelamentoEventoServRetXML(
									retornoEvento);
							NFeCancelamentoEventoServRet objRet = ret.gerarObjRetorno();

							ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
							ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
							try {
								if (!UtilFunc.isClear(objRet.getStatus())) {
									// The cancellation record is updated whenever a status comes
									// back, including rejections.
									NFeCancelamentoEventoDAO.getInstance().atualizarNFeCancelamento(objRet, id);
								}
								FuncoesIO.saveStringAsFile(retornoEvento, Parametro.getPastaNFeXMLCancelamento()
										+ objC.getChave() + "-ret-can.xml");
								// Any status other than "135" skips the receipt and the
								// cancellation and moves on to the next note.
								if ((UtilFunc.isClear(objRet.getStatus())) || (!objRet.getStatus().equals("135")))
									continue;
								DaoFactory.getInstance().getNotaFiscalReciboDAO()
										.persist(getNotaFiscalRecibo(nf, nf.getRecibo(), objRet), false);

								DaoFactory.getInstance().getNotaFiscalDAO().cancelarNota(nf);
							} catch (NoveltyException e) {
								StringBuilder erro = new StringBuilder();
								erro.append(
										"Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Empresa Modelo Sistemas\n");
								erro.append("Dados de Recebimento:\n");
								erro.append(objRet.toString("     ") + "\n");
								erro.append("Mensagem de Erro: \n     " + e.getMessage());

								ExecutarNFe.getTela().addError(erro.toString());
							}
						}
					} else {
						ExecutarNFe.getTela()
								.addError("Nenhum registro de cancelamento encontrado para a nota " + nf.getNumeroNF());
						return false;
					}
				} catch (Exception e) {
					ExecutarNFe.getTela().addError(e);
					return false;
				}
			}
			this.execNFe.listarErrosWarnings();
			return true;
		}
		// Covers both a null list and an empty list.
		ExecutarNFe.getTela().addError("Nenhuma nota encontrada para consulta");
		return false;
	}

	public ConfigNFe getConfig() {
		return this.config;
	}

	public void setConfig(ConfigNFe config) {
		this.config = config;
	}
}

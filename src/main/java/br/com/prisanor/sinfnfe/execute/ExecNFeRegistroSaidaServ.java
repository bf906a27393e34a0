/*
 * Registers and cancels a vehicle exit record (Registro de Saída) for a NF-e with SEFAZ. Both
 * public methods follow the same path. They load the record by id through NFeRegistroSaidaDAO,
 * build an object tree (EnvRegSaida or CancRegSaida), marshal it with XMLConverter, sign it and
 * save the signed file. The file is then validated against an XSD in the temp folder, the
 * certificate is prepared for normal emission, the XML is sent through WebserviceNFeFactory, and
 * the reply is shown, saved and persisted. getDate and getPlaca build the date-time and plate
 * parts of the exit record. The list of notes is only checked for being non-empty; its contents
 * are never read.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.NFeRegistroSaidaDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.RegistroSaida;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeCancRegistroSaidaServ;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeCancRegistroSaidaServRetXML;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeCancRegistroSaidaServXML;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeRegistroSaidaServ;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeRegistroSaidaServRet;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeRegistroSaidaServRetXML;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeRegistroSaidaServXML;
import br.com.prisanor.sinfnfeapi.model.registroSaida.CancRegSaida;
import br.com.prisanor.sinfnfeapi.model.registroSaida.EnvRegSaida;
import br.com.prisanor.sinfnfeapi.model.registroSaida.TRegistroSaida;
import br.com.prisanor.sinfnfeapi.model.registroSaida.TipoPlaca;
import br.com.prisanor.sinfnfeapi.model.registroSaida.TipoUF;
import br.com.prisanor.sinfnfeapi.util.XMLConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class ExecNFeRegistroSaidaServ {

	/**
	 * Shared runner that supplies company data, certificate preparation and the final error
	 * listing.
	 */
	private ExecutarNFe execNFe;

	public ExecNFeRegistroSaidaServ(final ExecutarNFe execNFe) {

		this.execNFe = execNFe;

	}

	/**
	 * Returns true only when the reply status is exactly 102. An empty id, a missing record, a
	 * validation failure, an empty reply, any other status or an exception all give false, each
	 * with a message on the screen.
	 */
	public boolean RegistrarSaida(final String id, final List<NotaFiscal> listaNF) {

		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Registro de Saída...");

		if (listaNF != null && listaNF.size() > 0) {

			//
			// Se id não informado termina a execução.
			//
			if (UtilFunc.isClear(id)) {

				ExecutarNFe.getTela().addError("ID não informado para consulta");
				return false;
			}

			try {

				//
				// Obtem os dados do Registro de Saída
				//
				final RegistroSaida registroSaida = NFeRegistroSaidaDAO.getInstance().findNFeRegistroSaida(Integer.parseInt(id));

				if (registroSaida == null) {

					ExecutarNFe.getTela().addError("Nenhum Registro de Saída eletrônico encontrado");
					return false;
				}

				final TRegistroSaida objRegistroSaida = new TRegistroSaida();

				objRegistroSaida.setChNFe(registroSaida.getChave());
				// Exit date and time are merged into one calendar; if getDate fails it returns
				// null and the field is set to null.
				objRegistroSaida.setDtHrRegSaida(getDate(registroSaida.getData_saida(), registroSaida.getHora_saida()));
				// The Id attribute reuses the access key.
				objRegistroSaida.setId(registroSaida.getChave());
				objRegistroSaida.setVersao("1.00");

				// Plates are optional: the vehicle and trailer plates are set only when their text
				// is non-empty, each paired with its own UF.
				if (!TextUtil.isEmpty(registroSaida.getPlacaVeiculo())) {

					objRegistroSaida.setPlacaVeiculo(getPlaca(registroSaida.getPlacaVeiculo(), registroSaida.getUfVeiculo()));
				}
				if (!TextUtil.isEmpty(registroSaida.getPlacaCarreta())) {
					objRegistroSaida.setPlacaCarreta(getPlaca(registroSaida.getPlacaCarreta(), registroSaida.getUfCarreta()));
				}

				// Ambiente and sequence number are sent as text; a null in either throws
				// NullPointerException, which the outer catch reports.
				objRegistroSaida.setTpAmb(registroSaida.getAmbiente().toString());
				objRegistroSaida.setNSeqRegSaida(registroSaida.getNseqRegSaida().toString());

				final EnvRegSaida objRegistro = new EnvRegSaida();

				// One record per batch, with the fixed batch id 1.
				objRegistro.setIdLote("1");
				objRegistro.getRegSaida().add(objRegistroSaida);
				objRegistro.setVersao("1.00");

				// Holds the unsigned marshalled XML until the next step replaces it with the
				// signed version.
				String xmlAssinado = new XMLConverter(objRegistro).marshallObject(objRegistro);

				//
				// Assinar o Registro de Saída
				//
				xmlAssinado = new AssinarXMLsCertfificado().assinar(xmlAssinado, new NfeRegistroSaidaServXML(new NfeRegistroSaidaServ()));

				// Saved to the envio folder before validation, so the file is kept even when the
				// schema check rejects it.
				FuncoesIO.saveStringAsFile(xmlAssinado, Parametro.getPastaNFeXMLEnvio() + "envioRegSaidaNFe_" + registroSaida.getChave() + "_" + registroSaida.getId().toString() + ".xml");

				try {
					// The schema file must sit in the temp folder; any result other than "OK" is
					// shown as the error text and stops the send.
					String retornoValidacao = NfeXMLValidator.validar(xmlAssinado, Parametro.getPastaTemp() + "enviRegSaida_v1.00.xsd");

					if (!retornoValidacao.equals("OK")) {
						ExecutarNFe.getTela().addError(retornoValidacao);
						return false;
					}
				} catch (Exception e) {
					ExecutarNFe.getTela().addError(e);
					return false;
				}
				// 
				// Enviar o registro para o webservice
				//
				execNFe.PrepararDadosCertificado(EnumFormaEmissaoNFe.normal.toInt());
				final WebserviceNFeFactory ws = new WebserviceNFeFactory(EnumFormaEmissaoNFe.normal.toInt());
	
				// The company's IBGE UF code is passed to the webservice call along with the
				// signed XML.
				String retornoRegistro = ws.RegistrarSaida(xmlAssinado, execNFe.getEmpresa().getCodigoUFIBGE());

				if (UtilFunc.isClear(retornoRegistro)) {

					ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
					return false;
				} else {

					//
					// Gerar o XML com o retorno da SEFAZ
					//
					NfeRegistroSaidaServRetXML ret = new NfeRegistroSaidaServRetXML(retornoRegistro);

					//
					// Obter o objeto com o retorno da SEFAZ
					//
					NfeRegistroSaidaServRet objRet = ret.gerarObjRetorno();

					//
					// Mostrar o resultado do retorno
					//
					ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
					ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);

					if (objRet.getStatus().equals("579")) {

						ExecutarNFe.getTela().addInformationIdent(
								"Esta rejeição pode acontecer quando é registrado a saída logo após o envio da NF-e", 2);
					}

					// The reply is saved even when rejected, named by the key taken from the reply
					// and the record id.
					FuncoesIO.saveStringAsFile(retornoRegistro, Parametro.getPastaNFeXMLRetorno() + "retRegSaidaNFe_" + objRet.getChNFe() + "_" + registroSaida.getId().toString() + ".xml");

					try {

						// Passes an empty justification; the cancel path calls the same DAO method
						// with the real one.
						NFeRegistroSaidaDAO.getInstance().atualizarRegistroSaida(objRet, id, "");

					} catch (NoveltyException e) {

						final StringBuilder erro = new StringBuilder();
						erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
						erro.append("Dados de Recebimento:\n");
						erro.append(objRet.toString("     ") + "\n");
						erro.append("Mensagem de Erro: \n     " + e.getMessage());
						ExecutarNFe.getTela().addError(erro.toString());
					}

					// Checked after the database update, so rejected replies are still stored
					// before false is returned.
					if (UtilFunc.isClear(objRet.getStatus()) || !objRet.getStatus().equals("102")) {
						return false;
					}
				}

			} catch (Exception e) {

				ExecutarNFe.getTela().addError(e);
				return false;

			}

			// Reached only after status 102.
			execNFe.listarErrosWarnings();

			return true;

		} else {

			ExecutarNFe.getTela().addError("Nenhuma nota encontrada");
			return false;
		}
	}

	/**
	 * Mirrors RegistrarSaida for a cancellation, with the same return rules: true only for status
	 * 102. idJustificativa carries both the record id and the reason.
	 */
	public boolean CancelarRegistroSaida(final String idJustificativa, final List<NotaFiscal> listaNF) {

		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Cancelamento do Registro de Saída...");

		if (listaNF != null && listaNF.size() > 0) {

			//
			// Se id não informado termina a execução.
			//
			if (UtilFunc.isClear(idJustificativa)) {

				ExecutarNFe.getTela().addError("ID não informado para consulta");
				return false;
			}

			// Formato esperado: "id#justificativa"
			final String id = idJustificativa.split("#")[0];
			final String xJustificativa = idJustificativa.split("#")[1];

			try {

				//
				// Obtem os dados do Registro de Saída
				//
				final RegistroSaida registroSaida = NFeRegistroSaidaDAO.getInstance().findNFeRegistroSaida(Integer.parseInt(id));

				if (registroSaida == null) {

					ExecutarNFe.getTela().addError("Nenhum Registro de Saída eletrônico encontrado");
					return false;
				}

				// The cancellation carries the protocol number stored from the earlier
				// registration; the access key again serves as Id.
				final CancRegSaida.InfCanc infoCancRegSaida = new CancRegSaida.InfCanc();

				infoCancRegSaida.setTpAmb(registroSaida.getAmbiente().toString());
				infoCancRegSaida.setChNFe(registroSaida.getChave());
				infoCancRegSaida.setNProt(registroSaida.getProtocolo());
				infoCancRegSaida.setId(registroSaida.getChave());
				infoCancRegSaida.setXJust(xJustificativa);

				final CancRegSaida objCancRegSaida = new CancRegSaida();

				objCancRegSaida.setInfCanc(infoCancRegSaida);
				objCancRegSaida.setVersao("1.00");

				String xmlAssinado = new XMLConverter(objCancRegSaida).marshallObject(objCancRegSaida);

				//
				// Assinar o cancelamento do Registro de Saída
				//
				xmlAssinado = new AssinarXMLsCertfificado().assinar(xmlAssinado, new NfeCancRegistroSaidaServXML(new NfeCancRegistroSaidaServ()));

				// The signed cancellation is saved before schema validation, named with the key
				// and the record id.
				FuncoesIO.saveStringAsFile(xmlAssinado, Parametro.getPastaNFeXMLEnvio() + "envioCancRegistroSaidaNFe_" + registroSaida.getChave() + "_" + registroSaida.getId().toString() + ".xml");

				try {
					// Uses the cancellation schema; any result other than "OK" is shown and stops
					// the send.
					String retornoValidacao = NfeXMLValidator.validar(xmlAssinado, Parametro.getPastaTemp() + "cancRegSaida_v1.00.xsd");

					if (!retornoValidacao.equals("OK")) {
						ExecutarNFe.getTela().addError(retornoValidacao);
						return false;
					}
				} catch (Exception e) {
					ExecutarNFe.getTela().addError(e);
					return false;
				}
				// 
				// Enviar o cancelamento para o webservice
				//
				execNFe.PrepararDadosCertificado(EnumFormaEmissaoNFe.normal.toInt());
				final WebserviceNFeFactory ws = new WebserviceNFeFactory(EnumFormaEmissaoNFe.normal.toInt());

				String retornoRegistro = ws.CancelarRegistrarSaida(xmlAssinado, execNFe.getEmpresa().getCodigoUFIBGE());

				if (UtilFunc.isClear(retornoRegistro)) {

					ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
					return false;
				} else {

					//
					// Gerar o XML com o retorno da SEFAZ
					//
					NfeCancRegistroSaidaServRetXML ret = new NfeCancRegistroSaidaServRetXML(retornoRegistro);

					//
					// Obter o objeto com o retorno da SEFAZ
					//
					NfeRegistroSaidaServRet objRet = ret.gerarObjRetorno();

					//
					// Mostrar o resultado do retorno
					//
					ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
					ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);

					FuncoesIO.saveStringAsFile(retornoRegistro, Parametro.getPastaNFeXMLRetorno() + "retCancRegSaidaNFe_" + objRet.getChNFe() + "_" + registroSaida.getId().toString() + ".xml");

					try {

						// The justification is stored along with the reply.
						NFeRegistroSaidaDAO.getInstance().atualizarRegistroSaida(objRet, id, xJustificativa);

					} catch (NoveltyException e) {

						final StringBuilder erro = new StringBuilder();
						erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
						erro.append("Dados de Recebimento:\n");
						erro.append(objRet.toString("     ") + "\n");
						erro.append("Mensagem de Erro: \n     " + e.getMessage());
						ExecutarNFe.getTela().addError(erro.toString());
					}

					// Same success code as registration: only 102 gives true, checked after the
					// reply is saved and stored.
					if (UtilFunc.isClear(objRet.getStatus()) || !objRet.getStatus().equals("102")) {
						return false;
					}
				}

			} catch (Exception e) {

				ExecutarNFe.getTela().addError(e);
				return false;

			}

			execNFe.listarErrosWarnings();

			return true;

		} else {

			ExecutarNFe.getTela().addError("Nenhuma nota encontrada");
			return false;
		}
	}

	/**
	 * Joins the day from a Date with an "HH:mm:ss" string into one instant. It formats the date
	 * and parses it back with the time appended, using the same yyyy-dd-MM pattern both ways, so
	 * day and month survive the round trip. Example: a date with day 05 and month 03 becomes
	 * "<year>-05-03", and with "14:30:00" it parses back to that day at 14:30:00 in the default
	 * time zone. Any exception prints its stack trace and gives null.
	 */
	private XMLGregorianCalendar getDate(final Date data, final String hora) {

		try {

			String dataStr = new SimpleDateFormat("yyyy-dd-MM").format(data);
			Date dataAux = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss").parse(dataStr + " " + hora);
			GregorianCalendar c = new GregorianCalendar();

			c.setTime(dataAux);

			return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Wraps plate text and its UF into a TipoPlaca; the UF text is converted with
	 * TipoUF.fromValue.
	 */
	private TipoPlaca getPlaca(final String placa, final String uf) {

		final TipoPlaca tipoPlaca = new TipoPlaca();

		tipoPlaca.setNumPlaca(placa);
		tipoPlaca.setCUF(TipoUF.fromValue(uf));

		return tipoPlaca;
	}
}

/*
 * Emails a company's electronic invoice (NF-e) XML or correction-letter (CCe) XML to the customer,
 * along with any invoice and boleto PDFs waiting in the temp folder. sendNFe and sendCCe first
 * look up the invoice's return record and go on only if it is confirmed. They then read the XML
 * into an EmailFile, build the company address line and render the message body with
 * MensagemEmail. Both hand off to send, which loads the company's SMTP settings, gathers the
 * attachments, checks the phone and recipient fields and dispatches through SendEmailSSL. Problems
 * are mostly reported on the ExecutarNFe screen rather than thrown.
 */
package br.com.prisanor.sinfnfe.funcoes;

import br.com.prisanor.sinfnfe.dao.ConfigEmailDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.email.SendEmailSSL;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ConfigEmail;
import br.com.prisanor.sinfnfe.model.Empresa;
import br.com.prisanor.sinfnfe.model.MensagemEmail;
import br.com.prisanor.sinfnfe.model.creceber.CReceberPagar;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import novelty.email.EmailFile;
import novelty.function.UtilFunc;

public class SendXMLMail {

	/**
	 * The passed emailFile is attached only when its name is set, and Titulo goes between the
	 * company name and the access key in the subject.
	 */
	public void send(NotaFiscal nf, Empresa empresa, EmailFile emailFile, NotaFiscalRetorno nfr, String msg, String Titulo, boolean somentePDF) throws Exception {

		String msgEnvio = "Enviando NF-e via email...";
		if (somentePDF) {
			msgEnvio = "Enviando PDF via email...";
		}
		ExecutarNFe.getTela().addInformation(msgEnvio);

		ConfigEmail conf = ConfigEmailDAO.getInstance().findConfigEmail(empresa.getNempresa());

		// The PDF is looked up by invoice number, e.g. invoice 123 gives "<temp>/123.pdf", but it
		// is attached under the access key.
		File filePDF = new File(Parametro.getPastaTemp() + "/" + nf.getNumeroNF() + ".pdf");

		if (validarConfigEmail(conf)) {

			novelty.email.ConfigEmail cfg = new novelty.email.ConfigEmail();
			cfg.setName(empresa.getRazaoSocial());
			cfg.setAuthenticate(true);
			cfg.setPassword(conf.getSenha());
			cfg.setPort(conf.getPorta());
			cfg.setSmtp(conf.getSmtp());
			// Login and domain are joined with no separator, so any "@" must already be part of
			// one of the two values.
			cfg.setEmail(conf.getLogin() + conf.getDominio());

			// Adiciona anexo e texto a mensagem enviada...
			String chaveAcesso = nfr.getChaveAcesso().replace("NFe", "");
			List<EmailFile> attachments = new ArrayList<EmailFile>();
			if (emailFile.getName() != null) {
				attachments.add(emailFile);
			}

			EmailFile emailFileNFePdf = new EmailFile();
			// The file is read one byte at a time into memory and then deleted, so a later call
			// finds no PDF unless it is generated again.
			if (filePDF.exists()) {
				FileInputStream fis = new FileInputStream(filePDF);
				BufferedInputStream bis = new BufferedInputStream(fis);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int ch;
				while ((ch = bis.read()) != -1) {
					baos.write(ch);
				}
				byte[] buffer = baos.toByteArray();
				emailFileNFePdf.setBytes(buffer);
				emailFileNFePdf.setName(chaveAcesso + ".pdf");
				attachments.add(emailFileNFePdf);
				fis.close();
				bis.close();
				baos.close();
				filePDF.delete();
			}

			if (nf.getCReceberPagar() != null) {
				for (CReceberPagar parcelas : nf.getCReceberPagar()) {

					// Each installment's boleto is looked up by its nseqUnico and attached under
					// its document number, e.g. "Boleto_<nroDoc>.pdf".
					File fileBoleto = new File(Parametro.getPastaTemp() + "/" + parcelas.getNseqUnico() + "_boleto.pdf");

					EmailFile emailFileBoleto = new EmailFile();
					if (fileBoleto.exists()) {
						FileInputStream fis = new FileInputStream(fileBoleto);
						BufferedInputStream bis = new BufferedInputStream(fis);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int ch;
						while ((ch = bis.read()) != -1) {
							baos.write(ch);
						}
						byte[] buffer = baos.toByteArray();
						emailFileBoleto.setBytes(buffer);
						emailFileBoleto.setName("Boleto_" + parcelas.getNroDoc() + ".pdf");
						attachments.add(emailFileBoleto);
						fis.close();
						bis.close();
						baos.close();
						fileBoleto.delete();
					}
				}
			}

			// The PDFs have already been read and deleted at this point, so the checks below that
			// block sending still leave the temp files removed.
			SendEmailSSL sendEmail = new SendEmailSSL(cfg);
			sendEmail.setAttachments(attachments);

			// The company phone is required because it is part of the message text.
			if (UtilFunc.isClear(empresa.getTelefone())) {
				ExecutarNFe.getTela().addError("Erro ao enviar o email.\n Verique os dados da empresa que compôem a mensagem de e-mail: Endereço, Telefone.");
			} else if (UtilFunc.isClear(nf.getForCli().getEmailEnvioDFe())) {
				ExecutarNFe.getTela().addError("Erro ao enviar o email.\n Verique o e-mail do Destinatário no campo \"E-mail(s) para Envio de NF-e, NFS-e e/ou Orçamentos\".");
			} else {
				String[] eachRecord = nf.getForCli().getEmailEnvioDFe().split(";");
				for (int i = 0; i < eachRecord.length; i++) {
					sendEmail.addEmailTo(eachRecord[i]);
				}
				sendEmail.setSubject(empresa.getRazaoSocial() + Titulo + chaveAcesso);
				sendEmail.setTextBody(msg);
				sendEmail.setCertificadoInvalido(conf.getCertificadoInvalido());
				sendEmail.send();
			}
		} else {
			ExecutarNFe.getTela().addError("Erro ao enviar o email.\n Verique as configurações de email do sistema");
		}

	}

	public void sendNFe(NotaFiscal nf, Empresa empresa, boolean somentePDF) throws Exception {

		NotaFiscalRetorno nfr = DaoFactory.getInstance().getNotaFiscalRetornoDAO().findByNotaFiscal(nf);

		// Unconfirmed invoices only produce an error message, and nothing is sent.
		if (nfr.isConfirmado()) {
			EmailFile emailFile = new EmailFile();
			// The file name is tried first with the invoice number
			// ("<nProt>_<numero>_v<versao>-procNFe.xml") and then without it
			// ("<nProt>_v<versao>-procNFe.xml").
			String file = Parametro.getPastaNFeXMLDistribuicao() + nf.getRecibo().getNProt() + "_" + nf.getNumeroNF() + "_v" + nfr.getVersaoLeiaute() + "-procNFe.xml";
			File f = new File(file);

			if (!f.exists()) {
				file = Parametro.getPastaNFeXMLDistribuicao() + nf.getRecibo().getNProt() + "_v" + nfr.getVersaoLeiaute() + "-procNFe.xml";
				f = new File(file);
			}

			StringBuilder sb = new StringBuilder();

			if (f.exists()) {
				// When only the PDF is wanted, emailFile keeps no name, so send leaves the XML
				// out.
				if (!somentePDF) {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch;
					while ((ch = bis.read()) != -1) {
						baos.write(ch);
					}
					bis.close();
					byte[] buffer = baos.toByteArray();
					emailFile.setBytes(buffer);
					// The attachment is named "-procNFE.xml" whichever of the two paths was found.
					emailFile.setName(nf.getRecibo().getNProt() + "_v" + nfr.getVersaoLeiaute() + "-procNFE.xml");
				}
			}

			// This builds a line such as "Rua A, 10/Sala 2 - Centro - Cidade", and the
			// "/complement" part appears only when a complement is set.
			sb.append(empresa.getLogradouro() + ", ");
			String compl = "";
			if (!UtilFunc.isClear(empresa.getComplemento())) {
				compl = "/" + empresa.getComplemento();
			}
			sb.append(empresa.getNumero() + compl);
			sb.append(" - ");
			sb.append(empresa.getBairro() + " - ");
			sb.append(empresa.getCidade());

			// A missing XML is reported only after the address has been built, and then no email
			// is sent at all.
			if (!f.exists()) {
				ExecutarNFe.getTela().addError("Erro ao enviar o email.\n o arquivo xml não existe.");
			} else {
				if (!UtilFunc.isClear(sb.toString())) {
					MensagemEmail msg = new MensagemEmail(nf.getSerie(), nf.getNumeroNF(), nf.getForCli().getRazaoSocial(), nf.getForCli().getCnpjCpf(), nfr.getChaveAcesso(), empresa.getRazaoSocial(), sb.toString(), nf.getMotivo(), empresa.getTelefone());
					send(nf, empresa, emailFile, nfr, msg.getEmailMessage(somentePDF), " processamento da NFe: ", somentePDF);
				}
			}
		} else {
			ExecutarNFe.getTela().addError("Erro ao enviar o email.\n Não é uma nota fiscal confirmada.");
		}
	}

	/**
	 * The CCe XML is opened without checking that it exists, so a missing file throws from
	 * FileInputStream to the caller, and an unconfirmed invoice returns silently.
	 */
	public void sendCCe(NotaFiscal nf, Empresa empresa, String chaveNFe, String txtCorrecao) throws Exception {
		NotaFiscalRetorno nfr = DaoFactory.getInstance().getNotaFiscalRetornoDAO().findByNotaFiscal(nf);
		if (nfr.isConfirmado()) {
			EmailFile emailFile = new EmailFile();
			FileInputStream fis = new FileInputStream(Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + chaveNFe + ".xml");
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			while ((ch = bis.read()) != -1) {
				baos.write(ch);
			}
			bis.close();
			byte[] buffer = baos.toByteArray();
			emailFile.setBytes(buffer);
			emailFile.setName("cceNFe_" + chaveNFe + ".xml");

			StringBuilder sb = new StringBuilder();
			sb.append(empresa.getLogradouro() + ", ");
			String compl = "";
			if (!UtilFunc.isClear(empresa.getComplemento())) {
				compl = "/" + empresa.getComplemento();
			}
			sb.append(empresa.getNumero() + compl);
			sb.append(" - ");
			sb.append(empresa.getBairro() + " - ");
			sb.append(empresa.getCidade());

			if (!UtilFunc.isClear(sb.toString())) {
				MensagemEmail msg = new MensagemEmail(nf.getSerie(), nf.getNumeroNF(), nf.getForCli().getRazaoSocial(), nf.getForCli().getCnpjCpf(), nfr.getChaveAcesso(), empresa.getRazaoSocial(), sb.toString(), nf.getMotivo(), empresa.getTelefone());
				// The message is told which invoice key the correction refers to, alongside the
				// access key taken from the return record.
				msg.setChaveAcessoNFe(chaveNFe);
				send(nf, empresa, emailFile, nfr, msg.getEmailMessageCCe(txtCorrecao), " Carta de Correçõo referente a Nota Fiscal Eletrônica ", false);
			}
		}
	}

	/**
	 * The check fails when the config is absent or when any of login, port, password, SMTP host or
	 * domain is clear.
	 */
	private boolean validarConfigEmail(ConfigEmail cfg) {
		if (UtilFunc.isClear(cfg))
			return false;
		if (UtilFunc.isClear(cfg.getLogin()) || UtilFunc.isClear(cfg.getPorta()) || UtilFunc.isClear(cfg.getSenha()) || UtilFunc.isClear(cfg.getSmtp()) || UtilFunc.isClear(cfg.getDominio()))
			return false;
		return true;
	}
}

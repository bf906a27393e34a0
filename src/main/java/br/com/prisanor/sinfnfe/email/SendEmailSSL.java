/*
 * Sends an HTML email with file attachments over SMTP, using the host, port, sender, recipients
 * and body inherited from SendEmail. send fills JavaMail properties from the certificate flag,
 * host and port, adds an authenticator when authentication is on, builds a "related" multipart
 * message, then opens a transport and delivers to every recipient. setCertificadoInvalido must be
 * called before send, because send calls equals on the flag. "F" turns on STARTTLS and normal
 * certificate checks, and any other value turns STARTTLS off and trusts all hosts.
 */
package br.com.prisanor.sinfnfe.email;

import com.sun.mail.util.MailSSLSocketFactory;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import novelty.email.ConfigEmail;
import novelty.email.EmailFile;
import novelty.email.SendEmail;
import novelty.exception.NoveltyException;
import novelty.function.DateTimeUtil;
import novelty.function.TextFunc;
import novelty.function.UtilFunc;

public class SendEmailSSL extends SendEmail {

	/**
	 * Certificate mode flag: "F" selects the validated TLS path, and anything else selects the
	 * relaxed path; null makes send throw NullPointerException.
	 */
	private String certificadoInvalido;
	
	public SendEmailSSL(ConfigEmail configEmail) throws NoveltyException {
		super(configEmail);
	}

	@Override
	public void send() throws MessagingException, UnsupportedEncodingException {
		// Mail session properties
		Properties props = System.getProperties();				
		props.put("mail.smtp.host", getSmtp());
		props.put("mail.transport.protocol", "smtp");
		// STARTTLS is requested only in "F" mode.
		if (this.certificadoInvalido.equals("F"))
			props.put("mail.smtp.starttls.enable", "true");
		else
			props.put("mail.smtp.starttls.enable", "false");

		props.put("mail.debug", "true");
		props.put("mail.mime.charset", "UTF-8");
		// If the socket factory cannot be created, the GeneralSecurityException is rethrown as
		// AuthenticationFailedException, so callers only need to handle MessagingException.
		MailSSLSocketFactory factory = null;
		try {
			factory = new MailSSLSocketFactory();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			throw new AuthenticationFailedException(e.getMessage(), e);
		}
		// Only skip certificate validation when the certificate was flagged as invalid
		factory.setTrustAllHosts(!this.certificadoInvalido.equals("F"));
		// Server identity checking is requested in both modes; with trust-all set it is the only
		// host check left.
		props.put("mail.smtp.ssl.checkserveridentity", "true");
		props.put("mail.smtp.ssl.socketFactory", factory);

		// The port is set only when it is non-blank, and the socket-factory port only in "F" mode,
		// so otherwise JavaMail's protocol default applies.
		if (!UtilFunc.isClear(getPort())) {		
			props.put("mail.smtp.port", getPort());
			if (this.certificadoInvalido.equals("F"))
				props.put("mail.smtp.socketFactory.port", getPort());			
		}
		
		Session session;
		if (isAuthentic()) {			
			props.put("mail.smtp.auth", "true");
			// Credentials are read from the inherited getters only when the session asks for them,
			// so they reflect values current at connect time.
			class SMTPAuthenticator extends javax.mail.Authenticator {

				public PasswordAuthentication getPasswordAuthentication() {
					String username = getEmailFrom();
					String password = getPasswordFrom();
					return new PasswordAuthentication(username, password);
				}
			}
			Authenticator auth = new SMTPAuthenticator();
			session = Session.getInstance(props, auth);
		} else {						
			session = Session.getInstance(props, null);
		}

		// a SMTP debug message
		session.setDebug(true);

		// Instantiate a message
		MimeMessage msg = new MimeMessage(session);
		msg.setHeader("Content-Type", "text/html; charset=UTF-8");

		// From
		msg.setFrom(new InternetAddress(getEmailFrom(), getEmailName()));

		// To
		prepareRecipients(msg, getEmailTo(), Message.RecipientType.TO);

		// BCC
		prepareRecipients(msg, getEmailBcc(), Message.RecipientType.BCC);

		// Send Date
		msg.setSentDate(DateTimeUtil.getInstance().getCurrentDateTime());

		// Subject
		msg.setSubject(getSubject());

		// Multipart
		MimeMultipart multipart = new MimeMultipart("related");

		// Message Body Text
		BodyPart messageBodyPart = new MimeBodyPart();

		// The body is sent as HTML and becomes the first part of the multipart, ahead of any
		// attachments.
		String htmlText = getTextBody();
		messageBodyPart.setContent(htmlText, "text/html; charset=UTF-8");
		// Add messageBodyPart to mimeMultipart
		multipart.addBodyPart(messageBodyPart);

		/** setup attachments **/
		for (EmailFile ef : getAttachments()) {
			// Instantiate a message Attachement
			messageBodyPart = new MimeBodyPart();
			DataSource fds = ef.getDataSource();
			messageBodyPart.setDataHandler(new DataHandler(fds));
			// Spaces become underscores and accents are then stripped, so "nota fiscal ção.pdf" is
			// sent as "nota_fiscal_cao.pdf".
			String fileName = ef.getName().replace(' ', '_');
			fileName = TextFunc.removeAccents(fileName);
			messageBodyPart.setFileName(fileName);
			// Add a messageBody to mimeMultipart
			multipart.addBodyPart(messageBodyPart);
		}
		// Set content
		msg.setContent(multipart);

		// In "F" mode the transport is "smtps" (implicit SSL) for every host but one named host,
		// which uses "smtp" with STARTTLS; in the other mode it is always "smtp". A blank port is
		// passed as -1 so connect uses the protocol default, and a non-numeric port throws
		// NumberFormatException.
		Transport transport;
		if (this.certificadoInvalido.equals("F"))
			transport = getSmtp().equals("smtp-mail.outlook.com") ? session.getTransport("smtp") : session.getTransport("smtps");									
		else
			transport = session.getTransport("smtp");
								
		// Send message
		transport.connect(getSmtp(), UtilFunc.isClear(getPort()) ? -1 : Integer.parseInt(getPort()), getEmailFrom(), getPasswordFrom());

		// getAllRecipients includes both the TO and BCC addresses added above.
		transport.sendMessage(msg, msg.getAllRecipients());
		transport.close();
	}

	public void setCertificadoInvalido(String certificadoInvalido) {
		this.certificadoInvalido = certificadoInvalido;		
	}

}

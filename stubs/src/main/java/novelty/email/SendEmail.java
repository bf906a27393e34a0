// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.email;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import novelty.exception.NoveltyException;

/** Base of a mail sender: account data from a ConfigEmail, recipients, subject, HTML body and attachments. */
public abstract class SendEmail {

	private final ConfigEmail config;
	private final List<String> emailTo = new ArrayList<>(), emailBcc = new ArrayList<>();
	private List<EmailFile> attachments = new ArrayList<>();
	private String subject, textBody;

	public SendEmail(ConfigEmail config) throws NoveltyException {
		if (config == null) {
			throw new NoveltyException("Configuração de e-mail não informada.");
		}
		this.config = config;
	}

	public abstract void send() throws MessagingException, UnsupportedEncodingException;

	public String getSmtp() { return config.getSmtp(); }
	public String getPort() { return config.getPort(); }
	public boolean isAuthentic() { return config.isAuthenticate(); }
	public String getEmailFrom() { return config.getEmail(); }
	public String getPasswordFrom() { return config.getPassword(); }
	public String getEmailName() { return config.getName(); }
	public List<String> getEmailTo() { return emailTo; }
	public List<String> getEmailBcc() { return emailBcc; }

	/** Adds one address (blank ones are ignored). */
	public void addEmailTo(String email) {
		if (email != null && !email.trim().isEmpty()) {
			emailTo.add(email.trim());
		}
	}

	/** Adds every address of the list to the message as the given recipient type. */
	protected void prepareRecipients(MimeMessage msg, List<String> emails, Message.RecipientType type)
			throws MessagingException {
		for (String email : emails) {
			msg.addRecipient(type, new InternetAddress(email));
		}
	}

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getTextBody() { return textBody; }
	public void setTextBody(String textBody) { this.textBody = textBody; }
	public List<EmailFile> getAttachments() { return attachments; }

	public void setAttachments(List<EmailFile> attachments) {
		this.attachments = attachments == null ? new ArrayList<>() : attachments;
	}
}

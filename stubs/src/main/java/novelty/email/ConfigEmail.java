// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.email;

/** SMTP account used by SendEmail. */
public class ConfigEmail {

	private String name, password, port, smtp, email;
	private boolean authenticate;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isAuthenticate() { return authenticate; }
	public void setAuthenticate(boolean authenticate) { this.authenticate = authenticate; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getSmtp() { return smtp; }
	public void setSmtp(String smtp) { this.smtp = smtp; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}

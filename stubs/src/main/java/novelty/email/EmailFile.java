// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.email;

import java.net.URLConnection;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

/** An attachment held in memory. */
public class EmailFile {

	private String name;
	private byte[] bytes;

	public String getName() { return name; }
	public void setBytes(byte[] bytes) { this.bytes = bytes; }

	/** Only the file name is kept: a path given here is cut to its last part. */
	public void setName(String name) {
		this.name = name == null ? null : name.replaceAll(".*[/\\\\]", "");
	}

	/** The bytes with a MIME type guessed from the extension (application/octet-stream when unknown). */
	public DataSource getDataSource() {
		String type = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase());
		ByteArrayDataSource ds = new ByteArrayDataSource(bytes == null ? new byte[0] : bytes,
				type == null ? "application/octet-stream" : type);
		ds.setName(name);
		return ds;
	}
}

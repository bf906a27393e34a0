// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.exception;

public class NoveltyException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoveltyException(String message) {
		super(message);
	}
}

// Stand-in for the service framework's context exception.
package sorcer.service;

public class ContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContextException(String message) {
		super(message);
	}
}

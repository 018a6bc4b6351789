/*
 * Wraps a checked exception as the cause; RuntimeException(Throwable) makes cause.toString() the
 * message.
 */
package app.core.console;

/**
 * Carries a checked exception through an interface that declares none.
 */
public class UncheckedException extends RuntimeException {

	public UncheckedException(Exception cause) {
		super(cause);
	}
}

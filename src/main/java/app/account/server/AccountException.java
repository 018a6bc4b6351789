/*
 * Carries either a plain message, such as "no network", or the underlying failure as its cause.
 */
package app.account.server;

/**
 * A call to an account server that got no answer: no network, or the connection failed.
 */
public class AccountException extends Exception {

    public AccountException(String message) {
        super(message);
    }

    public AccountException(Throwable cause) {
        super(cause);
    }
}

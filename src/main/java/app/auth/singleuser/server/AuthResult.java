/*
 * Plain holder filled in by the sign-in code and read by its callers.
 */
package app.auth.singleuser.server;

/**
 * The outcome of a sign-in: whether it failed, the result (the TGT, or a "USS" error code when it
 * failed) and the account name the server gave.
 */
public class AuthResult {

    /**
     * When true, result holds the error code instead of a ticket.
     */
    public boolean failed;
    public String result;
    public String userName;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

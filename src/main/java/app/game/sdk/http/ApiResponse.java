/*
 * Holds one answer; ApiClient.call fills it, and the callback reads it on the main thread.
 */
package app.game.sdk.http;

/**
 * A server's answer: the HTTP status (-1 when no answer came), the body as text, and the body
 * mapped to the callback's type.
 */
public class ApiResponse<T> {

    public final int statusCode;
    public final String rawBody;
    /**
     * Null until parse succeeds on a 2xx answer.
     */
    public T result;
    public Exception error;

    public ApiResponse(int statusCode, String rawBody) {
        this.statusCode = statusCode;
        this.rawBody = rawBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRawBody() {
        return rawBody;
    }

    public T getResult() {
        return result;
    }

    /**
     * E.g. status 200 with a parse error in error gives false, as does status 404.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300 && error == null;
    }
}

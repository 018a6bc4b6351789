/*
 * The default callback for ApiClient.execute; subclasses override onSuccess, onError or onFinish,
 * and parse runs before any of them.
 */
package app.game.sdk.http;

import com.lenovo.game.utility.LogUtil;

/**
 * Receives an answer on the main thread: onSuccess with the body mapped to the given type (the
 * text itself for String), onError for a failed call, an error status or a body that does not map.
 * Both end in onFinish.
 */
public class ResponseCallback<T> {

    /**
     * Decides how parse maps the body; String.class means no mapping.
     */
    public final Class<T> resultType;

    public ResponseCallback(Class<T> resultType) {
        this.resultType = resultType;
    }

    public void onSuccess(ApiResponse<T> response) {
        onFinish(response);
    }

    public void onError(ApiResponse<T> response) {
        // Logs the status and any exception before finishing.
        LogUtil.w("ApiClient", "request failed: status " + response.getStatusCode()
                + (response.error != null ? ", " + response.error : ""));
        onFinish(response);
    }

    public void onFinish(ApiResponse<T> response) {
    }

    /**
     * Maps the body to the result type; called on the background thread.
     */
    public T parse(String body) throws Exception {
        if (resultType == String.class) {
            // Returns the body text unchanged, cast only to fit the generic type.
            return resultType.cast(body);
        }
        return JsonMapper.fromJson(body, resultType);
    }
}

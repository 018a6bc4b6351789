/*
 * Persists one code in private shared preferences, so it outlives the process; the single instance
 * holds no state of its own.
 */
package app.auth.singleuser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the error code of the last failed ticket request ("USS-0101"), empty after a success, so
 * that the login screens can tell why SingleUserAuth.login gave no ticket.
 */
public class LoginErrorStore {

    public static LoginErrorStore instance;

    /**
     * Created lazily, once, under the class lock.
     */
    public static synchronized LoginErrorStore getInstance() {
        if (instance == null) {
            instance = new LoginErrorStore();
        }
        return instance;
    }

    public void setLoginError(String code, Context context) {
        // commit writes synchronously, so a getLoginError that follows sees the code.
        prefs(context).edit().putString("login_error", code).commit();
    }

    public String getLoginError(Context context) {
        // "" when no code has been stored.
        return prefs(context).getString("login_error", "");
    }

    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lenovo_login_error", Context.MODE_PRIVATE);
    }
}

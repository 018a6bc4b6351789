/*
 * onCreate wires the buttons. signIn runs the login and the ticket request on the background
 * executor, then returns to the main thread through runOnUiThread to onSignedIn. onSignedIn
 * updates the failure window and decides the outcome by whether the returned value is a USS error
 * code. The static callback must be set before the screen starts. report takes it and clears it,
 * so only the first report reaches the listener. The busy flag guards against a second sign-in,
 * and lastError keeps the latest failure for a back press.
 */
package com.lenovo.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;

import account.db.UserAccountManager;
import app.account.server.LenovoIdServerApi;
import app.account.server.StatusCode;
import app.auth.singleuser.ErrorCodes;
import app.auth.singleuser.LoginErrorStore;
import app.auth.singleuser.RetryTimer;
import app.auth.singleuser.SingleUserAuth;
import app.auth.singleuser.SingleUserAuthHelper;
import app.auth.singleuser.server.AuthResult;
import app.game.sdk.http.BackgroundExecutor;
import app.game.sdk.http.TaskPriority;

/**
 * The login screen: account and password, or a phone number and an SMS code (asked for with the
 * captcha's text). On success it keeps the account as the signed-in user, gets the service ticket
 * for the extra "rid" and ends with the listener's (true, ST). A failure shows its message and the
 * screen stays; leaving it ends with (false, the last error code), or "USS-0x0202" (no user signed
 * in) when nothing failed. With RetryTimer.limitLoginTime on, five failed password logins within
 * ten minutes stop password login until ten minutes after the first of them.
 */
public class LgPsLoginCommonActivity extends Activity {

    public static final String NO_USER = "USS-0x0202";
    public static final String RETRY_TYPE = "login";
    public static final int RETRY_LIMIT = 5;
    /**
     * 10 × 60 × 1000 = 600,000 ms, measured in isLocked from the time of the first counted
     * failure, startTimeOne.
     */
    public static final long RETRY_WINDOW_MS = 10 * 60 * 1000;

    /**
     * Static, so it must be set through setCallback before the activity starts; report clears it
     * so a listener hears at most once.
     */
    public static OnAuthenListener callback;

    /**
     * Null when the intent lacks the extra; it is passed unchanged to SingleUserAuth.login.
     */
    public String rid;
    /**
     * Null until a login fails with a USS code; a back press then reports it instead of NO_USER.
     */
    public String lastError;
    /**
     * Set in signIn and cleared in onSignedIn, both on the main thread, so taps made during a
     * request are ignored.
     */
    public boolean busy;
    public EditText account;
    public EditText password;
    public EditText captcha;
    public EditText smsCode;
    public ImageView captchaImage;
    public TextView message;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lg_login_common"));
        rid = getIntent().getStringExtra("rid");
        account = (EditText) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_account"));
        password = (EditText) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_password"));
        captcha = (EditText) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_captcha"));
        smsCode = (EditText) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_sms_code"));
        captchaImage = (ImageView) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_captcha_image"));
        message = (TextView) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_message"));
        findViewById(ResourceProxy.getId(this, "com_lenovo_lg_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only password login checks the lock; the SMS login button below never does.
                if (RetryTimer.limitLoginTime && isLocked()) {
                    message.setText(ResourceProxy.getString(LgPsLoginCommonActivity.this, "com_lenovo_lg_login_limit"));
                } else {
                    signIn(false, text(account), text(password));
                }
            }
        });
        findViewById(ResourceProxy.getId(this, "com_lenovo_lg_sms_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(true, text(account), text(smsCode));
            }
        });
        findViewById(ResourceProxy.getId(this, "com_lenovo_lg_get_sms_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(text(account), text(captcha));
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the captcha image fetches a new one.
                LenovoIdServerApi.loadVerifyImage(LgPsLoginCommonActivity.this, captchaImage, null);
            }
        });
        // A first captcha is loaded at once, since the SMS code request needs its text.
        LenovoIdServerApi.loadVerifyImage(this, captchaImage, null);
    }

    /**
     * Trimmed, so leading or trailing spaces never reach the server; an empty field gives an empty
     * string.
     */
    public static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * True while the failure window holds; a window that has passed is cleared.
     */
    public boolean isLocked() {
        // RetryTimer.INIT is shared, so load refreshes it from the stored state for the login type
        // before it is read.
        RetryTimer timer = RetryTimer.INIT;
        timer.load(this, RETRY_TYPE);
        // With 4 failures the lock is off whatever the times are; from 5 on, a first failure at
        // time t keeps it on until t + 600,000 ms.
        if (timer.getFailTime() < RETRY_LIMIT) {
            return false;
        }
        if (System.currentTimeMillis() - timer.startTimeOne < RETRY_WINDOW_MS) {
            return true;
        }
        // Clearing lets the count start again from zero once the window has passed.
        timer.clear(this, RETRY_TYPE);
        return false;
    }

    /**
     * Signs in off the main thread, by password or by SMS code, then asks for the ST for rid.
     */
    public void signIn(final boolean bySms, final String name, final String secret) {
        // Ignores a second tap while a request is still running.
        if (busy) {
            return;
        }
        busy = true;
        message.setText("");
        final Activity activity = this;
        BackgroundExecutor.getInstance().execute(TaskPriority.HIGH, new Runnable() {
            @Override
            public void run() {
                // For a name starting with "+", its first three characters go as the third
                // argument, so "+4412345" gives "+44"; any other name sends an empty string.
                final AuthResult result = bySms
                        ? SingleUserAuthHelper.loginBySt(activity, name, secret, name.startsWith("+") ? name.substring(0, 3) : "")
                        : SingleUserAuthHelper.loginUserSync(activity, name, secret, true, false, null);
                String st = null;
                // Only a successful login is stored as the current user and asked for a ticket.
                if (!result.failed) {
                    UserAccountManager.getInstance().putMetaValue(activity, "login_in_new_username", result.getUserName());
                    UserAccountManager.getInstance().putMetaValue(activity, "login_in_username_from", "login_in_username_from_local");
                    st = SingleUserAuth.login(activity, rid, true);
                    if (st == null) {
                        // A null ticket is replaced by the stored login error, which onSignedIn
                        // treats as a failure when it is a USS code.
                        st = LoginErrorStore.getInstance().getLoginError(activity);
                    }
                }
                final String ticket = st;
                // Views may only be touched on the main thread, so the result is handed back
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignedIn(bySms, result, ticket);
                    }
                });
            }
        });
    }

    public void onSignedIn(boolean bySms, AuthResult result, String st) {
        busy = false;
        // Only password logins count toward the lock, and one success resets the count.
        if (!bySms && RetryTimer.limitLoginTime) {
            if (result.failed) {
                RetryTimer.INIT.onFailure(this, RETRY_TYPE);
            } else {
                RetryTimer.INIT.clear(this, RETRY_TYPE);
            }
        }
        // For a failed login the value checked is the login's result; for a successful one it is
        // whatever the ticket step returned.
        String error = result.failed ? result.getResult() : st;
        // Anything that is not a USS code counts as success and ends the screen with the ticket.
        if (!LsfUtility.isUssAccount(error)) {
            report(true, st);
            return;
        }
        lastError = error;
        // resolveError gets the code together with the generic failure text to build the shown
        // message.
        message.setText(ErrorCodes.resolveError(this, error,
                ResourceProxy.getString(this, "com_lenovo_lg_login_failed")));
    }

    /**
     * Has no busy guard, so each tap sends its own request.
     */
    public void sendSmsCode(final String phone, final String code) {
        BackgroundExecutor.getInstance().execute(TaskPriority.HIGH, new Runnable() {
            @Override
            public void run() {
                final StatusCode status = LenovoIdServerApi.sendRegisterPhoneCode(LgPsLoginCommonActivity.this, phone, code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        message.setText(status.isSuccess()
                                ? ResourceProxy.getString(LgPsLoginCommonActivity.this, "com_lenovo_lg_sms_sent")
                                : ErrorCodes.resolveVerifyCodeError(LgPsLoginCommonActivity.this, status.getCode()));
                        // Whatever the outcome, the captcha is cleared and reloaded, so the next
                        // request needs the new image's text.
                        captcha.setText("");
                        LenovoIdServerApi.loadVerifyImage(LgPsLoginCommonActivity.this, captchaImage, null);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called; report's finish closes the screen after choosing the last failure
        // or NO_USER.
        report(false, lastError != null ? lastError : NO_USER);
    }

    public void report(boolean ok, String data) {
        // Taking and clearing the static listener first means any later report, such as a back
        // press after success, reaches nobody.
        OnAuthenListener listener = callback;
        callback = null;
        // finish runs before the listener is called, so the screen is already closing when the
        // caller hears the result.
        finish();
        if (listener != null) {
            listener.onFinished(ok, data);
        }
    }
}

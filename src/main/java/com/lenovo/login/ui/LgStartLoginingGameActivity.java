/*
 * A delayed handler post starts signIn, which fetches the ticket on a background thread and
 * returns to the main thread either to finish or to hand over to the login screen. The done flag
 * is set by every path that ends the screen, so neither the delayed post nor a late result acts
 * after an exit. On each exit the static callback is taken and cleared, so it is delivered at most
 * once.
 */
package com.lenovo.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;

import app.auth.singleuser.SingleUserAuth;
import app.game.sdk.http.BackgroundExecutor;
import app.game.sdk.http.TaskPriority;

/**
 * Signs the stored user (extra "username") in without asking: shows the name for SHOW_MS, in which
 * the user may switch account, then gets the service ticket for the extra "rid" off the main
 * thread (a fresh kept one, else a new one) and ends with the listener's (true, ST). When that
 * fails, or the user switches account, the login screen takes over with the same listener; leaving
 * ends with (false, "USS-0x0202").
 */
public class LgStartLoginingGameActivity extends Activity {

    /**
     * 1500 ms that the name stays on screen before the sign-in starts.
     */
    public static final long SHOW_MS = 1500;

    public static OnAuthenListener callback;

    public String rid;
    /**
     * Set on the main thread by every exit, and checked both before the sign-in starts and when
     * its result arrives.
     */
    public boolean done;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lg_start_logining"));
        rid = getIntent().getStringExtra("rid");
        ((TextView) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_start_username"))).setText(getString(
                ResourceProxy.getString(this, "com_lenovo_lg_start_logining"), getIntent().getStringExtra("username")));
        findViewById(ResourceProxy.getId(this, "com_lenovo_lg_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        // The post is never removed, so only done stops it after the user has switched account or
        // gone back.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    signIn();
                }
            }
        }, SHOW_MS);
    }

    public void signIn() {
        BackgroundExecutor.getInstance().execute(TaskPriority.HIGH, new Runnable() {
            @Override
            public void run() {
                // A USS error code in place of a ticket means the silent sign-in failed.
                final String st = SingleUserAuth.login(LgStartLoginingGameActivity.this, rid, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have switched account or left while the request ran.
                        if (done) {
                            return;
                        }
                        if (LsfUtility.isUssAccount(st)) {
                            switchAccount();
                        } else {
                            done = true;
                            OnAuthenListener listener = callback;
                            callback = null;
                            finish();
                            if (listener != null) {
                                listener.onFinished(true, st);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the listener to the login screen and opens it.
     */
    public void switchAccount() {
        done = true;
        // The listener is passed on before callback is cleared, so the login screen, not this one,
        // answers the game.
        SingleUserAuth.showLoginDialog(this, rid, callback, null);
        callback = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        done = true;
        OnAuthenListener listener = callback;
        callback = null;
        finish();
        if (listener != null) {
            // Leaving gives the same no-user code the login screen reports when nothing failed.
            listener.onFinished(false, LgPsLoginCommonActivity.NO_USER);
        }
    }
}

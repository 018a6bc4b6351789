/*
 * A Runnable that forwards one real-name check to RealAuthManager.INIT, with the pay session and
 * the listener it was built with.
 */
package app.pay;

import android.app.Activity;

import com.lenovo.game.listener.OnAuthVerifyListener;

import app.game.sdk.ad.RealAuthManager;

/**
 * The pay side's real-name check, run on the background executor: the certification check of the
 * signed-in user's session with the cashier's head type, so the dialog follows the cashier's
 * verify config.
 */
public class RealNameCheckTask implements Runnable {

    /**
     * A fixed value handed to checkRealAuth on every run.
     */
    public static final int HEAD_TYPE_CASHIER = 2;

    public final PaySdk paySdk;
    public final Activity activity;
    public final OnAuthVerifyListener listener;

    public RealNameCheckTask(PaySdk paySdk, Activity activity, OnAuthVerifyListener listener) {
        this.paySdk = paySdk;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Reads paySdk.sessionId when the task runs, not when it was built, so a session set in
        // between is the one used.
        RealAuthManager.INIT.checkRealAuth(activity, paySdk.sessionId, HEAD_TYPE_CASHIER, listener);
    }
}

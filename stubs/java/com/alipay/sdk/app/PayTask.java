/*
 * Stand-in for the Alipay SDK's PayTask (billing, not rebuilt): takes over the H5 pay pages of
 * Alipay's cashier (http(s) URLs whose host contains "alipay") and answers them, a moment later on
 * the main thread, as the player leaving without paying: result "6001". Nothing is charged. Only a
 * test's own call to setAnswerPaid(true) makes it answer paid ("9000"). The page to go back to is
 * the pay URL's return_url parameter, if it has one.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";

    private static volatile boolean answerPaid;

    /**
     * The activity is ignored in this stub, whereas Alipay's PayTask uses it to show its payment
     * screens.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: makes the stand-in answer paid (true) or unpaid (false, the default). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Takes over the URL when it is an Alipay pay page and answers the callback later; false for any
     * other URL, which the caller loads itself.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        // isShowPayLoading is never read here, so no loading indicator appears as Alipay's SDK
        // would show.
        final Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null || !uri.getHost().contains("alipay")
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return false;
        }
        final String returnUrl = uri.getQueryParameter("return_url");
        final String code = answerPaid ? PAID : CANCELLED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code, returnUrl == null ? "" : returnUrl));
            }
        });
        return true;
    }
}

/*
 * One layout serves two modes. showLoading turns the spinner on and the icon off; showToast turns
 * the spinner off and schedules a dismiss on the main thread. Both resolve the message name
 * through ResourceProxy before showing. The views are looked up once, in the constructor.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.game.utility.ResourceProxy;

/**
 * The pay's small dialog: a loading message with a spinner, or a short toast-like message that
 * closes itself after TOAST_MS and then calls its callback. Messages are string-resource names.
 */
public class LocalDialog extends Dialog {

    public static final long TOAST_MS = 2000;

    public final ProgressBar progressBar;
    public final ImageView iconView;
    public final TextView messageView;

    public LocalDialog(Activity activity) {
        super(activity);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getLayout(activity, "com_lenovo_pay_loading_dialog"));
        progressBar = (ProgressBar) findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_loading_progress"));
        iconView = (ImageView) findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_loading_icon"));
        messageView = (TextView) findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_loading_message"));
    }

    public void showLoading(String message) {
        progressBar.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        messageView.setText(ResourceProxy.string(getContext(), message));
        show();
    }

    /**
     * Leaves the icon as setVisiableIcon last set it. The callback runs after TOAST_MS even if the
     * dialog was already closed, and it receives an empty Message.
     */
    public void showToast(String message, final Handler.Callback callback) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(ResourceProxy.string(getContext(), message));
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses only if the dialog is still showing; the callback below runs either
                // way.
                if (isShowing()) {
                    dismiss();
                }
                if (callback != null) {
                    callback.handleMessage(Message.obtain());
                }
            }
        }, TOAST_MS);
    }

    public void setVisiableIcon(boolean visible) {
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

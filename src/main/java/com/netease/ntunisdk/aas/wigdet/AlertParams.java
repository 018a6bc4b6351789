/*
 * Shows a one-button anti-addiction alert: a non-cancelable dialog whose message is parsed for
 * NtSdk tags and whose confirm button dismisses it before calling the caller's listener.
 * AlertParams bundles the inputs. ConfirmClickListener, CancelClickListener and
 * ForwardingSpanListener are created for each dialog and read its package-visible listener fields.
 * When the dialog cannot be shown, show() calls the confirm listener directly with a null view so
 * the caller's flow still advances.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.antiaddiction.Helper;

public final class AlertParams {
    private final Activity activity;
    private final String message;
    /**
     * Receives clicks on tagged spans in the message through ForwardingSpanListener.
     */
    final
    NtSdkTagParser.OnSpanClickListener spanListener;

    private final String confirmText;
    final
    View.OnClickListener confirmListener;

    private final String cancelText;
    final
    View.OnClickListener cancelListener;

    private AlertParams(Activity activity, String message,
                        NtSdkTagParser.OnSpanClickListener spanListener, String confirmText,
                        View.OnClickListener confirmListener, String cancelText,
                        View.OnClickListener cancelListener) {
        this.activity = activity;
        this.message = message;
        this.spanListener = spanListener;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelText = null;
        this.cancelListener = null;
    }

    public static void show(Activity activity, String message,
                            NtSdkTagParser.OnSpanClickListener spanListener, View.OnClickListener confirmListener) {
        // The confirm label comes from a string resource, so a null activity leaves it null and
        // forces the fallback below.
        AlertParams params = new AlertParams(activity, message, spanListener,
                activity != null ? activity.getString(R.string.noah_game__aas_i_know) : null, confirmListener, null, null);

        // Skips the dialog if the activity is gone, the message is empty or no button has a label.
        if (Helper.isActivityGone(params.activity)
                || TextUtils.isEmpty(params.message)
                || (TextUtils.isEmpty(params.confirmText) && TextUtils.isEmpty(params.cancelText))) {
            if (params.confirmListener != null) {
                params.confirmListener.onClick(null);
            } else if (params.cancelListener != null) {
                params.cancelListener.onClick(null);
            }
            return;
        }

        final Dialog dialog = new SafeDialog(params.activity, R.style.NoahGameAAS_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView adds the content, or Android
        // throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.noah_game__aas_dialog);
        dialog.show();
        // Back presses and outside taps cannot close the dialog; only its buttons dismiss it.
        dialog.setCancelable(false);

        final TextView messageView = (TextView) dialog.findViewById(R.id.noah_game__aas_alert_message);
        // Lets a message longer than the view's height scroll inside it.
        messageView.setMovementMethod(new ScrollingMovementMethod());

        ForwardingSpanListener forwardingListener = new ForwardingSpanListener(params);
        // The binder routes span clicks in messageView to forwardingListener.
        NtSdkTagParser.TextViewSpanBinder spanBinder = new NtSdkTagParser.TextViewSpanBinder(messageView, forwardingListener);
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(params.message),
                new EmptyTagHandler(), spanBinder);

        Button confirmButton = (Button) dialog.findViewById(R.id.noah_game__aas_confirm);
        Button cancelButton = (Button) dialog.findViewById(R.id.noah_game__aas_cancel);
        View divider = dialog.findViewById(R.id.noah_game__aas_btn_divider);

        // setBackgroundTintMode only exists from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirmButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            cancelButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
        }

        // A missing label hides its button and the divider between the buttons.
        if (TextUtils.isEmpty(params.confirmText)) {
            confirmButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            confirmButton.setText(params.confirmText);
            confirmButton.setOnClickListener(new ConfirmClickListener(params, dialog));
        }

        if (TextUtils.isEmpty(params.cancelText)) {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancelButton.setText(params.cancelText);
            cancelButton.setOnClickListener(new CancelClickListener(params, dialog));
        }
    }
}

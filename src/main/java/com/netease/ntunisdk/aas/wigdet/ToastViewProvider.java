/*
 * Supplies ToastQueue with a toast's gravity, y offset and view. createView inflates the toast
 * layout, fills in the minutes left and binds span clicks to ToastSpanClickListener.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.aas.wigdet.toast.ToastView;

final class ToastViewProvider implements ToastView {
    final ToastController manager;
    private int gravity;
    private int yOffset;
    private String message;

    ToastViewProvider(ToastController manager, int gravity, int yOffset, String message) {
        this.manager = manager;
        this.gravity = gravity;
        this.yOffset = yOffset;
        this.message = message;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public View createView() {
        View toastView = LayoutInflater.from(manager.context)
                .inflate(R.layout.noah_game__aas_countdown_toast, null, false);
        TextView leftTimeView = (TextView) toastView.findViewById(R.id.noah_game__aas_left_time);

        // Each "%@" becomes remainingTime rounded up to minutes, read when the view is built: 90 s
        // gives (90 + 59) / 60 = 2.
        String messageWithArgs = message.replace("%@",
                String.valueOf((manager.remainingTime + 59) / 60));
        ToastSpanClickListener spanListener = new ToastSpanClickListener(this);
        // The binder delivers clicks on leftTimeView spans to spanListener; ToastSpanStyle is
        // passed as the tag handler.
        NtSdkTagParser.TextViewSpanBinder spanClickListener = new NtSdkTagParser.TextViewSpanBinder(leftTimeView, spanListener);
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(messageWithArgs),
                new ToastSpanStyle(), spanClickListener);

        return toastView;
    }
}

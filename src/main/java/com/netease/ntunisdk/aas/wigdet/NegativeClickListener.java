/*
 * Handles the Alerter dialog's negative button by calling the listener with the dialog and
 * BUTTON_NEGATIVE.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.netease.ntunisdk.core.others.CustomClickListener;

final class NegativeClickListener extends CustomClickListener {
    private Alerter alerter;
    private Dialog dialog;
    private DialogInterface.OnClickListener clickListener;

    NegativeClickListener(Alerter alerter, DialogInterface.OnClickListener listener, Dialog dialog) {
        this.alerter = alerter;
        this.clickListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onCustomClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            // With a listener and autoDismissOnClick off, the dialog stays open for the listener
            // to close; without a listener it is always dismissed.
            if (!alerter.autoDismissOnClick) {
                return;
            }
        }

        dialog.dismiss();
    }
}

/*
 * Handles a tap on the alert's cancel button: dismisses the dialog first, then passes the tapped
 * view to the caller's cancel listener if one was given.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.view.View;

import com.netease.ntunisdk.core.others.CustomClickListener;

final class CancelClickListener extends CustomClickListener {
    private AlertParams params;
    private Dialog dialog;

    CancelClickListener(AlertParams params, Dialog dialog) {
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void onCustomClick(View v) {
        dialog.dismiss();
        if (params.cancelListener != null) {
            params.cancelListener.onClick(v);
        }
    }
}

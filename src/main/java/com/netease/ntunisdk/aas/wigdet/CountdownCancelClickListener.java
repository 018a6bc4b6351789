/*
 * Closes the countdown dialog on a cancel tap. It dismisses the dialog, then cancels and drops the
 * controller's timer so no further ticks update the text. Last, it reports the controller's done
 * flag to its callback.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.AlertDialog;
import android.view.View;

import com.netease.ntunisdk.core.others.CustomClickListener;

final class CountdownCancelClickListener extends CustomClickListener {
    private MeasureDialog controller;
    private AlertDialog dialog;

    CountdownCancelClickListener(MeasureDialog controller, AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onCustomClick(View v) {
        dialog.dismiss();

        if (controller.countdownTimer != null) {
            controller.countdownTimer.cancel();
            controller.countdownTimer = null;
        }
        if (controller.callback != null) {
            controller.callback.onResult(controller.done);
        }
    }
}

/*
 * Verify-button handler for the real-name dialog shown outside a check. It leaves the dialog open.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;
import android.text.TextUtils;

final class RealNameVerifyClickListener implements DialogInterface.OnClickListener {
    private RealNameTipTask task;

    RealNameVerifyClickListener(RealNameTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If verify is set, the refill request passes false as its first argument, where the
        // check-time verify listener passes true. Otherwise the real-name flow starts with the
        // last error message, or with the optional text from the config when that message is
        // empty.
        if (task.verify) {
            task.addiction.callback.onRefillRealname(false, true);
        } else {
            task.addiction.onRealName(false, TextUtils.isEmpty(task.addiction.errorMessage) ?
                    task.addiction.config.unRealNameOptionalMsg : task.addiction.errorMessage, true);
        }
    }
}

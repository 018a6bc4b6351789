/*
 * Verify-button handler for the check-time real-name dialog. It never dismisses the dialog, which
 * was built with auto-dismiss off.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;
import android.text.TextUtils;

final class CheckVerifyClickListener implements DialogInterface.OnClickListener {
    private CheckTipTask task;

    CheckVerifyClickListener(CheckTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If verify is set, the game is asked to refill real-name data. Otherwise the optional
        // real-name flow starts with the last error message, or with the config's optional text
        // when that message is empty.
        if (task.verify) {
            task.addiction.callback.onRefillRealname(true, true);
        } else {
            task.addiction.onRealName(false, TextUtils.isEmpty(task.addiction.errorMessage) ?
                    task.addiction.config.unRealNameOptionalMsg : task.addiction.errorMessage, false, true);
        }
    }
}

/*
 * Picks between a quit confirmation and the real-name result dialog. Any reason but 0 or
 * QUIT_GUEST_BIND shows an alert with the message, or the default string when it is empty, whose
 * cancel reports false to the callback.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AlertParams;

final class QuitCheckTask implements Runnable {

    final AntiAddiction addiction;
    private int quitReason;
    private String message;

    QuitCheckTask(AntiAddiction addiction, int quitReason, String message) {
        this.addiction = addiction;
        this.quitReason = quitReason;
        this.message = message;
    }

    @Override
    public final void run() {
        boolean needCheck = quitReason != 0;
        boolean ignoreCheck = quitReason == GameEvent.QUIT_GUEST_BIND;

        if (needCheck && !ignoreCheck) {
            String tipMsg = message;
            if (TextUtils.isEmpty(tipMsg)) {
                tipMsg = addiction.gameActivity.getString(R.string.noah_game__aas_check_quit_msg);
            }
            AlertParams.show(addiction.gameActivity, tipMsg, null, new CancelQuitClickListener(this));
        } else {
            // Reached for reason 0 or guest bind; ignoreCheck is true only for guest bind.
            addiction.showRealnameResultDialog(message, ignoreCheck);
        }
    }
}

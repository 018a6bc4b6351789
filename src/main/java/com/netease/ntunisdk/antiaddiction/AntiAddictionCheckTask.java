/*
 * Decides which anti-addiction prompt to show on the game activity. Nothing is shown if the role
 * tracker blocks the no-time-left operation. If real name is satisfied and not forced, a
 * force-quit alert is shown when anti-addiction still applies. Otherwise the task opens the
 * real-name flow or the real-name guide.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;
import com.netease.ntunisdk.aas.wigdet.AlertParams;

final class AntiAddictionCheckTask implements Runnable {
    final AntiAddiction addiction;

    AntiAddictionCheckTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void run() {
        if (addiction.roleTracker.shouldBlock(AntiBlockQueue.OperationType.SHOW_NO_TIME_LEFT, null, -1)) {
            return;
        }

        // Real name is satisfied and not forced to be redone: only the force-quit alert can
        // follow, and the method returns whether or not the alert is shown.
        if (addiction.aasSession.isRealNameOk() && !addiction.aasSession.isForceRealName()) {
            if (addiction.aasSession.isNeedAASAndRealname()) {
                // 已经敞开了不重练
                if (addiction.overlayController.blockDialog(1000)) {
                    return;
                }

                // Falls back to the bundled force-quit string when no error message is set.
                String message = TextUtils.isEmpty(addiction.errorMessage) ?
                        addiction.gameActivity.getString(R.string.noah_game__aas_force_quit_msg) :
                        addiction.errorMessage;

                AlertParams.show(
                        addiction.gameActivity,
                        message,
                        new ForceQuitSpanListener(this),
                        new ForceQuitClickListener(this)
                );
            }
            return;
        }

        // Reached when real name is missing or forced; a forcing config opens the real-name flow
        // directly instead of the guide.
        if (addiction.config.realNameDialogForce) {
            addiction.onRealName(true, addiction.errorMessage, true);
            return;
        }
        addiction.showRealNameGuide();
    }
}

/*
 * Turns a finished real-name check into either a limit dialog or a passed check.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

final class RealCheckFinishCallback implements OnRealCheckCallback {
    private AntiAddiction addiction;

    RealCheckFinishCallback(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public void onFinish(boolean limited, int responseCode, int remainSeconds, String message) {
        if (limited) {
            // A limited result with code 400 and no message gets the network-error text, but only
            // while the game activity is still alive, because the text is read from it.
            if (responseCode == 400 && TextUtils.isEmpty(message) && !Helper.isActivityGone(addiction.gameActivity))
                message = addiction.gameActivity.getString(R.string.noah_game__aas_network_error);
            addiction.showCheckLimitDialog(remainSeconds, message);
        } else {
            // An unlimited result passes the check with no refill, and is skipped when no game
            // callback is set.
            if (addiction.callback != null)
                addiction.callback.onCheckResult(true, false);
        }
    }
}

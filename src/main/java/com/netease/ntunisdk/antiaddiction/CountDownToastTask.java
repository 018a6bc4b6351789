/*
 * Holds the seconds left and message for a countdown toast and, unless the game activity is gone,
 * moves the display onto that activity's UI thread through CountDownToastUiTask.
 */
package com.netease.ntunisdk.antiaddiction;

final class CountDownToastTask implements Runnable {

    final AntiAddiction addiction;
    final long secondsLeft;
    final String message;

    CountDownToastTask(AntiAddiction addiction, long secondsLeft, String message) {
        this.addiction = addiction;
        this.secondsLeft = secondsLeft;
        this.message = message;
    }

    @Override
    public final void run() {
        if (Helper.isActivityGone(addiction.gameActivity)) return;
        addiction.gameActivity.runOnUiThread(new CountDownToastUiTask(this));
    }

}

/*
 * Runnable that, when run, hides the countdown float of the AntiAddiction it was built with; it
 * holds no other state.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * 隐藏倒计时浮窗。
 *
 */
final class HideCountdownTask implements Runnable {

    private AntiAddiction addiction;

    HideCountdownTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void run() {
        // The only effect is to hide countdownFloat.
        addiction.countdownFloat.hide();
    }
}

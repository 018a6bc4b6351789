package com.netease.ntunisdk.antiaddiction;

/**
 * 隐藏倒计时浮窗。
 *
 */
final class TimingTask implements Runnable {

    private AntiAddiction addiction;

    TimingTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void run() {
        // The only effect is to hide countdownFloat.
        addiction.countdownFloat.hide();
    }
}

/*
 * Shows the floating countdown with the server's remaining online time. It records an
 * elapsed-realtime base so that a countdown task scheduled later can subtract the real time that
 * has passed.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;
import com.netease.ntunisdk.aas.net.EventResponse;

final class DurationSyncTask implements Runnable {
    final AntiAddiction addiction;
    private EventResponse info;

    DurationSyncTask(AntiAddiction addiction, EventResponse info) {
        this.addiction = addiction;
        this.info = info;
    }

    @Override
    public final void run() {
        long totalSeconds = info.onlineTimeLeft;
        // Captured before the countdown is shown, so the later refresh measures from this moment.
        long base = SystemClock.elapsedRealtime();
        addiction.countdownFloat.show(totalSeconds);
        // 三秒后按实际流逝时间刷新一遍剩余时长
        addiction.timingScheduler.schedule(
                new CountdownTask(this, totalSeconds, base),
                3L,
                "3",
                true
        );
    }
}

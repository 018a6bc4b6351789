/*
 * Scheduled step that, while the game activity is still alive, posts a UI update that recomputes
 * the countdown from the recorded start time and total seconds.
 */
package com.netease.ntunisdk.antiaddiction;

final class CountdownTask implements Runnable {
    final DurationSyncTask parent;
    final long totalSeconds;
    final long startElapsed;

    CountdownTask(DurationSyncTask parent, long totalSeconds, long startElapsed) {
        this.parent = parent;
        this.totalSeconds = totalSeconds;
        this.startElapsed = startElapsed;
    }

    @Override
    public final void run() {
        // Skipped once the activity is gone, so no UI work is posted to it.
        if (Helper.isActivityGone(parent.addiction.gameActivity)) {
            return;
        }
        parent.addiction.gameActivity.runOnUiThread(new CountdownUiUpdater(this));
    }
}

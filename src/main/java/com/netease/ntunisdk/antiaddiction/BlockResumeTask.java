/*
 * Timer task that startBlock schedules one second ahead; it calls onResume on the queue only while
 * the queue is not paused, so a paused app waits for its real onResume.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.TimerTask;

final class BlockResumeTask extends TimerTask {
    private AntiBlockQueue queue;

    BlockResumeTask(AntiBlockQueue queue) {
        super();
        this.queue = queue;
    }

    public final void run() {
        AasLogger.log("mCheckPausedTimer 2");

        if (!this.queue.paused) {
            AasLogger.log("mCheckPausedTimer onResume");

            this.queue.onResume();
        }
    }
}

/*
 * Runs on the main thread one second after AntiBlockQueue.onResume. It calls onRealName only if
 * the current block has the captured source's startTime, so a block stopped or replaced meanwhile
 * is ignored. The first argument is true only for FORCE_REALNAME.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class ResumeBlockRunnable implements Runnable {
    private AntiBlockQueue queue;
    private AntiBlockQueue.BlockSource source;

    ResumeBlockRunnable(AntiBlockQueue queue, AntiBlockQueue.BlockSource source) {
        this.queue = queue;
        this.source = source;
    }

    public final void run() {
        AasLogger.log("resume AntiBlockQueue, check current block source");
        if (this.queue.blockSource != null && this.queue.blockSource.startTime == this.source.startTime) {
            AasLogger.log("resume AntiBlockQueue, revoke block source");
            boolean requiresRealName = AntiBlockQueue.BlockType.FORCE_REALNAME == this.source.blockType;
            AntiAddiction.getInstance().onRealName(requiresRealName, this.source.sdkUid, false);
        }
    }
}

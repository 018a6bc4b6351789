/*
 * Execute callback for the real-name status sync. On success and on error alike, it clears the
 * real-name overlay and ends the role tracker's block for the stored user, passing on the refill
 * and verify flags it was built with. Only the log line differs between the two paths.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

/**
 * Continues the real name flow once the real name status sync finishes, whether it succeeded or not.
 */
final class SyncRealNameCallback implements AntiExecutor.ExecuteCallback {
    private AntiAddiction addiction;
    private String userId;
    private boolean refillRequired;
    private boolean verifyRequired;
    /**
     * The flags are fixed at construction and forwarded unchanged to stopBlock, so a failed sync
     * leads to the same next step as a successful one.
     */
    SyncRealNameCallback(AntiAddiction addiction, String userId, boolean refillRequired,
                         boolean verifyRequired) {
        this.addiction = addiction;
        this.userId = userId;
        this.refillRequired = refillRequired;
        this.verifyRequired = verifyRequired;
    }

    @Override
    public void onSuccess(GameEvent event, GameEventStore response) {
        AasLogger.log("sync realname status done: ", event, response);
        // In both paths the overlay is cleared before the block ends.
        addiction.overlayController.clearRealname();
        addiction.roleTracker.stopBlock(userId, refillRequired, verifyRequired);
    }

    @Override
    public boolean onError(GameEvent event, int errorCode, String errorMessage,
                           int eventStatus) {
        AasLogger.log("sync realname status error: " + errorCode + ", " + errorMessage, event);
        addiction.overlayController.clearRealname();
        addiction.roleTracker.stopBlock(userId, refillRequired, verifyRequired);
        // Returns false, as the check callback and the no-op callback also do.
        return false;
    }
}

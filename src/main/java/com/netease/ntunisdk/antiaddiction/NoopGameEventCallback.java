/*
 * Execute callback for events whose result needs no handling. Success is ignored, and onError
 * returns false, as the check and sync callbacks also do.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * Callback that ignores the result.
 */
final class NoopGameEventCallback implements AntiExecutor.ExecuteCallback {
    private AntiAddiction addiction;
    NoopGameEventCallback(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public void onSuccess(GameEvent event, GameEventStore response) {
    }

    @Override
    public boolean onError(GameEvent event, int errorCode, String errorMessage,
                           int eventStatus) {
        return false;
    }
}

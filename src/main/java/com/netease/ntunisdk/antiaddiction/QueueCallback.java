/*
 * Passes the results of events sent directly, without queuing, to the caller's callback unchanged.
 * Unlike DequeueCallback it leaves the queue untouched, and with no delegate an error returns
 * false.
 */
package com.netease.ntunisdk.antiaddiction;

/** 不入队、直接上传的事件回调
 */
final class QueueCallback implements AntiExecutor.ExecuteCallback {

    private EventQueue queue;
    private AntiExecutor.ExecuteCallback delegate;

    QueueCallback(EventQueue queue, AntiExecutor.ExecuteCallback delegate) {
        this.queue = queue;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(GameEvent event, GameEventStore response) {

        // Null responses are forwarded too.
        if (null != delegate) {
            delegate.onSuccess(event, response);
        }
    }

    @Override
    public final boolean onError(GameEvent event, int ret, String message, int delay) {

        if (null != delegate) {
            return delegate.onError(event, ret, message, delay);
        } else {
            return false;
        }
    }
}

/*
 * Wraps a caller's callback for events sent from the queue. Each result, success or error, first
 * removes the event from the queue and its saved copy, then may pass it on.
 */
package com.netease.ntunisdk.antiaddiction;

/** 队列发送结果回调，结束后把事件移出队列
 */
final class DequeueCallback implements AntiExecutor.ExecuteCallback {

    private EventQueue queue;
    private boolean isInit;
    private AntiExecutor.ExecuteCallback delegate;

    DequeueCallback(EventQueue queue, boolean isInit, AntiExecutor.ExecuteCallback delegate) {
        this.queue = queue;
        this.isInit = isInit;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(GameEvent event, GameEventStore response) {
        queue.poll(event);

        // dispatch passes a null response for a timing event with no online time, so that event is
        // dropped without being reported.
        if (null == response) {
            return;
        }

        // Events replayed at startup don't report success to the delegate.
        if (isInit) {
            return;
        }

        if (null != delegate) {
            delegate.onSuccess(event, response);
        }
    }

    @Override
    public final boolean onError(GameEvent event, int ret, String message, int delay) {
        queue.poll(event);

        if (null != delegate) {
            return delegate.onError(event, ret, message, delay);
        } else {
            return false;
        }
    }
}

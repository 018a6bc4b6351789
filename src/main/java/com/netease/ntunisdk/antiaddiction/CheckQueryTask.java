/*
 * Builds a CHECK_QUERY game event from the ids given at construction and hands it to the session's
 * event queue, which reports the outcome to the supplied callback.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * Sends a CHECK_QUERY event through the session's event queue.
 */
final class CheckQueryTask implements Runnable {

    private AasSession owner;
    private String userId;
    private String roleId;
    private String appId;
    private String channelId;
    private String extra;
    private AntiExecutor.ExecuteCallback callback;

    /**
     * The parameter order is userId, appId, roleId, which matches the order in which run passes
     * them to GameEvent.
     */
    CheckQueryTask(AasSession owner, String userId, String appId, String roleId,
                   String channelId,
                   String extra, AntiExecutor.ExecuteCallback callback) {
        this.owner = owner;
        this.userId = userId;
        this.appId = appId;
        this.roleId = roleId;
        this.channelId = channelId;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        // clientLoginSN is read from the session when the task runs, not when it is built, so the
        // event carries whatever value the session holds at that moment.
        GameEvent queryEvent = new GameEvent(EventType.CHECK_QUERY,
                userId, appId, roleId,
                owner.clientLoginSN,
                channelId,
                extra);
        owner.eventQueue.upload(queryEvent, callback);
    }
}

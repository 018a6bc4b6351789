/*
 * Captures the role identifiers at construction. When run, it uploads one QUERY event built from
 * them through the session's event queue and hands the result to the given callback. Nothing else
 * in the session is changed.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * Runnable that queues a QUERY event for one role on the session's event queue.
 */
final class SyncRealnameTask implements Runnable {
    private AasSession manager;
    private String      loginSN;
    private String      aid;
    private String      sdkUid;
    private String      hostId;
    private AntiExecutor.ExecuteCallback callback;

    private String roleId;

    /**
     * roleId comes before hostId here but after clientLoginSN in the GameEvent constructor, so the
     * argument order differs between the two calls.
     */
    SyncRealnameTask(
            AasSession manager,
            String loginSN,
            String aid,
            String sdkUid,
            String roleId,
            String hostId,
            AntiExecutor.ExecuteCallback callback
    ) {
        this.manager = manager;
        this.loginSN = loginSN;
        this.aid = aid;
        this.sdkUid = sdkUid;
        this.roleId = roleId;
        this.hostId = hostId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // clientLoginSN is read from the session when the task runs, not when it is created.
        manager.eventQueue.upload(
                new GameEvent(EventType.QUERY, loginSN, aid, sdkUid, manager.clientLoginSN, roleId, hostId),
                callback
        );
    }
}

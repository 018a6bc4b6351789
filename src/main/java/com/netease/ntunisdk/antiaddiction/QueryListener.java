/*
 * Relays the results of a query execution to the owning task's controller. Non-null records go to
 * the controller's callback. Errors go to the controller's error handler, and its boolean answer
 * is returned.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class QueryListener implements AntiExecutor.ExecuteCallback {
    private QueryTask manager;

    QueryListener(QueryTask manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(GameEvent event, GameEventStore record) {
        AasLogger.logValue("onQuery >>> onFinish", record);
        // A null record is only logged, and no success callback fires.
        if (null == record) {
            return;
        }

        manager.controller.callback.onQuerySuccess(event, record);
    }

    @Override
    public final boolean onError(GameEvent event, int code, String msg, int extra) {
        return manager.controller.onError(event, code, msg, extra);
    }
}

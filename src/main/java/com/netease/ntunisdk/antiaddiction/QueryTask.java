/*
 * Uploads a query for the session's role; EventQueue sends query events straight to the executor
 * without storing them, and QueryListener takes the reply.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class QueryTask implements Runnable {

    final AasSession controller;

    QueryTask(AasSession controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        AasLogger.log("onQuery >>> init done, ready to execute");
        GameEvent eventQuery = new GameEvent(EventType.QUERY, controller.role);
        controller.eventQueue.upload(eventQuery, new QueryListener(this));
    }
}

/*
 * Runnable that turns the session's current event into a QUIT carrying the given reason, uploads a
 * copy of it and then clears currentEvent.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * 上传退出游戏事件
 */
final class QuitUploadTask implements Runnable {

    final AasSession controller;
    private int reason;

    QuitUploadTask(AasSession controller, int reason) {
        this.controller = controller;
        this.reason = reason;
    }

    @Override
    public final void run() {
        // currentEvent must be set. An open TIMING becomes the quit and keeps its online time.
        // Otherwise a new QUIT is made with zero online time.
        if (controller.currentEvent.type == EventType.TIMING) {
            controller.currentEvent.type = EventType.QUIT;
        } else {
            controller.currentEvent = new GameEvent(EventType.QUIT, controller.currentEvent);
            controller.currentEvent.setOnlineTime(0);
        }

        controller.currentEvent.setQuitReason(reason);
        
        // The upload gets a copy, so setting currentEvent to null on the next line does not touch
        // the event in flight; QuitCallback receives this task.
        controller.eventQueue.upload(controller.currentEvent.copy(), new QuitCallback(this));
        // 上传后置空，防止重复发送退出
        controller.currentEvent = null;
    }
}

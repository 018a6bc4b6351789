/*
 * Makes a fresh enter event for the role the session's current event and uploads a copy through
 * the queue, with EnterCallback taking the reply.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * 上传进入游戏事件
 */
final class EnterTask implements Runnable {

    final AasSession controller;

    private GameRole role;

    EnterTask(AasSession controller, GameRole role) {
        this.controller = controller;
        this.role = role;
    }

    @Override
    public final void run() {
        this.controller.currentEvent = new GameEvent(EventType.ENTER, role);
        GameEvent event = this.controller.currentEvent.copy();

        this.controller.eventQueue.upload(event, new EnterCallback(this));
    }
}

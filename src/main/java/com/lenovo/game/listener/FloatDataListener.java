package com.lenovo.game.listener;

/**
 * Answers of the floating ball's server; each user overrides the call it needs.
 */
public abstract class FloatDataListener<T> {

    /**
     * Whether the ball shows, and the web page it opens.
     */
    public void onInitBack(boolean isShow, T data) {
    }

    /**
     * Whether reminders wait for the player, and the reminders' newest ids.
     */
    public void onRemindBack(boolean isShow, T data) {
    }
}

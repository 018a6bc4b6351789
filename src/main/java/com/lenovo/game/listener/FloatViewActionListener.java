package com.lenovo.game.listener;

/**
 * What the floating ball and its content popup report; each user overrides the calls it needs.
 */
public abstract class FloatViewActionListener {

    /**
     * The ball was clicked.
     */
    public void onClick() {
    }

    /**
     * The ball was dropped on the delete target.
     */
    public void onRemoveFloat() {
    }

    /**
     * Whether reminders wait for the player (the ball's red dot).
     */
    public void notifyUpdateRemind(boolean hasRemind) {
    }

    /**
     * The content popup was closed.
     */
    public void onPopupDismiss() {
    }
}

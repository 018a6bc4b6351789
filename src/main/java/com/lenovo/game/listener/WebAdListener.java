/*
 * One callback; isShow true means the web ad has appeared already.
 */
package com.lenovo.game.listener;

/**
 * Tells whether the web ad was shown already, so that it is not shown again.
 */
public interface WebAdListener {
    void isAdShowed(boolean isShow);
}

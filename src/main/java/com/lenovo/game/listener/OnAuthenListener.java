/*
 * A single callback carrying a result flag and a text payload.
 */
package com.lenovo.game.listener;

public interface OnAuthenListener {
    void onFinished(boolean ret, String data);
}

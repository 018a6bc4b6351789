package com.lenovo.lsf.gamesdk;

import com.lenovo.game.listener.OnAuthenListener;

/**
 * The game's callback for login and quit: onFinished(ret, data), the same as OnAuthenListener, so
 * it is handed on to the SDK's parts as it is.
 */
public interface IAuthResult extends OnAuthenListener {
}

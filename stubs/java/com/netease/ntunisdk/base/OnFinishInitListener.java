/*
 * Host stand-in: the game's SDK framework's init callback (see SdkBase).
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {

    void finishInit(int code);
}

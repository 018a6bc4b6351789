/*
 * Placement and deferred view creation for one queued toast; the queue reads the gravity and
 * offset, and calls createView only when the toast is shown.
 */
package com.netease.ntunisdk.aas.wigdet.toast;

import android.view.View;

/**
 * One toast waiting in the ToastQueue; its view is made when its turn comes. A gravity of 0 places
 * it at the bottom centre, the y offset above the bottom edge.
 */
public interface ToastView {
    int getGravity();

    int getYOffset();

    View createView();
}

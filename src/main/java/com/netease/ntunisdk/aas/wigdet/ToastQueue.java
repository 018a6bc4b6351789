/*
 * All state is static and guarded by the class lock. Constructing a ToastQueue sets the shared
 * context. enqueue adds a toast and, if no chain of showNext calls is running, starts one. Each
 * showNext shows one toast and reschedules itself until the queue is empty.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.toast.ToastView;
import com.netease.ntunisdk.antiaddiction.AASConfig;

import java.util.ArrayDeque;

/**
 * Shows queued toasts one after the other on the main thread, each for
 * {@link AASConfig#TOAST_DURATION_TIME} ms, made with the application context given last.
 */
public final class ToastQueue {
    private static final ArrayDeque<ToastView> queue = new ArrayDeque<>();
    private static Context context;
    private static boolean showing;

    public ToastQueue(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (ToastQueue.class) {
            // Toasts still waiting for another application context are dropped with it.
            if (ToastQueue.context != appContext) {
                queue.clear();
                showing = false;
            }
            ToastQueue.context = appContext;
        }
    }

    public static void enqueue(ToastView toastView) {
        synchronized (ToastQueue.class) {
            queue.offer(toastView);
            // A chain is already running and will reach this toast; setting showing inside the
            // lock keeps two threads from both starting a chain.
            if (showing) {
                return;
            }
            showing = true;
        }
        new Handler(Looper.getMainLooper()).post(ToastQueue::showNext);
    }

    static void showNext() {
        ToastView next;
        synchronized (ToastQueue.class) {
            next = queue.poll();
            // An empty queue ends the chain, so the next enqueue starts a new one; with no
            // context, the polled toast is dropped.
            if (next == null || context == null) {
                showing = false;
                return;
            }
        }
        try {
            Toast toast = new Toast(context);
            toast.setView(next.createView());
            toast.setDuration(Toast.LENGTH_LONG);
            // A gravity of 0 falls back to bottom center.
            toast.setGravity(next.getGravity() != 0 ? next.getGravity() : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, next.getYOffset());
            toast.show();
        } catch (RuntimeException e) {
            AasLogger.logException(e);
        }
        // The next toast starts TOAST_DURATION_TIME after this one, whatever this toast's own
        // display length is.
        new Handler(Looper.getMainLooper()).postDelayed(ToastQueue::showNext, AASConfig.TOAST_DURATION_TIME);
    }
}

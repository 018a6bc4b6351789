/*
 * Holds the remaining play time and expire listener used by countdown toasts. showToast queues a
 * ToastViewProvider on ToastQueue only when time remains and the text is non-empty. The provider
 * reads remainingTime when it builds the view, and a tap on its realname span calls onExpire.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.ToastQueue;

public final class ToastController {
    final Context context;
    long remainingTime;
    ExpireListener expireListener;

    public ToastController(Context context) {
        this.context = context;
    }

    public final void setRemainingTime(long time) {
        remainingTime = time;
    }

    public final void setExpireListener(ExpireListener listener) {
        expireListener = listener;
    }

    public final void showToast(String text, int gravity, int yOffset) {
        if (remainingTime <= 0) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            new ToastQueue(context);
            ToastQueue.enqueue(new ToastViewProvider(this, gravity,
                    yOffset, text));
        }
    }

    public interface ExpireListener {
        void onExpire();
    }
}

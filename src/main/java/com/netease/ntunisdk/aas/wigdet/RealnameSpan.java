/*
 * A clickable span that calls the listener's onRealnameClicked and plays a click sound.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.ntunisdk.core.skins.audio.SoundBox;

final class RealnameSpan extends ClickableSpan {

    private NtSdkTagParser.OnSpanClickListener listener;

    RealnameSpan(NtSdkTagParser.OnSpanClickListener onSpanClickListener) {
        this.listener = onSpanClickListener;
    }

    @Override
    public final void onClick(View widget) {
        // No listener means the click is ignored, with no sound.
        if (listener != null) {
            listener.onRealnameClicked();

            SoundBox.getInstance().playSound(1);
        }

    }

    /**
     * Left empty, which drops ClickableSpan's default link color and underline.
     */
    @Override
    public final void updateDrawState(TextPaint ds) {
    }
}

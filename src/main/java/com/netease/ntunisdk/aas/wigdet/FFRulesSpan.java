/*
 * A clickable span that passes its own text to the listener's onFFRulesClicked and plays a click
 * sound.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.ntunisdk.core.skins.audio.SoundBox;

final class FFRulesSpan extends ClickableSpan {

    private SpannableString text;
    private NtSdkTagParser.OnSpanClickListener listener;

    FFRulesSpan(NtSdkTagParser.OnSpanClickListener onSpanClickListener, SpannableString text) {
        this.listener = onSpanClickListener;
        this.text = text;
    }

    @Override
    public final void onClick(View widget) {
        // With no listener, a click does nothing and plays no sound.
        if (listener != null) {
            listener.onFFRulesClicked(text.toString());

            SoundBox.getInstance().playSound(1);
        }

    }

    /**
     * Left empty so the span skips ClickableSpan's default link color and underline and looks like
     * the text around it.
     */
    @Override
    public final void updateDrawState(TextPaint ds) {
    }
}

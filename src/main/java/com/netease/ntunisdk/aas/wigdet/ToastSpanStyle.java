/*
 * Tag handler for NtSdkTagParser that colours and underlines the text range of each tag it is
 * given, whatever the tag's name.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * Shows the links of a countdown toast underlined in a light yellow that reads on the dark toast.
 */
final class ToastSpanStyle implements NtSdkTagParser.TagHandler {
    static final int LINK_COLOR = Color.rgb(255, 213, 79);

    @Override
    public void handleTag(String tag, SpannableStringBuilder text, int start, int end) {
        // Exclusive-exclusive spans do not stretch over text that is later inserted at either end
        // of the range.
        text.setSpan(new ForegroundColorSpan(LINK_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

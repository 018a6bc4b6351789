/*
 * Works in two steps. parseNtSdkTags splits a string into plain and tagged segments; one of the
 * setNtSdkStrings2TextView overloads then builds spanned text from them and sets it on a TextView.
 * build attaches one span per tagged segment, and an optional TagHandler may then style that
 * range. A single registered AASCallback is shared by every OnSpanClickListener.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.AASCallback;
import com.netease.ntunisdk.antiaddiction.AntiAddiction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tagged text of the module's messages. {@code <realname>text</realname>} becomes a link that
 * starts the real-name flow, {@code <ursrealname>text</ursrealname>} one that asks for the
 * real-name details again, and {@code <ffrules>url</ffrules>} one that opens the rules page.
 * Text outside the tags is shown as it is.
 */
public final class NtSdkTagParser {
    static final String TAG_REALNAME = "realname";
    static final String TAG_URS_REALNAME = "ursrealname";
    static final String TAG_FF_RULES = "ffrules";
    /**
     * Group 1 is the tag name, and the backreference makes the closing tag match it. The lazy .*?
     * stops at the first matching close, and DOTALL lets content span lines. Other tags, such as
     * <b>x</b>, stay in the plain text.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<(realname|ursrealname|ffrules)>(.*?)</\\1>", Pattern.DOTALL);

    private NtSdkTagParser() {
    }

    /**
     * A run of the text; tag is null for plain text.
     */
    public static final class Segment {
        final String tag;
        final String text;

        Segment(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }
    }

    /**
     * Styles a tagged run after its span is set; the default keeps the surrounding style.
     */
    public interface TagHandler {
        /**
         * Called after the span is set; start and end bound exactly the tagged text in the
         * builder.
         */
        default void handleTag(String tag, SpannableStringBuilder text, int start, int end) {
        }
    }

    /**
     * The text view that shows tagged text and the listener its links call.
     */
    public static final class TextViewSpanBinder {
        final TextView textView;
        final OnSpanClickListener listener;

        public TextViewSpanBinder(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    /**
     * What the links of a text do. A rules link opens its url in a browser unless overridden.
     */
    public abstract static class OnSpanClickListener {
        /**
         * Static and volatile, so one registration serves every listener and is seen on whatever
         * thread handles the click.
         */
        static volatile AASCallback aasCallback;

        /**
         * The game's callback, told through onError(2, url) when a rules page cannot be opened.
         */
        public static void registerAASCallback(AASCallback callback) {
            aasCallback = callback;
        }

        protected abstract void onRealnameClicked();

        protected abstract void onUrsRealnameClicked(String url);

        protected void onFFRulesClicked(String rulesUrl) {
            // A null activity, or no app to open the url, throws a RuntimeException subclass; it
            // is caught below and reported as onError(2, url).
            Activity activity = AntiAddiction.getInstance().getGameActivity();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rulesUrl)));
            } catch (RuntimeException e) {
                AasLogger.logException(e);
                if (aasCallback != null) {
                    aasCallback.onError(2, rulesUrl);
                }
            }
        }
    }

    public static List<Segment> parseNtSdkTags(String source) {
        List<Segment> segments = new ArrayList<>();
        // A null source gives an empty list; so does an empty string, since nothing matches and
        // last already equals the length.
        if (source == null) {
            return segments;
        }
        Matcher matcher = TAG_PATTERN.matcher(source);
        int last = 0;
        while (matcher.find()) {
            // Skips empty plain runs, so adjacent tags, or a tag at the start, add no empty
            // segment. Example: "Tap <realname>here</realname> now" gives plain "Tap ", realname
            // "here", plain " now".
            if (matcher.start() > last) {
                segments.add(new Segment(null, source.substring(last, matcher.start())));
            }
            // Only the inner text is kept; the tag markers are dropped from what is shown.
            segments.add(new Segment(matcher.group(1), matcher.group(2)));
            last = matcher.end();
        }
        if (last < source.length()) {
            segments.add(new Segment(null, source.substring(last)));
        }
        return segments;
    }

    /**
     * Shows the text with working links that call the binder's listener.
     */
    public static void setNtSdkStrings2TextView(List<Segment> segments, TagHandler tagHandler, TextViewSpanBinder binder) {
        binder.textView.setText(build(segments, tagHandler, binder.listener));
        // LinkMovementMethod routes touches to the clickable spans; without it the links would not
        // respond.
        binder.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the text with its tagged runs styled but not clickable.
     */
    public static void setNtSdkStrings2TextView(List<Segment> segments, TagHandler tagHandler, TextView textView) {
        textView.setText(build(segments, tagHandler, null));
    }

    static SpannableStringBuilder build(List<Segment> segments, TagHandler tagHandler, OnSpanClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Segment segment : segments) {
            // Recorded before the append, so the span covers exactly this segment; for "Tap "
            // followed by "here", the span runs from 4 to 8.
            int start = builder.length();
            builder.append(segment.text);
            if (segment.tag == null) {
                continue;
            }
            Object span;
            if (TAG_REALNAME.equals(segment.tag)) {
                span = new RealnameSpan(listener);
            } else if (TAG_URS_REALNAME.equals(segment.tag)) {
                span = new UrsRealnameSpan(listener, new SpannableString(segment.text));
            } else {
                span = new FFRulesSpan(listener, new SpannableString(segment.text));
            }
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span.
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tagHandler != null) {
                tagHandler.handleTag(segment.tag, builder, start, builder.length());
            }
        }
        return builder;
    }
}

/*
 * Holds every argument of a general two-button Alerter dialog, including a span click listener, so
 * the dialog can be shown later on whichever thread runs this task. The activity is read from
 * addiction at run time, not at construction. The shown dialog is not stored anywhere, so nothing
 * outside can dismiss it later.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

/**
 * Show dialog using {@link Alerter}.
 */
final class ShowDialogTask implements Runnable {

    /**
     * Only gameActivity is read from this object, and only when run executes.
     */
    private AntiAddiction addiction;
    private String title;
    private String message;
    /**
     * This listener is handed to Alerter together with the message and is not used by this class
     * itself.
     */
    private NtSdkTagParser.OnSpanClickListener spanListener;
    private String firstButtonText;
    private DialogInterface.OnClickListener firstListener;
    private String secondButtonText;
    private DialogInterface.OnClickListener secondListener;

    /**
     * Build a new instance with custom options.
     */
    ShowDialogTask(AntiAddiction addiction, String title, String message,
                           NtSdkTagParser.OnSpanClickListener spanListener,
                           String firstButtonText, DialogInterface.OnClickListener firstListener,
                           String secondButtonText, DialogInterface.OnClickListener secondListener) {
        this.addiction = addiction;
        this.title = title;
        this.message = message;
        this.spanListener = spanListener;
        this.firstButtonText = firstButtonText;
        this.firstListener = firstListener;
        this.secondButtonText = secondButtonText;
        this.secondListener = secondListener;
    }

    @Override
    public void run() {
        // Unlike the real-name tip tasks, this does not keep the returned dialog, and the
        // listeners decide on their own whether to dismiss it.
        Alerter.showDialog(addiction.gameActivity, title, message, spanListener, firstButtonText, firstListener, secondButtonText, secondListener);
    }
}

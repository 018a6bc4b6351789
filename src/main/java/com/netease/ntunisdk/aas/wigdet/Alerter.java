/*
 * Shows modal, non-cancelable prompts with an optional message line, tag-parsed content with
 * clickable spans, and up to two buttons. The static helpers create an Alerter, and createDialog
 * either shows the dialog or, when it can't be shown, calls one of the caller's listeners with a
 * null dialog. That way the caller is not left waiting with no reply. The static helpers also
 * switch a window in or out of full screen.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

public class Alerter {

    private final Context context;
    /**
     * Defaults to true. setAutoDismissOnClick changes it and returns this, so calls can be
     * chained.
     */
    boolean autoDismissOnClick = true;

    /**
     * Shown in the message view above the content, and hidden when empty. Both static showDialog
     * helpers and showSimpleDialog pass their alertFlowId argument in here.
     */
    private final String message;
    /**
     * Stays null until createDialog has built a dialog. After that it holds the latest dialog,
     * which obtainDialog returns.
     */
    Dialog dialog;
    private String trackCategory;
    private String trackAction;
    private String trackLabel;

    public Alerter(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Returns the shown dialog, or null after calling back. On the null path the negative listener
     * gets BUTTON_NEGATIVE if it is set; otherwise the positive listener gets BUTTON_POSITIVE. If
     * both are null, nothing is called.
     */
    private Dialog createDialog(
            DialogLayout layout,
            String title,
            NtSdkTagParser.OnSpanClickListener onSpanClickListener,
            final String positiveText,
            final Dialog.OnClickListener onPositiveClickListener,
            final String negativeText,
            final Dialog.OnClickListener onNegativeClickListener,
            boolean hackLineSpacing) {
        // An empty title, a null context or a finishing or destroyed Activity means there is
        // nothing to show, so the callback fires right away instead.
        if (TextUtils.isEmpty(title) || context == null || (context instanceof Activity && Helper.isActivityGone((Activity) context))) {
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }

        try {
            final Dialog dialog = new SafeDialog(context);
            // The title feature has to be requested before show and setContentView add content to
            // the window, so this comes first.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.dialog = dialog;
            dialog.setOnDismissListener(new AlerterDismissListener(this));
            // The dialog is shown before its content view and window settings are applied. The
            // calls below then act on a window that is already visible.
            dialog.show();

            // 播放弹窗音效
            SoundBox.getInstance().playSound(2);

            final Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            window.setGravity(Gravity.CENTER);
            // With cancel turned off, back presses don't close the dialog, so only the buttons can
            // close it.
            dialog.setCancelable(false);

            dialog.setContentView(layout.getLayoutId());

            TextView message = dialog.findViewById(layout.getMessageViewId());
            if (!TextUtils.isEmpty(this.message)) {
                message.setText(this.message);
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.GONE);
            }

            TextView textView = dialog.findViewById(layout.getContentViewId());
            // Lets long content scroll inside its TextView instead of being cut off.
            textView.setMovementMethod(new ScrollingMovementMethod());
            NtSdkTagParser.TextViewSpanBinder spanClickHandler = new NtSdkTagParser.TextViewSpanBinder(textView, onSpanClickListener);
            // Tags in the content are parsed into spans. The binder attaches them to the content
            // view and sends span clicks to onSpanClickListener, which may be null.
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(title), new EmptyTagHandler(), spanClickHandler);

            final Button positive = dialog.findViewById(layout.getConfirmButtonId());
            final Button negative = dialog.findViewById(layout.getCancelButtonId());

            // DST_IN as the background tint mode on API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                positive.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                negative.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }

            // A null positive label hides that button and the divider. A null negative label below
            // does the same.
            if (positiveText != null) {
                positive.setText(positiveText);


                positive.setOnClickListener(new PositiveClickListener(this, onPositiveClickListener, dialog));
            } else {
                positive.setVisibility(View.GONE);
                dialog.findViewById(layout.getDividerId()).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                negative.setText(negativeText);
                negative.setOnClickListener(new NegativeClickListener(this, onNegativeClickListener, dialog));
            } else {
                negative.setVisibility(View.GONE);
                dialog.findViewById(layout.getDividerId()).setVisibility(View.GONE);
            }

            View divider = dialog.findViewById(layout.getDividerId());
            // This leaves the divider visible only when both buttons are shown, whichever branch
            // ran above.
            if (positiveText == null || negativeText == null) {
                divider.setVisibility(View.GONE);
            }

            return dialog;
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            AasLogger.logError(e);
        } catch (Exception e) {
            // 兜底异常，保证dialog不显示的情况下直接走回调，避免渠道SDK无响应
            AasLogger.logError(e);
        }

        // Same callback order as the early exit: negative first, otherwise positive.
        if (onNegativeClickListener != null) {
            onNegativeClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else if (onPositiveClickListener != null) {
            onPositiveClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        return null;
    }

    /**
     * A null window is ignored. true sets the short-edges cutout mode (API 28 and up) and hides
     * the system UI. false restores the default cutout mode and shows the navigation bar again.
     */
    public static void setFullScreen(Window window, boolean flag) {
        if (window == null) {
            return;
        }

        if (flag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
            Helper.hideSystemUi(window);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(params);
            }
            showNavigationBar(window);
        }
    }

    /**
     * createDialog's return value is dropped here. Callers reach the dialog through obtainDialog
     * on the returned Alerter, which gives null if nothing was shown.
     */
    public static Alerter showDialog(final Context context,
                                     String alertFlowId,
                                     String content,
                                     NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                     final String positiveText,
                                     final Dialog.OnClickListener onPositiveClickListener,
                                     final String negativeText,
                                     final Dialog.OnClickListener onNegativeClickListener) {
        Alerter alerter = new Alerter(context, alertFlowId);
        alerter.createDialog(new DefaultDialogLayout(), content, onSpanClickListener, positiveText, onPositiveClickListener, negativeText, onNegativeClickListener, false);
        return alerter;
    }

    /**
     * Same as the overload above, with no span click listener.
     */
    public static Alerter showDialog(final Context context,
                                     String alertFlowId,
                                     String content,
                                     final String positiveText,
                                     final Dialog.OnClickListener onPositiveClickListener,
                                     final String negativeText,
                                     final Dialog.OnClickListener onNegativeClickListener) {
        return showDialog(context, alertFlowId, content, null, positiveText, onPositiveClickListener, negativeText, onNegativeClickListener);
    }

    public static void showNavigationBar(Window window) {
        // Both branches clear every system UI flag, since View.VISIBLE and SYSTEM_UI_FLAG_VISIBLE
        // are both 0. Below API 12 nothing changes.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = window.getDecorView();
            v.setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Shows only a positive button. The Alerter isn't returned, so the caller has no handle on the
     * dialog.
     */
    public static void showSimpleDialog(final Context context, String alertFlowId, String content, final String positiveText, final Dialog.OnClickListener onPositiveClickListener) {
        Alerter alerter = new Alerter(context, alertFlowId);
        alerter.createDialog(new DefaultDialogLayout(), content, null, positiveText, onPositiveClickListener, null, null, false);
    }

    /**
     * Null if createDialog returned before building a dialog.
     */
    public Dialog obtainDialog() {
        return dialog;
    }

    public Alerter setAutoDismissOnClick(boolean autoDismissOnClick) {
        this.autoDismissOnClick = autoDismissOnClick;
        return this;
    }

    public void setDialogTrackInfo(String category, String action, String label) {
        this.trackCategory = category;
        this.trackAction = action;
        this.trackLabel = label;

    }

}

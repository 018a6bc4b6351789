/*
 * Shows a non-cancelable countdown dialog with a message, optional tag-parsed rules text and a
 * confirm button. A Timer updates the remaining time once a minute. create builds and shows the
 * window first, then inflates the skinned layout, starts the timer and wires the confirm button.
 * If showing fails, the MeasureDialog is returned with no timer or button, so refreshLeftTime then
 * does nothing. formatLeftTime rounds the seconds left up to whole minutes and stops the timer
 * once none are left.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.core.skins.SkinManager;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

import java.util.Timer;

public final class MeasureDialog {

    final Activity activity;
    private final String message;
    /**
     * Seconds remaining. formatLeftTime and the first timer delay are both derived from it.
     */
    long leftSeconds;
    /**
     * formatLeftTime cancels and clears it once the remaining time reaches zero.
     */
    Timer countdownTimer;
    final MeasureDialog.MeasureCallback callback;
    Button confirmButton;
    private final boolean showRules;
    private final String rulesText;
    final View.OnClickListener rulesClickListener;
    final View.OnClickListener confirmListener;

    boolean done = false;

    private MeasureDialog(
            Activity activity, String message,
            long leftSeconds,
            MeasureDialog.MeasureCallback callback,
            boolean showRules,
            String rulesText,
            View.OnClickListener rulesClickListener,
            View.OnClickListener confirmListener) {
        this.activity = activity;
        this.message = message;
        this.leftSeconds = leftSeconds;
        this.callback = callback;
        this.showRules = showRules;
        this.rulesText = rulesText;
        this.rulesClickListener = rulesClickListener;
        this.confirmListener = confirmListener;
    }

    /**
     * The returned object is usable even when the dialog failed to show. In that case
     * confirmButton and countdownTimer stay null.
     */
    public static MeasureDialog create(
            Activity activity,
            String message,
            long leftSeconds,
            MeasureDialog.MeasureCallback callback,
            boolean showRules,
            String rulesText,
            View.OnClickListener rulesClickListener,
            View.OnClickListener confirmListener) {
        MeasureDialog dialog = new MeasureDialog(
                activity,
                message,
                leftSeconds,
                callback,
                showRules,
                rulesText,
                rulesClickListener,
                confirmListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity, R.style.NoahGameAAS_Dialog);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        try {
            // 显示时暂不获取焦点
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();

            // 播放弹窗音效
            SoundBox.getInstance().playSound(2);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (window != null) {
                // 设置异形屏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }
                // 沉浸式
                Helper.hideSystemUi(window);
            }
        } catch (WindowManager.BadTokenException e) {
            AasLogger.logError(e);
            return dialog;
        } catch (Throwable throwable) {
            AasLogger.logError(throwable);
            return dialog;
        }

        // The layout comes through SkinManager. Its width and height come from dimension
        // resources, but the window below takes that width and wraps its height to the content.
        View view = SkinManager.getInstance().getLayout(dialog.activity, R.layout.noah_game__aas_measure_dialog, null, false);
        int width = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width);
        int height = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_height);
        alertDialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // The rules header is shown only when rules are enabled and the text is non-empty. Its
        // span clicks go to a listener built from this dialog and the header view.
        if (dialog.showRules && !TextUtils.isEmpty(dialog.rulesText)) {
            TextView measureRuleHeader = view.findViewById(R.id.noah_game__verify_fail_rule_header);
            measureRuleHeader.setVisibility(View.VISIBLE);
            NtSdkTagParser.TextViewSpanBinder spanClickHandler = new NtSdkTagParser.TextViewSpanBinder(measureRuleHeader, new DialogMessageSpanListener(dialog, measureRuleHeader));
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(dialog.rulesText), new EmptyTagHandler(), spanClickHandler);
        }

        TextView alertMessage = view.findViewById(R.id.noah_game__aas_alert_message);
        // The message is tag-parsed straight into the TextView, with no span click handling.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(dialog.message), new EmptyTagHandler(), alertMessage);
        alertMessage.setMovementMethod(new ScrollingMovementMethod());

        TextView leftTimeView = view.findViewById(R.id.noah_game__aas_left_time);
        leftTimeView.setText(dialog.formatLeftTime());

        dialog.countdownTimer = new Timer();
        // The first tick lines up with the next whole-minute boundary. For example, 125 seconds
        // gives 125 % 60 = 5, so the first run is after 5,000 ms and then every 60,000 ms. A
        // multiple of 60 runs at once. leftSeconds must not be negative, since Timer.schedule
        // rejects a negative delay.
        long firstTimeDelay = dialog.leftSeconds % 60 * 1000;
        dialog.countdownTimer.schedule(new CountdownTask(dialog, leftTimeView), firstTimeDelay, 60 * 1000);

        dialog.confirmButton = view.findViewById(R.id.noah_game__aas_confirm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the theme tint so the button's own background drawable shows unchanged (API
            // 21 and up).
            dialog.confirmButton.setBackgroundTintList(null);
        }
        dialog.confirmButton.setOnClickListener(new CountdownCancelClickListener(dialog, alertDialog));
        return dialog;
    }

    /**
     * Rounds up to whole minutes: 61 s gives (61+59)/60 = 2, 60 s gives 1, 1 s gives 1, and 0 s
     * gives 0. Zero or below also cancels the timer, so calling this can end the countdown.
     */
    final String formatLeftTime() {
        long minute = (leftSeconds + 59) / 60;
        if (minute <= 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            minute = 0;
        }

        return activity.getString(R.string.noah_game__aas_countdown_float_left_time, String.valueOf(minute));
    }

    public final void refreshLeftTime() {
        // Works only after create has wired the confirm button and while the Activity is still
        // alive. The work is posted to the UI thread.
        if (confirmButton != null && !Helper.isActivityGone(activity)) {
            activity.runOnUiThread(new DeferredClickRunnable(this));
        }
    }

    /**
     * Receives a single boolean result from the dialog.
     */
    public interface MeasureCallback {
        void onResult(boolean result);
    }
}

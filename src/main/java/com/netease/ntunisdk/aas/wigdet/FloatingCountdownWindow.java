/*
 * Shows a small draggable window over the activity that counts down the remaining minutes and
 * offers a realname link. show() inflates the view once, builds non-focusable layout params,
 * places the window with applyLayoutGravity and adds it. Later show or updateLeftTime calls only
 * post new text through FloatTextUpdater. hide() removes the view and drops its references so the
 * next show() rebuilds it. Position comes from AASConfig when its float gravity is valid,
 * otherwise top-left, and FloatDragListener moves the window afterwards.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.AASConfig;
import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.core.notches.NotchDevice;

public final class FloatingCountdownWindow {
    final Activity activity;
    private TextView realnameView;

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View floatView;
    private int notchHeight;
    /**
     * True while the window counts as shown; show, refreshLayout and updateLeftTime all check it.
     */
    private boolean visible;

    TextView leftTimeView;

    CountdownListener listener;

    public FloatingCountdownWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rounds up to whole minutes: 61 s gives (61 + 59) / 60 = 2, 60 s gives 1, 0 gives 0.
     */
    final String formatLeftTime(long leftSeconds) {
        if (activity == null) {
            return "";
        }

        return activity.getString(R.string.noah_game__aas_countdown_float_left_time,
                String.valueOf((leftSeconds + 59) / 60));
    }

    /**
     * Without a valid config the window sits at the top-left corner, pushed below the notch in
     * portrait; with one, horizontal and vertical gravity and offsets come from the config.
     */
    private void applyLayoutGravity() {
        if (activity == null || layoutParams == null) {
            return;
        }

        final AASConfig config = AntiAddiction.getInstance().getConfig();
        if (config == null || !config.isFloatGravityValid()) {
            if (Build.VERSION.SDK_INT >= 28) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            if (!Helper.isLandscape(activity) && notchHeight > 0) {
                layoutParams.y = notchHeight;
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // gravity values: 1 = start, 2 = center, 3 = end
        switch (config.getFloatXGravity()) {
            case 2:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.x = config.getFloatXOffset();
                break;

            case 1:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.x = config.getFloatXOffset();
                break;

            case 3:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.x = -config.getFloatXOffset();
                break;
        }

        // The horizontal switch assigns gravity and this one ORs the vertical part in, so the
        // order of the two switches matters.
        switch (config.getFloatYGravity()) {
            case 1:
                layoutParams.gravity |= Gravity.TOP;
                layoutParams.y = config.getFloatYOffset();
                break;

            case 2:
                layoutParams.gravity |= Gravity.CENTER_VERTICAL;
                layoutParams.y = config.getFloatYOffset();
                break;

            case 3:
                layoutParams.gravity |= Gravity.BOTTOM;
                layoutParams.y = -config.getFloatYOffset();
                break;
        }
    }

    /**
     * Recomputes placement from the current config and orientation for a window that is already
     * shown.
     */
    public final void refreshLayout() {
        if (windowManager == null || floatView == null || layoutParams == null || !visible) {
            return;
        }

        applyLayoutGravity();
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public final void show(long leftSeconds) {
        // A second call, or one with no time left, only refreshes the text; updateLeftTime ignores
        // it while the window is hidden.
        if (visible || leftSeconds <= 0) {
            updateLeftTime(leftSeconds);
            return;
        }

        final NotchDevice notchDevice = NotchDevice.getInstance(activity);
        // Read before positioning because applyLayoutGravity uses it for the portrait offset.
        notchHeight = notchDevice.getNotchHeightImpl(activity, activity.getWindow());
        if (Helper.isActivityGone(activity)) {
            visible = true;
            return;
        }

        if (floatView == null) {
            floatView = LayoutInflater.from(activity).inflate(R.layout.noah_game__aas_countdown_float,
                    null);
            // mutate() keeps this alpha change, 0xB2 of 255, from reaching other drawables that
            // share the same background state.
            floatView.getBackground().mutate().setAlpha(0xB2);
        }
        if (leftTimeView == null) {
            leftTimeView = (TextView) floatView.findViewById(R.id.noah_game__aas_left_time);
        }
        if (leftTimeView != null) {
            leftTimeView.setText(formatLeftTime(leftSeconds));
        }

        realnameView = (TextView) floatView.findViewById(R.id.noah_game__aas_realname);
        realnameView.setOnClickListener(new RealnameClickListener(this).setUnShivering());

        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL leave key input with the activity and pass touches
        // outside the window through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Must run after layoutParams is created, since applyLayoutGravity returns early when it
        // is null.
        applyLayoutGravity();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) activity.getResources().getDimension(
                R.dimen.noah_game__aas_countdown_float_height);

        floatView.setOnTouchListener(new FloatDragListener(this));
        windowManager.addView(floatView, layoutParams);

        visible = true;
    }

    public final void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public final void hide() {
        if (Helper.isActivityGone(activity)) {
            return;
        }

        // References are cleared so the next show() inflates and adds a fresh view.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
            leftTimeView = null;
            realnameView = null;
        }
        visible = false;
    }

    public final void updateLeftTime(long leftSeconds) {
        if (!visible) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Posted to the UI thread, so this can be called from a timer thread.
        activity.runOnUiThread(new FloatTextUpdater(this, leftSeconds));
    }

    public interface CountdownListener {
        void onRealnameClick();
    }
}

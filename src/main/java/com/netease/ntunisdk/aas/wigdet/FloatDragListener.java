/*
 * Lets the user drag the floating countdown window. On touch down it records the finger and window
 * positions. On each move it shifts the window by the finger's offset, clamped to the screen, and
 * pushes the new position through the controller's WindowManager.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

final class FloatDragListener implements View.OnTouchListener {
    private FloatingCountdownWindow controller;
    private int startTouchX;
    private int startTouchY;
    private int startViewX;
    private int startViewY;

    FloatDragListener(FloatingCountdownWindow controller) {
        this.controller = controller;
        this.startTouchX = 0;
        this.startTouchY = 0;
        this.startViewX = 0;
        this.startViewY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // x and y are absolute screen coordinates only under TOP|LEFT gravity; under
                // RIGHT, for example, a larger x moves the window left, so config gravity is
                // converted once using the window's on-screen location.
                if (controller.layoutParams.gravity != (Gravity.TOP | Gravity.LEFT)) {
                    controller.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    int[] location = new int[2];
                    controller.floatView.getLocationOnScreen(location);
                    controller.layoutParams.x = location[0];
                    controller.layoutParams.y = location[1];
                    controller.windowManager.updateViewLayout(controller.floatView, controller.layoutParams);
                }
                // Raw coordinates are screen-relative, so the deltas stay correct while the window
                // itself moves under the finger.
                startTouchX = (int) event.getRawX();
                startTouchY = (int) event.getRawY();
                startViewX = controller.layoutParams.x;
                startViewY = controller.layoutParams.y;
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaTouchX = (int) event.getRawX() - startTouchX;
                int deltaTouchY = (int) event.getRawY() - startTouchY;

                // Example: startViewX 100 and a 150 px drag left gives -50, floored to 0; on a
                // 1080 px wide screen with a 200 px view, startViewX 800 plus 200 gives 1000,
                // capped at 880.
                int clampedX = Math.max(startViewX + deltaTouchX, 0);
                Activity activity = controller.activity;
                DisplayMetrics widthMetrics = new DisplayMetrics();
                Display widthDisplay = activity.getWindowManager().getDefaultDisplay();
                // getRealMetrics (API 17+) includes the system bar areas; older versions fall back
                // to getMetrics.
                if (Build.VERSION.SDK_INT >= 17) {
                    widthDisplay.getRealMetrics(widthMetrics);
                } else {
                    widthDisplay.getMetrics(widthMetrics);
                }
                controller.layoutParams.x = Math.min(clampedX,
                        widthMetrics.widthPixels - controller.floatView.getWidth());

                int clampedY = Math.max(startViewY + deltaTouchY, 0);
                Activity heightActivity = controller.activity;
                DisplayMetrics heightMetrics = new DisplayMetrics();
                Display heightDisplay = heightActivity.getWindowManager().getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= 17) {
                    heightDisplay.getRealMetrics(heightMetrics);
                } else {
                    heightDisplay.getMetrics(heightMetrics);
                }
                controller.layoutParams.y = Math.min(clampedY,
                        heightMetrics.heightPixels - controller.floatView.getHeight());

                controller.windowManager.updateViewLayout(controller.floatView, controller.layoutParams);
                break;
        }

        // Returning true for DOWN is what keeps MOVE events coming to this listener.
        return true;
    }
}

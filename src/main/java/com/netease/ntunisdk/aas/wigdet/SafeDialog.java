/*
 * Dialog whose show and dismiss act only when the showing state would change, and which logs
 * exceptions from those calls instead of throwing them to the caller.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.antiaddiction.Helper;

public final class SafeDialog extends Dialog {

    public SafeDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (final IllegalArgumentException e) {
                AasLogger.logException(e);
            } catch (final Exception e) {
                AasLogger.logException(e);
            }
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            try {
                final Window window = getWindow();
                if (window == null) {
                    super.show();
                    return;
                }

                // The window is kept non-focusable while it is added, with Helper.hideSystemUi
                // applied first, and the flag is cleared after show so the dialog can then take
                // focus and input.
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                Helper.hideSystemUi(getWindow());
                super.show();
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            } catch (final IllegalArgumentException e) {
                AasLogger.logException(e);
            } catch (final Exception e) {
                AasLogger.logException(e);
            }
        }
    }
}

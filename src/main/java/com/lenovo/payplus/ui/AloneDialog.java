/*
 * A LocalDialog made modal: neither the back key nor an outside touch can cancel it, so only code
 * that calls dismiss closes it.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;

/**
 * A loading dialog that stands alone while the pay waits on its server: the player cannot close
 * it; the pay closes it when the answer comes.
 */
public class AloneDialog extends LocalDialog {

    public AloneDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}

/*
 * A one-method callback that receives the clicked button's View.
 */
package com.lenovo.payplus.action;

import android.view.View;

/**
 * Hears a click on a pay dialog's button.
 */
public interface DialogClickListener {

    void onDlgClick(View v);
}

/*
 * Clears the owning Alerter's dialog field when the dialog is dismissed, however the dismissal
 * happens.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.DialogInterface;

final class AlerterDismissListener implements DialogInterface.OnDismissListener {
    private Alerter alerter;

    AlerterDismissListener(Alerter alerter) {
        this.alerter = alerter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        alerter.dialog = null;
    }
}

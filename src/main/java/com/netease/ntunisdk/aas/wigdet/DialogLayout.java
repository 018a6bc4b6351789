/*
 * Supplies resource ids only; DefaultDialogLayout is the module's own implementation.
 */
package com.netease.ntunisdk.aas.wigdet;

/**
 * The layout an Alerter dialog is built from and the ids of the views it fills.
 */
interface DialogLayout {
    int getLayoutId();

    int getMessageViewId();

    int getContentViewId();

    int getConfirmButtonId();

    int getCancelButtonId();

    int getDividerId();
}

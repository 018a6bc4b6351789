/*
 * Lists the alerter kinds; convert picks one by ordinal and falls back to DIALOG for an
 * out-of-range number.
 */
package com.netease.ntunisdk.core.model;

public enum AlertType {

    NO_ALERTER,
    TOAST,DIALOG,SCROLL_DIALOG;

    public static AlertType convert(int d) {
        try {
            // Indexes the values in declaration order, so 0 is NO_ALERTER and 3 is SCROLL_DIALOG.
            // A negative number or 4 and above throws ArrayIndexOutOfBoundsException, which the
            // catch turns into DIALOG.
            return AlertType.values()[d];
        }catch (Exception e) {
            return AlertType.DIALOG;
        }
    }
}

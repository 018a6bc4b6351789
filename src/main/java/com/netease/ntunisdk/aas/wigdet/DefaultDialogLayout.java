/*
 * Binds each DialogLayout slot to an id in the module's R class and returns the same ids on every
 * call.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.antiaddiction.R;

/**
 * The module's own dialog layout: a title line, the tagged content and two buttons.
 */
final class DefaultDialogLayout implements DialogLayout {

    @Override
    public int getLayoutId() {
        return R.layout.noah_game__aas_alert_dialog;
    }

    @Override
    public int getMessageViewId() {
        // The message slot points at the layout's title view, while the content slot below points
        // at its message view.
        return R.id.noah_game__aas_alert_title;
    }

    @Override
    public int getContentViewId() {
        return R.id.noah_game__aas_alert_message;
    }

    @Override
    public int getConfirmButtonId() {
        return R.id.noah_game__aas_confirm;
    }

    @Override
    public int getCancelButtonId() {
        return R.id.noah_game__aas_cancel;
    }

    @Override
    public int getDividerId() {
        return R.id.noah_game__aas_btn_divider;
    }
}

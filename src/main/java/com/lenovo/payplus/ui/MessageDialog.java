/*
 * Wraps a plain Dialog rather than extending it, and exposes only chainable setters and show. The
 * sure button's click handler is set once, in the constructor, and reads sureEvent at click time,
 * so setOnSureEvent may be called before or after show.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.payplus.action.DialogClickListener;

/**
 * A message for the player with one button; the button closes it and then calls the sure event.
 * Set up with chained setters; the message is a string-resource name.
 */
public class MessageDialog {

    public final Activity activity;
    public final Dialog dialog;
    public final TextView messageView;
    public DialogClickListener sureEvent;

    public MessageDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceProxy.getLayout(activity, "com_lenovo_pay_message_dialog"));
        messageView = (TextView) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_message_text"));
        dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_message_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so the listener may open another dialog without this one still on
                // screen; with no listener the button only closes.
                dialog.dismiss();
                if (sureEvent != null) {
                    sureEvent.onDlgClick(v);
                }
            }
        });
    }

    public MessageDialog setMessage(String message) {
        // Resolves the name through the activity when setMessage runs, so the text is fixed at
        // that moment.
        messageView.setText(ResourceProxy.string(activity, message));
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MessageDialog setOnSureEvent(DialogClickListener listener) {
        sureEvent = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}

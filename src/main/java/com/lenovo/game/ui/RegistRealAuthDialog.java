/*
 * Builds the dialog from the host layout, showing the close control only when not forced and the
 * switch control only at login. On submit it sends the trimmed ID number and name. Each exit calls
 * the listener once after dismissing. A refusal keeps the dialog, shows an error and re-enables
 * submit. The constructor only stores its arguments, and showDialog must run before submit, which
 * uses the views it finds.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

import app.game.sdk.ad.RealAuthManager;

/**
 * The real-name dialog: the user enters an ID number and a name, which go to the identify server
 * through RealAuthManager.submitRealAuth. A certification ends the dialog with onBackSuccess; a
 * refusal is shown in the dialog, which stays open for another try, and reported with
 * onBackFailed. isForced is the caller's "verification forced": then the dialog has no close
 * button; otherwise closing it reports onBackSuccess(false, 0, "") (not certified, go on). In the
 * login flow (isLogin) the user may switch account instead (onSwichAccount).
 */
public class RegistRealAuthDialog {

    /**
     * st and realm are passed to submitRealAuth unchanged with each submission.
     */
    public final Activity activity;
    public final String st;
    public final String realm;
    public final boolean isForced;
    public final boolean isLogin;
    public final OnLoginAuthenListener listener;
    public Dialog dialog;
    public EditText idNumberView;
    public EditText nameView;
    public TextView errorView;
    public Button submitButton;

    public RegistRealAuthDialog(Activity activity, String st, String realm, boolean isForced, boolean isLogin,
                                OnLoginAuthenListener listener) {
        this.activity = activity;
        this.st = st;
        this.realm = realm;
        this.isForced = isForced;
        this.isLogin = isLogin;
        this.listener = listener;
    }

    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceProxy.getLayout(activity, "com_lenovo_game_realauth_dialog"));
        // Leaving by the back key or a touch outside would end the dialog without a result.
        dialog.setCancelable(false);
        idNumberView = (EditText) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_idnumber"));
        nameView = (EditText) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_name"));
        errorView = (TextView) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_error"));
        submitButton = (Button) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_submit"));
        View closeView = dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_close"));
        View switchView = dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_switch"));

        // For example, isForced true and isLogin false leave no exit but a certification, since
        // the dialog cannot be cancelled either.
        closeView.setVisibility(isForced ? View.GONE : View.VISIBLE);
        switchView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with this dialog already
                // gone.
                dialog.dismiss();
                listener.onBackSuccess(false, 0, "");
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSwichAccount();
            }
        });
        dialog.show();
    }

    public void submit() {
        // The button stays disabled until the server answers, so one tap sends one request. Only a
        // failure enables it again, because success closes the dialog.
        submitButton.setEnabled(false);
        // An error from the previous try is hidden while the new one runs.
        errorView.setVisibility(View.GONE);
        // The values go as typed: submitRealAuth decrypts them with a key that is withheld here, so
        // plain values come through unchanged.
        RealAuthManager.INIT.submitRealAuth(activity, st, idNumberView.getText().toString().trim(),
                nameView.getText().toString().trim(), realm, new OnAuthVerifyListener() {
                    @Override
                    public void onBackSuccess(boolean real, int args, String pi) {
                        dialog.dismiss();
                        // Passes on the server's certification fields as given, including real
                        // being false.
                        listener.onBackSuccess(real, args, pi);
                    }

                    @Override
                    public void onBackFailed(int code, String errorMsg) {
                        submitButton.setEnabled(true);
                        // A null or empty message falls back to the generic failure string, but
                        // the listener still gets the raw errorMsg.
                        errorView.setText(errorMsg == null || errorMsg.isEmpty()
                                ? ResourceProxy.string(activity, "com_lenovo_game_realauth_failed") : errorMsg);
                        errorView.setVisibility(View.VISIBLE);
                        listener.onBackFailed(code, errorMsg);
                    }
                });
    }
}

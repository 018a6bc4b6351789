/*
 * Builds a plain dialog on the activity and shows the red dot from the ball's shared hasRemind
 * flag. It then asks the remind server with the saved newest ids and updates the flag, the dot and
 * remindIds from the answer. FloatBallManager.hasRemind is shared state: this popup sets it from
 * the check and clears it in openPage, and the dismiss listener reads it to tell the ball.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.ResourceProxy;

import java.util.Collections;
import java.util.List;

import ads.popup.AdPopupApi;
import app.game.sdk.ad.FloatBallManager;
import app.game.sdk.ad.FloatRemindManager;
import app.game.sdk.http.JsonMapper;

/**
 * The floating ball's popup: the entry to the ball's web page, with a red dot while reminders wait,
 * and a close button. Opening the page marks the reminders read (saves their newest ids). On close
 * it reports onPopupDismiss, then whether reminders still wait.
 */
public class LeFloatContentDialog {

    public Activity mActivity;
    public FloatViewActionListener mActionListener;
    public Dialog dialog;
    public View remindView;
    // the newest reminder ids the remind check gave, saved once the player opens the page
    public List<?> remindIds;

    public LeFloatContentDialog(Activity activity, FloatViewActionListener actionListener) {
        this.mActivity = activity;
        this.mActionListener = actionListener;
    }

    public void showPopup() {
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceProxy.getLayout(mActivity, "com_lenovo_game_float_content"));
        remindView = dialog.findViewById(ResourceProxy.getId(mActivity, "lenovo_game_float_content_remind"));
        // The dot first shows the last known state, until the remind check below answers.
        showRemind(FloatBallManager.hasRemind);
        dialog.findViewById(ResourceProxy.getId(mActivity, "lenovo_game_float_content_web")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage();
            }
        });
        dialog.findViewById(ResourceProxy.getId(mActivity, "lenovo_game_float_content_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Every way out (close button, openPage, back key) passes through this listener.
                // The ball therefore hears the state as it stands after openPage may have cleared
                // it.
                mActionListener.onPopupDismiss();
                mActionListener.notifyUpdateRemind(FloatBallManager.hasRemind);
            }
        });
        dialog.show();

        FloatRemindManager.INIT.checkRemind(mActivity, FloatRemindManager.INIT.getRemindMaxId(mActivity), new FloatDataListener<Object>() {
            @Override
            public void onRemindBack(boolean isShow, Object ids) {
                FloatBallManager.hasRemind = isShow;
                // Ids are kept only when reminders wait and the answer is a List; any other answer
                // drops them, so openPage saves nothing.
                remindIds = isShow && ids instanceof List ? (List<?>) ids : null;
                showRemind(isShow);
            }
        });
    }

    public void showRemind(boolean hasRemind) {
        // remindView is null until showPopup has run; before then only the flag changes.
        if (remindView != null) {
            remindView.setVisibility(hasRemind ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the ball's web page, where the player sees the reminders.
     */
    public void openPage() {
        // With no unread ids, the page opens without touching the saved ids. For example, ids [7,
        // 9] are saved as the JSON {"arr":[7,9]} and the dot is cleared first, so the dismiss
        // below reports no reminder.
        if (remindIds != null) {
            FloatRemindManager.INIT.saveRemindMaxId(mActivity,
                    JsonMapper.GSON.toJson(Collections.singletonMap("arr", remindIds)));
            remindIds = null;
            FloatBallManager.hasRemind = false;
            showRemind(false);
        }
        AdPopupApi.openWebUrl(mActivity, FloatBallManager.getBaseUrl());
        dialog.dismiss();
    }
}

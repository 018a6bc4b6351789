package com.lenovo.game.userauth;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.utility.SDKUtility;

import account.db.UserAccountManager;

/**
 * The signed-in user, read from the account store that sign-in fills; no network.
 */
public class UserAuthManager {

    /**
     * The signed-in user's name, as sign-in keeps it (the same key SingleUserAuth.getUsername
     * reads); null when nobody is signed in.
     */
    public static String getUserName(Context context) {
        String userName = UserAccountManager.getInstance().getLdsValue(context, "login_in_new_username");
        return TextUtils.isEmpty(userName) ? null : userName;
    }

    /**
     * The signed-in user's service ticket: the one sign-in got for this app (realm = app id) and
     * keeps in the account store. Null when nobody is signed in or no ticket is kept.
     */
    public static String getSt(Context context) {
        String userName = getUserName(context);
        if (userName == null) {
            return null;
        }
        return UserAccountManager.getInstance().getUserInfo(context, userName, SDKUtility.getAppID(context), "authtoken");
    }
}

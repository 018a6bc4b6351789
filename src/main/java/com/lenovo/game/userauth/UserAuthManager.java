/*
 * Looks up the signed-in user name, then the cached st for the channel app id and that user.
 */
package com.lenovo.game.userauth;

import android.content.Context;

import com.lenovo.game.utility.SDKUtility;

import app.auth.singleuser.SingleUserAuth;
import app.auth.singleuser.SingleUserAuthHelper;

/**
 * The signed-in user, read from the account store that sign-in fills; no network.
 */
public class UserAuthManager {

    /**
     * The signed-in user's service ticket: the one sign-in got for this app (realm = app id) and
     * keeps in the account store while it is fresh. Null when nobody is signed in or no fresh
     * ticket is kept.
     */
    public static String getSt(Context context) {
        String userName = SingleUserAuth.getUsername(context);
        // Without a user name, no cached st is looked up.
        if (userName == null) {
            return null;
        }
        return SingleUserAuthHelper.getCachedSt(context, SDKUtility.getAppID(context), userName);
    }
}

/*
 * Handles login for the one stored user, whose name lives in account metadata, with an empty value
 * meaning nobody is stored. doLogin fetches a ticket through SingleUserAuthHelper and records
 * failures in LoginErrorStore. getStDataEx chooses between a login dialog and a direct game-login
 * screen, passing the listener to the chosen activity through a static setter before starting it.
 */
package app.auth.singleuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.LgStartLoginingGameActivity;

import account.db.UserAccountManager;

public class SingleUserAuth {

    public static String getUsername(Context context) {
        String username = UserAccountManager.getInstance().getMetaValue(context, "login_in_new_username");
        // An empty string, which clearUser writes, reads the same as a missing value.
        if(username == null || "".equalsIgnoreCase(username)){
        	return null;
        }
        return username;
    }
    
    public static String getUserId(Context context) {
    	String userName= getUsername(context);
    	if(userName == null){
    		// Without a stored user a fixed USS-style code comes back in place of an id, so
    		// callers must check the result before using it as one.
    		return "USS-0x0202";
    	}else{
    		return UserAccountManager.getInstance().getLoginData(context,"Userid",userName);
		}
    }
    
    /**
     *  Returns 1 when no user is stored, 2 otherwise.
     */
    public static int getStatus(Context context) {
    	if (TextUtils.isEmpty(getUsername(context))) {
            	LogUtil.d("NormalSingleUserAuth", "getStatus offline");
                return 1;
        } else {
            return 2;
        }
    }

    public static void clearUser(final Context context) {
		// Blanking the source flag too stops an earlier apk-origin mark from forcing getStDataEx
		// into the dialog.
		UserAccountManager.getInstance().putMetaValue(context, "login_in_new_username", "");
        UserAccountManager.getInstance().putMetaValue(context, "login_in_username_from", "");
    }
    
	public static String login(final Context context, final String realm, final boolean entryPassword) {
		String userName = getUsername(context);
		return doLogin(context, realm, userName, null, entryPassword, null, null);

	}
	
	public static String doLogin(Context context, String realm,
			String userName, String appName, boolean entryPassword,
			String packageName, String sign) {
		String returnst = null;
		if (entryPassword) {
			returnst = SingleUserAuthHelper.requestNewSt(context, realm,
					userName, appName, packageName, sign);
		} else {
			returnst = SingleUserAuthHelper.getOrRequestSt(context, realm,
					userName, appName, packageName, sign);
		}
		// A result whose first three letters are "USS", in any case, is treated as an error code
		// rather than a ticket.
		if (!TextUtils.isEmpty(returnst) && returnst.substring(0, 3).equalsIgnoreCase("USS")) {
			// "USS-0701" goes back to the caller as is, and the stored login error is left
			// unchanged for it.
			if (returnst.startsWith("USS-0701")){
				return returnst;
			}
			// The whole code ("USS-0101") is stored: the form ErrorCodes and the channel plug-in read.
			LoginErrorStore.getInstance().setLoginError(returnst, context);
			return null;
		} else {
			// A successful result clears any error left by an earlier attempt.
			LoginErrorStore.getInstance().setLoginError("", context);
			return returnst;
		}
	}
    
    
 	public static void getStDataEx(Context context, String rid,
 		OnAuthenListener listener, boolean pbForceShowLoginDialog,
 		Bundle pOptions) {
 		String pLogFromFlag = "login_in_username_from";
 		String pLogFromType = "login_in_username_from_apk";
 		LogUtil.i("fastonekey", "--NormalSingleUserAuth  getStDataEx----");
 		boolean isLogFromApk = false;

 		String mLogflag = UserAccountManager.getInstance().getMetaValue(context, pLogFromFlag);
 		if ((mLogflag != null) && mLogflag.equalsIgnoreCase(pLogFromType)) {
 			isLogFromApk = true;
 		}
 		
 		String username = getUsername(context);
 		// The dialog is shown when no user is stored or when the source flag equals the apk value;
 		// only otherwise does the game-login screen start with the stored username.
 		if ((null == username) || isLogFromApk) {
 			LogUtil.i("fastonekey",
 					"--NormalSingleUserAuth getStDataEx showLoginRegisterDialog----");
 			showLoginDialog(context, rid, listener, pOptions);
 		} else {
 			// The listener is set statically before startActivity so the new activity can report
 			// back to it.
 			LgStartLoginingGameActivity.setCallback(listener);
 			Intent intent = new Intent(context, LgStartLoginingGameActivity.class);
 			intent.putExtra("rid", rid);
 			intent.putExtra("username", username);
 			Bundle extras = new Bundle();
 			extras.putInt("startgametype", 4);
 			intent.putExtras(extras);
 			context.startActivity(intent);
 		}
 	}
    
    public static void showLoginDialog(Context context, String rid, OnAuthenListener listener, Bundle pOptions) {
        LgPsLoginCommonActivity.setCallback(listener);

        Intent intent = new Intent(context, LgPsLoginCommonActivity.class);
		intent.putExtra("rid", rid);
        context.startActivity(intent);
    }

}

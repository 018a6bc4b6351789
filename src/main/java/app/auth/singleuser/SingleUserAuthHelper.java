/*
 * Signs a user in with a name and password or a name and code, keeps the returned ticket-granting
 * ticket (TGT), its ttl, save time and user id as per-account data through UserAccountManager, and
 * hands out per-realm service tickets (ST). A login goes from the server call to a split of the
 * tgt:ttl:userid answer and then to saveLoginState, which also mirrors the data to a secure store
 * and broadcasts when isCalledByAPK holds. getOrRequestSt first tries the cached ST; it and
 * requestNewSt then renew the TGT when isTgtValid fails and call requestStFromServer, which may
 * open a web view and block until its listener answers. The static fields are shared by all
 * callers: authDisabled ends the ticket paths early, stRefreshing admits one TGT refresh at a
 * time, and waitingForCallback and callbackResult carry the web view's result back to the waiting
 * thread.
 */
package app.auth.singleuser;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.Utility;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;
import com.lenovo.login.ui.LgWebViewActivity;

import app.channel.DeviceInfoProvider;
import account.db.UserAccountManager;
import app.auth.singleuser.server.AuthResult;
import app.account.server.LenovoIdServerApi;
import app.account.server.ServerRequest;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleUserAuthHelper {

    private static final Uri CONTENT_URI_PUSHSETTING = Uri.parse("content://com.android.provider.pushsetting/userdata");
    /**
     * When true, renewTgt, requestNewSt and getOrRequestSt return "USS-0x0202" at once,
     * and renewTgt skips the USS-0120 logout.
     */
    public static boolean authDisabled = false;

	/**
	 * Sent as the lsf_version query parameter of the web-view URL that requestStFromServer builds
	 * for a USS-0701 answer.
	 */
	private static final String INIT_VERSION_ENGISH="gamesdkV3.2.320151224";

    /**
     * Set before a TGT refresh starts and cleared inside renewTgt, so a second caller does
     * not start another refresh meanwhile.
     */
    public static final AtomicBoolean stRefreshing = new AtomicBoolean(false);

    /**
     * Volatile because the web view's listener clears it on another thread while
     * requestStFromServer polls it; it is set to true before each web view is opened.
     */
    public static volatile boolean waitingForCallback = true;
    /**
     * Not volatile, but the listener writes it before the volatile write to waitingForCallback, so
     * the poller sees it once it reads false; requestNewSt and getOrRequestSt reset it to null so
     * an older web-view result is not reused.
     */
    public static String callbackResult = null;


    /**
     * Returns the value it just assigned; the web view's listener calls it to end the polling
     * loop.
     */
    public static boolean setWaitingForCallback(boolean value) {
        return waitingForCallback = value;
    }

    /**
     * Called by the web view's listener with the data it reports, before waitingForCallback is
     * cleared.
     */
    public static String setCallbackResult(String callbackResult) {
        return SingleUserAuthHelper.callbackResult = callbackResult;
    }

    // currentTimeSeconds
    public static long currentTimeSeconds() {
        // All stored times in this class, TgtDatatime and the auth token time, use this value,
        // while LoginTime uses milliseconds.
        Time time = new Time();
        time.setToNow();
        long t = time.toMillis(false);
        // Integer division drops the milliseconds, so 1,700,000,000,999 ms becomes 1,700,000,000
        // s.
        t = t / 1000;
        return t;
    }

    /**
     * Fetches a fresh TGT for accountName and stores the token, its ttl, the current time and the
     * user id as account data, returning the token or a USS code. Callers set stRefreshing before
     * calling, and each path below clears it, so a failed refresh does not block later ones.
     */
    public static String renewTgt(Context context, String accountName) {

        String[] listAccount = UserAccountManager.getInstance()
                .getAccountNames(context);

        // With no accounts or with auth disabled, the flag is still cleared here; otherwise it
        // would stay true and no later caller could refresh.
        if (listAccount == null || listAccount.length == 0 || authDisabled) {
            stRefreshing.set(false);
            return "USS-0x0202";
        }
        String tgtData = LenovoIdServerApi.getNewTgtData(context, accountName);
        // Cleared as soon as the server has answered, before the answer is checked, so success and
        // failure both release it.
        stRefreshing.set(false);
        // A non-empty tgtData must be at least three characters long; an answer starting with
        // "USS", or none, is returned unchanged.
        if (LsfUtility.isUssAccount(tgtData)) {
            if ("USS-0120".equalsIgnoreCase(tgtData) && !authDisabled) {
                LogUtil.d("NormalSingleUserAuthHelper",
                        "renewTgtData USS-0120 logout");
                logout(context, accountName);
            }
            return tgtData;
        }
        // A success answer has the form tgt:ttl:userid; its three parts are stored below and
        // value[0] is returned.
        String[] value = tgtData.split(":");

        if (value[0] == null || value[1] == null || value[2] == null) {
            tgtData = "USS-0x0200";
            return tgtData;
        }

        UserAccountManager.getInstance().putUserData(context, "TgtData",
                value[0], accountName);
        // isTgtValid later reads this ttl together with the TgtDatatime written next to judge
        // whether the TGT can be reused.
        UserAccountManager.getInstance().putUserData(context, "TgtDatattl",
                value[1], accountName);
        UserAccountManager
                .getInstance()
                .putUserData(context, "TgtDatatime",
                        String.valueOf(currentTimeSeconds()), accountName);
        UserAccountManager.getInstance().putUserData(context, "Userid",
                value[2], accountName);
        tgtData = value[0];
        return tgtData;
    }

    public static void saveUserRecord(Context context, String callerLsfVersion,
            String userId, String loginUser, String passwd,
            String value0, String value1) {
    }

    /**
     * Logs in through the server with a name and password; checkTgtTtl is passed on to the server
     * call. save decides both whether saveUserRecord runs and whether saveLoginState writes
     * LoginTime. For an answer "abc:3600:77:user2", the stored account key becomes user2, the
     * result carries "abc", and failed is cleared.
     */
    public static AuthResult loginUser(Context context, String username,
            String passwd, boolean save,
            boolean checkTgtTtl, String callerLsfVersion) {
        String loginUser = username;
        AuthResult result = new AuthResult();
        // Starts as failed so each early return below reports failure; only the full success path
        // clears it.
        result.failed = true;
        String ret = "";
        // An empty username gives USS-0x0103 and an empty password gives USS-0x0101; loginBySt
        // reuses these codes for name and code.
        if (TextUtils.isEmpty(username)) {
            ret = "USS-0x0103";
            result.setResult(ret);
            return result;
        }
        if (TextUtils.isEmpty(passwd)) {
            ret = "USS-0x0101";
            result.setResult(ret);
            return result;

        }
        ret = LenovoIdServerApi.getTgtData(context, username, passwd,
                checkTgtTtl);

        if (LsfUtility.isUssAccount(ret)) {
            result.setResult(ret);
            return result;
        }
        // A success answer is tgt:ttl:userid, with the name as a fourth part when the server gives
        // one. The fourth part replaces the typed name as the stored account key.
        String[] value = ret.split(":");

        // Fewer than three parts means the answer lacks the tgt, ttl or user id, so it is reported
        // as USS-0x0200 and nothing is stored.
        if (value.length < 3) {
            ret = "USS-0x0200";
            result.setResult(ret);
            return result;
        }
        if (value.length > 3) {
            loginUser = value[3];
        }
        if (save) {
            saveUserRecord(context, callerLsfVersion, value[2], loginUser,
                    passwd, value[0], value[1]);
        }
        // The save flag is passed as isPublicVersion, so LoginTime is written only for saved
        // logins.
        saveLoginState(context, loginUser, value[0], value[1], value[2], save);
        result.setResult(value[0]);
        result.setUserName(loginUser);
        result.failed = false;
        // These two calls use the name as typed, not the server-supplied name in loginUser, which
        // can differ when the answer has four parts.
        checkAccountListed(context, username);
        UserAccountManager.getInstance().recordHistory(context, username);
        return result;
    }

    public static void checkAccountListed(Context cxt, String username) {
        String[] listAccount = UserAccountManager.getInstance()
                .getAllAccountNames(cxt);
        if (listAccount != null && listAccount.length != 0) {
            int length = listAccount.length;
            for (int i = 0; i < length; i++) {
                if (listAccount[i].equals(username)) {
                    break;
                }
            }
        }
    }

    /**
     * Runs loginUser with save set to true while holding the class lock, so it never overlaps
     * another loginUserSync or logout.
     */
    public static synchronized AuthResult loginUserSync(Context context,
            String username, String passwd, boolean isPublicVersion,
            boolean checkTgtTtl, String callerLsfVersion) {
        return loginUser(context, username, passwd, true,
                checkTgtTtl, callerLsfVersion);
    }

    /**
     * Logs in with a name and a code through regLogin, passing areaCode on; on success it always
     * saves the login state with isPublicVersion true, so LoginTime is written.
     */
    public static AuthResult loginBySt(Context context,
            String userName, String code, String areaCode) {
        AuthResult ret = new AuthResult();
        ret.failed = true;
        if (TextUtils.isEmpty(userName)) {
            ret.setResult("USS-0x0103");
            return ret;
        }
        if (TextUtils.isEmpty(code)) {
            ret.setResult("USS-0x0101");
            return ret;
        }
        // Same answer as in loginUser; userData[3], when given, becomes the account key passed to
        // saveLoginState.
        String userInfo = LenovoIdServerApi.regLogin(context, userName, code,
                areaCode);

        if (LsfUtility.isUssAccount(userInfo)) {
            ret.setResult(userInfo);
            return ret;
        }
        String[] userData = userInfo.split(":");

        if (userData.length < 3) {
            ret.setResult("USS-0x0200");
            return ret;
        }
        if (userData.length > 3) {
            userName = userData[3];
        }

        // The code is passed where loginUser passes the password, and the caller version is empty.
        saveUserRecord(context, "", userData[2], userName, code,
                userData[0], userData[1]);
        saveLoginState(context, userName, userData[0], userData[1],
                userData[2], true);
        ret.setResult(userData[0]);

        ret.setUserName(userName);
        ret.failed = false;

        return ret;
    }


	/**
	 * Always asks the server for a new ST, unlike getOrRequestSt, which returns a cached one
	 * first; the result is the ST or a USS code.
	 */
	public static String requestNewSt(Context context,
                                      String realm, String userName, String appName,
                                      String packageName, String sign) {
        LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-newStData-rid :"
				+ realm + "  username:" + userName + "  appname:"
				+ appName + "  packagename:" + packageName + "  key:"
				+ sign);
        // Cleared before the request so a result left by an earlier web view cannot be taken for
        // this one.
        SingleUserAuthHelper.callbackResult = null;
        String ret = null;
        String[] listAccount = UserAccountManager.getInstance()
                .getAccountNames(context);
        if (listAccount == null || listAccount.length == 0 || authDisabled) {
            return "USS-0x0202";
        }

        // The result of renewTgt is not used here. The refreshed TGT reaches
        // requestStFromServer through storage, so the refresh must finish first.
        if (!isTgtValid(context, userName) && stRefreshing.compareAndSet(false, true)) {
            // Only the caller whose compareAndSet flips the flag runs the refresh; any other
            // caller goes on with whatever TGT is stored.
            renewTgt(context, userName);
        }
        ret = requestStFromServer(context, realm, userName, appName,
                packageName, sign);

        if (LsfUtility.isUssAccount(ret)) {
            return ret;
        }
        // A success answer is st:ttl, or st:ttl:tgt:tgtttl when the server also renews the TGT.
        String[] value = ret.split(":");

        // Records the ST, its ttl and the current time in seconds for this user and realm.
        UserAccountManager.getInstance().saveAuthToken(context, userName, realm,
                value[0], value[1], String.valueOf(currentTimeSeconds()));

        // a four-part answer also carries a fresh tgt and its ttl
        if (value.length == 4) {
            UserAccountManager.getInstance().putUserData(context, "TgtData",
                    value[2], userName);
            UserAccountManager.getInstance().putUserData(context, "TgtDatattl",
                    value[3], userName);
            UserAccountManager
                    .getInstance()
                    .putUserData(context, "TgtDatatime",
                            String.valueOf(currentTimeSeconds()), userName);
        }
        LogUtil.i("fastonekey",
                "--NormalSingleUserAuthHelper-newStData-value[0] obtained");

        return value[0];
    }

    /**
     * Registers the listener on the web-view activity before launching it, so the activity can
     * report back. context must be an Activity, since it is cast for runOnUiThread, and the start
     * is posted to the UI thread with the URL in the "url" extra.
     */
    public static void openAuthWebView(final Context context,final String url,
            OnAuthenListener listener) {
        LgWebViewActivity.setCallBack(listener);
        ((Activity) context).runOnUiThread(new Runnable() {
			@Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, LgWebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Asks the server for an ST with the stored TGT and returns the raw answer. A USS-0701 answer
     * leads to a web view, or to the URL being returned when isCalledByAPK holds. A USS-0120
     * answer logs the user out, and other answers come back unchanged.
     */
    public static String requestStFromServer(Context context, String realm,
            String userName, String appName, String packageName, String sign) {
        LogUtil.i("fastonekey",
                "--NormalSingleUserAuthHelper-handleGetStRequest-rid :" + realm);
        // A null packageName, sign or appName defaults to the calling app's own package, its
        // first signing certificate's public key, and its label.
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        PackageInfo pinfo = null;
        PackageManager pm = context.getPackageManager();
        // A package that cannot be looked up, or any other failure here, gives USS-0x1000 before
        // the server is contacted.
        try {
            // Without GET_SIGNATURES, pinfo.signatures is not filled in.
            pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "USS-0x1000";

        } catch (Exception e) {
            e.printStackTrace();
            return "USS-0x1000";
        }
        if (sign == null && pinfo != null) {
            sign = LsfUtility
                    .md5OfCertModulus(pinfo.signatures[0].toByteArray());
        }

        if (appName == null && pinfo != null) {
            appName = pinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }

        // Reads the TGT from storage, so a refresh done by the caller just before is picked up
        // here.
        String tgtData = UserAccountManager.getInstance().getLoginData(context,
                "TgtData", userName);
        String ticket = tgtData;
        String retData = LenovoIdServerApi.getStCredentialByServer(context,
                realm, userName, ticket, packageName, sign, appName);
        // Logs only USS codes and masks any other answer as "***".
        LogUtil.d("NormalSingleUserAuthHelper", "LenovoIdServerApi.getStCredentialByServer:"
                + (retData != null && retData.startsWith("USS") ? retData : "***"));
        if (!TextUtils.isEmpty(retData)
                && retData.substring(0, 3).equalsIgnoreCase("USS")) {
            String lang = DeviceInfoProvider.getLanguage(context);
            if (retData.startsWith("USS-0701")) {
                // The answer is split at '#', and the part after it is the base URL; for
                // "USS-0701#base" the URL becomes "base?" followed by the query built from the
                // pairs below.
                String[] extraInfo = retData.split("#");
                String url = null;
                if (extraInfo.length > 1) {
                    url = extraInfo[1];
                }

                url = url + "?"
                        + ServerRequest.buildQuery(new String[] { "ticket", ticket,
                                "realm", realm, "style", "1", "app_pkg",
                                packageName, "app_name", appName, "sign", sign,
                                "lang", lang, "lsf_version", INIT_VERSION_ENGISH});
                // When isCalledByAPK holds, no web view is opened; the caller gets "USS-0701"
                // directly followed by the URL.
                if (Utility.isCalledByAPK(context)) {
                    return "USS-0701" + url;
                }

                // Must be set before the web view opens, or a fast listener's false could be
                // overwritten and the loop below would never end.
                setWaitingForCallback(true);
                openAuthWebView(context, url, new OnAuthenListener() {

					@Override
                    public void onFinished(boolean ret, String retData) {
                        setCallbackResult(retData);
                        setWaitingForCallback(false);
                    }
                });

                // block until the web view reports its result
                while (waitingForCallback) {
                    // Polls every 500 ms on the calling thread; an interrupt is logged and the
                    // loop keeps waiting.
                    try {
						Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                }
                // If the listener reported null, retData keeps the USS-0701 answer.
                if (callbackResult != null) {
                    retData = callbackResult;
                }

            } else if ((retData.substring(0, 3).equalsIgnoreCase("USS"))
                    && retData.equalsIgnoreCase("USS-0120")) {
                // The user is logged out, and the USS-0120 code is still returned to the caller.
                LogUtil.d("NormalSingleUserAuthHelper",
                        "handleGetStRequest USS-0120 logout");
                logout(context, userName);
            }
        }
		return retData;
    }

    /**
     * The stored TGT counts as valid only while less than half its ttl has passed. For a set time
     * of 1000 and a ttl of 3600, expireTime is 2800, so it is valid at 2799 but not at 2800. A
     * clock behind the set time, no stored TGT, or a missing or non-numeric time or ttl
     * (Long.valueOf throws NumberFormatException) all give false.
     */
    public static boolean isTgtValid(Context context, String userName) {
        boolean tgtValid = false;
        String oldTicket = UserAccountManager.getInstance().getLoginData(
				context, "TgtData", userName);
        if (oldTicket != null) {
			try {
                String tgtSetTime = UserAccountManager.getInstance()
						.getLoginData(context, "TgtDatatime", userName);
				String tgtTtl = UserAccountManager.getInstance().getLoginData(
						context, "TgtDatattl", userName);
				long setTime = Long.valueOf(tgtSetTime);
				// the tgt is reused only within the first half of its ttl
				long expireTime = setTime + (Long.valueOf(tgtTtl)) / 2;
                long currentTime = currentTimeSeconds();
				if (currentTime < setTime) {
                    LogUtil.d("fastonekey", "system changed, tgt invalid");
					return false;
				}
				if (currentTime < expireTime) {
                    LogUtil.i("fastonekey", "oldtgt is valid, use it");
					tgtValid = true;
				}
            } catch (NumberFormatException e) {
				tgtValid = false;
			}
        }
		return tgtValid;
	}

    /**
     * Returns the stored ST for this user and realm while it is more than two hours from expiry,
     * else null. For a time of 1000 and a ttl of 86400, stExpire is 80200. A ttl of 7200 or less
     * makes stExpire no later than stTime, so such an ST is never returned.
     */
    public static String getCachedSt(Context context, String realm,
            String userName) {
        String st = UserAccountManager.getInstance().getAuthToken(context,
                userName, realm, "authtoken");
		if (st != null) {
            String stTimeStr = UserAccountManager.getInstance().getAuthToken(
					context, userName, realm, "authtokenTime");
            String stLengthStr = UserAccountManager.getInstance().getAuthToken(
					context, userName, realm, "authtokenTtl");
			if (stTimeStr == null || stLengthStr == null) {
                return null;
            }
			long stTime = Long.valueOf(stTimeStr);
			// keep a two hour margin before the st expires
			long stExpire = (Long.valueOf(stLengthStr)) + stTime - 7200;
            long currentTime = currentTimeSeconds();
			// A clock set back before the save time makes the cached ST unusable.
			if (currentTime < stTime) {
                LogUtil.d("NormalSingleUserAuthHelper", "system changed, st invalid");
                return null;
			}
			if (currentTime < stExpire) {
				return st;
			}
        }
        return null;
    }

    /**
     * Returns a cached ST when getCachedSt finds one; otherwise it follows the same refresh,
     * request and store steps as requestNewSt.
     */
    public static String getOrRequestSt(Context context, String realm,
                                        String userName, String appName,
                                        String packageName, String sign) {
        SingleUserAuthHelper.callbackResult = null;
        String ret = null;
        String[] listAccount = UserAccountManager.getInstance().getAccountNames(context);
        if (listAccount == null || listAccount.length == 0 || authDisabled) {
            return "USS-0x0202";
        }

        // A cached ST is returned even before the TGT is checked, so no server call is made.
        ret = getCachedSt(context, realm, userName);
        if (ret != null) {
            return ret;
        }

        if (!isTgtValid(context, userName) && stRefreshing.compareAndSet(false, true)) {
            renewTgt(context, userName);

        }
        ret = requestStFromServer(context, realm, userName, appName,
                packageName, sign);
        LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-getStData-retData :"
                + (LsfUtility.isUssAccount(ret) ? ret : "***"));
        if (LsfUtility.isUssAccount(ret)) {
            return ret;
        }

        // Same answer format as in requestNewSt: st:ttl, with a fresh tgt and its ttl as two more
        // parts.
        String[] value = ret.split(":");

        UserAccountManager.getInstance().saveAuthToken(context, userName, realm,
                value[0], value[1], String.valueOf(currentTimeSeconds()));

        // a four-part answer also carries a fresh tgt and its ttl
        if (value.length == 4) {
            UserAccountManager.getInstance().putUserData(context, "TgtData",
                    value[2], userName);
            UserAccountManager.getInstance().putUserData(context, "TgtDatattl",
                    value[3], userName);
            UserAccountManager
                    .getInstance()
                    .putUserData(context, "TgtDatatime",
                            String.valueOf(currentTimeSeconds()), userName);
        }
        LogUtil.i("fastonekey",
                "--NormalSingleUserAuthHelper-getStData-value[0] obtained");

        return value[0];
    }

    /**
     * Stores the login state: the account row first (added when new), then its data.
     */
    public static void saveLoginState(Context context, String accountName,
                                       String tgt, String tgtTtl, String userId,
            boolean isPublicVersion) {
        // The account row must exist before the puts below can write its data.
        UserAccountManager.getInstance().addAccount(context, accountName);
		// The stored TGT time is in seconds, while LoginTime below is in milliseconds.
		UserAccountManager.getInstance().putUserData(context, "Userid", userId,
                accountName);
		UserAccountManager.getInstance().putUserData(context, "UserName",
                accountName, accountName);
		UserAccountManager.getInstance().putUserData(context, "IsLogon", "1",
                accountName);
		UserAccountManager.getInstance().putUserData(context, "TgtData",
                tgt, accountName);
		UserAccountManager.getInstance().putUserData(context, "TgtDatattl",
                tgtTtl, accountName);
		UserAccountManager
				.getInstance()
				.putUserData(context, "TgtDatatime",
                        String.valueOf(currentTimeSeconds()), accountName);
		// isPublicVersion only decides whether LoginTime is written to the account data; the
		// secure copy below always writes it.
		if (isPublicVersion) {
			UserAccountManager
					.getInstance()
					.putUserData(context, "LoginTime",
                            String.valueOf(System.currentTimeMillis()),
                            accountName);
		}
		// The Activity cast and the settings write are both inside the try, so a non-Activity
		// context or a refused write is only logged and the login still counts.
		try {
			Settings.System.putInt(((Activity) context).getContentResolver(),
					"lenovoid_has_login", 1);
		} catch (Exception e) {
            LogUtil.i("NormalSingleUserAuthHelper", "e==4==" + e.getMessage());
        }

        // When isCalledByAPK holds, the same values are mirrored as secure values on the Account
        // found by name, and status 2 is then broadcast.
        boolean isCalledByAPK = Utility.isCalledByAPK(context);
        if (isCalledByAPK) {
			Account actoken = AccountUtil.getAccountByName(context, accountName);

			UserAccountManager.getInstance().setSecureValue(context,
                    "LenovoUser", "Userid", userId, actoken);
			UserAccountManager.getInstance().setSecureValue(context,
                    "LenovoUser", "UserName", accountName, actoken);
			UserAccountManager.getInstance().setSecureValue(context,
                    "LenovoUser", "IsLogon", "1", actoken);
			UserAccountManager.getInstance().setSecureValue(context,
                    "LenovoUser", "TgtData", tgt, actoken);
			UserAccountManager.getInstance().setSecureValue(context,
                    "LenovoUser", "TgtDatattl", tgtTtl, actoken);
			UserAccountManager
					.getInstance()
					.setSecureValue(context, "LenovoUser", "TgtDatatime",
                            String.valueOf(currentTimeSeconds()), actoken);
			UserAccountManager
					.getInstance()
					.setSecureValue(context, "LenovoUser", "LoginTime",
                            String.valueOf(System.currentTimeMillis()),
                            actoken);
			LogUtil.d("NormalSingleUserAuthHelper", " login broadcast");
            sendLoginStatusBroadcast(context, 2);
		}
    }

    /**
     * Sends the status as a string extra: 2 after a login in saveLoginState and 1 after a logout.
     */
    public static void sendLoginStatusBroadcast(Context context, int mType) {
        Intent intent = new Intent(
				"android.intent.action.LENOVOUSER_STATUS");
        intent.putExtra("status", String.valueOf(mType));
        context.sendBroadcast(intent);

    }

    /**
     * Synchronized on the class, so it never overlaps loginUserSync or another logout. The server
     * logout runs only when the stored login source is "login_in_username_from_local", and the
     * result is always 0.
     */
    public static synchronized int logout(Context context, String account) {

        String tgtData = UserAccountManager.getInstance().getLoginData(context,
                "TgtData", account);
        String loginSource = UserAccountManager.getInstance().getMetaValue(context,
                "login_in_username_from");
        if (loginSource != null
                && loginSource.equalsIgnoreCase("login_in_username_from_local")) {
            LogUtil.d("NormalSingleUserAuthHelper",
                    " logout user from local");
            LenovoIdServerApi.logout(context, account, tgtData);
        }

        // The logout broadcast is sent only when isCalledByAPK holds, matching the login broadcast
        // in saveLoginState.
        boolean isCalledByAPK = Utility.isCalledByAPK(context);
        if (isCalledByAPK) {
			LogUtil.d("NormalSingleUserAuthHelper", " logout broadcast");
            sendLoginStatusBroadcast(context, 1);
		}

        if (context instanceof Activity)
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e) {
                LogUtil.d("NormalSingleUserAuthHelper", e.toString());
            }

        return 0;
    }

}

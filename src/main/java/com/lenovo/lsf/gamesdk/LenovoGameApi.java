/*
 * The static methods share state. doAutoLogin stores the game's callback and the session ticket,
 * which doPay and the account switch in doCheckRealAuth use later, so login has to run first.
 * doPay builds a PayRequest, runs the pay-side real-name check, then the pay init, then opens the
 * pay page, and sends every outcome through one guarded PayPlusCallBack. startPayPage watches for
 * the pay page's destruction to report a close that had no result. doQuit wraps the quit popup so
 * the floating ball's screens finish before the game is told.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.payplus.callback.DoPayCallback;
import com.lenovo.payplussdk.api.PayH5Activity;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.ProductCode;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.popup.AdPopupApi;
import app.auth.singleuser.RetryTimer;
import app.auth.singleuser.SingleUserAuth;
import app.auth.singleuser.SingleUserAuthHelper;
import app.game.sdk.ad.FloatBallManager;
import app.game.sdk.ad.RealAuthManager;
import app.game.sdk.http.BackgroundExecutor;
import app.game.sdk.http.TaskPriority;
import app.pay.PaySdk;
import app.pay.PayUrls;
import app.pay.request.PayRequest;

/**
 * The channel SDK's facade for the game: init, login with the real-name check, pay and quit, each
 * routed to the part that does the work.
 */
public class LenovoGameApi {

    private static final String TAG = "LenovoGameApi";

    /** The real-name check's head type for the login flow. */
    public static final int HEAD_TYPE_LOGIN = 1;

    /** The game's login callback, kept so that an account switch can sign in again. */
    public static IAuthResult loginCallback;

    /** The service ticket of the signed-in user for the app id. */
    public static String session;

    /** The floating ball follows the game's screens from the first successful login on. */
    public static boolean floatBallStarted;

    public static void doInit(Activity activity, String appId) {
        LogUtil.i(TAG, "doInit appId=" + appId);
        // Only stored here; init does nothing else.
        SDKUtility.appId = appId;
    }

    /**
     * Turns the login screen's failure window (RetryTimer) on or off.
     */
    public static void isLimitLoginTime(boolean limit) {
        // A static flag that the login screen reads at each password attempt, so a change applies
        // from the next attempt on.
        RetryTimer.limitLoginTime = limit;
    }

    /**
     * Signs in, silently for a stored user, else through the login screen; success data is the ST
     * for the app id. After a successful login the floating ball and the post-login ads start.
     */
    public static void doAutoLogin(final Activity activity, final IAuthResult callback) {
        // Kept before the login so the account switch in doCheckRealAuth can start it again.
        loginCallback = callback;
        SingleUserAuth.getStDataEx(activity, SDKUtility.getAppID(activity), new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                // Set before the game hears the result, so a doPay called from the callback
                // already sees the new ticket; a failed login clears it.
                session = ret ? data : null;
                callback.onFinished(ret, data);
                if (ret) {
                    // The floating ball is started at most once per process, even across repeated
                    // logins.
                    if (!floatBallStarted) {
                        floatBallStarted = true;
                        FloatBallManager.INIT.init(activity);
                    }
                    // The post-login popup is offered on every successful login.
                    AdPopupApi.showPopWindowForGameSdk(activity, null, null, null, null, false);
                }
            }
        }, false, null);
    }

    /**
     * The real-name check of the signed-in user. Switching account in its dialog signs the user out
     * and runs the login again with the game's login callback.
     */
    public static void doCheckRealAuth(final Activity activity, String session, final OnAuthVerifyListener listener) {
        RealAuthManager.INIT.checkRealAuth(activity, session, HEAD_TYPE_LOGIN, new OnLoginAuthenListener() {
            @Override
            public void onBackSuccess(boolean isAuthened, int age, String pi) {
                listener.onBackSuccess(isAuthened, age, pi);
            }

            @Override
            public void onBackFailed(int code, String msg) {
                listener.onBackFailed(code, msg);
            }

            @Override
            public void onSwichAccount() {
                // The logout runs off the main thread, and the new login is started back on the
                // main thread.
                BackgroundExecutor.getInstance().execute(TaskPriority.HIGH, new Runnable() {
                    @Override
                    public void run() {
                        // The current username is read for the server logout before clearUser
                        // removes the local user.
                        SingleUserAuthHelper.logout(activity, SingleUserAuth.getUsername(activity));
                        SingleUserAuth.clearUser(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The game's stored login callback hears the new login's result.
                                doAutoLogin(activity, loginCallback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Pays the game's order as the signed-in user: the pay-side real-name check, the pay init, then
     * the pay page of the selected channel. Every pay ends in exactly one IPayResult call.
     */
    public static void doPay(final Activity activity, String appKey, GamePayRequest request, final IPayResult payResult) {
        final PaySdk paySdk = PaySdk.INIT;
        // PaySdk.INIT is shared across pays, so it is reset before this pay's account, realm and
        // ticket are set.
        paySdk.reset();
        paySdk.accountId = SingleUserAuth.getUserId(activity);
        paySdk.realm = SDKUtility.getAppID(activity);
        // Null when no login has succeeded.
        paySdk.sessionId = session;
        // waresid and price pass through parseInt, so a missing or non-numeric value becomes 0;
        // price "600" gives 600 cents.
        final PayRequest payRequest = new PayRequest(request.getParam("appid"), parseInt(request.getParam("waresid")),
                request.getParam("exorderno"), parseInt(request.getParam("price")), request.getParam("notifyurl"),
                request.getParam("cpprivateinfo"));
        final PayPlusCallBack plusCallBack = new PayPlusCallBack() {
            // For one pay, both the result callbacks and the page-closed watcher can fire; only
            // the first call reaches the game.
            private final AtomicBoolean reported = new AtomicBoolean();

            @Override
            public void onSucess(String orderId, String code, String msg) {
                // The pay page's result code: 9000 paid, 6001 cancelled by the player.
                if ("9000".equals(code)) {
                    report(IPayResult.PAY_SUCCESS, msg);
                } else {
                    report("6001".equals(code) ? IPayResult.PAY_CANCELED : IPayResult.PAY_FAILED, msg);
                }
            }

            @Override
            public void onFailed(String orderId, String code, String msg) {
                // The code is dropped, so every onFailed, whatever its source, becomes PAY_FAILED.
                report(IPayResult.PAY_FAILED, msg);
            }

            private void report(int resultCode, String info) {
                if (reported.compareAndSet(false, true)) {
                    // signValue is always null here.
                    payResult.onPayResult(resultCode, null, info);
                }
            }
        };
        paySdk.checkRealName(activity, new OnAuthVerifyListener() {
            @Override
            public void onBackSuccess(boolean isAuthened, int age, String pi) {
                if (isAuthened && age > 0 && age < 18) {
                    // A certified minor (one who just certified in the check's dialog) is refused as
                    // on the check's 1001; age 0 is an uncertified user the config lets through.
                    plusCallBack.onFailed(payRequest.exOrderNo, "1001", "未成年用户");
                    // For example, a certified age of 17 stops here, while 18 goes on to the pay
                    // init.
                    return;
                }
                paySdk.initSdk(activity, payRequest, new DoPayCallback() {
                    @Override
                    public void doStartPay(PayRequest prepared) {
                        // The prepared request, not the original, carries the selected pay channel
                        // and the page address.
                        startPayPage(activity, prepared, plusCallBack);
                    }

                    @Override
                    public void onPayFailed(String message) {
                        // Init failures carry no code.
                        plusCallBack.onFailed(payRequest.exOrderNo, null, message);
                    }
                });
            }

            @Override
            public void onBackFailed(int code, String msg) {
                // The check's code is passed on, but onFailed reports PAY_FAILED all the same.
                plusCallBack.onFailed(payRequest.exOrderNo, String.valueOf(code), msg);
            }
        });
    }

    /**
     * Opens the pay page for the selected channel. The page closing without a result (the player
     * went back, or was handed over to the WeChat app) counts as cancelled.
     */
    static void startPayPage(Activity activity, PayRequest prepared, final PayPlusCallBack plusCallBack) {
        // Only the WX_MB channel needs the app installed; without it the pay fails before any
        // watcher or page is set up.
        if (TextUtils.equals(prepared.payType, ProductCode.WX_MB.getType()) && !PayUrls.ensureWeChatInstalled(activity)) {
            plusCallBack.onFailed(prepared.exOrderNo, null, "weixin not installed");
            return;
        }
        final Application application = activity.getApplication();
        // The watcher is registered before the page starts, so the page's destruction cannot be
        // missed.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity closed) {
                if (closed instanceof PayH5Activity) {
                    // Unregistering at the first pay-page destruction keeps this pay's watcher
                    // from reporting for a later page.
                    application.unregisterActivityLifecycleCallbacks(this);
                    // If the page already reported, the guard in doPay drops this call; otherwise
                    // the 6001 code makes it PAY_CANCELED.
                    plusCallBack.onSucess(prepared.exOrderNo, "6001", "pay page closed");
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        // The page reports through the same guarded callback as every other path.
        PayH5Activity.setPlusCallBack(plusCallBack);
        PayH5Activity.startActivity(activity, prepared.payType, prepared.exOrderNo, prepared.getPayPageUrl(activity));
    }

    /**
     * The quit popup; when the player confirms quitting, the floating ball's screens finish and the
     * game hears (true, ...), else (false, ...).
     */
    public static void doQuit(Activity activity, final IAuthResult callback) {
        AdPopupApi.showDefaultQuitPopup(activity, new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                if (ret) {
                    // The ball's screens are finished before the game is told.
                    FloatBallManager.INIT.finishAllActivities();
                }
                // The game hears every outcome, not only a confirmed quit.
                callback.onFinished(ret, data);
            }
        }, true);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing parameter becomes
     * 0 too; "12a" gives 0 and "-5" gives -5.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

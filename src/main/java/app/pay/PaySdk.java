/*
 * Holds the state of one payment flow in a single enum instance and carries it from setup to
 * hand-off. checkRealName records whether the device is an emulator and queues a real-name check.
 * initSdk then shows a loading dialog and fetches init data through PayInitBiz; the result is
 * cached, merchant settings and the goods index are applied, and a channel list is picked. The
 * PayRequest is validated, balance and vouchers are loaded, and startPay dismisses dialogs and
 * passes the request to DoPayCallback.doStartPay. Any failure along the way ends in showMessage,
 * whose confirm button reports onPayFailed; reset clears the shared public fields between flows.
 */
package app.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.payplus.uitils.Utility;
import com.lenovo.payplus.action.DialogClickListener;
import com.lenovo.payplus.bean.GoodsListBean;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.bean.PayTypeBean;
import com.lenovo.payplus.bean.TipsResultBean;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.bean.UserBean;
import com.lenovo.payplus.bean.UserDataBean;
import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.payplus.bean.VoucherBean;
import com.lenovo.payplus.biz.PayInitBiz;
import com.lenovo.payplus.biz.QueryBiz;
import com.lenovo.payplus.biz.UserAuthBiz;
import com.lenovo.payplus.callback.DoPayCallback;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.callback.InitUserCallBack;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.ui.AloneDialog;
import com.lenovo.payplus.ui.LocalDialog;
import com.lenovo.payplus.ui.MessageDialog;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.payplus.uitils.Uitils;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.PayPlusClient;
import com.lenovo.payplussdk.bean.RechargeBean;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.BackgroundExecutor;
import app.game.sdk.http.TaskPriority;
import app.pay.request.PayRequest;
import app.pay.state.PayStateHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sdk内部操作类
 */
public enum PaySdk {
    /**
     * 单例
     */
    INIT;

    /**
     * realm and accountId are passed to the user-info request in loadUserInfo; accountId also goes
     * to the init request in initSdk.
     */
    public String realm;//realm
    public String baseUrl;
    public String accountId; //用于请求接口的accountId
    public String notifyUrl;//游戏的回调地址
    public String sessionId;
    /**
     * merchantId, appId, privateKey and notifyUrl are filled only by triggerApplyInitInfo from the
     * channel block of the init response; the first three then configure the PayPlusClient.
     */
    public String merchantId;//商户号
    public String privateKey;//商户秘钥
    public String appId; //每个游戏的唯一标识
    /**
     * Static and overwritten from the calling activity on every initSdk call.
     */
    public static Application application;

    /**
     * Set from the user-info response in loadUserInfo or from getUserBalance; reset puts it back
     * to 0.
     */
    public int balance; // 用户余额
    /**
     * availableVoucherCount and maxVoucherAmount count only vouchers whose vbIsLimit is false;
     * parseVouchers adds to them without zeroing first, so only reset returns them to 0.
     */
    public int availableVoucherCount; // 可用的代金券数量
    public int maxVoucherAmount; // 可用代金券最大面额
    public VoucherBean selectedVoucher;//当前选中的代金券

    public List<VoucherBean> vouchers; //代金券列表

    public List<PayTypeBean> channelList;
    public List<PayTypeBean> otherChannelList;

    /**
     * Stays null until init data with a goods list arrives; getGoodsByFeeId returns null while it
     * is null.
     */
    public Map<String, GoodsListBean> goodsByFeeId = null; // 根据feeId索引goods

    public List<RechargeBean> rechargeList;
    /**
     * Becomes true once the recharge-card callback runs; reset does not clear it, so later
     * initPayPlusSdk calls skip the request and keep the earlier rechargeList.
     */
    public boolean szfRequested;

    /**
     * Set by selectPayChannel to the first entry of the chosen list, which is also flagged
     * isSelected.
     */
    public PayTypeBean selectedPayType = null; // 用户选中的支付方式

    /**
     * Assigned in checkRealName and read by selectPayChannel to choose between channelListOther
     * and channelList.
     */
    public boolean isEmulator; //是否是模拟器

    /**
     * 支付信息的数据结构
     */
    public InitInfo initInfo;

    public String extraInfo;

    /**
     * 业务信息提示数据结构
     */
    public TipsResultBean tipsResult;

    /**
     * 支付过程中的加载框
     */
    public LocalDialog loadingDialog;
    /**
     * 支付过程中的弹出框
     */
    public AloneDialog aloneDialog;



    /**
     * 记录充值是否在进行中的值
     */
    public static boolean paying;
    /**
     * Built anew in initPayPlusSdk each time init data carries a channel block; reset drops the
     * reference.
     */
    public PayPlusClient payClient;

    /**
     * 重置SDK内存
     */
    public void reset() {
        // selectPayChannel assigns these lists straight from initInfo.body, so clearing them here
        // also empties the lists inside the InitInfo they came from.
        if (channelList != null) {
            channelList.clear();
            channelList = null;
        }
        if (otherChannelList != null) {
            otherChannelList.clear();
            otherChannelList = null;
        }
        if (vouchers != null) {
            vouchers.clear();
            vouchers = null;
        }
        if (selectedVoucher != null) {
            selectedVoucher = null;
        }
        if (payClient != null) {
            payClient = null;
        }
        if (initInfo != null) {
            initInfo = null;
        }
        balance = 0;
        availableVoucherCount = 0;
        maxVoucherAmount = 0;
        if (goodsByFeeId != null) {
            goodsByFeeId.clear();
            goodsByFeeId = null;
        }
        // Also releases QueryBiz and dismisses any showing dialog; szfRequested, rechargeList,
        // selectedPayType and the merchant fields are left as they are.
        QueryBiz.INIT.release();
        dismissDialogs();
    }

    /**
     * 实名认证
     */
    public void checkRealName(final Activity activity, final OnAuthVerifyListener listener) {
        // Clears the stored session and sets the emulator flag on the calling thread before
        // queuing RealNameCheckTask at high priority, so a later initSdk sees the flag when it
        // picks a channel list.
        LogUtil.i("initSdk", "-----ContentParms--doCheckRealName-------start---");

        // 清除保存的session数据
        ApiClient.clearSession();

        // 增加模拟器判断
        isEmulator = Uitils.isEmulator(activity);

        // 从后台请求任务
        BackgroundExecutor.getInstance().execute(TaskPriority.HIGH, new RealNameCheckTask(this, activity, listener));
    }

    /**
     * 隐藏全部显示框
     */
    public void dismissDialogs() {
        // Only a dialog that is showing is dismissed and nulled; one that exists but is hidden
        // keeps its reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (aloneDialog != null && aloneDialog.isShowing()) {
            aloneDialog.dismiss();
            aloneDialog = null;
        }

    }

    /**
     * 支付初始化实现
     */
    public void initSdk(final Activity activity, final PayRequest payRequest, final DoPayCallback callback) {
        LogUtil.i("initSdk", "----initParms-------start---");
        // The alone flag sends this text to aloneDialog rather than loadingDialog; startPay or
        // showMessage dismisses it later.
        showLoading(activity, "com_lenovo_lsf_pay_info_tips", true);

        application = activity.getApplication();

        /**
         * 支付初始化
         */
        PayInitBiz.INIT.initSdk(activity, accountId, new InitInfoCallBack() {

            @Override
            public void onError(ApiResponse error) {
                // A network error ends the flow here: the user sees the message, and onPayFailed
                // fires only after they confirm it.
                showMessage(activity, "com_lenovo_pay_net_error", callback);
            }

            @Override
            public void onSuccess(ApiResponse response, InitInfo info) {
                // A null info skips caching and channel selection, leaving initInfo, the channel
                // lists and selectedPayType as they were, yet the flow still goes on to validate
                // the request.
                if (info != null) {
                    initInfo = info; // 缓存res返回的数据在变量中
                    // Must follow the assignment above because triggerApplyInitInfo reads initInfo
                    // directly.
                    triggerApplyInitInfo(); // 应用初始化信息

                    // 根据实际情况选择不同的渠道
                    if (!selectPayChannel()) {
                        showMessage(activity, "com_lenovo_pay_data_error", callback);
                        return;
                    }
                }

                // 准备支付请求参数
                final PayRequest finalRequest = prepareRequest(activity, payRequest);
                // prepareRequest yields null when the request still fails isValid after prepare.
                if (null == finalRequest) {
                    showMessage(activity, "com_lenovo_pay_data_error", callback);
                    return;
                }
                LogUtil.i("initSdk", "----initParms-------end---");

                // 继续执行初始化用户优惠券信息
                loadUserInfo(activity, finalRequest, callback);
            }

        });
    }

    /**
     * 应用初始化信息：商户参数、PayPlus及商品列表
     */
    public final void triggerApplyInitInfo() {
        LogUtil.i("initSdk", "----initInfoData-------start---");
        if (initInfo.body != null) {
            LogUtil.i("initSdk", "----initInfoData-------start---1");
            if (initInfo.body.channel != null) {
                merchantId = initInfo.body.channel.merchantId;
                appId = initInfo.body.channel.appId;
                privateKey = initInfo.body.channel.privateKey;
                notifyUrl = initInfo.body.channel.notifyUrl;
                LogUtil.i("initSdk", "----initInfoData-------start---2");
                // 初始化PayPlus
                initPayPlusSdk();
            }
            // 初始化商品列表
            List<GoodsListBean> goodsList = initInfo.body.goodsList;
            if (goodsList != null) {
                indexGoodsByFeeId(goodsList);
            }
        }
    }

    /**
     * 加载用户余额及代金券信息，完成后开始支付
     */
    public final void loadUserInfo(final Activity activity, final PayRequest preparedReq, final DoPayCallback callback) {
        LogUtil.i("initSdk", "----initParms-------initUserCouponInfo---start");
        // Both outcomes reach startPay, so an error here only means the pay starts with whatever
        // balance and voucher state is already held.
        PayInitBiz.INIT.getUserInfo(activity, realm, preparedReq.getUserId(), accountId, new InitUserCallBack() {

            @Override
            public void onSuccess(ApiResponse response, UserInitBean model) {
                if (model != null && model.body != null) {
                    UserDataBean userInfo = model.body.userInfo;
                    if (userInfo != null) {
                        balance = userInfo.balance;
                    }
                    List<VoucherBean> vocherlist = model.body.voucher;
                    // Only a non-empty voucher list replaces vouchers; otherwise vouchers and
                    // selectedVoucher keep their earlier values.
                    if (vocherlist != null && vocherlist.size() > 0) {
                        parseVouchers(model.body.voucher);
                    }
                }
                startPay(activity, callback, preparedReq);
            }

            @Override
            public void onError(ApiResponse error) {
                startPay(activity, callback, preparedReq);
            }

        });
    }

    /**
     * Pay SDK初始化
     */
    public final void initPayPlusSdk() {
        LogUtil.i("initSdk", "----initPayPlusSDK-------start---1");

        // Uses the current merchant fields, so triggerApplyInitInfo assigns them before calling
        // this.
        final PayPlusClient.Builder builder = new PayPlusClient.Builder();
        builder.mchId(merchantId);
        builder.appId(appId);
        builder.privateKey(privateKey);
        payClient = builder.build();

        // 如果没有请求过充值方式
        if (!szfRequested) {
            LogUtil.i("initSdk", "----initPayPlusSDK-------start---2");
            /**
             * 请求支付类型
             */
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // yyyyMMddHHmmss gives a 14-digit local timestamp, so two calls within the same second
            // produce the same order number.
            String mchOrderNo = df.format(new java.util.Date());

            payClient.szfRechargeUrl(appId, merchantId, mchOrderNo, new PayPlusCallBack() {

                @Override
                public void onSzfRechange(String payway, List cards) {
                    // szfRequested is set only when this callback runs; a request that never calls
                    // back leaves it false, and the next initPayPlusSdk call asks again.
                    rechargeList = cards;
                    LogUtil.i("onSzfRechange", "---parseJson2Object  type : " + rechargeList.size());
                    szfRequested = true;
                }
            });
        }

    }

    /**
     * 获取appId
     */
    public static String getAppId(Context context) {
        return readAppIdFromMetaData(context);
    }

    /**
     * Tries the open appid meta-data key first and falls back to the realm key; when both are
     * empty it throws a RuntimeException instead of returning null.
     */
    public static String readAppIdFromMetaData(Context context) {
        String appid = Utility.getLenovoMetaData("lenovo.open.appid", context);
        if (!TextUtils.isEmpty(appid)) {
            return appid;
        } else {
            appid = Utility.getLenovoMetaData("lenovoid:realm", context);
            if (TextUtils.isEmpty(appid)) {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            }
            return appid;
        }
    }

    /**
     * 尝试组装支付参数
     */
    public final PayRequest prepareRequest(final Activity activity, PayRequest payRequest) {
        // prepare() works on the passed object, and that same object is returned when valid;
        // activity is not used.
        payRequest.prepare();
        if (payRequest.isValid()) {
            return payRequest;
        } else {
            return null;
        }
    }

    /**
     * 将商品列表按照feeId索引
     */
    public final void indexGoodsByFeeId(List<GoodsListBean> goodsList) {
        if (goodsList != null) {
            // A fresh map replaces the old index; on duplicate feeID values the later goods entry
            // wins, and a null feeID is kept as a HashMap key.
            goodsByFeeId = new HashMap<String, GoodsListBean>();
            for (GoodsListBean goods : goodsList) {
                goodsByFeeId.put(goods.feeID, goods);
            }
        }
    }

    /**
     * 显示信息; the pay ends in the callback's onPayFailed once the player confirms it
     * 
     * @param message
     */
    public void showMessage(Activity activity, final String message, final DoPayCallback callback) {
        // The dialog ignores back presses and outside touches, so its confirm button is the only
        // way to reach onPayFailed, which receives the same message string.
        dismissDialogs();

        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnSureEvent(new DialogClickListener() {

                    @Override
                    public void onDlgClick(View v) {
                        callback.onPayFailed(message);
                    }
                }).show();
    }

    public final void startPay(Context context, DoPayCallback callback, PayRequest preparedReq) {
        LogUtil.i("initSdk", "----initParms-------initUserCouponInfo---end");
        // paying is cleared and PayStateHolder reset before control passes to doStartPay, so the
        // caller starts from a cleared pay state.
        paying = false;

        dismissDialogs();
        // 清理支付状态
        PayStateHolder.INIT.clear(context);
        callback.doStartPay(preparedReq);
    }

    /**
     * 根据feeId得到商品
     */
    public GoodsListBean getGoodsByFeeId(String feeId) {
        // Returns null when no index has been built yet or the feeId is absent.
        if (goodsByFeeId != null && goodsByFeeId.containsKey(feeId)) {
            return goodsByFeeId.get(feeId);
        }
        return null;
    }

    /**
     * 解析代金券列表
     */
    public final void parseVouchers(List<VoucherBean> voucherList) {
        // Every voucher is kept, but only non-limited ones count; e.g. amounts 5 (limited), 10 and
        // 8, starting from zero, give a count of 2 and a max of 10.
        vouchers = new ArrayList<VoucherBean>();
        for (VoucherBean voucherInfo : voucherList) {
            vouchers.add(voucherInfo);
            if (!voucherInfo.vbIsLimit) {
                availableVoucherCount++;
                if (maxVoucherAmount < voucherInfo.availableAmount)
                    maxVoucherAmount = voucherInfo.availableAmount;
            }
        }

        // 默认选择可用的第一个代金券
        if (vouchers.size() > 0 && !vouchers.get(0).vbIsLimit) {
            // Only the first voucher decides the default: if it is limited, none is chosen even
            // when later ones are usable, and selectedVoucher keeps its earlier value.
            selectedVoucher = vouchers.get(0);
        }
    }

    /**
     * 选择支付渠道
     */
    public final boolean selectPayChannel() {

        // Both lists are replaced with empty ones before any check, so a false result still leaves
        // them empty rather than null.
        channelList = new ArrayList<PayTypeBean>();
        otherChannelList = new ArrayList<PayTypeBean>();

        if (initInfo == null || initInfo.body == null) {
            return false;
        }

        // An emulator uses channelListOther; if that list is null the non-emulator branch is
        // skipped too, so the result is false rather than a fallback to channelList.
        if (isEmulator) { // 如果是模拟器,则使用其他渠道列表
            if (initInfo.body.channelListOther != null) {
                otherChannelList = initInfo.body.channelListOther;
                selectedPayType = otherChannelList.get(0);
                selectedPayType.isSelected = true;
                return true;
            }
        }

        if (!isEmulator) { // 非模拟器使用默认的渠道列表
            if (initInfo.body.channelList != null) {
                channelList = initInfo.body.channelList;
                selectedPayType = channelList.get(0);
                selectedPayType.isSelected = true;
                return true;
            }
        }

        return false;
    }

    public void showLoading(final Activity activity, final String message, final boolean alone) {
        if (activity == null) {
            return;
        }
        // The dialog work is posted to the UI thread, so the dialog fields change after this
        // method has returned.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Non-alone requests replace loadingDialog and alone ones replace aloneDialog, but
                // dismissDialogs closes both kinds if showing; the finally nulls the field even
                // when dismiss throws, so a new dialog is always created.
                if (!alone) { // 如果不是alone状态
                    if (loadingDialog != null) {
                        try {
                            dismissDialogs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loadingDialog = null;
                        }
                    }
                    loadingDialog = new LocalDialog(activity);
                    loadingDialog.showLoading(message);
                } else {
                    if (aloneDialog != null) {
                        try {
                            dismissDialogs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            aloneDialog = null;
                        }
                    }
                    aloneDialog = new AloneDialog(activity);
                    aloneDialog.showLoading(message);
                }
            }
        });
    }

    public void showToastWithIcon(Activity activity, String message, boolean isVisiableImage, Handler.Callback callback) {
        showToast(activity, message, callback);
        // The icon is set only when a loadingDialog is held; instanceof also rules out null.
        if (loadingDialog instanceof LocalDialog) {
            loadingDialog.setVisiableIcon(isVisiableImage);
        }
    }

    /**
     * 显示Toast,同时会载入loading框
     * 
     * @param message
     */
    public void showToast(final Activity activity, final String message, final Handler.Callback callback) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any held loadingDialog is dismissed, along with a showing aloneDialog, and
                // replaced; the callback goes to the new dialog's showToast.
                if (loadingDialog != null) {
                    try {
                        dismissDialogs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingDialog = null;
                    }
                }
                loadingDialog = new LocalDialog(activity);
                loadingDialog.showToast(message, callback);
            }
        });

    }

    /**
     * 获取用户余额
     * 
     * @param activity
     * @param callBack
     */
    public void getUserBalance(Activity activity, String accountId, final UserInfoCallBack callBack) {
        UserAuthBiz.INIT.getUserAuth(activity, accountId, new UserInfoCallBack() {
            @Override
            public void onSuccess(ApiResponse response, UserAuthBean model) {
                // balance is updated before the caller is told; when the response has no userBean,
                // the caller gets neither onSuccess nor onError.
                UserBean userBean = model.userBean;
                if (userBean != null) {
                    balance = userBean.balance;
                    LogUtil.i("getUserBalance", "vBalance = " + balance);
                    callBack.onSuccess(response, model);
                }
            }

            @Override
            public void onError(ApiResponse error) {
                callBack.onError(error);
            }

        });
    }

}

/*
 * Drives PaySdk.INIT.initSdk under Robolectric, with the StandInServer answering. The tests check
 * which channel the DoPayCallback is told to start, what balance and voucher state the shared INIT
 * object is left holding, and which failure message the player must confirm first. INIT is static
 * and outlives a test, so setUp resets it every time. waitUntil pumps the main looper while
 * background answers arrive. The callback writes every event into heard, so tests can assert both
 * the order and the count.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.callback.DoPayCallback;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.ui.AloneDialog;
import com.lenovo.payplus.ui.LocalDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import app.game.sdk.http.ApiResponse;
import app.pay.request.PayRequest;
import example.StandInSetup;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    private Activity activity;
    private StandInServer server;
    /**
     * Every callback event in arrival order, as "start <payType>" or "failed <message>". Tests
     * compare its toString, which pins both the content and the number of events.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The request handed to doStartPay, kept so a test can build and fetch its pay page.
     */
    private PayRequest started;
    private final DoPayCallback callback = new DoPayCallback() {
        @Override
        public void doStartPay(PayRequest request) {
            started = request;
            heard.add("start " + request.payType);
        }

        @Override
        public void onPayFailed(String message) {
            heard.add("failed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(activity);
        // INIT is shared static state, so before every test it is reset and given the account,
        // realm and flags the assertions rely on.
        PaySdk.INIT.reset();
        PaySdk.INIT.accountId = "acc-1";
        PaySdk.INIT.realm = "10001.app.example";
        PaySdk.INIT.szfRequested = false;
        PaySdk.INIT.rechargeList = null;
        PaySdk.INIT.isEmulator = false;
    }

    @After
    public void tearDown() {
        // appId is static, so clearing it keeps one test's value from reaching the next.
        SDKUtility.appId = null;
        server.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds in all. It then asserts once more, so a timeout fails the test instead of passing
     * silently.
     */
    private void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private void pay(int price) throws Exception {
        PaySdk.INIT.initSdk(activity, new PayRequest("10001.app.example", 7, "order-1", price, "", "etc"), callback);
        // The loading AloneDialog must already be showing when initSdk returns, before the looper
        // has run any server answer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AloneDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payStartsOnTheFirstChannelWithTheUsersBalanceAndVouchers() throws Exception {
        // A balance of 500 against a price of 600, with vouchers of 300, 800 and 500 flagged
        // false, true, false. The assertions expect two available vouchers (v1 and v3), a largest
        // amount of 500 and v1 selected.
        server.pay.balances.put("acc-1", 500);
        server.pay.addVoucher("acc-1", "v1", 300, false);
        server.pay.addVoucher("acc-1", "v2", 800, true);
        server.pay.addVoucher("acc-1", "v3", 500, false);
        // The realm given to doInit differs from the one in the request, and merchantId below
        // follows this value.
        LenovoGameApi.doInit(activity, "20002.app.other");
        pay(600);
        // Waits on both the start event and the loaded recharge list before asserting.
        waitUntil(() -> !heard.isEmpty() && PaySdk.INIT.rechargeList != null);

        assertEquals("[start ali_mb]", heard.toString());
        // Starting the pay closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("mch-20002.app.other", PaySdk.INIT.merchantId);
        assertEquals(3, PaySdk.INIT.rechargeList.size());
        assertEquals(500, PaySdk.INIT.balance);
        assertEquals(2, PaySdk.INIT.availableVoucherCount);
        assertEquals(500, PaySdk.INIT.maxVoucherAmount);
        assertEquals("v1", PaySdk.INIT.selectedVoucher.id);
        assertEquals("acc-1", started.getUserId());
        assertEquals("https://notify.game.example/pay", started.notifyUrl);

        // The page URL carries the selected voucher and a signature. Fetching it from the server
        // must return a page that points at the cashier.
        String page = started.getPayPageUrl(activity);
        assertTrue(page, page.contains("voucherId=v1") && page.contains("sign="));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("https://mclient.alipay.example/"));
        }
    }

    @Test
    public void anEmulatorPaysOnTheOtherChannelsAndALimitedFirstVoucherIsNotSelected() throws Exception {
        server.pay.addVoucher("acc-1", "v1", 300, true);
        // An emulator build fingerprint. With cashierVerify 0, checkRealName records isEmulator as
        // true, and the pay then starts on ali_sc instead of ali_mb.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:14/UE1A/1:userdebug/dev-keys");
        server.certification.cashierVerify = 0;
        final List<String> checked = new ArrayList<>();
        PaySdk.INIT.sessionId = "st-emulator";
        PaySdk.INIT.checkRealName(activity, new OnAuthVerifyListener() {
            @Override
            public void onBackSuccess(boolean real, int args, String pi) {
                checked.add("ok");
            }

            @Override
            public void onBackFailed(int code, String errorMsg) {
                checked.add("failed");
            }
        });
        waitUntil(() -> !checked.isEmpty());
        assertTrue(PaySdk.INIT.isEmulator);

        pay(600);
        waitUntil(() -> !heard.isEmpty());
        assertEquals("[start ali_sc]", heard.toString());
        // The only voucher is flagged true, so none counts as available and none is selected.
        assertEquals(0, PaySdk.INIT.availableVoucherCount);
        assertNull(PaySdk.INIT.selectedVoucher);
        try (InputStream in = new URL(started.getPayPageUrl(activity)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("https://pay.example/qr/ali_sc?out_trade_no=order-1"));
        }
    }

    @Test
    public void aFailedInitOrABadRequestEndsInOnPayFailedOnceThePlayerConfirms() throws Exception {
        // A price of 0 is refused with the data-error message and code.
        pay(0);
        confirmMessage("支付信息有误，无法发起支付");
        assertEquals("[failed com_lenovo_pay_data_error]", heard.toString());

        // With the server stopped, init fails with the network-error message and code instead.
        server.stop();
        heard.clear();
        pay(600);
        confirmMessage("网络异常，支付初始化失败，请稍后重试");
        assertEquals("[failed com_lenovo_pay_net_error]", heard.toString());
    }

    private void confirmMessage(String message) throws Exception {
        // LocalDialog is the toast-like message dialog seen in weChatNeedsTheWeChatApp, so the
        // wait skips it and takes the next dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof LocalDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_message_text"))).getText().toString());
        // onPayFailed must not have fired before the confirm button is tapped; the caller checks
        // heard right after the click.
        assertTrue(heard.isEmpty());
        dialog.findViewById(ResourceProxy.getId(activity, "com_lenovo_pay_message_sure")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void balanceQueryAnswersOrReportsItsError() throws Exception {
        server.pay.balances.put("acc-2", 700);
        UserInfoCallBack balance = new UserInfoCallBack() {
            @Override
            public void onSuccess(ApiResponse<UserAuthBean> response, UserAuthBean model) {
                heard.add("balance " + model.userBean.balance);
            }

            @Override
            public void onError(ApiResponse<UserAuthBean> error) {
                heard.add("error " + error.getStatusCode());
            }
        };
        PaySdk.INIT.getUserBalance(activity, "acc-2", balance);
        waitUntil(() -> heard.size() == 1);
        // An empty account id is answered through onError with status 400.
        PaySdk.INIT.getUserBalance(activity, "", balance);
        waitUntil(() -> heard.size() == 2);
        assertEquals("[balance 700, error 400]", heard.toString());
        // The failed second query leaves the balance from the first one in place.
        assertEquals(700, PaySdk.INIT.balance);
    }

    @Test
    public void weChatNeedsTheWeChatApp() throws Exception {
        // Without the package installed, the check returns false and shows a LocalDialog message
        // with its icon hidden.
        assertFalse(PayUrls.ensureWeChatInstalled(activity));
        shadowOf(Looper.getMainLooper()).idle();
        LocalDialog toast = (LocalDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先安装微信客户端", toast.messageView.getText().toString());
        assertEquals(View.GONE, toast.iconView.getVisibility());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once a package named com.tencent.mm is installed in the shadow package manager, the
        // check passes without a message.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(PayUrls.ensureWeChatInstalled(activity));
    }
}

/*
 * Exercises PayH5Activity's WebViewClient. It checks how the client routes the pay page's URLs
 * between the screen's own WebView, PayTask and outside apps, and which PayPlusCallBack event and
 * code each route, page error or SSL warning ends in. open starts the screen the way a caller does
 * and returns the created activity. The tests then call the client's callbacks directly and read
 * back the shadow WebView. PayTask's paid answer is a static switch that tearDown resets after
 * every test.
 */
package com.lenovo.payplussdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PayH5ActivityTest {

    private static final String PAGE = "http://127.0.0.1:1/mobile_pay_choose_voucher.xhtml?exorderno=order-1";
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        // The paid switch on PayTask is static, so a test that turns it on must not leave it on
        // for the next test.
        PayTask.setAnswerPaid(false);
    }

    /** Opens the pay screen the way the caller does, with a callback that records what it hears. */
    private PayH5Activity open(String channel) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is set statically on PayH5Activity before the start, so the screen created
        // below reports to it.
        PayH5Activity.setPlusCallBack(new PayPlusCallBack() {
            @Override
            public void onSucess(String orderId, String code, String msg) {
                heard.add("done " + orderId + " " + code);
            }

            @Override
            public void onFailed(String orderId, String code, String msg) {
                heard.add("failed " + orderId + " " + code);
            }
        });
        PayH5Activity.startActivity(game, channel, "order-1", PAGE);
        // startActivity launches for a result, so the intent is taken from the started-for-result
        // queue and built into the screen by hand. create alone already loads PAGE.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        PayH5Activity screen = Robolectric.buildActivity(PayH5Activity.class, intent).create().get();
        assertEquals(PAGE, shadowOf(screen.webView).getLastLoadedUrl());
        return screen;
    }

    private static WebViewClient client(PayH5Activity screen) {
        return shadowOf(screen.webView).getWebViewClient();
    }

    private static WebResourceRequest request(final String url) {
        return request(url, true);
    }

    /**
     * mainFrame separates the page itself from its sub-resources, which onReceivedError treats
     * differently.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void alipayPagesGoThroughTheAlipaySdkWhichAnswersUnpaidUnlessATestSaysPaid() {
        PayH5Activity screen = open(ProductCode.ALI_MB.getType());
        // A custom alipays scheme is swallowed, and an ordinary https link is loaded into the
        // screen's own WebView. Neither reports to the callback.
        assertTrue(client(screen).shouldOverrideUrlLoading(screen.webView, "alipays://platformapi/startApp"));
        assertTrue(client(screen).shouldOverrideUrlLoading(screen.webView, request("https://shop.game.example/item")));
        assertEquals("https://shop.game.example/item", shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(heard.isEmpty());

        // The cashier URL goes to PayTask, which answers 6001 here. The screen reports that
        // through onSucess with the code and finishes.
        client(screen).shouldOverrideUrlLoading(screen.webView, "https://mclient.alipay.example/cashier/h5pay.htm?out_trade_no=order-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[done order-1 6001]", heard.toString());
        assertTrue(screen.isFinishing());

        PayTask.setAnswerPaid(true);
        screen = open(ProductCode.ALI_MB.getType());
        client(screen).shouldOverrideUrlLoading(screen.webView, request("https://mclient.alipay.example/cashier/h5pay.htm?return_url=https%3A%2F%2Fshop.game.example%2Fdone"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[done order-1 6001, done order-1 9000]", heard.toString());
        assertEquals("https://shop.game.example/done", shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatPagesHandThePayToTheWeChatApp() {
        PayH5Activity screen = open(ProductCode.WX_MB.getType());
        client(screen).shouldOverrideUrlLoading(screen.webView, "https://wx.tenpay.example/pay");
        ShadowWebView web = shadowOf(screen.webView);
        assertEquals("https://wx.tenpay.example/pay", web.getLastLoadedUrl());
        assertEquals("https://pay.example/store/", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(screen.isFinishing());

        // A weixin link is handed out as an ACTION_VIEW intent. The screen then finishes without
        // any callback.
        client(screen).shouldOverrideUrlLoading(screen.webView, request("weixin://wap/pay?prepayid=wx1"));
        Intent weChat = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, weChat.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", weChat.getDataString());
        assertTrue(screen.isFinishing());
        assertTrue(heard.isEmpty());

        // checkActivities(true) makes Robolectric fail any start that no activity can resolve, so
        // the same kind of weixin link now ends in onFailed with code -10.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen = open(ProductCode.WX_MB.getType());
        client(screen).shouldOverrideUrlLoading(screen.webView, "weixin://wap/pay?prepayid=wx2");
        assertEquals("[failed order-1 -10]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageErrorIsReportedOnceAndASubResourceErrorNotAtAll() {
        PayH5Activity screen = open(ProductCode.ALI_MB.getType());
        // A failed sub-resource (mainFrame false) is ignored and the screen stays open.
        client(screen).onReceivedError(screen.webView, request("http://127.0.0.1:1/logo.png", false), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertTrue(heard.isEmpty());
        assertFalse(screen.isFinishing());

        // A failed main frame reports the WebView error code itself (ERROR_HOST_LOOKUP is -2) and
        // finishes the screen.
        client(screen).onReceivedError(screen.webView, request(PAGE), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals("[failed order-1 -2]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anSslWarningEndsInOnFailedWhicheverButtonThePlayerTaps() {
        final List<String> handled = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { handled.add("proceed"); }
            public void cancel() { handled.add("cancel"); }
        };
        PayH5Activity screen = open(ProductCode.WX_MB.getType());
        // Tapping the warning's positive button still calls cancel on the handler, never proceed.
        client(screen).onReceivedSslError(screen.webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", handled.toString());
        assertTrue(screen.isFinishing());

        screen = open(ProductCode.WX_MB.getType());
        client(screen).onReceivedSslError(screen.webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button does the same. handled and heard each gain a second entry, and both
        // failures carry code -11.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel, cancel]", handled.toString());
        assertEquals("[failed order-1 -11, failed order-1 -11]", heard.toString());
        assertTrue(screen.isFinishing());
    }
}

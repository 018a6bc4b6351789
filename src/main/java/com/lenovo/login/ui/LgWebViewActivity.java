/*
 * The WebView client checks each navigation for an "st" query parameter; the first one found is
 * reported and the screen finishes, while onDestroy reports failure. Because report takes and
 * clears the static callBack, whichever of the two runs first is the only one the listener hears.
 */
package com.lenovo.login.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

/**
 * Shows the account server's confirmation page (extra "url"). When the confirmed page goes on to
 * an address carrying the service ticket (query "st" and "ttl"), the listener hears
 * (true, "st:ttl") and the screen ends; leaving it any other way gives (false, null).
 */
public class LgWebViewActivity extends Activity {

    public static OnAuthenListener callBack;

    public static void setCallBack(OnAuthenListener listener) {
        callBack = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lg_webview"));
        WebView webView = (WebView) findViewById(ResourceProxy.getId(this, "com_lenovo_lg_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String st = uri.getQueryParameter("st");
                if (st == null) {
                    // Pages without st load in the WebView as usual.
                    return false;
                }
                // For example "...?st=abc&ttl=3600" gives "abc:3600"; a missing ttl gives
                // "abc:null".
                report(true, st + ":" + uri.getQueryParameter("ttl"));
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        report(false, null);
        super.onDestroy();
    }

    public void report(boolean ok, String data) {
        OnAuthenListener listener = callBack;
        callBack = null;
        // onDestroy calls report while the screen is already finishing, so finish is only called
        // when it is not.
        if (!isFinishing()) {
            finish();
        }
        if (listener != null) {
            listener.onFinished(ok, data);
        }
    }
}

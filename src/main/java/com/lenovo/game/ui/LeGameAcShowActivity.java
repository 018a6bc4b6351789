/*
 * Starts with a URL in the "url" extra, loads it in a WebView with JavaScript on, and finishes
 * from its close control.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.game.utility.ResourceProxy;

/**
 * Shows a web page of the floating ball or of an ad.
 */
public class LeGameAcShowActivity extends Activity {

    public static final String TAG_URL = "url";
    public WebView webView;

    /**
     * Callers pass the page through here so that the extra's key stays TAG_URL.
     */
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, LeGameAcShowActivity.class);
        intent.putExtra(TAG_URL, url);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_game_web_show"));
        webView = (WebView) findViewById(ResourceProxy.getId(this, "lenovo_game_web_show_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(ResourceProxy.getId(this, "lenovo_game_web_show_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The URL is read from the intent only once, at creation.
        webView.loadUrl(getIntent().getStringExtra(TAG_URL));
    }
}

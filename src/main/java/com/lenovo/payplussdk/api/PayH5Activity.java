package com.lenovo.payplussdk.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;

import java.util.HashMap;

public class PayH5Activity extends Activity {

	/**
	 * Intent extra keys shared by startActivity and onCreate.
	 */
	public static String TAG_URL = "tag_url";
	public static String TAG_ORDERID = "tag_orderId";
	public static String TAG_CHANNLE = "tag_channle";
	/**
	 * Static, so it is shared by every instance and must be set through setPlusCallBack before a
	 * result arrives; while null, outcomes are not reported to anyone.
	 */
	public static PayPlusCallBack mPlusCallBack;
	public String orderId;
	public String mUrl;
	public String channle;
	public WebView webView;
	/**
	 * Set only in the proceed branch of doReceivedSslError.
	 */
	public boolean isProcessed;//是否主动处理了sslError

	public static void startActivity(Activity context,String channel,
			String orderId, String url) {
		Intent intent = new Intent(context, PayH5Activity.class);
		intent.putExtra(TAG_CHANNLE, channel);
		intent.putExtra(TAG_ORDERID, orderId);
		intent.putExtra(TAG_URL, url);
		// Takes an Activity rather than a Context because the page is launched with
		// startActivityForResult and request code 200.
		context.startActivityForResult(intent, 200);

	}

	public static void setPlusCallBack(PayPlusCallBack plusCallBack) {
		mPlusCallBack = plusCallBack;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		orderId = getIntent().getStringExtra(TAG_ORDERID);
		mUrl = getIntent().getStringExtra(TAG_URL);
		channle = getIntent().getStringExtra(TAG_CHANNLE);
		webView = new WebView(this);

		setContentView(webView);

		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setBlockNetworkImage(true); // 把图片加载放在最后来加载渲染
		webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能  
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);

		webView.loadUrl(mUrl);

		// Nothing in this class makes the WebView visible again.
		webView.setVisibility(View.INVISIBLE);

		LogUtil.debug();
		
		webView.setWebViewClient(new WebViewClient() {

			
			
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					
						// 5.0以上
						String url = request.getUrl().toString();
						LogUtil.debug();

						// The channel taken from the intent decides which payment path handles
						// each navigation.
						if (TextUtils.equals(channle, ProductCode.ALI_MB.getType())) {
							
							// The "http" check already matches https URLs too; for ALI_MB, any
							// other scheme is dropped because returning true stops the load.
							if(request.getUrl().toString().startsWith("http")||request.getUrl().toString().startsWith("https")){
								//如果是阿里的渠道支付，并且以http或https开头，则交给支付宝拦截处理
								payAliMB(view,url);
							}else{
								
								return true;
							}
							

						}  else {
							payWeixin(view,url);
						}

					

				}
				// Always returning true keeps the WebView from loading the URL itself; the pay
				// helpers do any loading.
				return true;
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LogUtil.debug();

				// Same routing as the request-based overload, for WebViews that call this older
				// String version.
				if (TextUtils.equals(channle, ProductCode.ALI_MB.getType())) {
					
					if(url.startsWith("http")||url.startsWith("https")){
						//如果是阿里的渠道支付，并且以http或https开头，则交给支付宝拦截处理
						payAliMB(view,url);
					}else{
						
						return true;
					}
					
					
				}  else {
					payWeixin(view,url);
				}

				return true;

			}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// No super call: it forwards main-frame errors to the old overload, which reports too.
				// A failed sub-resource (an image, a script) leaves the pay page usable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
					// The WebView's error code and description are passed unchanged to onFailed
					// before the activity finishes.
					errorHttp(error.getErrorCode(),error.getDescription().toString());
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// Only the super call runs, so HTTP error statuses neither report a failure nor
				// close the page.
				super.onReceivedHttpError(view, request, errorResponse);
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					
					errorHttp(errorCode,description);
				}
			}
			

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				{
					Activity activity = PayH5Activity.this;
					// Each way out of the dialog (OK, Cancel, or back-dismiss) cancels the
					// request, so an SSL error always ends as a reported failure.
					new AlertDialog.Builder(PayH5Activity.this)
							.setTitle(ResourceProxy.string(activity, "com_lenovo_payplus_ssl_warning"))
							.setMessage(ResourceProxy.string(activity, "com_lenovo_payplus_ssl_warning_message"))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(ResourceProxy.string(activity, "com_lenovo_payplus_dlg_ok_text"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The pay page never goes on over an untrusted connection.
									doReceivedSslError(handler, false);
								}
							})
							.setNegativeButton(ResourceProxy.string(activity, "com_lenovo_payplus_dlg_cancel_text"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									doReceivedSslError(handler, false);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							doReceivedSslError(handler, false);
						}
					}).show();
				}
			}



		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除WebView实例
		if (webView != null) {
			// 释放资源，移除WebView
			webView.removeAllViews();
			// 清除历史记录
			webView.clearHistory();
			// Cleared and destroyed before being nulled; the null check keeps a repeated onDestroy
			// from touching a destroyed view.
			webView.destroy();
			webView = null;
			Log.i("payplusSDK", "------onDestroy------");
		}
	}
	
	
	/**
	 * On cancel, reports ERROR_FAILED_SSL_HANDSHAKE with the warning text through errorHttp, which
	 * also finishes the activity; on proceed, it only marks isProcessed.
	 */
	private void doReceivedSslError(SslErrorHandler handler, boolean isProceed) {
		if (handler != null) {
			if (isProceed) {
				handler.proceed();
				isProcessed = true;
			} else {
				handler.cancel();
				errorHttp(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, ResourceProxy.string(this, "com_lenovo_payplus_ssl_warning"));
			}
		}
	}
	
	//支付宝支付
	private void payAliMB(WebView webView,String url){
		
		final WebView view = webView;
		final String payUrl = url;
		
		PayTask task = new PayTask(PayH5Activity.this);
		// payInterceptorWithUrl returns whether the SDK took over the URL; when it did not, the
		// page is loaded normally in the check below.
		boolean isAliPay = task.payInterceptorWithUrl(url,true,new H5PayCallback() {
			
			@Override   
			public void onPayResult(final H5PayResultModel result) {
				Log.i("payplusSDK", "------getResultCode :"+result.getResultCode()+"  getReturnUrl : "+result.getReturnUrl());
				
				if (mPlusCallBack != null) {
					// The SDK's result code goes to onSucess whatever its value, so the callback
					// must interpret it.
					mPlusCallBack.onSucess(orderId, result.getResultCode(), "");
				}
				
				final String url = result.getReturnUrl();
				if (!TextUtils.isEmpty(url)) {
					// Posted to the UI thread because WebView calls belong there, and the SDK
					// result callback is not assumed to arrive on it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.loadUrl(url);
						}
					});
				}
				PayH5Activity.this.finish();
			}
		});
		
		// 判断是否成功拦截
		if (!isAliPay) {
			// 手动加载url
			view.loadUrl(payUrl);
		}
				
	}
	
	//微信支付
	private boolean payWeixin(WebView webView,String url){
		
		try {
			  
			// The weixin pay link is opened with ACTION_VIEW by whichever app handles it, and the
			// activity finishes without calling the callback.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				PayH5Activity.this.startActivityForResult(intent, 200);
				PayH5Activity.this.finish();
				return true;
			} else {
					HashMap<String, String> extraHeaders = new HashMap<String, String>();
					// Non-weixin URLs are reloaded with a fixed Referer header that the pay page
					// receives.
					extraHeaders.put("Referer", "https://pay.example/store/");
					webView.loadUrl(url, extraHeaders);
				}
			   
		} catch (Exception e) {
			e.printStackTrace();
			// Reached, for example, when no app can handle the weixin link, because
			// startActivityForResult then throws; this is reported as ERROR_UNSUPPORTED_SCHEME.
			errorHttp(WebViewClient.ERROR_UNSUPPORTED_SCHEME, e.getMessage());
		}
		
		return false;
	}

	private void errorHttp(int errorCode,String description){

		if (mPlusCallBack != null) {
			// The code is sent as decimal text; for example, ERROR_FAILED_SSL_HANDSHAKE (-11)
			// becomes "-11".
			mPlusCallBack.onFailed(orderId, String.valueOf(errorCode), description);
		}
		LogUtil.debug();
		// Every reported failure ends the pay page, whether or not a callback is set.
		PayH5Activity.this.finish();

	}
	
}

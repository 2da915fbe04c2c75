/*
 * Hosts a payment web page inside a PayWebView. The URL, parameters, HTTP method, callback URL and
 * order number come from the launching Intent; the page loads by GET with the parameters as a
 * query string or by POST with them as the body. The WebViewClient keeps navigation inside the
 * WebView, closes the screen once navigation matches the callback URL, cancels on SSL errors, and
 * replays the first request when a page URL carries a referer placeholder. submitPayResult reports
 * a result string for this order.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cw.platform.base.ActivityHelper;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.view.PayWebView;
import com.cw.platform.model.BaseResponse;

public class AliPayActivity extends Activity  {
	private static final String TAG = AliPayActivity.class.getSimpleName();

	/**
	 * Intent extra keys that the launching code must fill; initWebView reads all five.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PARAM = "param";
	public static final String EXTRA_CALLBACK = "callback";
	public static final String EXTRA_ORDERNO = "orderno";
	public static final String EXTRA_METHOD = "method";

	private WebView webView;
	private PayWebView payView;
	private Button backBtn;

	private String callbackUrl;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Loads resource ids when none are loaded yet; if loading still leaves the count at zero
		// or below, the screen is finished.
		if (ResourceIds.state.loadCount == 0) {
			ResourceIds.init(this);
		}

		if (ResourceIds.state.loadCount<=0) {
			finish();
		}

		// Paired with removeActivity in onDestroy, so the helper tracks this screen only while it
		// exists.
		ActivityHelper.addActivity(this);

		initWebView();

		setContentView(payView);

		bindBackButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityHelper.removeActivity(this);
	}

	private void bindBackButton() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		payView = new PayWebView(this);
		// FILL_PARENT on both axes makes the pay view fill the screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		payView.setLayoutParams(params);
		payView.getContentTv().setText("支付宝");

		backBtn = payView.getBackBtn();
		webView = payView.getWebView();

		 final String payUrl = getIntent().getStringExtra(EXTRA_URL);
		 final String param = getIntent().getStringExtra(EXTRA_PARAM);
		 callbackUrl = getIntent().getStringExtra(EXTRA_CALLBACK);
		 orderNo = getIntent().getStringExtra(EXTRA_ORDERNO);

		final String method = getIntent().getStringExtra(EXTRA_METHOD);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "shouldOverrideUrlLoading=" + url);

				//若跳转回带有callbackUrl的url
				//或者callbackUrl包含打开的网址,则关闭页面
				if (url.startsWith(callbackUrl)|| callbackUrl.contains(url)) {
                    finish();
				}

					// Every navigation is loaded in this same WebView, and returning true tells
					// WebView the app handled it. For example, with callback C, a URL of C plus a
					// query string starts with C and finishes the screen.
					view.loadUrl(url);


				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.i(TAG, "error=" + error.toString());
				// Any certificate error cancels that load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.debug(TAG, "onPageStarted=" + url);
				// A started URL containing the literal referer placeholder text triggers a resend
				// of the first request, with the same GET/POST choice as the initial load.
				if (url.contains("$request.getHeader('referer')")) {
					if (method.toLowerCase().equals("get")) {
						view.loadUrl(payUrl + "?" + param);
					} else {
						view.postUrl(payUrl, param.getBytes());
					}
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		// The method is compared lower-cased, so GET and get both build payUrl?param; any other
		// value posts param as bytes in the platform default charset.
		if (method.toLowerCase().equals("get")) {
			webView.loadUrl(payUrl + "?" + param);
		} else {
			webView.postUrl(payUrl, param.getBytes());
		}
	}
	
	/**
	 * Sends the user, session, server id as a string, order number and result to the server; both
	 * callbacks are empty, so neither outcome changes this screen.
	 */
	public void submitPayResult(String result){
		AccountApi.reportPayResult( AliPayActivity.this,
				UserSession.getAccount().getUserId(),	
				UserSession.getAccount().getSessionId(),
				String.valueOf(UserSession.getServer()
						.getId()), orderNo, result,
				new LoginCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
					}

					@Override
					public void onFailure(int errorCode,
							String msg) {
					}

				});

	}
}

/*
 * Shows a payment web page in a full-screen WebView and closes itself when the page navigates to
 * the callback URL. setupWebView reads the url, param, method, callback and order number from the
 * intent and installs a WebViewClient. It loads the page by GET, with the parameters appended
 * after "?", or by POST, with the parameter bytes as the body. The activity registers itself with
 * ActivityHelper on creation and removes itself on destroy. reportResult sends a result string for
 * the stored order number with the session user id, session id and default server id.
 */
package com.cw.platform.activity;

import android.app.Activity;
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
import com.cw.platform.view.PayWebView;
import com.cw.platform.model.BaseResponse;

/**
 * 财付通web界面
 *
 */
public class TenpayActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAM = "param";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_CALLBACK = "callback";
    public static final String EXTRA_ORDER_NO = "orderno";

    private Button backButton;
    private WebView webView;
    private PayWebView contentView;
    private String callbackUrl;
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityHelper.addActivity(this);
        // setupWebView creates contentView and assigns backButton, so it must run before
        // setContentView and bindBackButton.
        setupWebView();
        setContentView(contentView);
        bindBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupWebView() {
        contentView = new PayWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.getContentTv().setText("财付通");

        backButton = contentView.getBackBtn();
        webView = contentView.getWebView();
        String url = getIntent().getStringExtra(EXTRA_URL);
        String param = getIntent().getStringExtra(EXTRA_PARAM);
        callbackUrl = getIntent().getStringExtra(
                EXTRA_CALLBACK);
        orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        String method = getIntent().getStringExtra(EXTRA_METHOD);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // This is a prefix match: any URL beginning with the callback string ends the
                // screen, and false is returned after finish. Other URLs load in the same WebView,
                // and returning true marks them as handled.
                if (url.startsWith(callbackUrl)) {
                    finish();
                    return false;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                Log.i("alipay", "error=" + error.toString());
                // On any SSL error the load is cancelled, and the error is only logged.
                handler.cancel();
            }
        });
        // The method comparison ignores case, so "GET" and "get" both load by URL. Any other
        // value, including "POST", sends param as a POST body.
        if (method.toLowerCase().equals("get")) {
            webView.loadUrl(url + "?" + param);
        } else {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            webView.postUrl(url, param.getBytes());
        }
    }

    protected void reportResult(String result) {
        // Both callbacks are empty, so the outcome of the report is not acted on.
        AccountApi.reportPayResult(TenpayActivity.this,
                UserSession.getAccount().getUserId(),
                UserSession.getAccount().getSessionId(),
                String.valueOf(UserSession.getChannelInfo().getDefaultServerId()),
                orderNo,
                result,
                new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                });
    }
}

/*
 * Loads the authorization page from IAroundAuth.getLoginUrl in the WebView of a PayWebView. When a
 * page load starts at the redirect URI, the load is stopped and the parameters after # are parsed
 * into an IAround. That IAround goes to PlLoginActivity as a parcelable extra under
 * IAROUND_EXTRA_KEY, and this screen finishes. Any other load shows a progress dialog that is
 * dismissed when the page finishes. The back button and Back key both cancel with a toast and jump
 * to PlLoginActivity.
 */
package com.cw.platform.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.h.IAroundAuth;
import com.cw.platform.model.IAround;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.PayWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * WebView加载遇见授权页面，授权完成（或被拒绝）后把 IAround 交给登录页
 */
public class IAroundActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = IAroundActivity.class.getSimpleName();

    // 数据
    public static final String IAROUND_EXTRA_KEY = "iaround";

    private PayWebView pageView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏，隐藏状态栏
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        pageView = new PayWebView(this);
        setContentView(pageView);
        initWebView();
    }

    private void initWebView() {
        pageView.getContentTv().setText("遇见登录");
        pageView.getBackBtn().setOnClickListener(this);
        webView = pageView.getWebView();
        // Gives the WebView focus so the page's input fields can take keyboard input.
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted====" + url);
                // The redirect is caught when loading starts, so the redirect page itself is
                // stopped and hidden, and any progress dialog from an earlier load is dismissed.
                if (url.startsWith(IAroundAuth.REDIRECT_URI)) {
                    view.stopLoading();
                    view.setVisibility(View.INVISIBLE);
                    dismissProgress();
                    Bundle extras = new Bundle();
                    extras.putParcelable(IAROUND_EXTRA_KEY, parseLoginUrl(url));
                    openActivity(IAroundActivity.this, PlLoginActivity.class, extras);
                    finish();
                    return;
                }
                showProgress("加载中...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgress();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(IAroundAuth.getLoginUrl());
    }

    /**
     * 从转向地址 # 之后解析 access_token、expires_in（秒）和 uid，拒绝授权时为 error 和 error_description
     */
    private IAround parseLoginUrl(String url) {
        String accessToken = null;
        String uid = null;
        String error = null;
        String errorDescription = null;
        long expires = 0;
        // Parses only the part after #, or the whole URL if there is no #. For example,
        // "#access_token=abc&expires_in=3600&uid=7" gives token abc, an expiry of 3,600,000 ms and
        // uid "7". Pieces that do not split into exactly two parts, such as "a=b=c", are skipped.
        for (String s : url.substring(url.indexOf('#') + 1).split("&")) {
            String[] data = s.split("=");
            if (data.length != 2) {
                continue;
            }
            String value;
            try {
                value = URLDecoder.decode(data[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 decoding is unavailable, the raw encoded value is kept.
                value = data[1];
            }
            if ("access_token".equals(data[0])) {
                accessToken = value;
            } else if ("expires_in".equals(data[0])) {
                // The expiry arrives in seconds and is stored in milliseconds, for example 3600
                // becomes 3,600,000.
                expires = StringUtils.parseLong(value) * 1000;
            } else if ("uid".equals(data[0])) {
                uid = value;
            } else if ("error".equals(data[0])) {
                error = value;
            } else if ("error_description".equals(data[0])) {
                errorDescription = value;
            }
        }
        // On a denied authorization the token and uid stay null and only the error fields are set.
        return new IAround(accessToken, expires, uid, error, errorDescription);
    }

    @Override
    public void onClick(View v) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops any load in progress before leaving, so no later onPageStarted can open the login page
     * a second time.
     */
    private void exit() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        showToast("已取消遇见登录.");
        jumpTo(this, PlLoginActivity.class);
    }
}

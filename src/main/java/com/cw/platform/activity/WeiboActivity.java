/*
 * Runs the Weibo login inside a PayWebView: it loads WeiboAuth.getLoginUrl() and checks every page
 * start. When the WebView starts an address beginning with WeiboAuth.REDIRECT_URI, the token
 * fields in the fragment are parsed into a Weibo, which is passed to PlLoginActivity under
 * WEIBO_EXTRA_KEY, and this screen finishes. The header's back button and the hardware back key
 * both cancel, opening PlLoginActivity without that extra.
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
import com.cw.platform.h.WeiboAuth;
import com.cw.platform.model.Weibo;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.PayWebView;

/**
 * WebView加载新浪微博授权页面，授权完成后把 Weibo 交给登录页
 */
public class WeiboActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WeiboActivity.class.getSimpleName();

    // 数据
    public static final String WEIBO_EXTRA_KEY = "weibo";

    /**
     * Header-plus-WebView page; initWebView sets its title text and back button listener and takes
     * its WebView.
     */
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
        pageView.getContentTv().setText("新浪微博登录");
        pageView.getBackBtn().setOnClickListener(this);
        webView = pageView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted====" + url);
                // The redirect is caught when it starts, so it is never loaded; hiding the WebView
                // keeps the half-started page out of sight during the switch.
                if (url.startsWith(WeiboAuth.REDIRECT_URI)) {
                    view.stopLoading();
                    view.setVisibility(View.INVISIBLE);
                    // This branch returns before the normal progress handling, so the dialog
                    // opened by the previous page start is closed here.
                    dismissProgress();
                    Bundle extras = new Bundle();
                    extras.putParcelable(WEIBO_EXTRA_KEY, parseLoginUrl(url));
                    openActivity(WeiboActivity.this, PlLoginActivity.class, extras);
                    finish();
                    return;
                }
                // Every other page start, including intermediate pages of the authorization flow,
                // reopens the progress dialog; onPageFinished closes it.
                showProgress("加载中...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgress();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(WeiboAuth.getLoginUrl());
    }

    /**
     * 从转向地址 # 之后解析 access_token、expires_in（秒）和 uid
     */
    private Weibo parseLoginUrl(String url) {
        String accessToken = null;
        String uid = null;
        long expiresIn = 0;
        // With no '#', indexOf gives -1 and the whole url is scanned. Example:
        // "...#access_token=abc&expires_in=3600&uid=42" yields token "abc", expiresIn 3600000 ms
        // and uid "42"; pairs without exactly one '=' are skipped and missing keys leave null,
        // null and 0.
        for (String s : url.substring(url.indexOf('#') + 1).split("&")) {
            String[] data = s.split("=");
            if (data.length != 2) {
                continue;
            }
            if ("access_token".equals(data[0])) {
                accessToken = data[1];
            } else if ("expires_in".equals(data[0])) {
                expiresIn = StringUtils.parseLong(data[1]) * 1000;
            } else if ("uid".equals(data[0])) {
                uid = data[1];
            }
        }
        return new Weibo(accessToken, expiresIn, uid);
    }

    @Override
    public void onClick(View v) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key cancels; repeat events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        showToast("已取消新浪微博登录.");
        // jumpTo opens PlLoginActivity with no Weibo extra and finishes this screen.
        jumpTo(this, PlLoginActivity.class);
    }
}

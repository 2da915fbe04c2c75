package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.h.QQAuth;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.PayWebView;
import com.cw.platform.model.QQ;

/**
 * WebView加载QQ登录页面
 */
public class QQActivity extends BaseActivity implements View.OnClickListener {
    // 用于输出日志
    private static final String TAG = QQActivity.class.getSimpleName();

    // 从哪里来的
    public static final String     FROM_PAGE_EXTRA       = "from_page";
    /**
     * Compared with the from_page extra; any other value, including the default 0, sends results
     * on by opening PlLoginActivity.
     */
    public static final int        FROM_PAGE_ACCOUNT     = 1;
    // 自身返回给调用者的结果码
    public static final int        RESULT_CODE_QQ_LOGIN  = 256 * 3;
    // 数据
    public static final String     QQ_EXTRA_KEY          = "qq";
    // 从哪个页面过来的 0默认
    private             int        fromPage              = 0;
    // page 视角
    private             PayWebView pageView;
    private             WebView    webView;
    /**
     * Filled once by parseLoginUrl and stays null until an "openid" URL is seen, so the extras
     * built on the auth redirect can hold null.
     */
    private             QQ         qqAccount;
    // 显示进度条
    private             ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏，隐藏状态栏
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        if (getIntent() != null) {
            fromPage = getIntent().getIntExtra(FROM_PAGE_EXTRA, 0);
        }
        pageView = new PayWebView(this);
        setContentView(pageView);
        initWebView();
    }


    private void initWebView() {
        pageView.getContentTv().setText("第三方登录");
        webView = pageView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);
        progressDialog = new ProgressDialog(QQActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        // Any key while the dialog is showing dismisses it; returning false lets the dialog go on
        // handling the key.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissProgress();
                return false;
            }
        });
        pageView.getBackBtn().setOnClickListener(this);

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading====" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "onPageFinished====" + url);
                super.onPageFinished(view, url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // Checked on every page start; with no network the view loads "error", is hidden
                // and a toast is shown instead.
                if (ApkInstaller.isNetworkAvailable(QQActivity.this)) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    Logger.debug(TAG, "onPageStarted====" + url);
                    // Tested before the auth prefix, so a URL that contains "openid" is parsed and
                    // loading goes on even if it also starts with the auth prefix.
                    if (url.contains("openid")) {
                        parseLoginUrl(url);
                    } else if (url.startsWith("auth://tauth.qq.com/")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Hiding and stopping the view keeps the auth URL from loading in the
                        // WebView.
                        view.setVisibility(View.INVISIBLE);
                        view.stopLoading();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Bundle extras = new Bundle();
                                extras.putParcelable(QQ_EXTRA_KEY, qqAccount);

                                if (FROM_PAGE_ACCOUNT == fromPage) {
                                    Intent loginIntent = new Intent();
                                    loginIntent.putExtras(extras);
                                    QQActivity.this.setResult(RESULT_CODE_QQ_LOGIN, loginIntent);
                                    finish();
                                } else {
                                    openActivity(QQActivity.this, PlLoginActivity.class, extras);
                                }

                            }
                        });
                        // Returns without calling super.onPageStarted for the auth redirect.
                        return;
                    }
                    super.onPageStarted(view, url, favicon);
                } else {
                    view.loadUrl("error");
                    showToast("网络不可用，请检查.");
                    view.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebViewClient(client);
        webView.loadUrl(QQAuth.getLoginUrl());
    }

    /**
     * 从URL中解析相关字段信息
     */
    private void parseLoginUrl(String url) {
        // Skips the '#' and the character after it, for example "...#?openid=A&expires_in=60"
        // gives "openid=A&expires_in=60"; without a '#', indexOf gives -1 and the substring starts
        // at index 1. Pairs are read until the first one that does not split into exactly two
        // parts; unknown keys are ignored.
        String params = url.substring(url.indexOf('#') + 2);
        if (qqAccount == null && !StringUtils.isEmpty(params)) {
            Logger.debug(TAG, "QQ需要解释的数据长度=" + params.length());
            qqAccount = new QQ();
            for (String s : params.split("&")) {
                String[] data = s.split("=");
                if (data.length != 2) { // 数据异常处理
                    break;
                }
                if ("openid".equals(data[0])) {
                    qqAccount.setOpenId(data[1]);
                } else if ("access_token".equals(data[0])) {
                    qqAccount.setAccessToken(data[1]);
                } else if ("key".equals(data[0])) {
                    qqAccount.setKey(data[1]);
                } else if ("expires_in".equals(data[0])) {
                    qqAccount.setExpiresIn(StringUtils.parseLong(data[1]));
                }
            }
            Logger.e(TAG, qqAccount.toString());
        }
    }


    /**
     * 结束进度对话框.
     */
    protected void dismissProgress() {
        // Any exception from dismiss is swallowed.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the WebViewClient callbacks, which check for null before using it, no longer
        // touch the dialog.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the page's back button is registered with this listener.
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits exit to the first event of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
        }

        Toast.makeText(QQActivity.this, ResourceIds.string.qq_login_exit, Toast.LENGTH_SHORT).show();
        if (FROM_PAGE_ACCOUNT == fromPage) {
            finish();
        } else {
            // On this path the activity opens the login page without finishing itself.
            openActivity(QQActivity.this, PlLoginActivity.class);
        }
    }

}

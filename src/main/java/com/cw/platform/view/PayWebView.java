/*
 * Builds a screen with a title bar over a WebView. The title bar holds a back button on the left
 * and a centred white title. The WebView fills all the height below the bar and has JavaScript
 * enabled. The controlling screen sets the title through getContentTv, loads pages through
 * getWebView and handles back presses through getBackBtn.
 */
package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 网页界面（支付页和第三方登录页）：标题栏（返回、标题）和下方的 WebView。
 */
public class PayWebView extends LinearLayout {

    private Button backBtn;
    private TextView contentTv;
    private WebView webView;

    public PayWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xff2364a5);
        backBtn = new Button(context);
        backBtn.setText("返回");
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backBtn, backParams);
        // No text is set here, so the title stays blank until a caller fills it.
        contentTv = new TextView(context);
        contentTv.setTextColor(Color.WHITE);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(contentTv, titleParams);
        // Converts 48dp to pixels for the bar height, truncated to an int; for example, 72px at
        // density 1.5.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Zero height with weight 1 gives the WebView all the vertical space left under the title
        // bar, instead of sizing it to its content.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public Button getBackBtn() {
        return backBtn;
    }

    public TextView getContentTv() {
        return contentTv;
    }

    public WebView getWebView() {
        return webView;
    }
}

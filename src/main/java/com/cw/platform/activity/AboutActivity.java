/*
 * Shows a full-screen text view with fixed about text, and pressing Back logs out through
 * PlatformActivity.logout before finishing.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.platform.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView aboutText = new TextView(this);
        aboutText.setPadding(20, 20, 20, 20);
        aboutText.setTextSize(16);
        aboutText.setTextColor(0xff333333);
        aboutText.setText("平台 SDK\n版本 1.0\n客服电话 000-00000000");
        setContentView(aboutText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first Back event, with repeat count 0, logs out and finishes; repeats from a
        // held key go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
            PlatformActivity.logout(this);
            result = true;
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

/*
 * First step of a password reset. The user enters an account and the bound phone number and
 * requests a code. Next then passes the account, phone and typed code as extras to the screen
 * chosen by resetPwdActivity and finishes this one. The code is only checked for being non-empty
 * here and is not verified. Back just finishes, with no logout.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.ForgetPwdView;

/**
 * 忘记密码:输入账号和绑定的手机号码获取验证码,再进入重置密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ForgetPwdView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new ForgetPwdView(this);
        setContentView(view);
        view.getBackBtn().setOnClickListener(this);
        view.getGetCodeBtn().setOnClickListener(this);
        view.getNextBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.equals(view.getBackBtn())) { // 返回打开本界面的界面
            finish();
        } else if (v.equals(view.getGetCodeBtn())) { // 获取验证码
            requestCode();
        } else if (v.equals(view.getNextBtn())) { // 下一步
            toResetPwd();
        }
    }

    private void requestCode() {
        String username = view.getUsernameEt().getText().toString();
        String phone = view.getPhoneEt().getText().toString();
        // The account is checked before the phone, and only one toast is shown per attempt.
        if (StringUtils.isEmpty(username)) {
            showToast("账号不能为空.");
        } else if (StringUtils.isEmpty(phone)) {
            showToast("手机号码不能为空.");
        } else {
            showProgress(null);
            AccountApi.requestResetCode(this, username, phone, new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    dismissProgress();
                    showToast("验证码已发送.");
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    dismissProgress();
                    showError(errorCode);
                }
            });
        }
    }

    private void toResetPwd() {
        String code = view.getCodeEt().getText().toString();
        if (StringUtils.isEmpty(code)) {
            showToast("验证码不能为空.");
            return;
        }
        Intent intent = new Intent(this, resetPwdActivity());
        // The account and phone are read again from the fields at this point, with no check, so
        // they go out as they are now typed.
        intent.putExtra(ResetPwdActivity.EXTRA_USERNAME, view.getUsernameEt().getText().toString());
        intent.putExtra(ResetPwdActivity.EXTRA_PHONE, view.getPhoneEt().getText().toString());
        intent.putExtra(ResetPwdActivity.EXTRA_VALIDATE_CODE, code);
        startActivity(intent);
        // Finishing here removes this screen, so going back from the reset screen does not return
        // to it.
        finish();
    }

    /**
     * 重置密码界面:平台的忘记密码界面打开平台的重置密码界面
     */
    protected Class<?> resetPwdActivity() {
        // Subclasses can override this to open a different reset screen; toResetPwd uses the
        // returned class as the intent target.
        return ResetPwdActivity.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event finishes; held-key repeats go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

/*
 * Last step of password recovery. The screen receives the username, phone number and validation
 * code as intent extras, lets the user type a new password twice, and sends all four values
 * through AccountApi.resetPassword. On success it blanks phone_pwd_code, blanks the saved password
 * when the saved username matches the reset account, and closes after a confirmation dialog. The
 * back button and back key return to ForgetPwdActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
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
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.ResetPwdView;
import com.cw.platform.model.BaseResponse;

/**
 * 忘记密码-重置密码
 *
 */
public class ResetPwdActivity extends BaseActivity implements
        View.OnClickListener {
    // 用户名
    public static final String EXTRA_USERNAME = "intent_username";
    // 手机号码
    public static final String EXTRA_PHONE = "intent_phone";
    // 验证码
    public static final String EXTRA_VALIDATE_CODE = "intent_validatecode";

    private ResetPwdView view;
    /**
     * These come only from the intent and are passed unchanged to resetPassword.
     */
    private String username;
    private String phone;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new ResetPwdView(this);
        setContentView(view);
        // 返回到忘记密码界面
        view.getBackBtn().setOnClickListener(this);
        view.getFinishBtn().setOnClickListener(this);
        // 读取重置密码所需的参数
        readIntentExtras();
    }

    /**
     * An empty or missing value in any of the three extras leads to finish, because resetPassword
     * needs all of them.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        username = intent.getStringExtra(EXTRA_USERNAME);
        phone = intent.getStringExtra(EXTRA_PHONE);
        validateCode = intent.getStringExtra(EXTRA_VALIDATE_CODE);

        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(phone)
                || StringUtils.isEmpty(validateCode)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(); // 隐藏软键盘
        if (v.equals(view.getBackBtn())) { // 点击了返回按钮，返回到忘记密码
            startActivity(new Intent(this, ForgetPwdActivity.class));
            finish();
        } else if (v.equals(view.getFinishBtn())) { // 点击了完成按钮
            submitNewPassword();
        }
    }

    /**
     * Checks run in order and show one toast for the first failure: empty, shorter than 6 chars,
     * empty repeat, mismatch, then any char above 255.
     */
    private void submitNewPassword() { // 提交密码到后台
        String newpassword = view.getNewPwdEt().getText().toString();
        String renewpassword = view.getRenewPwdEt().getText()
                .toString();
        if (StringUtils.isEmpty(newpassword)) {
            showToast("新密码不能为空");
        } else if (newpassword.length() < 6) {
            showToast("新密码不能小于6位.");
        } else if (StringUtils.isEmpty(renewpassword)) {
            showToast("请重新输入密码");
        } else if (!newpassword.equals(renewpassword)) {
            showToast("输入密码不一致");
        } else {
            // 校验密码格式
            for (char c : newpassword.toCharArray()) {
                // For example, "pass中word" passes the length and match checks, but 中 is above 255,
                // so the toast shows and return skips the request.
                if (c > 255) {
                    showToast("密码格式错误.");
                    return;
                }
            }

            // The progress indicator stays until either callback dismisses it.
            showProgress(null);
            AccountApi.resetPassword(ResetPwdActivity.this, username, phone,
                    validateCode, newpassword, new LoginCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            dismissProgress();
                            // The prefs updates and the dialog run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 清除存储在SharedPrefs中的手机号和验证码信息
                                    SharedPrefs
                                            .getInstance(ResetPwdActivity.this)
                                            .putString("phone_pwd_code", "");
                                    // 如果SharedPrefs记录的当前账号跟忘记密码的是同一个账号则清除密码
                                    String savedUsername = SharedPrefs
                                            .getInstance(ResetPwdActivity.this)
                                            .getString("username", "");
                                    // Case is ignored, so a saved "User01" matches a reset of
                                    // "user01". The stored password would no longer match after
                                    // the reset, so it is blanked.
                                    if (savedUsername.equalsIgnoreCase(username)) {
                                        SharedPrefs
                                                .getInstance(ResetPwdActivity.this)
                                                .putString("password", "");
                                    }
                                    showAlertDialog(false,
                                            0,
                                            "提示",
                                            "重置密码成功.",
                                            "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Confirming finishes this screen without opening
                                                    // any other activity.
                                                    finish();
                                                }
                                            }, "", null);
                                }
                            });

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            dismissProgress();
                            // Only the error code is shown; msg is not used.
                            showError(errorCode);
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first back event returns to ForgetPwdActivity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, ForgetPwdActivity.class));
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the soft keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

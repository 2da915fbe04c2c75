/*
 * Changes the signed-in user's password. submitPassword checks the three fields locally, then
 * sends the old and new passwords with the session's user id and session id through
 * AccountApi.changePassword. On success it clears the stored password in SharedPrefs and shows a
 * dialog whose button finishes the screen; on failure it shows the error code. Back finishes
 * without logging out.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.ChangePwdView;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private ChangePwdView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new ChangePwdView(this);
        setContentView(view);
        view.getBackBtn().setOnClickListener(this);
        view.getConfirmBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.equals(view.getBackBtn())) {
            finish();
        } else if (v.equals(view.getConfirmBtn())) {
            submitPassword();
        }
    }

    /**
     * The checks run in order and only the first failing one shows a toast, for example an empty
     * new password is reported even if the repeat field is also empty.
     */
    private void submitPassword() {
        String oldpassword = view.getOldPwdEt().getText().toString();
        String newpassword = view.getNewPwdEt().getText().toString();
        String renewpassword = view.getRenewPwdEt().getText().toString();
        if (StringUtils.isEmpty(oldpassword)) {
            showToast("原密码不能为空.");
        } else if (StringUtils.isEmpty(newpassword)) {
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
                // Any character above code 255 rejects the password, so ASCII and Latin-1
                // characters pass while a CJK character fails.
                if (c > 255) {
                    showToast("密码格式错误.");
                    return;
                }
            }

            showProgress(null);
            AccountApi.changePassword(this, UserSession.getAccount().getUserId(),
                    UserSession.getAccount().getSessionId(), oldpassword, newpassword, new LoginCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            dismissProgress();
                            // 已保存的旧密码不再可用
                            SharedPrefs.getInstance(ChangePwdActivity.this).putString("password", "");
                            showAlertDialog(false, 0, "提示", "修改密码成功.", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, "", null);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            dismissProgress();
                            showError(errorCode);
                        }
                    });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

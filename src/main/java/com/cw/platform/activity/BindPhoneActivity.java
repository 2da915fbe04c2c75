/*
 * Binds a phone number to the signed-in account in two steps: request a code for the number in the
 * field, then send the number together with the code. Both requests take the user id and session
 * id from UserSession, so an account has to be in the session before this screen is used. Each
 * request shows a progress dialog that both callbacks dismiss. A failure is reported through
 * showError with its error code, and a successful bind shows a dialog whose button finishes the
 * screen.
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
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.BindPhoneView;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; onClick tells the buttons apart by comparing against this view's button
     * getters.
     */
    private BindPhoneView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new BindPhoneView(this);
        setContentView(view);
        view.getBackBtn().setOnClickListener(this);
        view.getGetCodeBtn().setOnClickListener(this);
        view.getBindBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click before the click is dispatched, including Back.
        hideKeyboard();
        if (v.equals(view.getBackBtn())) {
            finish();
        } else if (v.equals(view.getGetCodeBtn())) { // 获取验证码
            requestCode();
        } else if (v.equals(view.getBindBtn())) { // 绑定
            bindPhone();
        }
    }

    private void requestCode() {
        String phone = view.getPhoneEt().getText().toString();
        // An empty phone number stops here with a toast and sends no request.
        if (StringUtils.isEmpty(phone)) {
            showToast("手机号码不能为空.");
            return;
        }
        showProgress(null);
        AccountApi.requestBindCode(this, UserSession.getAccount().getUserId(),
                UserSession.getAccount().getSessionId(), phone, new LoginCallback() {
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

    private void bindPhone() {
        String phone = view.getPhoneEt().getText().toString();
        String code = view.getCodeEt().getText().toString();
        // Only the code is checked for emptiness; the phone number is sent as it now stands in the
        // field, without another check.
        if (StringUtils.isEmpty(code)) {
            showToast("验证码不能为空.");
            return;
        }
        showProgress("正在绑定...");
        AccountApi.bindPhone(this, UserSession.getAccount().getUserId(),
                UserSession.getAccount().getSessionId(), phone, code, new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissProgress();
                        // The screen closes only when the dialog button is pressed, because finish
                        // runs in that listener rather than right after the bind succeeds.
                        showAlertDialog(false, 0, "提示", "绑定成功.", "确定",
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, not a field, hide the keyboard and then go on to the
        // default handling.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

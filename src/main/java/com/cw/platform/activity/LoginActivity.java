/*
 * Standalone login window. It fills the form from SharedPrefs, checks the input, and calls
 * AccountApi.login with the server id from ServerManager. On success it passes a CwLogin built
 * from the returned Account to the platform's login listener. The "isSave" preference decides
 * whether the password is stored: it is set to true on a first run and changed by the checkbox,
 * which also wipes the stored password when unchecked. Back reports CW_CANCEL_LOGIN to the cancel
 * listener, if one is set, and finishes.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.ServerManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.PlLoginView;

/**
 * 登录界面(独立窗口):账号登录、注册、忘记密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private PlLoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loginView = new PlLoginView(this);
        setContentView(loginView);
        restoreSavedLogin();
        bindListeners();
    }

    private void restoreSavedLogin() {
        SharedPrefs prefs = SharedPrefs.getInstance(this);
        // On a first run "isSave" does not exist yet, so the remember-password box starts checked.
        if (!prefs.contains("isSave")) {
            prefs.putBoolean("isSave", true);
        }
        boolean rememberPassword = prefs.getBoolean("isSave", new Boolean[]{false});
        loginView.getRememberPwdCb().setChecked(rememberPassword);
        loginView.getAccountEt().setText(prefs.getString("username", ""));
        if (rememberPassword) {
            // The saved password is only filled in when remembering is on; the username is always
            // filled in.
            loginView.getPwdEt().setText(prefs.getString("password", ""));
        }
    }

    private void bindListeners() {
        loginView.getLoginBtn().setOnClickListener(this);
        loginView.getForgetPwdTv().setOnClickListener(this);
        loginView.getRegisterBtn().setOnClickListener(this);
        // 第三方登录只在平台界面的登录页提供
        loginView.getIaroundIv().setVisibility(View.GONE);
        loginView.getWeiboIv().setVisibility(View.GONE);
        loginView.getQqIv().setVisibility(View.GONE);
        loginView.getRememberPwdCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the box wipes the stored password at once, not only at the next
                // login.
                SharedPrefs.getInstance(LoginActivity.this).putBoolean("isSave", isChecked);
                if (!isChecked) {
                    SharedPrefs.getInstance(LoginActivity.this).putString("password", "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.equals(loginView.getLoginBtn())) {
            doLogin();
        } else if (v.equals(loginView.getRegisterBtn())) {
            jumpTo(this, RegisterActivity.class);
        } else if (v.equals(loginView.getForgetPwdTv())) {
            openActivity(this, ForgetPwdActivity.class);
        }
    }

    private void doLogin() {
        final String username = loginView.getAccountEt().getText().toString();
        final String pwd = loginView.getPwdEt().getText().toString();
        if (!validateCredentials(username, pwd)) {
            return;
        }
        showProgress("正在登录...");
        // The username is saved before the request, so it is kept even if the login fails.
        SharedPrefs.getInstance(this).putString("username", username);
        int serverId = ServerManager.getInstance().getServerId(this);
        AccountApi.login(this, username, pwd, String.valueOf(serverId), 1, new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissProgress();
                // The password is stored only after a successful login, and only while "isSave" is
                // true.
                if (SharedPrefs.getInstance(LoginActivity.this).getBoolean("isSave", new Boolean[]{false})) {
                    SharedPrefs.getInstance(LoginActivity.this).putString("password", pwd);
                }
                // If the response is not an Account, or no login listener is set, the progress is
                // dismissed but the screen stays open with no callback.
                if (response instanceof Account) {
                    Account account = (Account) response;
                    // The username is written into the shared UserSession, which other screens
                    // such as bind phone and change password read their session from.
                    UserSession.getAccount().setUsername(username);
                    if (CwPlatform.getInstance().getLoginListener() != null) {
                        CwLogin cwLogin = new CwLogin();
                        cwLogin.setOpenId(account.getOpenId());
                        cwLogin.setIp(account.getIp());
                        cwLogin.setPort(account.getPort());
                        cwLogin.setTimestamp(account.getTimestamp());
                        cwLogin.setSign(account.getSign());
                        CwPlatform.getInstance().getLoginListener().callback(cwLogin);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Any failure clears the cached session before the error is shown.
                UserSession.clearCache();
                dismissProgress();
                // A wrong password also wipes the stored one; the field is cleared through
                // runOnUiThread so the edit happens on the UI thread whichever thread runs this
                // callback.
                if (ErrorCodes.PASSWORD_ERROR == errorCode) {
                    SharedPrefs.getInstance(LoginActivity.this).putString("password", "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginView.getPwdEt().setText("");
                        }
                    });
                }
                showError(errorCode);
            }
        });
    }

    /**
     * Rules in order: account at least 6 characters, password at least 6 characters, no password
     * character above 255. The first rule that fails sets the message, for example account "abc12"
     * gives the too-short toast.
     */
    private boolean validateCredentials(String username, String pwd) {
        String error = "";
        if (StringUtils.isEmpty(username)) {
            error = "账号不能为空.";
        } else if (username.length() < 6) {
            error = "账号不能小于6位.";
        } else if (StringUtils.isEmpty(pwd)) {
            error = "密码不能为空.";
        } else if (pwd.length() < 6) {
            error = "密码不能小于6位.";
        } else {
            for (char c : pwd.toCharArray()) {
                if (c > 255) {
                    error = "密码格式错误.";
                    break;
                }
            }
        }
        if (!StringUtils.isEmpty(error)) {
            showToast(error);
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            // The cancel callback is optional; the screen finishes whether or not one is set.
            if (CwPlatform.getInstance().getCancelLogListener() != null) {
                CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the fields hide the keyboard before the default handling.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

/*
 * Registration screen with two paths: a form that is validated locally and sent through
 * AccountApi.register, and quick register, where the server returns a generated username and
 * password that are shown in a dialog and then used to log in. Both success paths store the
 * username, and store the password only when isSave is true. They set the username on the
 * UserSession account and, when CwPlatform has a login listener, pass it a CwLogin built from the
 * response and close the screen. The back button and back key return to LoginActivity. The
 * quick-register credentials live in fields saved with the instance state.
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
import com.cw.platform.core.UserSession;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.RegisterView;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.ChannelInfo;
import com.cw.platform.model.QuickRegisterResponse;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    // 存储用户名
    public static final String SAVE_USERNAME_KEY = "save_username";
    // 存储密码
    public static final String SAVE_PWD_KEY = "save_pwd";

    private RegisterView view;
    /**
     * Credentials from the last quick register. The dialog text, loginAfterRegister and
     * onSaveInstanceState read them, and onCreate restores them.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores the quick-register credentials saved by onSaveInstanceState, so a pending login
        // still has them after the activity is recreated.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString(SAVE_USERNAME_KEY);
            password = savedInstanceState.getString(SAVE_PWD_KEY);
        }

        view = new RegisterView(this);
        setContentView(view);
        bindClickListeners();
    }

    /**
     * 绑定界面的点击事件.
     */
    private void bindClickListeners() {
        view.getBackBtn().setOnClickListener(this);
        view.getRegisterBtn().setOnClickListener(this);
        view.getLoginBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.equals(view.getBackBtn())) { // 回到登录界面
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (v.equals(view.getRegisterBtn())) { // 快速注册
            quickRegister();
        } else if (v.equals(view.getLoginBtn())) { // 注册按钮点击
            doRegister();
        }
    }

    /**
     * 普通注册方式.
     */
    private void doRegister() {
        // These locals shadow the username field. The form path never writes the fields, which
        // hold only quick-register credentials.
        final String username = view.getAccountEt().getText()
                .toString();
        final String pwd = view.getPwdEt().getText().toString();
        final String repwd = view.getRepwdEt().getText().toString();

        // When validation fails, validateInput has already shown the reason, so nothing else
        // happens here.
        if (validateInput(username, pwd, repwd)) {
            showProgress("正在注册...");
            AccountApi.register(RegisterActivity.this, username, pwd,
                    new LoginCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            dismissProgress();
                            if (response instanceof Account) {
                                // Clearing tip_bind_phone below lets RecommendActivity show its
                                // bind-phone reminder again for the new account.
                                Account responseWePlayLogin = (Account) response;
                                // 注册成功后清除手机提示状态
                                SharedPrefs
                                        .getInstance(RegisterActivity.this)
                                        .putBoolean("tip_bind_phone", false);
                                // 保存账号密码
                                SharedPrefs.getInstance(RegisterActivity.this)
                                        .putString("username", username);
                                // The default false means the password is stored only when the
                                // user has turned isSave on.
                                boolean save = SharedPrefs
                                        .getInstance(RegisterActivity.this).getBoolean(
                                                "isSave", new Boolean[]{false});
                                if (save) {
                                    SharedPrefs.getInstance(RegisterActivity.this)
                                            .putString("password", pwd);
                                }
                                // Only the username on the session account changes here. The
                                // returned Account supplies the fields passed to the login
                                // listener.
                                Account wePlayLogin = UserSession
                                        .getAccount();
                                wePlayLogin.setUsername(username);
                                UserSession
                                        .setAccount(wePlayLogin);
                                // Without a registered login listener the screen is not finished,
                                // so the user stays on it after a successful registration.
                                if (CwPlatform.getInstance().getLoginListener() != null) {
                                    CwLogin cwLogin = new CwLogin();
                                    cwLogin.setOpenId(responseWePlayLogin
                                            .getOpenId());
                                    cwLogin.setIp(responseWePlayLogin.getIp());
                                    cwLogin.setPort(responseWePlayLogin.getPort());
                                    cwLogin.setTimestamp(responseWePlayLogin.getTimestamp());
                                    cwLogin.setSign(responseWePlayLogin.getSign());
                                    CwPlatform.getInstance()
                                            .getLoginListener().callback(cwLogin);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            dismissProgress();
                            // showError receives only the code; the message in msg is not shown.
                            showError(errorCode);
                        }
                    });
        }
    }

    /**
     * 快速注册,获得到账号密码后登录游戏并回调登录信息.
     */
    private void quickRegister() {
        // Quick register takes no input, so no validation comes before the request.
        showProgress(null);
        AccountApi.quickRegister(this, new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissProgress();
                if (response instanceof QuickRegisterResponse) {
                    QuickRegisterResponse quickRegister = (QuickRegisterResponse) response;
                    // Kept in fields rather than locals so the dialog, loginAfterRegister and
                    // onSaveInstanceState all read the same generated credentials.
                    username = quickRegister.getUsername();
                    password = quickRegister.getPassword();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tip = "你的账号为：" + username +"\n你的密码为："+
                                    password + "\n\n请保存好您的账号和密码";

                            // The second button has empty text and no listener. The only action
                            // given is on 完成并登录, which starts loginAfterRegister with the
                            // credentials just shown.
                            showAlertDialog(false,
                                    0,
                                    "提示",
                                    tip,
                                    "完成并登录",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            loginAfterRegister();
                                            dialog.dismiss();
                                        }
                                    }, "", null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                showError(errorCode);
            }
        });
    }

    /**
     * 快速注册后登录.
     */
    private void loginAfterRegister() {
        // Any previously saved password is blanked before the login. It is written back only on
        // success, and only when isSave is true.
        showProgress("正在登录...");
        // 记录账号并清空已存密码
        SharedPrefs.getInstance(RegisterActivity.this).putString(
                "username", username);
        SharedPrefs.getInstance(RegisterActivity.this).putString(
                "password", "");

        ChannelInfo channelInfo = UserSession.getChannelInfo();
        // If the channel info has a selected server, for example with id 7, then 7 is used;
        // otherwise getDefaultServerId supplies the id. The chosen id is stored as appserver_id
        // and sent with the login.
        final int appServerId = channelInfo != null && channelInfo.getSelectedServer() != null ? channelInfo
                .getSelectedServer().getId() : UserSession.getChannelInfo().getDefaultServerId();
        SharedPrefs.getInstance(RegisterActivity.this).putString(
                "appserver_id", String.valueOf(appServerId));
        // The session account is set to null before login. onSuccess later reads
        // UserSession.getAccount() again and sets the username on it.
        UserSession.setAccount(null);
        AccountApi.login(this, username, password,
                String.valueOf(appServerId), 0, new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissProgress();
                        SharedPrefs.getInstance(RegisterActivity.this).putString(
                                "username", username);
                        boolean save = SharedPrefs.getInstance(RegisterActivity.this)
                                .getBoolean("isSave", new Boolean[]{false});
                        if (save) {
                            SharedPrefs.getInstance(RegisterActivity.this)
                                    .putString("password", password);
                        }
                        if (response instanceof Account) {
                            Account responseWePlayLogin = (Account) response;
                            Account wePlayLogin = UserSession
                                    .getAccount();
                            wePlayLogin.setUsername(username);
                            UserSession
                                    .setAccount(wePlayLogin);
                            if (CwPlatform.getInstance().getLoginListener() != null) {
                                CwLogin cwLogin = new CwLogin();
                                cwLogin.setOpenId(responseWePlayLogin
                                        .getOpenId());
                                cwLogin.setIp(responseWePlayLogin.getIp());
                                cwLogin.setPort(responseWePlayLogin
                                        .getPort());
                                cwLogin.setTimestamp(responseWePlayLogin.getTimestamp());
                                cwLogin.setSign(responseWePlayLogin.getSign());
                                // Unlike the form path, this CwLogin is marked with
                                // setStart(false).
                                cwLogin.setStart(false);
                                CwPlatform.getInstance()
                                        .getLoginListener()
                                        .callback(cwLogin);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgress();
                        showError(errorCode);
                    }
                });
    }

    /**
     * 校验账号密码
     *
     * @param account  用户名
     * @param pwd      密码
     * @param cpwd     密码确定
     * @return 是否通过校验
     */
    private boolean validateInput(String account, String pwd, String cpwd) {
        // Checks run in order and the first failure sets the message. For example, an empty
        // account reports 账号不能为空 even if the password is also empty.
        boolean result = true;
        String desc = "";
        if (StringUtils.isEmpty(account)) {
            desc = "账号不能为空.";
            result = false;
        } else if (account.length() < 6) {
            desc = "账号不能小于6位.";
            result = false;
        } else if (StringUtils.isEmpty(pwd)) {
            desc = "密码不能为空.";
            result = false;
        } else if (pwd.length() < 6) {
            desc = "密码不能小于6位.";
            result = false;
        } else if (StringUtils.isEmpty(cpwd)) {
            desc = "请重复输入密码.";
            result = false;
        } else if (!pwd.equals(cpwd)) {
            desc = "重复密码不一致.";
            result = false;
        }

        // 校验密码格式
        if (result) {
            // Any char above 255 fails, so only U+0000 to U+00FF are accepted. A password such as
            // "abc中123" fails on 中.
            for (char c : pwd.toCharArray()) {
                if (c > 255) {
                    result = false;
                    desc = "密码格式错误.";
                    break;
                }
            }
        }

        // A single toast shows the chosen message; callers only look at the returned boolean.
        if (!result) {
            showToast(desc);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the quick-register credentials for onCreate to restore. Both are null if no quick
        // register has happened.
        outState.putString(SAVE_USERNAME_KEY, username);
        outState.putString(SAVE_PWD_KEY, password);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event acts. It reopens LoginActivity, closes this screen and
        // consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the soft keyboard before normal handling.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}

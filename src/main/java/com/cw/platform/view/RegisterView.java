/*
 * Registration form built on FormView. It stacks a text account field, masked password and
 * repeated-password fields, then two buttons labelled register-and-login and quick register.
 * loginBtn holds the register-and-login button and registerBtn holds the quick-register one, so
 * pick the getter by that pairing.
 */
package com.cw.platform.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

/**
 * 注册界面：返回、账号、密码、确认密码、注册并登录和快速注册。
 */
public class RegisterView extends FormView {

    private final EditText accountEt;
    private final EditText pwdEt;
    private final EditText repwdEt;
    private final Button loginBtn;
    private final Button registerBtn;

    public RegisterView(Context context) {
        super(context, "注册账号");
        accountEt = field("请输入账号", TEXT);
        pwdEt = field("请输入密码", PASSWORD);
        repwdEt = field("请再次输入密码", PASSWORD);
        loginBtn = button("注册并登录");
        registerBtn = button("快速注册");
    }

    public Button getRegisterBtn() {
        return registerBtn;
    }

    public Button getLoginBtn() {
        return loginBtn;
    }

    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getPwdEt() {
        return pwdEt;
    }

    public EditText getRepwdEt() {
        return repwdEt;
    }
}

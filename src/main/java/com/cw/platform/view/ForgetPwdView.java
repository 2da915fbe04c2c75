/*
 * Forgotten-password form built on FormView. It adds a plain text account field, a phone-keyboard
 * field for the bound number and a numeric SMS code field, then get-code and next buttons, top to
 * bottom in constructor order. Like the other forms it holds no logic; the controlling screen
 * reads the input and attaches click handlers through the getters.
 */
package com.cw.platform.view;

import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

/**
 * 忘记密码界面：账号、绑定的手机号码、短信验证码
 */
public class ForgetPwdView extends FormView {

    private final EditText usernameEt;
    private final EditText phoneEt;
    private final EditText codeEt;
    private final Button getCodeBtn;
    private final Button nextBtn;

    public ForgetPwdView(Context context) {
        super(context, "忘记密码");
        usernameEt = field("请输入账号", TEXT);
        phoneEt = field("请输入绑定的手机号码", InputType.TYPE_CLASS_PHONE);
        codeEt = field("请输入短信验证码", InputType.TYPE_CLASS_NUMBER);
        getCodeBtn = button("获取验证码");
        nextBtn = button("下一步");
    }

    public EditText getUsernameEt() {
        return usernameEt;
    }

    public EditText getPhoneEt() {
        return phoneEt;
    }

    public EditText getCodeEt() {
        return codeEt;
    }

    public Button getGetCodeBtn() {
        return getCodeBtn;
    }

    public Button getNextBtn() {
        return nextBtn;
    }
}

/*
 * Phone-binding form built on FormView. Under the title bar and back button it stacks a phone
 * field, a numeric SMS code field, a get-code button and a bind button, in the order the
 * constructor creates them. The controlling screen reads the input and wires the buttons through
 * the getters.
 */
package com.cw.platform.view;

import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

/**
 * 绑定手机界面：返回、手机号码、短信验证码、获取验证码和绑定。
 */
public class BindPhoneView extends FormView {

    private final EditText phoneEt;
    private final EditText codeEt;
    private final Button getCodeBtn;
    private final Button bindBtn;

    public BindPhoneView(Context context) {
        super(context, "绑定手机");
        // TYPE_CLASS_PHONE brings up a phone-number keyboard for this field.
        phoneEt = field("请输入手机号码", InputType.TYPE_CLASS_PHONE);
        codeEt = field("请输入短信验证码", InputType.TYPE_CLASS_NUMBER);
        getCodeBtn = button("获取验证码");
        bindBtn = button("绑定");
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

    public Button getBindBtn() {
        return bindBtn;
    }
}

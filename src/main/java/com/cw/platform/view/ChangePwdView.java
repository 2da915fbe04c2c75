/*
 * Change-password form built on FormView, with three masked fields for the old password, the new
 * password and the repeated new password, followed by a confirm button. The constructor's call
 * order is the on-screen order. The getters give the controlling screen the entered text and the
 * button.
 */
package com.cw.platform.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

/**
 * 修改密码界面：返回、原密码、新密码、确认新密码和确定。
 */
public class ChangePwdView extends FormView {

    private final EditText oldPwdEt;
    private final EditText newPwdEt;
    private final EditText renewPwdEt;
    private final Button confirmBtn;

    public ChangePwdView(Context context) {
        super(context, "修改密码");
        oldPwdEt = field("请输入原密码", PASSWORD);
        newPwdEt = field("请输入新密码", PASSWORD);
        renewPwdEt = field("请再次输入新密码", PASSWORD);
        confirmBtn = button("确定");
    }

    public EditText getOldPwdEt() {
        return oldPwdEt;
    }

    public EditText getNewPwdEt() {
        return newPwdEt;
    }

    public EditText getRenewPwdEt() {
        return renewPwdEt;
    }

    public Button getConfirmBtn() {
        return confirmBtn;
    }
}

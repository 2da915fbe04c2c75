/*
 * Reset-password form built on FormView, with masked new and repeated new password fields and a
 * finish button in that order. The controlling screen reads the entries and wires the button
 * through the getters.
 */
package com.cw.platform.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

/**
 * 重设密码界面：返回、新密码、确认新密码和完成。
 */
public class ResetPwdView extends FormView {

    private final EditText newPwdEt;
    private final EditText renewPwdEt;
    private final Button finishBtn;

    public ResetPwdView(Context context) {
        super(context, "重设密码");
        newPwdEt = field("请输入新密码", PASSWORD);
        renewPwdEt = field("请再次输入新密码", PASSWORD);
        finishBtn = button("完成");
    }

    public Button getFinishBtn() {
        return finishBtn;
    }

    public EditText getNewPwdEt() {
        return newPwdEt;
    }

    public EditText getRenewPwdEt() {
        return renewPwdEt;
    }
}

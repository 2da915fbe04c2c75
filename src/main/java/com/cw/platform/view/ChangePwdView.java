package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 修改密码界面:原密码、新密码、重复新密码
 */
public class ChangePwdView extends LinearLayout {

    private Button backBtn;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText renewPwdEt;
    private Button confirmBtn;

    public ChangePwdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);
        setPadding(20, 10, 20, 10);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        backBtn = new Button(context);
        backBtn.setText("返回");
        titleLayout.addView(backBtn);
        TextView titleTv = new TextView(context);
        titleTv.setText("修改密码");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);
        titleTv.setPadding(20, 0, 0, 0);
        titleLayout.addView(titleTv);
        addView(titleLayout);

        oldPwdEt = newPasswordEt(context, "请输入原密码");
        newPwdEt = newPasswordEt(context, "请输入新密码");
        renewPwdEt = newPasswordEt(context, "请再次输入新密码");

        confirmBtn = new Button(context);
        confirmBtn.setText("确定");
        addView(confirmBtn);
    }

    private EditText newPasswordEt(Context context, String hint) {
        EditText et = new EditText(context);
        et.setTextColor(Color.BLACK);
        et.setHint(hint);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(et);
        return et;
    }

    public Button getBackBtn() {
        return backBtn;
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

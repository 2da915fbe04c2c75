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
 * 绑定手机界面:手机号码、短信验证码
 */
public class BindPhoneView extends LinearLayout {

    private Button backBtn;
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private Button bindBtn;

    public BindPhoneView(Context context) {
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
        titleTv.setText("绑定手机");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);
        titleTv.setPadding(20, 0, 0, 0);
        titleLayout.addView(titleTv);
        addView(titleLayout);

        phoneEt = new EditText(context);
        phoneEt.setTextColor(Color.BLACK);
        phoneEt.setHint("请输入手机号码");
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(phoneEt);

        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeEt = new EditText(context);
        codeEt.setTextColor(Color.BLACK);
        codeEt.setHint("请输入短信验证码");
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeLayout.addView(codeEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        getCodeBtn = new Button(context);
        getCodeBtn.setText("获取验证码");
        codeLayout.addView(getCodeBtn);
        addView(codeLayout);

        bindBtn = new Button(context);
        bindBtn.setText("绑定");
        addView(bindBtn);
    }

    public Button getBackBtn() {
        return backBtn;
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

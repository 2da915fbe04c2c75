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
 * 忘记密码界面:账号、绑定的手机号码、短信验证码
 */
public class ForgetPwdView extends LinearLayout {

    private Button backBtn;
    private EditText usernameEt;
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private Button nextBtn;

    public ForgetPwdView(Context context) {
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
        titleTv.setText("忘记密码");
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(20);
        titleTv.setPadding(20, 0, 0, 0);
        titleLayout.addView(titleTv);
        addView(titleLayout);

        usernameEt = new EditText(context);
        usernameEt.setTextColor(Color.BLACK);
        usernameEt.setHint("请输入账号");
        usernameEt.setSingleLine(true);
        addView(usernameEt);

        phoneEt = new EditText(context);
        phoneEt.setTextColor(Color.BLACK);
        phoneEt.setHint("请输入绑定的手机号码");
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

        nextBtn = new Button(context);
        nextBtn.setText("下一步");
        addView(nextBtn);
    }

    public Button getBackBtn() {
        return backBtn;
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

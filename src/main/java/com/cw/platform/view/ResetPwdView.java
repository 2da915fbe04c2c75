package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 重设密码界面：返回、新密码、确认新密码和完成。
 */
public class ResetPwdView extends LinearLayout {

    private Button leftBtn;
    private Button finishBtn;
    private EditText newPwdEt;
    private EditText renewPwdEt;

    public ResetPwdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xff2364a5);
        leftBtn = new Button(context);
        leftBtn.setText("返回");
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(leftBtn, leftParams);
        TextView titleTv = new TextView(context);
        titleTv.setText("重设密码");
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleTv, titleParams);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.setPadding(dp(16), dp(16), dp(16), dp(16));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        newPwdEt = passwordField(context, "请输入新密码");
        body.addView(newPwdEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        renewPwdEt = passwordField(context, "请再次输入新密码");
        body.addView(renewPwdEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        finishBtn = new Button(context);
        finishBtn.setText("完成");
        body.addView(finishBtn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private EditText passwordField(Context context, String hint) {
        EditText et = new EditText(context);
        et.setHint(hint);
        et.setSingleLine(true);
        et.setTextColor(Color.BLACK);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return et;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public Button getLeftBtn() {
        return leftBtn;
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

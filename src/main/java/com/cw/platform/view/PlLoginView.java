/*
 * Builds the login screen in code. A 48dp title sits above a padded body. The body holds an
 * account field, a masked password field, a row with a remember-password check box and a
 * forgot-password link, and a row where the register and login buttons share the width equally.
 * Below these come a caption and a row of three clickable coloured squares for other login
 * methods. The view holds no behaviour. The controlling screen reads the fields and attaches
 * listeners through the getters. All sizes go through dp, so the layout scales with screen
 * density.
 */
package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录界面：账号、密码、记住密码、忘记密码、注册、登录和第三方登录图标。
 */
public class PlLoginView extends LinearLayout {

    private EditText accountEt;
    private EditText pwdEt;
    private CheckBox rememberPwdCb;
    private TextView forgetPwdTv;
    private Button registerBtn;
    private Button loginBtn;
    /**
     * These three are plain coloured squares with a content description and no image; they serve
     * only as tap targets.
     */
    private ImageView iaroundIv;
    private ImageView weiboIv;
    private ImageView qqIv;

    public PlLoginView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);

        TextView titleTv = new TextView(context);
        titleTv.setText("账号登录");
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setBackgroundColor(0xff2364a5);
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.setPadding(dp(16), dp(16), dp(16), dp(16));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The account field keeps the default input type, unlike the password field below, which
        // masks its text.
        accountEt = new EditText(context);
        accountEt.setHint("请输入账号");
        accountEt.setSingleLine(true);
        accountEt.setTextColor(Color.BLACK);
        body.addView(accountEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pwdEt = new EditText(context);
        pwdEt.setHint("请输入密码");
        pwdEt.setSingleLine(true);
        pwdEt.setTextColor(Color.BLACK);
        // The text class combined with the password variation hides the typed characters.
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        body.addView(pwdEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout optionRow = new LinearLayout(context);
        optionRow.setGravity(Gravity.CENTER_VERTICAL);
        rememberPwdCb = new CheckBox(context);
        rememberPwdCb.setText("记住密码");
        rememberPwdCb.setTextColor(0xff333333);
        // Zero width with weight 1 lets the check box take the row's spare width, which leaves the
        // forgot-password text at the right edge.
        optionRow.addView(rememberPwdCb, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        forgetPwdTv = new TextView(context);
        forgetPwdTv.setText("忘记密码?");
        forgetPwdTv.setTextColor(0xff2364a5);
        // The 8dp padding on every side enlarges the text's touch area without changing its look.
        forgetPwdTv.setPadding(dp(8), dp(8), dp(8), dp(8));
        optionRow.addView(forgetPwdTv);
        body.addView(optionRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(context);
        registerBtn = new Button(context);
        registerBtn.setText("注册");
        // Both buttons use zero width and weight 1, so each gets half of the row.
        buttonRow.addView(registerBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        loginBtn = new Button(context);
        loginBtn.setText("登录");
        buttonRow.addView(loginBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        body.addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView otherTv = new TextView(context);
        otherTv.setText("其他账号登录");
        otherTv.setTextColor(0xff676767);
        otherTv.setPadding(0, dp(16), 0, dp(8));
        body.addView(otherTv);

        LinearLayout iconRow = new LinearLayout(context);
        // The colours are ARGB values with full alpha. The names become content descriptions, not
        // visible text.
        iaroundIv = icon(context, 0xffff8a00, "遇见");
        weiboIv = icon(context, 0xffe6162d, "微博");
        qqIv = icon(context, 0xff12b7f5, "QQ");
        // Each icon gets its own params object from iconParams, because one object must not be
        // shared by several children.
        iconRow.addView(iaroundIv, iconParams());
        iconRow.addView(weiboIv, iconParams());
        iconRow.addView(qqIv, iconParams());
        body.addView(iconRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns a clickable ImageView with the given colour as its background and the given name as
     * its content description, which accessibility services read aloud.
     */
    private ImageView icon(Context context, int color, String name) {
        ImageView iv = new ImageView(context);
        iv.setBackgroundColor(color);
        iv.setContentDescription(name);
        iv.setClickable(true);
        return iv;
    }

    /**
     * A 48dp square with a 16dp gap to its right, so the three icons line up left to right with
     * even spacing.
     */
    private LayoutParams iconParams() {
        LayoutParams params = new LayoutParams(dp(48), dp(48));
        params.rightMargin = dp(16);
        return params;
    }

    /**
     * Truncating dp-to-pixel conversion; for example, 48dp at density 0.75 is 36px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public CheckBox getRememberPwdCb() {
        return rememberPwdCb;
    }

    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getPwdEt() {
        return pwdEt;
    }

    public Button getLoginBtn() {
        return loginBtn;
    }

    public TextView getForgetPwdTv() {
        return forgetPwdTv;
    }

    public Button getRegisterBtn() {
        return registerBtn;
    }

    public ImageView getIaroundIv() {
        return iaroundIv;
    }

    public ImageView getWeiboIv() {
        return weiboIv;
    }

    public ImageView getQqIv() {
        return qqIv;
    }
}

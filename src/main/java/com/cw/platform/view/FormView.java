/*
 * Base class for the form screens. Its constructor builds a 48dp title bar with a left-aligned
 * back button and a centred title, then an empty, padded vertical body. Subclasses call field and
 * button from their own constructors, after super has created the body. Each call appends one
 * full-width child, so call order is display order. The class is package-private, so only views in
 * this package can extend it.
 */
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
 * 表单界面的基类：标题栏（返回按钮和标题）下依次排列输入框和按钮
 */
abstract class FormView extends LinearLayout {

    /**
     * Input-type flags that subclasses pass to field. PASSWORD combines the text class with the
     * password variation, so typed characters are masked.
     */
    static final int TEXT = InputType.TYPE_CLASS_TEXT;
    static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /**
     * Protected so subclasses can use the back button directly; the public getter serves outside
     * callers.
     */
    protected final Button backBtn;
    /**
     * field and button depend on this being set. It is assigned in this constructor, which
     * finishes before any subclass constructor body runs.
     */
    private final LinearLayout body;

    FormView(Context context, String title) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xff2364a5);
        backBtn = new Button(context);
        backBtn.setText("返回");
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backBtn, backParams);
        TextView titleTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleTv, titleParams);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.setPadding(dp(16), dp(16), dp(16), dp(16));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 加一个输入框 */
    EditText field(String hint, int inputType) {
        EditText et = new EditText(getContext());
        et.setHint(hint);
        et.setSingleLine(true);
        et.setTextColor(Color.BLACK);
        et.setInputType(inputType);
        body.addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return et;
    }

    /** 加一个按钮 */
    Button button(String text) {
        Button btn = new Button(getContext());
        btn.setText(text);
        body.addView(btn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return btn;
    }

    /**
     * Same truncating dp-to-pixel conversion as the other views; for example, 16dp at density 2.0
     * gives 32px of body padding.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public Button getBackBtn() {
        return backBtn;
    }
}

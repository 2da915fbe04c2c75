/*
 * Builds the account settings screen in code as a vertical layout. From top to bottom it holds a
 * 48dp title, a user row (avatar, name, a hidden login-type icon and a camera button), two white
 * 48dp rows for changing the password and binding a phone, and an exit button. The view has no
 * behaviour of its own. The controlling screen reaches each widget through the getters to fill in
 * text, change enabled state and attach click handlers.
 */
package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 账号设置界面：头像、账号名、登录方式图标、上传头像、修改密码、绑定手机和退出登录。
 */
public class AccountSettingView extends LinearLayout {

    private ImageView avatarIv;
    private TextView nameTv;
    private ImageView loginTypeIv;
    private ImageView upAvatarIv;
    private RelativeLayout changePwdLayout;
    private RelativeLayout bindPhoneLayout;
    private TextView bindStateTv;
    private Button exitBtn;

    public AccountSettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);

        TextView titleTv = new TextView(context);
        titleTv.setText("账号设置");
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setBackgroundColor(0xff2364a5);
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout userRow = new LinearLayout(context);
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        userRow.setPadding(dp(16), dp(16), dp(16), dp(16));
        avatarIv = new ImageView(context);
        avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userRow.addView(avatarIv, new LayoutParams(dp(64), dp(64)));
        nameTv = new TextView(context);
        nameTv.setTextColor(0xff333333);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameTv.setPadding(dp(12), 0, dp(8), 0);
        // Zero width with weight 1 lets the name take all space left after the 64dp avatar and the
        // icons, which pushes the icons to the right edge.
        userRow.addView(nameTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        loginTypeIv = new ImageView(context);
        // Starts GONE, so it takes no room in the row until a caller makes it visible.
        loginTypeIv.setVisibility(View.GONE);
        userRow.addView(loginTypeIv, new LayoutParams(dp(24), dp(24)));
        upAvatarIv = new ImageView(context);
        upAvatarIv.setImageResource(android.R.drawable.ic_menu_camera);
        upAvatarIv.setBackgroundColor(0xff2364a5);
        upAvatarIv.setContentDescription("上传头像");
        // Made clickable so the camera image can take taps like a button; the click handler is
        // attached by the owner through getUpAvatarIv.
        upAvatarIv.setClickable(true);
        LayoutParams upParams = new LayoutParams(dp(40), dp(40));
        upParams.leftMargin = dp(8);
        userRow.addView(upAvatarIv, upParams);
        addView(userRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        changePwdLayout = itemLayout(context, "修改密码");
        addView(changePwdLayout, itemParams());

        // The bind-phone row reuses itemLayout for its left label, then gets a state text pinned
        // to the right edge and centred vertically, which callers fill through getBindStateTv.
        bindPhoneLayout = itemLayout(context, "绑定手机");
        bindStateTv = new TextView(context);
        bindStateTv.setTextColor(0xff676767);
        RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stateParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bindPhoneLayout.addView(bindStateTv, stateParams);
        addView(bindPhoneLayout, itemParams());

        exitBtn = new Button(context);
        exitBtn.setText("退出登录");
        LayoutParams exitParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margins keep the full-width button 16dp from each side and 24dp below the last row.
        exitParams.setMargins(dp(16), dp(24), dp(16), dp(16));
        addView(exitBtn, exitParams);
    }

    /**
     * Builds a clickable white row padded 16dp on both sides, with the given label aligned left
     * and centred vertically. Callers add it with itemParams so every row has the same height.
     */
    private RelativeLayout itemLayout(Context context, String label) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(dp(16), 0, dp(16), 0);
        layout.setClickable(true);
        TextView labelTv = new TextView(context);
        labelTv.setText(label);
        labelTv.setTextColor(0xff333333);
        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(labelTv, labelParams);
        return layout;
    }

    /**
     * Returns a new params object on each call so that no two rows share one. The 1dp top margin
     * lets the grey page background show through as a divider line between stacked rows.
     */
    private LayoutParams itemParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        params.topMargin = dp(1);
        return params;
    }

    /**
     * Converts density-independent pixels to pixels with the screen's display metrics and
     * truncates toward zero. For example, 48dp at density 1.5 is 72px, and 1dp at density 0.75
     * truncates to 0px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The getters return the live widgets, not copies, so changes a caller makes show on screen.
     */
    public RelativeLayout getChangePwdLayout() {
        return changePwdLayout;
    }

    public RelativeLayout getBindPhoneLayout() {
        return bindPhoneLayout;
    }

    public ImageView getUpAvatarIv() {
        return upAvatarIv;
    }

    public TextView getBindStateTv() {
        return bindStateTv;
    }

    public Button getExitBtn() {
        return exitBtn;
    }

    public ImageView getAvatarIv() {
        return avatarIv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public ImageView getLoginTypeIv() {
        return loginTypeIv;
    }
}

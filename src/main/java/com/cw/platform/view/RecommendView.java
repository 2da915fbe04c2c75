/*
 * Builds a screen with a 48dp centred title above a white ListView that fills the rest of the
 * height. The caller supplies the list's adapter and item handling through getRecommendLv.
 */
package com.cw.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 推荐游戏界面：标题和推荐列表。
 */
public class RecommendView extends LinearLayout {

    private ListView recommendLv;

    public RecommendView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff2f2f2);

        TextView titleTv = new TextView(context);
        titleTv.setText("推荐游戏");
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setBackgroundColor(0xff2364a5);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        recommendLv = new ListView(context);
        recommendLv.setBackgroundColor(Color.WHITE);
        // A transparent cache colour hint stops the list from painting a solid colour behind its
        // rows while scrolling.
        recommendLv.setCacheColorHint(Color.TRANSPARENT);
        // Zero height with weight 1 gives the list all the space below the title.
        addView(recommendLv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ListView getRecommendLv() {
        return recommendLv;
    }
}

/*
 * Adapts a list of App entries to rows built in code, reusing recycled rows by child position
 * rather than holder objects. Each row's download button carries its current App as a view tag,
 * reset on every getView, so the click listener attached once at row creation acts on the app now
 * shown. Clicks report to the owner through the supplied Handler: a login-required message when no
 * user is logged in, otherwise a download is handed to DownloadManager and a downloading message
 * is sent.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.activity.RecommendActivity;
import com.cw.platform.core.DownloadManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.App;
import com.cw.platform.model.DownloadProgress;

import java.util.List;

/**
 * 推荐游戏列表的适配器，每行为名称、简介和“下载”按钮。
 */
public class ProductListAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    /**
     * Replaced whole by setApps; it must not be null, since getCount calls size() on it.
     */
    private List<App> apps;

    public ProductListAdapter(Context context, Handler handler, List<App> apps) {
        this.context = context;
        this.handler = handler;
        this.apps = apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView is taken to be a row made by this method, so the cast and the child
        // indexes below hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(10, 10, 10, 10);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(0xff333333);
            texts.addView(name);
            TextView description = new TextView(context);
            description.setTextSize(13);
            description.setTextColor(0xff676767);
            texts.addView(description);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            Button download = new Button(context);
            download.setText("下载");
            // Not focusable, so the rest of the row can still receive the list's own item handling
            // while the button stays clickable.
            download.setFocusable(false);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the App bound by the latest getView for this row, not the one
                    // present when the listener was created.
                    App app = (App) v.getTag();
                    if (!UserSession.isLoggedIn()) {
                        handler.sendEmptyMessage(RecommendActivity.MSG_LOGIN_REQUIRED);
                    } else {
                        DownloadProgress progress = new DownloadProgress();
                        progress.setId(app.getId());
                        progress.setUrl(app.getDownloadUrl());
                        progress.setName(app.getName());
                        // The new progress carries only id, url and name, in the wait state.
                        progress.setState(DownloadProgress.State.wait);
                        DownloadManager.getInstance().start(progress, context);
                        // An empty message: the owner learns a download was requested but not
                        // which app.
                        handler.sendEmptyMessage(RecommendActivity.MSG_DOWNLOADING);
                    }
                }
            });
            row.addView(download, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        App app = apps.get(position);
        // Child 0 is the text column (name, then description) and child 1 the button, in the order
        // they were added above.
        LinearLayout texts = (LinearLayout) row.getChildAt(0);
        ((TextView) texts.getChildAt(0)).setText(app.getName());
        ((TextView) texts.getChildAt(1)).setText(app.getDescription());
        row.getChildAt(1).setTag(app);
        return row;
    }
}

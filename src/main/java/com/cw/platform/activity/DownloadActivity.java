/*
 * Lists download records with their state and percentage. The list comes from DownloadManager2 on
 * each resume and whenever a status change arrives. Live progress arrives through a listener set
 * on DownloadManager in onResume and is posted to the UI thread. There, a downloading update
 * patches the matching item in place, and anything else reloads the whole list. The adapter reads
 * the downloads field directly, so every replacement or change to it is followed by
 * notifyDataSetChanged. Back logs out through PlatformActivity.logout and finishes.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.core.DownloadManager;
import com.cw.platform.core.DownloadManager2;
import com.cw.platform.model.DownloadProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：列出下载记录及其状态和进度
 */
public class DownloadActivity extends BaseActivity {

    /**
     * The adapter's backing list; refresh replaces it, and all reads and writes happen on the UI
     * thread.
     */
    private List<DownloadProgress> downloads = new ArrayList<DownloadProgress>();
    private BaseAdapter adapter;

    /**
     * Progress reports go through runOnUiThread, so the list and adapter are only touched on the
     * UI thread whichever thread reports.
     */
    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onProgress(final DownloadProgress progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateItem(progress);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout = new FrameLayout(this);
        ListView listView = new ListView(this);
        layout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView emptyText = new TextView(this);
        emptyText.setText("暂无下载任务.");
        emptyText.setTextColor(0xff676767);
        emptyText.setGravity(Gravity.CENTER);
        layout.addView(emptyText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The list view shows the empty-state text in its place whenever the adapter's count is
        // zero.
        listView.setEmptyView(emptyText);
        setContentView(layout);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return downloads.size();
            }

            @Override
            public Object getItem(int position) {
                return downloads.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their two text views, and the code below relies on child 0
                // being the name and child 1 the state line.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(DownloadActivity.this);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(10, 10, 10, 10);
                    TextView name = new TextView(DownloadActivity.this);
                    name.setTextSize(16);
                    name.setTextColor(0xff333333);
                    row.addView(name);
                    TextView state = new TextView(DownloadActivity.this);
                    state.setTextSize(13);
                    state.setTextColor(0xff676767);
                    row.addView(state);
                }
                DownloadProgress progress = downloads.get(position);
                String name = progress.getName();
                // A null or empty name falls back to the file name that DownloadManager derives
                // from the record.
                if (name == null || name.length() == 0) {
                    name = DownloadManager.getFileName(progress);
                }
                ((TextView) row.getChildAt(0)).setText(name);
                ((TextView) row.getChildAt(1)).setText(stateText(progress.getState()) + "  "
                        + percent(progress) + "%");
                return row;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and followed by a full reload, so changes that happened while the
        // screen was paused are picked up.
        DownloadManager.getInstance().setListener(downloadListener);
        refresh();
    }

    /**
     * 从下载记录重新读取列表
     */
    private void refresh() {
        // Replaces the whole list, so items patched by updateItem are swapped for fresh records.
        downloads = DownloadManager2.getInstance(this).getDownloads();
        adapter.notifyDataSetChanged();
    }

    /**
     * 下载中的任务只更新进度，状态有变时重新读取列表
     */
    private void updateItem(DownloadProgress progress) {
        // The in-place path needs both the incoming report and the stored item to be downloading
        // with the same URL; the first match is updated and the method returns. Any other state,
        // or a report with no match, falls through to a full reload.
        if (DownloadProgress.State.downloading.equals(progress.getState())) {
            for (DownloadProgress item : downloads) {
                if (item.getUrl().equals(progress.getUrl())
                        && DownloadProgress.State.downloading.equals(item.getState())) {
                    item.setCurrentSize(progress.getCurrentSize());
                    item.setTotalSize(progress.getTotalSize());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        refresh();
    }

    /**
     * Every state other than wait, downloading and finished is shown as a failed download.
     */
    private static String stateText(DownloadProgress.State state) {
        switch (state) {
            case wait:
                return "等待中";
            case downloading:
                return "下载中";
            case finished:
                return "已完成";
            default:
                return "下载失败";
        }
    }

    private static int percent(DownloadProgress progress) {
        if (progress.getTotalSize() > 0) {
            // Multiplies before dividing, so the integer result keeps its precision, for example
            // 512 of 2048 bytes gives 51200 / 2048 = 25.
            return (int) (progress.getCurrentSize() * 100 / progress.getTotalSize());
        }
        // With no known total size, a finished record shows 100 and any other state shows 0.
        return DownloadProgress.State.finished.equals(progress.getState()) ? 100 : 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
            PlatformActivity.logout(this);
            result = true;
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

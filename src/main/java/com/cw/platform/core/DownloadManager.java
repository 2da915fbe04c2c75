/*
 * Runs each file download on its own thread and keys running work by URL, so one URL has at most
 * one download in flight. start registers a Task, records the wait state through DownloadManager2
 * and refreshes the download badge. The thread then connects and streams the file into the
 * download directory, reporting progress to the Handler and the listener. When it ends, it saves
 * finished or failed, drops the task and refreshes the badge again. cancel sets the task's flag
 * and disconnects, and the read loop checks the flag before each chunk.
 */
package com.cw.platform.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.cw.platform.model.DownloadProgress;
import com.cw.platform.util.Logger;
import com.cw.platform.util.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理器：在后台线程下载文件到下载目录。
 * 进度发给 handler 消息 49，完成发消息 50（obj 都是 DownloadProgress）；
 * 状态变化记入 DownloadManager2，开始和结束时刷新下载角标。
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    public static final int MSG_PROGRESS = 49;
    public static final int MSG_FINISHED = 50;

    /**
     * 下载进度监听（下载页使用）
     */
    public interface DownloadListener {
        void onProgress(DownloadProgress progress);
    }

    private static DownloadManager instance;

    /**
     * Both fields are volatile so download threads see the latest value set from another thread
     * without locking.
     */
    private volatile Handler handler;
    private volatile DownloadListener listener;
    /** 正在下载的任务，以 url 为键 */
    private final Map<String, Task> running = new ConcurrentHashMap<String, Task>();

    /**
     * Per-download state shared by the download thread and cancel. conn is published once the
     * connection is open, so cancel can disconnect a read that is blocked.
     */
    private static class Task {
        volatile boolean cancelled;
        volatile HttpURLConnection conn;
    }

    private DownloadManager() {
    }

    /**
     * Created lazily. The method is synchronized so concurrent first calls get a single instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the URL's last path segment without its query, e.g. ".../files/game.apk?v=2" gives
     * "game.apk".
     */
    public static String getFileName(DownloadProgress progress) {
        return Uri.parse(progress.getUrl()).getLastPathSegment();
    }

    /**
     * Lets DownloadManager2.updateState tell live records apart from ones left behind.
     */
    boolean isRunning(String url) {
        return running.containsKey(url);
    }

    /**
     * 开始下载；同一地址正在下载时不再重复
     */
    public void start(final DownloadProgress progress, Context ctx) {
        final String url = progress.getUrl();
        final Task task = new Task();
        // putIfAbsent checks and registers in one atomic step. Two callers racing on the same URL
        // start only one thread, and the loser returns without touching the stored record.
        if (running.putIfAbsent(url, task) != null) {
            Logger.debug(TAG, "已在下载: " + url);
            return;
        }
        final DownloadManager2 records = DownloadManager2.getInstance(ctx);
        // The record is saved as wait before the thread starts, so the badge refresh right after
        // already counts it.
        progress.setState(DownloadProgress.State.wait);
        records.save(progress);
        RefreshManager.notifyRefresh(RefreshManager.RefreshType.tab_down_count);

        new Thread() {
            @Override
            public void run() {
                boolean finished = false;
                InputStream in = null;
                OutputStream out = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    task.conn = conn;
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // A status other than 200 is turned into an IOException so it follows the same
                    // failure path as a network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                    }
                    // getContentLength returns -1 when the length is unknown. That is clamped to 0
                    // here and corrected from the byte count after a complete download.
                    progress.setTotalSize(Math.max(0, conn.getContentLength()));
                    progress.setState(DownloadProgress.State.downloading);
                    records.save(progress);
                    tellListener(progress);

                    File dir = new File(PathConfig.downloadDir);
                    dir.mkdirs();
                    // FileOutputStream truncates an existing file with the same name.
                    out = new FileOutputStream(new File(dir, getFileName(progress)));
                    in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    // Cancellation takes effect after the current chunk. A disconnect from cancel
                    // can also make a blocked read throw, which ends in the catch. The same
                    // progress object is posted each time, so the handler sees its value at
                    // handling time, not a snapshot.
                    for (int n; !task.cancelled && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        progress.setCurrentSize(progress.getCurrentSize() + n);
                        sendMessage(MSG_PROGRESS, progress);
                        tellListener(progress);
                    }
                    // Closed and nulled here so finally does not close it twice. A close error
                    // then counts as a failed download.
                    out.close();
                    out = null;
                    if (!task.cancelled) {
                        // Example: with an unknown length the total is 0, and after 1,048,576
                        // bytes are read the total becomes 1,048,576.
                        if (progress.getTotalSize() <= 0) {
                            progress.setTotalSize(progress.getCurrentSize());
                        }
                        finished = true;
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "下载失败 " + url + " " + e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, e.toString());
                    }
                    // Disconnects on every path, including after cancel has already disconnected.
                    if (task.conn != null) {
                        task.conn.disconnect();
                    }
                }

                // A cancelled download ends as failed, the same as an error.
                progress.setState(finished ? DownloadProgress.State.finished : DownloadProgress.State.failed);
                // updateState is synchronized on the DownloadManager2 instance. Holding that same
                // lock while saving and removing keeps it from reading the record as unfinished,
                // then finding the URL gone and overwriting finished with failed.
                synchronized (records) {
                    records.save(progress);
                    running.remove(url);
                }
                // Message 50 is sent only for a completed download. Failures reach only the
                // listener and the badge refresh.
                if (finished) {
                    sendMessage(MSG_FINISHED, progress);
                }
                tellListener(progress);
                RefreshManager.notifyRefresh(RefreshManager.RefreshType.tab_down_count);
            }
        }.start();
    }

    /**
     * 停止下载；progress 为 null 时停止全部
     */
    public void cancel(DownloadProgress progress) {
        // Iterating a ConcurrentHashMap tolerates tasks being removed by their threads at the same
        // time. A URL that is not running is ignored, and a null argument cancels every entry.
        for (Map.Entry<String, Task> entry : running.entrySet()) {
            if (progress == null || entry.getKey().equals(progress.getUrl())) {
                Task task = entry.getValue();
                task.cancelled = true;
                if (task.conn != null) {
                    task.conn.disconnect();
                }
            }
        }
    }

    /**
     * Reads the volatile field once, so a concurrent setHandler(null) between the check and the
     * use cannot cause a null call.
     */
    private void sendMessage(int what, DownloadProgress progress) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, progress));
        }
    }

    /**
     * Runs the listener on the download thread, not the main thread.
     */
    private void tellListener(DownloadProgress progress) {
        DownloadListener l = listener;
        if (l != null) {
            l.onProgress(progress);
        }
    }
}

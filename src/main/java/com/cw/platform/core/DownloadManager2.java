/*
 * Stores download records in StatsStore and derives from them the unfinished count shown on the
 * download badge. It also marks records as failed when they were left unfinished and no download
 * for them is running. DownloadManager saves through this class and locks on the same instance
 * when a download ends.
 */
package com.cw.platform.core;

import android.content.Context;

import com.cw.platform.c.StatsStore;
import com.cw.platform.model.DownloadProgress;

import java.util.List;

/**
 * 下载记录（保存在 StatsStore 中），供下载页和下载角标使用
 */
public class DownloadManager2 {

    private static DownloadManager2 instance;

    private final Context context;

    private DownloadManager2(Context context) {
        this.context = context;
    }

    /**
     * Holds only the application context. A caller whose application context differs from the
     * stored one replaces the shared instance.
     */
    public static synchronized DownloadManager2 getInstance(Context ctx) {
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            instance = new DownloadManager2(ctx.getApplicationContext());
        }
        return instance;
    }

    public void save(DownloadProgress progress) {
        StatsStore.getInstance(context).saveDownload(progress);
    }

    public List<DownloadProgress> getDownloads() {
        return StatsStore.getInstance(context).queryDownloads();
    }

    /**
     * 等待中和下载中的任务数
     */
    public int getUnfinishedCount() {
        // Each call reads every record from StatsStore and counts those in wait or downloading.
        int count = 0;
        for (DownloadProgress progress : getDownloads()) {
            if (DownloadProgress.State.wait.equals(progress.getState())
                    || DownloadProgress.State.downloading.equals(progress.getState())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 已不在下载的未完成任务（如程序退出后留下的）记为下载失败
     */
    public synchronized void updateState() {
        for (DownloadProgress progress : getDownloads()) {
            if ((DownloadProgress.State.wait.equals(progress.getState())
                    || DownloadProgress.State.downloading.equals(progress.getState()))
                    && !DownloadManager.getInstance().isRunning(progress.getUrl())) {
                progress.setState(DownloadProgress.State.failed);
                save(progress);
            }
        }
    }
}

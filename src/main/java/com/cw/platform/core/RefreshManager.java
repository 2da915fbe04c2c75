/*
 * Keeps a static list of refresh listeners and broadcasts a refresh type to all of them on the
 * calling thread. Both registering and broadcasting first prune Activities that are destroyed.
 * DownloadManager calls notifyRefresh from its download thread, so onRefresh can run off the main
 * thread.
 */
package com.cw.platform.core;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在同时存在的平台界面之间传递刷新通知，各界面只处理发给它的类型；已销毁的界面不再收到通知。
 */
public class RefreshManager {

    public enum RefreshType {
        tab_recommend, tab_log_change, tab_log_err, tip_bind, tab_down_count
    }

    public interface RefreshListener {
        void onRefresh(RefreshType type);
    }

    /**
     * Copy-on-write lets clear remove entries while iterating, and lets a broadcast loop over a
     * snapshot while others register.
     */
    private static final List<RefreshListener> listeners = new CopyOnWriteArrayList<RefreshListener>();

    /**
     * 加入监听；null 只清除已销毁界面的监听
     */
    public static void setListener(RefreshListener listener) {
        clear();
        // contains compares with equals, so a listener registered twice is kept once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 清除已销毁界面的监听
     */
    public static void clear() {
        for (RefreshListener listener : listeners) {
            // Only Activity listeners are pruned. Other listener types stay in the list.
            if (listener instanceof Activity && ((Activity) listener).isDestroyed()) {
                listeners.remove(listener);
            }
        }
    }

    public static void notifyRefresh(RefreshType type) {
        clear();
        for (RefreshListener listener : listeners) {
            listener.onRefresh(type);
        }
    }

    /**
     * Both methods broadcast to every listener, and each listener picks the types it handles.
     */
    public static void notifyLoginPage(RefreshType type) {
        notifyRefresh(type);
    }

    public static void notifyAccountPage(RefreshType type) {
        notifyRefresh(type);
    }
}

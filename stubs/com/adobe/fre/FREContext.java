/*
 * Stand-in for the Adobe AIR runtime's FREContext (the AIR runtime can't be had here).
 * The code that plays the runtime (example, tests) gives it its Activity and registers a listener
 * that receives the status events the extension dispatches.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * 扩展上下文：运行时通过它取得扩展的函数，扩展通过它取得 Activity 并向运行时派发状态事件
 */
public abstract class FREContext {

    /**
     * 运行时接收状态事件的一方
     */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public FREContext() {
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * 把事件交给运行时注册的接收者（在调用者的线程中）
     */
    public void dispatchStatusEventAsync(String code, String level) {
        StatusEventListener listener = statusEventListener;
        if (listener != null) {
            listener.onStatusEvent(code, level);
        }
    }

    /** 运行时一方调用：设置扩展所在的 Activity */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** 运行时一方调用：注册状态事件的接收者 */
    public void setStatusEventListener(StatusEventListener listener) {
        this.statusEventListener = listener;
    }
}

/*
 * Tracks open SDK screens in one static list guarded by the class lock: the base activities add
 * themselves in onCreate and remove themselves in onDestroy, so finishAllActivities can close
 * every one still listed.
 */
package com.cw.platform.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 SDK 打开的界面，登出时一并关闭
 */
public class ActivityHelper {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAllActivities() {
        // Iterates a copy so removals during the loop cannot disturb it; the list is then cleared.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}

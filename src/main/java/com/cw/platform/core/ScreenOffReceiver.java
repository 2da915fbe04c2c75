/*
 * On any broadcast it receives, regardless of the intent's action, marks download records that are
 * unfinished but have no running download as failed.
 */
package com.cw.platform.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 锁屏时更新下载记录的状态
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager2.getInstance(context).updateState();
    }
}

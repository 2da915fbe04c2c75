/*
 * Offers three independent helpers: launching the system installer for an APK file, testing
 * whether external storage is mounted, and testing for a connected network.
 */
package com.cw.platform.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 安装包、存储卡和网络状态
 */
public class ApkInstaller {

    public static void install(Context ctx, String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context ctx) {
        // Any connected network, Wi-Fi or mobile, counts as available.
        return NetworkUtils.getNetworkType(ctx) != 0;
    }
}

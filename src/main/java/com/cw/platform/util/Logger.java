/*
 * Thin wrappers that forward debug and error messages to the Android log under the given tag.
 */
package com.cw.platform.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Global mutable settings held in static fields: app credentials, server address, storage
 * directories, and the pending payment amount and orders.
 */
package com.cw.platform.util;

import android.os.Environment;

import java.util.List;

/**
 * SDK 的全局设置和充值参数
 */
public class PathConfig {

    public static String appId;
    public static String signKey;
    public static String packetId;
    /** SDK 服务器地址，initSDK 按调试模式设置 */
    public static String serverUrl;

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + "/cwplatform/download";
    public static String imageDir = Environment.getExternalStorageDirectory() + "/cwplatform/image";

    /** 游戏指定的充值金额，0 为未指定 */
    public static int requestedAmount;
    /** 待用的游戏定单号 */
    public static List<String> orderList;
    /** 当前充值所用的游戏定单号 */
    public static String currentOrder;
}

/*
 * Stand-in for UnionPay's payment plug-in entry (billing that can't be had here): it starts the
 * plug-in's PayActivity for a result, which answers in the "pay_result" extra.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * 银联支付插件入口
 */
public class UPPayAssistEx {

    /** 启动支付页面所用的请求码 */
    public static final int REQUEST_CODE = 10;

    /**
     * 启动支付页面，结果由 activity 的 onActivityResult 收到
     *
     * @return 0 为已启动
     */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("spId", spId);
        intent.putExtra("sysProvider", sysProvider);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}

/*
 * Stand-in for UnionPay's payment plug-in screen (billing that can't be had here): it finishes at once
 * with RESULT_OK and "pay_result" = "cancel", unless a test's own call set another answer for the next
 * payment (setNextResult).
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 银联支付页面：立即结束并返回支付结果（success、fail、cancel）
 */
public class PayActivity extends Activity {

    private static String nextResult;

    /** 仅供测试：下一次支付返回的结果 */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextResult == null ? "cancel" : nextResult);
        nextResult = null;
        setResult(RESULT_OK, data);
        finish();
    }
}

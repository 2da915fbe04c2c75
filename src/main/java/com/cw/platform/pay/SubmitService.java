/*
 * Sends a card order to its channel on a new background thread and reports the parsed reply
 * through a ResultCallback. The order's params are posted form-encoded to its pay URL, and the
 * UTF-8 reply is parsed as JSON into a SubmitResult for onSuccess. I/O failures go to onError with
 * the network code and unreadable JSON with the server code. Callbacks run on that worker thread.
 */
package com.cw.platform.pay;

import android.content.Context;

import com.cw.platform.core.AccountApi;
import com.cw.platform.model.PayOrder;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 易宝充值卡通道：把订单参数提交到通道地址，应答为订单号、状态和金额。
 */
public class SubmitService {

    private static final String TAG = SubmitService.class.getSimpleName();

    public static void submit(Context ctx, final PayOrder order, final ResultCallback cb) {
        new Thread() {
            @Override
            public void run() {
                SubmitResult result;
                try {
                    byte[] answer = AccountApi.post(order.getPayUrl(), order.getParams().getBytes("UTF-8"),
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // The reply only has to be a JSON object; missing fields become empty strings
                    // in SubmitResult rather than an error.
                    result = new SubmitResult(new JSONObject(new String(answer, "UTF-8")));
                } catch (IOException e) {
                    Logger.e(TAG, order.getPayUrl() + " " + e);
                    cb.onError(ErrorCodes.ERROR_NETWORK, e.toString());
                    return;
                } catch (JSONException e) {
                    Logger.e(TAG, order.getPayUrl() + " " + e);
                    cb.onError(ErrorCodes.ERROR_SERVER, e.toString());
                    return;
                }
                cb.onSuccess(result);
            }
        }.start();
    }
}

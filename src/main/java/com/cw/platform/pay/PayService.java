/*
 * Sends a card order to its channel on a new background thread and reports the channel's integer
 * result code through a ResultCallback. The order's params are posted form-encoded to its pay URL,
 * the reply is read as UTF-8 JSON, and its result field goes to onSuccess. I/O failures go to
 * onError with the network code and unreadable JSON with the server code. Callbacks run on that
 * worker thread.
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
 * 神州付充值卡通道：把订单参数提交到通道地址，应答 {"result":结果码}，200 为成功。
 */
public class PayService {

    private static final String TAG = PayService.class.getSimpleName();

    public static void pay(Context ctx, final PayOrder order, final ResultCallback cb) {
        new Thread() {
            @Override
            public void run() {
                int result;
                try {
                    byte[] answer = AccountApi.post(order.getPayUrl(), order.getParams().getBytes("UTF-8"),
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // getInt throws when result is absent or not a number, so such a reply is
                    // reported as a server error.
                    result = new JSONObject(new String(answer, "UTF-8")).getInt("result");
                } catch (IOException e) {
                    Logger.e(TAG, order.getPayUrl() + " " + e);
                    cb.onError(ErrorCodes.ERROR_NETWORK, e.toString());
                    return;
                } catch (JSONException e) {
                    Logger.e(TAG, order.getPayUrl() + " " + e);
                    cb.onError(ErrorCodes.ERROR_SERVER, e.toString());
                    return;
                }
                cb.onSuccess(Integer.valueOf(result));
            }
        }.start();
    }
}

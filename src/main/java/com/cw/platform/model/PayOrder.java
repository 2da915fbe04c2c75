/*
 * Holds a card payment order from the server: the order id, the channel code and the channel's
 * address and parameters.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 充值卡订单：订单号、支付通道及通道的请求地址和参数
 */
public class PayOrder extends BaseResponse {
    private final String orderId;
    private final String channelCode;
    private final String payUrl;
    private final String params;

    public PayOrder(JSONObject json) {
        orderId = json.optString("order_id");
        channelCode = json.optString("channel_code");
        payUrl = json.optString("pay_url");
        // PayService and SubmitService post params as-is as a form-encoded body, so it is kept as
        // the raw string; absent keys give empty strings.
        params = json.optString("params");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getParams() {
        return params;
    }
}

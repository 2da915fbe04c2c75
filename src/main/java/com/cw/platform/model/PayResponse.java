/*
 * Holds a web payment order from the server: the page URL, its parameters, the request method, the
 * callback address and the order number.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 网络充值订单：充值页面的地址、参数、请求方式和回调地址
 */
public class PayResponse extends BaseResponse {
    private final String url;
    private final String param;
    private final String callback;
    private final String orderNo;
    private final String method;

    /**
     * Each field falls back to an empty string when its key is missing, so method may be empty.
     */
    public PayResponse(JSONObject json) {
        url = json.optString("url");
        param = json.optString("param");
        callback = json.optString("callback");
        orderNo = json.optString("order_no");
        method = json.optString("method");
    }

    public String getUrl() {
        return url;
    }

    public String getParam() {
        return param;
    }

    public String getCallback() {
        return callback;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMethod() {
        return method;
    }
}

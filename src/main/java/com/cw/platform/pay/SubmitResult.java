/*
 * Holds a channel submit reply (order number, status, amount) and renders it as a query-style
 * string.
 */
package com.cw.platform.pay;

import org.json.JSONObject;

/**
 * 易宝通道的提交结果：订单号、状态（paid/unpaid）和金额。
 */
public class SubmitResult {
    private final String orderNo;
    private final String status;
    private final String amount;

    public SubmitResult(JSONObject json) {
        orderNo = json.optString("order_no");
        status = json.optString("status");
        amount = json.optString("amount");
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * @return 上报给服务器的结果文字 "order_no=..&status=..&amount=.."
     */
    @Override
    public String toString() {
        // Values are joined as they are; e.g. order A1, status paid and amount 10 give
        // order_no=A1&status=paid&amount=10.
        return "order_no=" + orderNo + "&status=" + status + "&amount=" + amount;
    }
}

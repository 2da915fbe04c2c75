/*
 * Turns the records array of a server answer into display lines of order number, amount in yuan,
 * pay method name and state.
 */
package com.cw.platform.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号的充值记录，每条为 "金额元 方式 状态" 的文字
 */
public class PayRecordList extends BaseResponse {
    private final List<String> records = new ArrayList<String>();

    public PayRecordList(JSONObject json) {
        JSONArray array = json.optJSONArray("records");
        // A missing records array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            // valueOf throws for a pay_type that matches no PayType name, so each record must
            // carry a known name; e.g. order A1, amount 10, alipay, paid gives "A1  10元  支付宝
            // paid".
            PayType type = PayType.valueOf(record.optString("pay_type"));
            records.add(record.optString("order_no") + "  " + record.optString("amount") + "元  "
                    + PayType.getDisplayName(type) + "  " + record.optString("state"));
        }
    }

    public List<String> getRecords() {
        return records;
    }
}

/*
 * Names the payment channels a card order can use; fromCode maps a server code string to one.
 */
package com.cw.platform.model;

/**
 * 充值卡订单的支付通道
 */
public enum PayChannel {
    shenzhoufu, yeepay, unknown;

    /**
     * @return 代码对应的通道，未知代码为 unknown
     */
    public static PayChannel fromCode(String code) {
        // Matching is exact and case-sensitive on the constant name; a null or unmatched code
        // falls through to unknown.
        for (PayChannel channel : values()) {
            if (channel.name().equals(code)) {
                return channel;
            }
        }
        return unknown;
    }
}

/*
 * Lists the pay methods and maps each one to its display name by ordinal.
 */
package com.cw.platform.model;

/**
 * 充值方式
 */
public enum PayType {
    cmcc, cucc, ctcc, jcard, alipay, tenpay, unionpay;

    /**
     * Indexed by ordinal, so the order must match the constants; e.g. alipay, ordinal 4, gives
     * 支付宝.
     */
    private static final String[] NAMES = {"移动充值卡", "联通充值卡", "电信充值卡", "骏网一卡通", "支付宝", "财付通", "银联卡"};

    public static String getDisplayName(PayType type) {
        return NAMES[type.ordinal()];
    }
}

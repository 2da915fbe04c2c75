/*
 * Maps a channel result code to a failure reason code string.
 */
package com.cw.platform.pay;

/**
 * 神州付通道结果码的失败原因。
 */
public class PayResultUtils {

    /** 订单不存在 */
    private static final int UNKNOWN_ORDER = 101;

    /** 订单未支付 */
    private static final int UNPAID = 102;

    /**
     * @return 已知失败码的原因代码文字，其它为 "-1"
     */
    public static String getErrorCode(int result) {
        // Only 101 and 102 keep their own text; every other value, including 200, maps to "-1".
        switch (result) {
        case UNKNOWN_ORDER:
        case UNPAID:
            return String.valueOf(result);
        default:
            return "-1";
        }
    }
}

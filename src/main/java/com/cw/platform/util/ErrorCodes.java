/*
 * Defines result codes and maps each to a user-facing message. Codes 1 and 2 are raised on the
 * client for network and parse failures, and the rest come from server answers. getMessage looks a
 * code up in a static table that is filled once when the class loads.
 */
package com.cw.platform.util;

import android.util.SparseArray;

/**
 * 错误码及其提示信息。1、2 由客户端产生，其余由服务器应答的 code 给出。
 */
public class ErrorCodes {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_AUTH = 1001;
    public static final int ERROR_BUSY = 1002;
    public static final int ERROR_UNAVAILABLE = 1003;
    public static final int PASSWORD_ERROR = 1004;
    public static final int USER_EXISTS = 1005;
    public static final int SESSION_INVALID = 1006;
    public static final int CODE_ERROR = 1007;
    public static final int PHONE_ERROR = 1008;
    public static final int OLD_PASSWORD_ERROR = 1009;
    /** 提示信息带一个 %s：支付方式名称 */
    public static final int PAY_REQUEST_FAILED = 1010;
    public static final int TOKEN_ERROR = 1011;
    public static final int PARAM_ERROR = 1012;

    /**
     * Keyed by code and filled in the static block below before any getMessage call can read it.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(ERROR_NETWORK, "网络异常,请检查网络后重试.");
        MESSAGES.put(ERROR_SERVER, "服务器异常,请稍后重试.");
        MESSAGES.put(ERROR_AUTH, "应用授权失败.");
        MESSAGES.put(ERROR_BUSY, "服务器繁忙,请稍后重试.");
        MESSAGES.put(ERROR_UNAVAILABLE, "服务暂不可用,请稍后重试.");
        MESSAGES.put(PASSWORD_ERROR, "账号或密码错误.");
        MESSAGES.put(USER_EXISTS, "账号已存在.");
        MESSAGES.put(SESSION_INVALID, "登录已失效,请重新登录.");
        MESSAGES.put(CODE_ERROR, "验证码错误.");
        MESSAGES.put(PHONE_ERROR, "手机号码与账号不符.");
        MESSAGES.put(OLD_PASSWORD_ERROR, "原密码错误.");
        // The %s stays in the text; callers must pass this message through String.format with the
        // pay method name.
        MESSAGES.put(PAY_REQUEST_FAILED, "%s充值请求失败,请稍后重试.");
        MESSAGES.put(TOKEN_ERROR, "授权已失效,请重新授权.");
        MESSAGES.put(PARAM_ERROR, "请求参数错误.");
    }

    public static String getMessage(int code) {
        // Unknown codes never give null: e.g. 9999 gives the unknown-error text with 9999 in
        // parentheses.
        return MESSAGES.get(code, "未知错误(" + code + ").");
    }
}

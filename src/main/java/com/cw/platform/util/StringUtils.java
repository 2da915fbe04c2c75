/*
 * Two static string helpers: a null-or-empty check, and a long parser that trims its input and
 * returns 0 on any failure.
 */
package com.cw.platform.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return 解析失败时为 0
     */
    public static long parseLong(String str) {
        // A null input throws inside the try, so it also returns 0; for example " 42 " gives 42
        // and "abc" gives 0.
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

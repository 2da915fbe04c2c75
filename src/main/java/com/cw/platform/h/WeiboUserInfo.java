/*
 * optLong yields 0 and optString yields "" for an absent key. So an error reply gives id 0, and a
 * normal reply gives an empty error.
 */
package com.cw.platform.h;

import org.json.JSONObject;

/**
 * 新浪微博用户信息，授权无效时 id 为 0，error 为错误信息
 */
public class WeiboUserInfo {

    private final long id;
    private final String error;

    public WeiboUserInfo(JSONObject json) {
        id = json.optLong("id");
        error = json.optString("error");
    }

    public long getId() {
        return id;
    }

    public String getError() {
        return error;
    }
}

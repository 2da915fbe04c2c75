/*
 * Holds the account name and password the server generated for a quick registration.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 快速注册应答：服务器生成的账号和密码
 */
public class QuickRegisterResponse extends BaseResponse {
    private final String username;
    private final String password;

    /**
     * Missing keys give empty strings, never null.
     */
    public QuickRegisterResponse(JSONObject json) {
        username = json.optString("username");
        password = json.optString("password");
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

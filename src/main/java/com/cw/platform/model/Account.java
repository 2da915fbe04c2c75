/*
 * Login account model read from a JSON object with snake_case keys. Absent keys take the opt*
 * defaults: 0, "" or false. The no-arg constructor, which UserSession uses as its logged-out
 * value, leaves the string fields and accountType null. Only the username, avatar URL and
 * phone-bound flag can change after construction.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 登录账号信息
 */
public class Account extends BaseResponse {

    /**
     * 登录方式
     */
    public enum AccountType {
        chuangwan, qq, weibo, iaround;

        /**
         * @return 名称对应的登录方式，未知名称为 null
         */
        public static AccountType fromName(String name) {
            for (AccountType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private long userId;
    private String sessionId;
    private String username;
    private String nickname;
    private String openId;
    private String ip;
    private int port;
    private long timestamp;
    private String sign;
    private String avatarUrl;
    private int status;
    private boolean phoneBound;
    private AccountType accountType;

    public Account() {
    }

    /**
     * Each optString call returns "" for an absent key, so a parsed account can differ from an
     * empty one, whose strings are null.
     */
    public Account(JSONObject json) {
        userId = json.optLong("user_id");
        sessionId = json.optString("session_id");
        username = json.optString("username");
        nickname = json.optString("nickname");
        openId = json.optString("open_id");
        ip = json.optString("ip");
        port = json.optInt("port");
        timestamp = json.optLong("timestamp");
        sign = json.optString("sign");
        avatarUrl = json.optString("avatar_url");
        status = json.optInt("status");
        phoneBound = json.optBoolean("phone_bound");
        // An unknown or absent account_type leaves accountType null, so callers of getAccountType
        // must handle null.
        accountType = AccountType.fromName(json.optString("account_type"));
    }

    public long getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public void setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    @Override
    public String toString() {
        return "Account [userId=" + userId + ", username=" + username + ", nickname=" + nickname
                + ", openId=" + openId + ", accountType=" + accountType + ", phoneBound=" + phoneBound + "]";
    }
}

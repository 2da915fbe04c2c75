/*
 * Immutable holder for the nickname that QQAuth passes to onSuccess.
 */
package com.cw.platform.h;

/**
 * QQ用户信息
 */
public class QQUserInfo {

    private final String nickname;

    public QQUserInfo(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}

/*
 * Callback that is handed a CwLogin object as the login result.
 */
package com.cw.platform.open;

/**
 * 登录结果回调
 */
public interface CwLoginListener {
    void callback(CwLogin cwLogin);
}

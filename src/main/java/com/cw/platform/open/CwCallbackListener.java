/*
 * Callback that receives a single integer result code.
 */
package com.cw.platform.open;

/**
 * 结果码回调，码值见 CwErrorCode
 */
public interface CwCallbackListener {
    void callback(int code);
}

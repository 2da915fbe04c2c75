/*
 * Callback that receives the game order number used for a payment.
 */
package com.cw.platform.open;

/**
 * 充值回调，参数为本次充值所用的游戏定单号
 */
public interface CwListener {
    void callback(String order);
}

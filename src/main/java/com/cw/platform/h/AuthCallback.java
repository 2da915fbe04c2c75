/*
 * The auth classes call both methods from the background thread they start.
 */
package com.cw.platform.h;

/**
 * 第三方授权账号取个人信息的回调，在工作线程中执行
 */
public interface AuthCallback {

    void onSuccess(Object userInfo);

    void onFailure(int resultCode, String error);
}

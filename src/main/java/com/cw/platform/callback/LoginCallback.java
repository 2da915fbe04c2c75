/*
 * Receives either a parsed response or an error code with its message.
 */
package com.cw.platform.callback;

import com.cw.platform.model.BaseResponse;

/**
 * AccountApi 请求结果回调，在工作线程中调用
 */
public interface LoginCallback {
    void onSuccess(BaseResponse response);

    void onFailure(int errorCode, String msg);
}

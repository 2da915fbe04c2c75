package com.cw.platform.pay;

/**
 * 充值通道请求的结果回调，在工作线程中调用。
 */
public interface ResultCallback {

    /**
     * @param object 通道的应答：PayService 为 Integer 结果码，SubmitService 为 SubmitResult
     */
    void onSuccess(Object object);

    void onError(int code, String message);
}

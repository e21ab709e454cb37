package com.torbelio.voice.mobile.base.net;

/**
 * Outcome of a request that only reports a status code. HttpUtil forwards the request's final
 * onAfter to onAfter.
 */
public interface StatusCallback {

    void onSuccess(Object tag, int code);

    /**
     * 接口调用失败
     *
     * @param code    错误码
     * @param codeMsg 错误描述
     */
    void onError(Object tag, int code, String codeMsg);

    void onAfter(Object tag);
}

package com.dallarex.rxhttp.callback;

/**
 * 请求结果回调接口
 */
public interface ResultCallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T response);

    /**
     * 请求失败
     */
    void onFailure(int code, String msg);
}

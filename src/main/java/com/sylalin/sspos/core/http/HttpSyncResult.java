/*
 * Holds a synchronous request's outcome code, error text and typed response.
 */
package com.sylalin.sspos.core.http;

/**
 * @brief 同步请求结果
 */
public class HttpSyncResult<T> {
    public HttpResultCode resultCode;
    public String errMessage;
    public T responseData;
}

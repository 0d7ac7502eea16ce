/*
 * Outcome codes passed to HTTP completion callbacks and sync results.
 */
package com.sylalin.sspos.core.http;

/**
 * @brief 请求结果
 */
public enum  HttpResultCode {
    SUCCESS,
    FAILED,
    NETWORK_EXCEPTION,
    EXCEPTION
}

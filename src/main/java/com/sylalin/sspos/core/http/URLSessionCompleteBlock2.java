package com.sylalin.sspos.core.http;

/**
 * @brief 处理请求完成
 */
public interface URLSessionCompleteBlock2 {
    /**
     *
     * @param resultCode 结果码
     * @param response 请求结果
     * @param errMessage 失败信息
     */
    void onComplete(HttpResultCode resultCode, String response, String errMessage);
}

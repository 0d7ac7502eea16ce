package com.sylalin.sspos.core.http;

import org.json.JSONObject;

/**
 * @brief 处理完成
 */
public interface HttpCompleteBlock {
    /**
     *
     * @param ResultCode 结果码
     * @param response 结果
     * @param errMessage 失败描述
     */
    void onComplete(HttpResultCode ResultCode, JSONObject response, String errMessage);
}

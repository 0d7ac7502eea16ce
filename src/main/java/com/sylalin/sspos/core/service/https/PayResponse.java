/*
 * Holds a payment reply: status code and message, the rsp_aes_data payload, reply time and
 * signature, plus a nested refund reply.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResponse {
    public String code;
    public String msg;
    /**
     * base64-json
     */
    public String rsp_aes_data;
    public String rsp_time;
    public String sign;
    /**
     * 退款的数据.
     */
    public RefoundResponse refoundResponse;

    /**
     * refoundResponse is concatenated, so its own toString is used, or the text null when it is
     * unset.
     */
    @Override
    public String toString() {
        return "YLCPayResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", rsp_aes_data='" + rsp_aes_data + '\'' +
                ", rsp_time='" + rsp_time + '\'' +
                ", sign='" + sign + '\'' +
                ", refoundResponse=" + refoundResponse +
                '}';
    }

    /**
     * Writes refoundResponse as a nested object when it is set and omits it otherwise.
     */
    public JSONObject toJson() {
        String json = MyGson.getInstance().toJsonString(this);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}

/*
 * Holds a refund reply as strings: code and message, trade identifiers, the refund request number,
 * the rsp_aes_data string and the trade time.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class RefoundResponse {

    public String code;

    public String msg;

    public String trade_no;

    public String out_trade_no;

    public String siss_pay_channel;

    public String out_request_no;

    public String rsp_aes_data;

    public String trade_time;

    /**
     * PayResponse.toString embeds this output when it carries a refund reply.
     */
    @Override
    public String toString() {
        return "YLCRefoundResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", siss_pay_channel='" + siss_pay_channel + '\'' +
                ", out_request_no='" + out_request_no + '\'' +
                ", rsp_aes_data='" + rsp_aes_data + '\'' +
                ", trade_time='" + trade_time + '\'' +
                '}';
    }

    /**
     * Null fields are left out of the result, and a JSONException is printed and answered with an
     * empty object.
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

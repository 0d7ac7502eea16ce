/*
 * String holder for a decoded trade query result. It has every field of PayDecodeInfo plus openid
 * and trade_status, and follows the same toString and toJson pattern. The class does no decoding
 * itself: values stay as the exact strings its users set, and trade_status in particular is never
 * checked or mapped here.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDecodeInfo {
    public String random_str_a;
    public String random_str_b;
    public String code;
    public String trade_no;
    public String out_trade_no;
    public String siss_pay_channel;
    public String pay_way;
    public String total_amount;
    public String trade_time;
    public String third_trade_no;
    public String buyer_user_id;
    public String buyer_logon_id;
    public String openid;
    public String sub_openid;
    public String receipt_amount;
    public String trade_status;

    @Override
    public String toString() {
        return "YLCQueryDecodeInfo{" +
                "random_str_a='" + random_str_a + '\'' +
                ", random_str_b='" + random_str_b + '\'' +
                ", code='" + code + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", siss_pay_channel='" + siss_pay_channel + '\'' +
                ", pay_way='" + pay_way + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", trade_time='" + trade_time + '\'' +
                ", third_trade_no='" + third_trade_no + '\'' +
                ", buyer_user_id='" + buyer_user_id + '\'' +
                ", buyer_logon_id='" + buyer_logon_id + '\'' +
                ", openid='" + openid + '\'' +
                ", sub_openid='" + sub_openid + '\'' +
                ", receipt_amount='" + receipt_amount + '\'' +
                ", trade_status='" + trade_status + '\'' +
                '}';
    }

    /**
     * Serializes through the shared Gson and re-parses with org.json, so only non-null fields
     * become keys, named exactly as declared. On a JSONException it prints the trace and returns
     * an empty object.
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

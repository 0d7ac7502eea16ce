/*
 * Holds the plain-text fields of a sale payment request as public strings and turns them into an
 * org.json object. toJson serializes the object with the shared Gson instance and then re-parses
 * that text with JSONObject. Every JSON key is therefore the Java field name exactly as written,
 * including OrgTradeTime, so renaming a field changes the key that is sent.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class Aes {
    public String random_str_b;         // AES, 随机字符串
    public String timestamp;            // AES, 时间戳
    public String siss_pay_id;
    public String softdog_id;
    public String lock_serial_no;
    public String branch_no;
    public String siss_posid;
    public String siss_oper_id;

    public String out_trade_no;         // 销售的单号
    public String total_amount;         // 销售的总额
    public String auth_code;
    public String app_ver;              // 版本号
    public String payc_ver;
    public String OrgTradeTime;
    public String goods_detail2;        // 商品详情
    public String pay_way;              // 支付方式

    /**
     * Fields left null are absent from the result because a default Gson skips nulls. If
     * re-parsing fails, the stack trace is printed and an empty JSONObject is returned instead of
     * an exception.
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

    @Override
    public String toString() {
        return "YLCAes{" +
                "random_str_b='" + random_str_b + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", siss_pay_id='" + siss_pay_id + '\'' +
                ", softdog_id='" + softdog_id + '\'' +
                ", lock_serial_no='" + lock_serial_no + '\'' +
                ", branch_no='" + branch_no + '\'' +
                ", siss_posid='" + siss_posid + '\'' +
                ", siss_oper_id='" + siss_oper_id + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", auth_code='" + auth_code + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", payc_ver='" + payc_ver + '\'' +
                ", OrgTradeTime='" + OrgTradeTime + '\'' +
                ", goods_detail2='" + goods_detail2 + '\'' +
                ", pay_way='" + pay_way + '\'' +
                '}';
    }
}

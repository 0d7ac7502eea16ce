/*
 * Flat parameter object covering both payment and refund requests: the payment fields come first,
 * and the refund fields from out_request_no to refund_amount follow. toJson serializes through the
 * shared Gson and re-parses, so keys are the field names as declared.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestParam {
    public String siss_pay_id;
    public String out_trade_no;         // 销售的单号
    public String pay_way;              // 支付方式

    public String OrgTradeTime;
    public String siss_posid;
    public String siss_oper_id;
    public String softdog_id;
    public String branch_no;
    public String payc_ver;
    public String random_str_a;         // AES, 随机字符串
    public String random_str_b;         // AES, 随机字符串
    public String timestamp;            // AES, 时间戳
    public String aesKey;               // AES的key
    public String aesIV;                // AES的iv
    public String goods_detail2;        // 商品详情
    public String app_ver;              // 版本号
    /**
     * Initialized to an empty string so it is always written to JSON, as an empty value, even when
     * never assigned; fields without an initializer are omitted while they are null.
     */
    public String lock_serial_no = "";
    public String auth_code;
    /**
     * Also defaults to an empty string, so it appears in toJson output as "" until a real number
     * is set.
     */
    public String trade_no = "";        // 流水号

    /**
     * The amount fields below are plain strings; this class does no formatting, rounding or
     * numeric check, so callers supply the exact text to be sent.
     */
    public String out_request_no;       // 退款单号
    public String total_amount;
    public String discountable_amount;
    public String undiscountable_amount;
    public String refund_amount;

    @Override
    public String toString() {
        return "PayRequestParam{" +
                "siss_pay_id='" + siss_pay_id + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", pay_way='" + pay_way + '\'' +
                ", OrgTradeTime='" + OrgTradeTime + '\'' +
                ", siss_posid='" + siss_posid + '\'' +
                ", siss_oper_id='" + siss_oper_id + '\'' +
                ", softdog_id='" + softdog_id + '\'' +
                ", branch_no='" + branch_no + '\'' +
                ", payc_ver='" + payc_ver + '\'' +
                ", random_str_a='" + random_str_a + '\'' +
                ", random_str_b='" + random_str_b + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", aesKey='" + aesKey + '\'' +
                ", aesIV='" + aesIV + '\'' +
                ", goods_detail2='" + goods_detail2 + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", lock_serial_no='" + lock_serial_no + '\'' +
                ", auth_code='" + auth_code + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", out_request_no='" + out_request_no + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", discountable_amount='" + discountable_amount + '\'' +
                ", undiscountable_amount='" + undiscountable_amount + '\'' +
                ", refund_amount='" + refund_amount + '\'' +
                '}';
    }

    /**
     * Because two fields default to empty strings, an empty result normally signals a parse
     * failure, which is printed rather than thrown.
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

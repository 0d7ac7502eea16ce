/*
 * Flat refund request body. It combines the envelope fields also found in HttpParams
 * (req_rsa_index, req_rsa_data, req_aes_data, order_title, app_name, branch_name, siss_oper_name)
 * with the terminal, operator and trade fields also found in Aes, plus out_request_no and
 * refund_amount. toJson serializes it through the shared Gson and re-parses it, so keys match the
 * field names, including OrgTradeTime.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class RefoundParams {
    public String req_rsa_index;
    public String req_rsa_data;
    public String req_aes_data;
    public String siss_pay_id;
    public String softdog_id;
    public String lock_serial_no;
    public String branch_no;
    public String branch_name;
    public String siss_posid;
    public String siss_oper_id;
    public String siss_oper_name;
    public String out_trade_no;
    /** 要退款的流水号. */
    public String out_request_no;
    /** 销售的总额 */
    public String total_amount;
    /** 退款金额. */
    public String refund_amount;
    /** 支付方式 */
    public String pay_way;
    public String order_title;
    public String app_name;
    public String app_ver;
    public String payc_ver;
    public String OrgTradeTime;

    /**
     * Unlike PayRequestParam, no field here has a default value, so any field left unassigned is
     * simply missing from the JSON. A parse failure prints the trace and returns an empty object.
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
        return "RefoundParams{" +
                "req_rsa_index='" + req_rsa_index + '\'' +
                ", req_rsa_data='" + req_rsa_data + '\'' +
                ", req_aes_data='" + req_aes_data + '\'' +
                ", siss_pay_id='" + siss_pay_id + '\'' +
                ", softdog_id='" + softdog_id + '\'' +
                ", lock_serial_no='" + lock_serial_no + '\'' +
                ", branch_no='" + branch_no + '\'' +
                ", branch_name='" + branch_name + '\'' +
                ", siss_posid='" + siss_posid + '\'' +
                ", siss_oper_id='" + siss_oper_id + '\'' +
                ", siss_oper_name='" + siss_oper_name + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", out_request_no='" + out_request_no + '\'' +
                ", total_amount='" + total_amount + '\'' +
                ", refund_amount='" + refund_amount + '\'' +
                ", pay_way='" + pay_way + '\'' +
                ", order_title='" + order_title + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", payc_ver='" + payc_ver + '\'' +
                ", OrgTradeTime='" + OrgTradeTime + '\'' +
                '}';
    }

}

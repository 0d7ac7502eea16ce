/*
 * Holds one payment request and converts it to an org.json JSONObject. toJson serializes every
 * field with Gson, parses that text back into a JSONObject, and then puts goods_detail in again,
 * so the key carries the JSONArray itself instead of Gson's output for it. If parsing fails it
 * logs the trace and returns an empty object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求参数
 */
public class SylaLinPayRequestParam {
    /**
     * 接口版本号
     */
    public String version;
    /**
     * 请求数据
     */
    public String request_data;
    // 加密相关
    public String aesKey;
    public String aesIV;
    public String random_str_a;


    public String siss_oper_id;	    // 操作员工号
    public String siss_oper_name;    // 操作员名称
    public String siss_posid;	    // 机器号
    public String branch_no;	     // 门店编码
    public String branch_name;	     // 门店名称
    public String out_trade_no;	     // 商户订单号
    public String out_request_no;
    public String order_title;
    public String siss_pay_id;	    // 保留字段
    public String discountable_amount;	    // 可打折金额
    public String undiscountable_amount;	 // 不可打折金额
    public String refund_amount;	     // 退款金额
    public String total_amount;	         // 支付总金额
    public String auth_code;	         // 条形码
    public String pay_way;		         // 支付方式
    public String OrgTradeTime;	         // 业务时间

    public JSONArray goods_detail;	     // 商品详细信息


    // 应用与加密锁信息
    public String app_name;	        // 应用名称
    public String app_ver;	        // 应用版本号
    public String softdog_id;		// 加密锁ID
    /**
     * Defaults to empty so toJson always writes this key, since Gson by default leaves out fields
     * that are null.
     */
    public String lock_serial_no = "";	// 锁标识
    public String payc_ver;			// 接口版本号

    public String server_ip = "";	   // 服务器ip
    public String trade_no = "";	// 交易流水号
    public String random_str_b;



    public JSONObject toJson() {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // With a null goods_detail, org.json's put removes the key instead of writing a null
            // value.
            jsonObject.put("goods_detail", this.goods_detail);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}

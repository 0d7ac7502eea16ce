/*
 * Carries the fields of one Alipay pay or refund request and turns them into an org.json object.
 * Most strings start empty. scene, siss_oper_id, siss_posid, terminal_params and goods_detail
 * start null, and Gson leaves null fields out by default, so those keys are absent until set.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.GCFunc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoV2 {
    public String out_trade_no = "";
    public String auth_code = "";
    public String total_amount = "";
    public String subject = "";
    public String app_id = "";
    public String store_id = "";
    public String seller_id = "";
    public String terminal_id = "";
    public String discountable_amount = "";
    public String undiscountable_amount = "";
    public String trade_no = "";
    public String privite_key_str = "";
    public String privite_key_str_p2 = "";
    public String alipay_publick_key_str = "";
    public String alipay_publick_key_str_p2 = "";
    /**
     * Read once when the object is built, so later changes to GCFunc.getPayVersion do not reach an
     * existing instance.
     */
    public String version = GCFunc.getPayVersion();
    public String request_data = "";
    public String server_ip = "";
    public String app_name = "";
    public String softdog_id = "";
    public String sell_way = "";
    public String flow_no = "";
    public String branch_no = "";
    public String refund_amount = "";
    public String out_request_no = "";//单笔支付的商家订单号
    public String alipay_store_id = "";//	String(32)	20180326000161135000000234	支付宝的店铺编号
    public String operator_id = "";//	Long	8912	操作员号
    public JSONArray goods_detail = null;//	JSONArray	见下表	商品明细列表(专门处理取整后剩下的分数)
    public String lock_serial_no = "";//	否	String	2117072417589781	货柜交易流水
    public String is_self_help_pos = "1"; //设备类型：是否为自助终端 0:自助终端，1:非自助终端

    /**
     * Gson writes the fields and the text is parsed into org.json. Both named key strings are then
     * overwritten with empty strings. goods_detail is put back as the JSONArray itself so it
     * appears as a plain array rather than as Gson's view of the array object. A null goods_detail
     * leaves that key out.
     */
    public JSONObject toJson() {
        String jsonstr = new Gson().toJson(this);
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            jsonObject.put("privite_key_str", "");
            jsonObject.put("alipay_publick_key_str", "");
            jsonObject.put("goods_detail", goods_detail);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
    public String scene; //新增接口 sxpos.pay.init.all.trxvoucher收银单接口
    public String siss_oper_id;
    public String siss_posid;
    public String terminal_params;//json格式的字符串，原参考接口alipay.trade.pay




}

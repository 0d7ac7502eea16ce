package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.GCFunc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPayInfo {
    public String app_name;	// 应用名称
    public String appid; //微信支付appid
    public String siss_oper_id; //操作员工号
    public String cus_name;    //顾客名称
    public String branch_no;	// 门店编码
    public String device_info;	// 终端设备号
    public String nonce_str;	// 随机字符串
    public String sign;	// 签名
    public String body;	// 商品描述
    public String detail;	// 商品名称明细列表
    public String attach;	// 附加数据
    public String out_trade_no= "";	// 商户订单号
    public String fee_type;    // 货币类型
    /**
     * Integer fen, e.g. 12.34 yuan is sent as 1234.
     */
    public int total_fee;	// 订单总金额，单位为分
    public String spbill_create_ip;	// 调用微信支付 API 的机器 IP
    public String time_start;	// 订单生成时间
    public String time_expire;	// 订单失效时间
    public String out_refund_no;	// 退款单号
    public int refund_fee;		// 退款金额，单位为分
    public String request_data;		// 请求参数
    public String siss_posid;		//机器号
    public String softdog_id;	// 加密锁ID
    public String lock_serial_no = "";	// 锁唯一标识
    public String server_ip;	  // 服务器ip
    public String notify_url;	// 接收微信支付成功通知
    public String wxpay_serverip;   //微信支付服务器ip

    /**
     * Read through GCFunc each time an instance is created, not once per class.
     */
    public String version =  GCFunc.getPayVersion();
    public String openid = "";
    public String sub_openid = "";
    public String transaction_id; // 微信订单号
    public String key; // 签名密钥
    public String mch_id;    // 商户号
    public String goods_tag;		// 订单标记
    public String auth_code;		// 扫码支付授权码
    public String sub_appid;		// 子商户公众账号 ID
    public String sub_mch_id;		// 子商户 ID
    public String flow_no;		// 流水号
    public String sell_way;	// 销售方式
    public JSONArray goods_detail;


    /**
     * Same scheme as the other toJson. Gson output is reparsed, and goods_detail is put back as
     * the raw JSONArray. Null goods_detail drops the key, and a JSONException yields an empty
     * object.
     */
    public JSONObject toJson() {

        Gson gson = new Gson();

        String jsonStr = gson.toJson(this);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("goods_detail", this.goods_detail);
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

}

package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OpFlowRequest {
    /**
     * Declared as String, so it is sent as a JSON string such as "101", not as a number.
     */
    public String id;	//	是	int	Pos机器码 区分为低配和高配 低配ID：101  高配ID：100
    public String username;	//	是	string	登录员工号
    public String product;	//	是	string	门店号
    public String pos_no;	//	是	string	机号
    public String flow_no;	//	是	string	流水号(缴费/充值/兑换积分单号)
    public String flow_type;	//	是	string	付款方式类型(R1现金,A3支付宝,R2积分,V1储值,C2礼券,R3其他,D1微信)
    public String pay_way;	//	是	string	付款方式(R1现金,A3支付宝,R2积分,V1储值,C2礼券,R3其他,D1微信)
    public String pay_name;	//	是	string	付款方式名称
    /**
     * A double, so Gson writes a JSON number such as 12.5, not a string.
     */
    public double amount;	//	是	string	支付金额
    public String trade_time;	//	是	string	交易时间(格式"yyyy-MM-dd HH:mm:ss")

    public JSONObject toJson() {
        String jsonstr = new Gson().toJson(this);
        try {
            return new JSONObject(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}

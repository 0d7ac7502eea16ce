/*
 * Carries one recharge with flow number, member, operator, branch, amounts, pay way and a nested
 * RechargePayFlow, sent as org.json through Gson. paymentFlow starts null and is omitted until
 * set, after which it nests as an object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest {
    public String flow_no = "";
    public String as_vipNo = "";
    public String oper_id = "";
    public String branch_no = "";
    public double amount = 0d;
    public double real_amount = 0d;
    public String pay_way = "";
    public RechargePayFlow paymentFlow;

    public JSONObject toJson(){
        String jsonstr = new Gson().toJson(this);
        try {
            return new JSONObject(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}

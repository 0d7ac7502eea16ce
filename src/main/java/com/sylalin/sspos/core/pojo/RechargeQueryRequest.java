/*
 * Carries member, operator, branch, amount and member type for a recharge query, converted to
 * org.json through Gson. Every field has a non-null default, so all five keys are sent unless
 * nulled.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeQueryRequest {
    public String as_vipNo = "";
    public String oper_id = "";
    public String branch_no = "";
    public double amount = 0d;
    public String vipType = "";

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

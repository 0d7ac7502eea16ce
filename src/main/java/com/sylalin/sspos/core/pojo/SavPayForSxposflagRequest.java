/*
 * Carries a payment record with operator, branch, member, flow numbers, pay way, three amounts,
 * types, voucher and date, converted to org.json through Gson. Only flowNo starts empty, and other
 * strings are omitted while null. The doubles are sent as 0 when unset.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SavPayForSxposflagRequest {
    public String flowNo = "";

    public String as_operId;
    public String as_branchNo;
    public String as_vipNo;
    public String as_flow_No;
    public String pay_way;
    public double pay_amount;
    public double rebateAmount;
    public double rechargeAmount;
    public String sav_type;
    public String sell_way;
    public String voucher_no;
    public String as_oper_Date;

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

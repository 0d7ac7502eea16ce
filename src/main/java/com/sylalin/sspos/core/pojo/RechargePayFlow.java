/*
 * Carries a payment code, voucher number and local transaction number, converted to org.json
 * through Gson. All three start empty, so their keys are sent by default.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayFlow {
    public String paymentCode = "";
    public String voucherNo = "";
    public String localTransNo = "";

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

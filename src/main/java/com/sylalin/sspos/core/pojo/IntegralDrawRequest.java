/*
 * Carries a shop id, openId and card number, converted to org.json through Gson. Null fields are
 * omitted, and a parse failure gives an empty object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralDrawRequest {
    public String shopId; //会员商户号
    public String openId; //openId
    public String cardId; //会员卡号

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

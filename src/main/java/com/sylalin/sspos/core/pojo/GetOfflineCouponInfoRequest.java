/*
 * Carries the flow number, amount, operator, store, member and sold items for an offline coupon
 * lookup, converted to org.json through Gson. Items and CouponInfoNo start non-null, so their keys
 * are sent even when unset.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.sylalin.sspos.core.dao.SaleFlow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOfflineCouponInfoRequest {
    public String FlowNo;
    public String CouponInfoNo = "";
    public double pay_amt;
    public String OperId;
    public String StoreNo;
    public String VipNo;
    public ArrayList<SaleFlow> Items = new ArrayList<SaleFlow>();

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

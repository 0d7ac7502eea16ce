/*
 * Sends the sold items and member number for a promotion calculation as org.json via Gson. Items
 * starts null and is omitted until assigned, while VipAccNum is sent as 0 by default.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.sylalin.sspos.core.dao.SaleFlow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPromotionRequest {
    public ArrayList<SaleFlow> Items;
    public String VipNo;
    public double VipAccNum = 0d; //是否需要过去会员账户积分可使用积分的值 不用传 传0即可
    public String isNeedCalculateSale = "";//是否需要优惠重算(重算：1，不重算：空，或0)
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

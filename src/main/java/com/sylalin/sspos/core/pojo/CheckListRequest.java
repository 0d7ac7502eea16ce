/*
 * Carries login and device identifiers and converts them to org.json through Gson. ApiVer starts
 * empty, so its key is present by default, while any other field left null is omitted.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListRequest {
    // 上送机器码
    public String id;
    // 登录帐号
    public String username;
    // 分店号
    public String proxy;
    public String ApiVer = "";
    //柜组
    public String product;
    //小票打印编号
    public String posno;
    // 机器信息
    public String device_type;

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

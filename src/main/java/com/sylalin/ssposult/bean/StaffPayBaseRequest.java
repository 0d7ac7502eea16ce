/*
 * Base request body whose four fields start with fixed values. toJson serializes the object
 * through Gson and parses the text into a JSONObject; on a JSONException it sends the message to
 * Log.database and falls back to an empty object. StaffPayBindDeviceReq extends this class with
 * its own fields.
 */
package com.sylalin.ssposult.bean;

import com.google.gson.Gson;
import com.sylalin.sspos.core.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffPayBaseRequest  implements Serializable {
    public String CCB_IBSVersion="V6"; //固定传值
    public int PT_STYLE=8;     //系统风格，8对应 蓝色风格：sp8
    public String PT_LANUAGE="CN";  //语言，固定传值
    public boolean isAjaxRequest = true;  //是否异步，固定传值

    /**
     * Builds a new JSONObject on every call and never returns null.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String str = gson.toJson(this);
        JSONObject jo = null;
        try {
            jo = new JSONObject(str);
        } catch (JSONException e) {
            Log.database(e.getMessage());
            jo = new JSONObject();
        }
        return jo;
    }

    @Override
    public String toString() {
        return "StaffPayBaseRequest{" +
                "CCB_IBSVersion='" + CCB_IBSVersion + '\'' +
                ", PT_STYLE=" + PT_STYLE +
                ", PT_LANUAGE='" + PT_LANUAGE + '\'' +
                ", isAjaxRequest=" + isAjaxRequest +
                '}';
    }
}

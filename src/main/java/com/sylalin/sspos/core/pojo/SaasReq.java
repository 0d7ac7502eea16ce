/*
 * Carries an operator id and timestamp, converted to org.json through Gson. Fields left null are
 * omitted, and a parse failure gives an empty object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SaasReq {
    public String OperId;
    public String Timestamp;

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

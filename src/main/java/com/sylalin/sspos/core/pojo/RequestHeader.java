/*
 * Holds the device and branch identity for a request plus a Gson JsonObject payload in Data. Gson
 * writes Data as the JSON it already holds, so the payload nests directly in the result. Null
 * fields are omitted.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeader {
    public String DeviceId;
    public String PosId;
    public String BranchNo;
    public String DeviceType;
    public String DeviceName;
    public String Version;
    public JsonObject Data;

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

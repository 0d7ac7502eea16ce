/*
 * Carries three string fields and converts them to org.json by Gson serialization and re-parsing.
 * Null fields are omitted, and a parse failure yields an empty object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListHttpRequest {
    public String rsa_index;
    public String rsa_data;
    public String aes_data;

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

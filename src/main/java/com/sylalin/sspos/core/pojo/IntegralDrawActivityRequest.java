/*
 * Carries a shop id and a list of template types, converted to org.json through Gson. Either field
 * left null is omitted, and a parse failure gives an empty object.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralDrawActivityRequest {
    public String shopId;
    public ArrayList<String> templateTypes;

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

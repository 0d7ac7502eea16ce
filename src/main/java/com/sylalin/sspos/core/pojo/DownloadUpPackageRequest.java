/*
 * Carries online and local package versions, a URL and an end date, converted to org.json through
 * Gson. All fields start empty, so each key is sent unless set to null.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUpPackageRequest {
    public String onLinePackageVersion = "";
    public String onLinePackageDateVersion = "";
    public String onLinePackageUrl = "";
    public String PackageVersion = "";
    public String PackageDateVersion = "";
    public String upEndDate = "";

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

/*
 * Builds a paged general report query, made of a report name, an ordered list of GeneralQueryParam
 * entries and page settings, and sends it as org.json via Gson. Every constructor creates the
 * parameter list, so addParam works right after any of them.
 */
package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralQueryRequest {
    public ArrayList<GeneralQueryParam> QueryParams;
    public String ReportName = "";
    /**
     * The defaults ask for the first page, index 0, of 100 rows.
     */
    public int PageSize = 100;
    public int PageIndex = 0;

    public GeneralQueryRequest() {
        QueryParams = new ArrayList<GeneralQueryParam>();
    }

    public GeneralQueryRequest(String reportname) {
        QueryParams = new ArrayList<GeneralQueryParam>();
        this.ReportName = reportname;
    }

    public GeneralQueryRequest(String reportname, GeneralQueryParam param) {
        QueryParams = new ArrayList<GeneralQueryParam>();
        this.ReportName = reportname;
        QueryParams.add(param);
    }

    public void addParam(GeneralQueryParam param){
        QueryParams.add(param);
    }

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

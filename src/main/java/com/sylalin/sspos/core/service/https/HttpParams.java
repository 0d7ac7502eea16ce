/*
 * Outer request body made of public strings, turned into JSON by toJson, which serializes through
 * the shared Gson and re-parses into a JSONObject whose keys equal the field names.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParams {
    public String req_rsa_index;        // RSA index
    public String req_rsa_data;         // RSA
    public String order_title;
    public String app_name;
    public String branch_name;
    public String siss_oper_name;
    public String req_aes_data;

    /**
     * Unset fields are omitted rather than sent as null, and a parse failure yields an empty
     * object after printing the stack trace.
     */
    public JSONObject toJson() {
        String json = MyGson.getInstance().toJsonString(this);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public String toString() {
        return "HttpParams{" +
                "req_rsa_index='" + req_rsa_index + '\'' +
                ", req_rsa_data='" + req_rsa_data + '\'' +
                ", order_title='" + order_title + '\'' +
                ", app_name='" + app_name + '\'' +
                ", branch_name='" + branch_name + '\'' +
                ", siss_oper_name='" + siss_oper_name + '\'' +
                ", req_aes_data='" + req_aes_data + '\'' +
                '}';
    }
}

/*
 * Three-string holder whose toJson emits the keys k, r and v for whichever are set, via Gson and
 * org.json, and an empty object if re-parsing fails; toString lists them in the order k, v, r.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class Rsa {
    public String k;
    public String r;
    public String v;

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
        return "YLCRsa{" +
                "k='" + k + '\'' +
                ", v='" + v + '\'' +
                ", r='" + r + '\'' +
                '}';
    }
}

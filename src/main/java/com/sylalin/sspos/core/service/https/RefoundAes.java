/*
 * Two-field plain-text part of a refund request; toJson yields at most the keys random_str_b and
 * timestamp, and an empty object when neither is set or parsing fails.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class RefoundAes {
    public String random_str_b;

    public String timestamp;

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
        return "RefoundAes{" +
                "random_str_b='" + random_str_b + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}

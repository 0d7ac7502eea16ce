/*
 * Bundles a server address with the request objects of one call; toJson nests each non-null member
 * as a JSON object under its field name and leaves null members out.
 */
package com.sylalin.sspos.core.service.https;

import org.json.JSONException;
import org.json.JSONObject;

public class Params {
    public String server_ip;
    public Rsa ylcRsa;
    public Aes ylcAes;
    public PayRequestParam ylcGeneralParams;
    public RefoundParams refoundParams;
    public RefoundAes ylcRefoundAes;
    public HttpParams httpParams;

    public JSONObject toJson() {
        String json = MyGson.getInstance().toJsonString(this);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}

/*
 * Lazy-holder singleton around one Gson: the first getInstance call initializes HolderClass, whose
 * constructor assigns gson, so the null branch in toJsonString is not reached through getInstance.
 */
package com.sylalin.sspos.core.service.https;

import com.google.gson.Gson;

public class MyGson {
    private static Gson gson;

    private static class HolderClass {
        private static final MyGson instance = new MyGson();
    }

    public static MyGson getInstance() {
        return HolderClass.instance;
    }

    private MyGson() {
        gson = new Gson();
    }

    public String toJsonString(Object object) {
        if (gson != null) {
            return gson.toJson(object);
        }
        return null;
    }
}

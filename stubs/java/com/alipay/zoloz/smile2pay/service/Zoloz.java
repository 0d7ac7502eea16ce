// Stand-in for the Alipay face-pay SDK (com.alipay.zoloz.smile2pay.service): not served by any registry; only
// the members this app calls. There is no face camera here: meta-info and verify calls answer at once with
// code "1003" and a message (no "metainfo"/"alipayUid"), the callers' failure path ("1000" would be success).
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static Zoloz instance;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public void zolozInstall(Map merchantInfo) {
    }

    public void zolozGetMetaInfo(Map merchantInfo, ZolozCallback callback) {
        answer(callback);
    }

    public void zolozVerify(String zimId, Map<String, String> params, ZolozCallback callback) {
        answer(callback);
    }

    private static void answer(ZolozCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("code", "1003");
        result.put("subCode", "no face camera on this device");
        if (callback != null) {
            callback.response(result);
        }
    }
}

// Stand-in for the Alipay face-pay SDK (com.alipay.zoloz.smile2pay.service): not served by any registry; only
// the members this app calls. The face camera is there; the face in front of it is the one the run names
// (stubs.Face). zolozGetMetaInfo answers "1000" with a metainfo made from the merchant info. zolozVerify
// answers "1000" with the face's Alipay user id ("alipayUid", made from the face and the merchant's app id)
// and an "ftoken" carrying that id and the zimId (the gateway stand-in reads them back); with no face named
// it answers "1003", the customer's exit.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import stubs.Face;

public class Zoloz {
    private static Zoloz instance;
    private Map merchantInfo = new HashMap();

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public void zolozInstall(Map merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void zolozGetMetaInfo(Map merchantInfo, ZolozCallback callback) {
        this.merchantInfo = merchantInfo;
        Map<String, String> result = new HashMap<>();
        result.put("code", "1000");
        result.put("metainfo", Face.token("meta", String.valueOf(merchantInfo.get("appId")), String.valueOf(merchantInfo.get("deviceNum"))));
        callback.response(result);
    }

    public void zolozVerify(String zimId, Map<String, String> params, ZolozCallback callback) {
        String face = Face.named();
        Map<String, String> result = new HashMap<>();
        if (face == null) {
            result.put("code", "1003");
            result.put("subCode", "用户退出");
        } else {
            String uid = "2088" + Face.digits(merchantInfo.get("appId"), face);
            result.put("code", "1000");
            result.put("alipayUid", uid);
            result.put("ftoken", Face.token(uid, zimId));
        }
        callback.response(result);
    }
}

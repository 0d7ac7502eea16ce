// Stand-in for the WeChat face-pay SDK (com.tencent.wxpayface): not served by any registry; only the members
// this app calls. The device is there; the face in front of it is the one the run names (stubs.Face). With a
// face, the face calls answer SUCCESS: the face's openid under the request's appid and its sub_openid under
// sub_appid, and for a payment a face_code that carries the openid, out_trade_no and total_fee it was given
// (the gateway stand-in reads them back). With no face named they answer USER_CANCEL, the customer's cancel.
package com.tencent.wxpayface;

import android.content.Context;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import stubs.Face;

public class WxPayFace {
    private static final WxPayFace instance = new WxPayFace();
    private int rawdata;

    public static WxPayFace getInstance() {
        return instance;
    }

    public void initWxpayface(Context context, IWxPayfaceCallback callback) {
        answer(callback, result("SUCCESS"));
    }

    public void releaseWxpayface(Context context) {
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, Object> result = result("SUCCESS");
        result.put("rawdata", Face.token("device", android.os.Build.SERIAL, String.valueOf(++rawdata)));
        answer(callback, result);
    }

    public void getWxpayfaceCode(Map info, IWxPayfaceCallback callback) {
        Map<String, Object> result = faceIds(info);
        if (result.containsKey("openid")) {
            result.put("face_code", Face.token((String) result.get("openid"), String.valueOf(info.get("out_trade_no")), String.valueOf(info.get("total_fee"))));
        }
        answer(callback, result);
    }

    public void getWxpayfaceUserInfo(Map info, IWxPayfaceCallback callback) {
        answer(callback, faceIds(info));
    }

    public void updateWxpayfacePayResult(Map info, IWxPayfaceCallback callback) {
        answer(callback, result("SUCCESS"));
    }

    public void updateWxpayfaceBannerState(Map info, IWxPayfaceCallback callback) {
        answer(callback, result("SUCCESS"));
    }

    public void reportOrder(Map info, IWxPayfaceCallback callback) {
        answer(callback, result("SUCCESS"));
    }

    /** The named face's ids for the request's app ids, or the customer's cancel. */
    private static Map<String, Object> faceIds(Map info) {
        String face = Face.named();
        if (face == null) {
            Map<String, Object> result = result("USER_CANCEL");
            result.put("return_msg", "用户取消");
            return result;
        }
        Map<String, Object> result = result("SUCCESS");
        result.put("openid", "o" + Face.digits(info.get("appid"), face));
        result.put("sub_openid", "o" + Face.digits(info.containsKey("sub_appid") ? info.get("sub_appid") : info.get("appid"), face));
        return result;
    }

    private static Map<String, Object> result(String code) {
        Map<String, Object> result = new HashMap<>();
        result.put("return_code", code);
        result.put("err_code", 0);
        result.put("return_msg", code);
        return result;
    }

    private static void answer(IWxPayfaceCallback callback, Map<String, Object> result) {
        if (callback == null) {
            return;
        }
        try {
            callback.response(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the WeChat face-pay SDK (com.tencent.wxpayface): not served by any registry; only the members
// this app calls. There is no face-pay device or WeChat face service here: every call answers its callback
// at once with return_code "ERROR" and a message saying so, the callers' failure path.
package com.tencent.wxpayface;

import android.content.Context;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class WxPayFace {
    private static final WxPayFace instance = new WxPayFace();

    public static WxPayFace getInstance() {
        return instance;
    }

    public void initWxpayface(Context context, IWxPayfaceCallback callback) {
        answer("initWxpayface", callback);
    }

    public void releaseWxpayface(Context context) {
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        answer("getWxpayfaceRawdata", callback);
    }

    public void getWxpayfaceCode(Map info, IWxPayfaceCallback callback) {
        answer("getWxpayfaceCode", callback);
    }

    public void getWxpayfaceUserInfo(Map info, IWxPayfaceCallback callback) {
        answer("getWxpayfaceUserInfo", callback);
    }

    public void updateWxpayfacePayResult(Map info, IWxPayfaceCallback callback) {
        answer("updateWxpayfacePayResult", callback);
    }

    public void updateWxpayfaceBannerState(Map info, IWxPayfaceCallback callback) {
        answer("updateWxpayfaceBannerState", callback);
    }

    public void reportOrder(Map info, IWxPayfaceCallback callback) {
        answer("reportOrder", callback);
    }

    private static void answer(String call, IWxPayfaceCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("return_code", "ERROR");
        result.put("err_code", -1);
        result.put("return_msg", call + ": no WeChat face-pay service on this device");
        try {
            callback.response(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

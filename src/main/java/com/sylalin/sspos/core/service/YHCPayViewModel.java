/*
 * Queries a payment's result from a remote service by pay_id, signing the request with an MD5 of
 * the pay_id and a fixed token. The outcome is reported through a callback on the main thread.
 * Each stage is written to DbLog under a freshly generated bill number that serves only as a log
 * key.
 */
package com.sylalin.sspos.core.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.YHCTradeQueryResponse;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class YHCPayViewModel {
    public enum ResultCode {
        SUCCESS,//成功
        PROGRESS,//用户未支付
        FAILED,//支付失败
        EXCEPTION,//异常，如网络问题等
    }

    public interface CompleteBlock<T> {
        void onComplete(ResultCode code, T response, String message);
    }

    /**
     * The signed string is "pay_id=<payId>&token=<token>". The timestamp is sent in seconds but is
     * not part of the signature. If building the JSON body fails, the error is logged and the
     * block is never called.
     */
    public static void payResultQuery(String payId, CompleteBlock<YHCTradeQueryResponse> block) {

        String token = "YOUR_TOKEN";
        String tradeNo = BillNoUtil.getBillNo();
        Handler handler = new Handler(Looper.getMainLooper());
        long timestamp = System.currentTimeMillis() / 1000;// 时间戳 = 当前时间毫秒数 / 1000
        String signIn = "pay_id=" + payId + "&token=" + token;
        String params = signIn + "";
        String signature = Md5Util.md5(params);//params签名后是签名串signature
        JSONObject post = new JSONObject();

        try {
            post.put("timestamp", timestamp);
            post.put("signature", signature);
            post.put("pay_id", payId);
        } catch (JSONException e) {
            e.printStackTrace();
            DbLog.writeLog("核销yhc支付支付查询", tradeNo, e.getMessage());
            return;
        }

        // The host comes from the yhcPayHost system parameter, with the second argument as the
        // fallback.
        String url = DbDao.getSysParam("yhcPayHost", "https://eshop.payment.example") + "/wxc/pub/order/payResult";

        Http.asyncPost(url, post, false, (code, response, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                Log.i("payFailed:" + message);
                DbLog.writeLog("核销yhc支付扫码支付查询", tradeNo, message);

                handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, message));
            } else {
                Log.i("payResponse:" + response.toString());
                YHCTradeQueryResponse paymentResponse = new Gson().fromJson(response.toString(), YHCTradeQueryResponse.class);

                // optInt returns 0 when "code" is absent or not numeric, so such a reply is
                // reported as SUCCESS. Any other code is FAILED with the parsed msg as the
                // message.
                int codeValue = response.optInt("code");
                if (codeValue == 0) {
                    DbLog.writeLog("核销yhc支付扫码支付查询", tradeNo, "支付成功");
                    handler.post(() -> block.onComplete(ResultCode.SUCCESS, paymentResponse, null));
                } else {
                    DbLog.writeLog("核销yhc支付扫码支付查询", tradeNo, "支付失败：");
                    handler.post(() -> block.onComplete(ResultCode.FAILED, paymentResponse, paymentResponse.msg));
                }
            }
        });
    }
}

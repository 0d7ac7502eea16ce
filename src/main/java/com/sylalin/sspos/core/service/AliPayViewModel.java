/*
 * Builds Alipay pay and refund request models from the stored AlipayParamV2 settings and GCFunc
 * values. It posts them as JSON to a PayServer endpoint on the configured server IP and turns each
 * reply into a ResultCode plus a parsed response. Callers first get a model from
 * makePayRequestModel or makeRefundRequestModel, checking for null, then pass it to createTrans,
 * queryTransState or refund. Results reach the caller through a Handler on the main looper. If the
 * refund request itself fails, refund switches to polling the query endpoint every 3000 ms until a
 * reply arrives or six attempts have failed.
 */
package com.sylalin.sspos.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.AlipayTradePayResponse;
import com.sylalin.sspos.core.pojo.AlipayTradeQueryResponse;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; each static method builds its own Handler, Gson and LibUtil per call.
 */
public class AliPayViewModel {
    /**
     * Callback shared by the network methods. data is the parsed gateway response, and is null
     * whenever code is EXCEPTION. message carries error or status text and is null on most SUCCESS
     * and PROGRESS results.
     */
    public interface CompleteBlock<T> {
        void onComplete(ResultCode code, T data, String message);
    }


    /**
     * Delegates with an empty trade_no, which the full overload only uses when auth_code is
     * "verify".
     */
    static public AlipayInfoV2 makePayRequestModel(Context context,
                                                   String tradeNoPrefix, double totalAmount,
                                                   double discountable, double undiscountable, String goodsDetail,
                                                   String authCode, String scene, String terminalParams) {
        return makePayRequestModel(context, tradeNoPrefix, totalAmount,
                discountable, undiscountable, goodsDetail, authCode, scene, terminalParams, "");
    }

    /**
     * auth_code, tradeNoPrefix and context must be non-null, since methods are called on them
     * directly. When auth_code is "verify", the prefix is used unchanged as out_trade_no and
     * trade_no is copied from the argument. Otherwise a random-digit suffix pads the prefix to 30
     * characters and trade_no is left blank.
     */
    static public AlipayInfoV2 makePayRequestModel(Context context,
                                                   String tradeNoPrefix, double totalAmount,
                                                   double discountable, double undiscountable, String goodsDetail,
                                                   String auth_code, String scene, String terminal_params, String trade_no) {

        String softdog_id = GCFunc.getSoftDogId();
        String lock_serial_no = GCFunc.getSoftDogSerial();

        // Without stored parameters no request can be built, so the method returns null and
        // callers must check for it before calling createTrans or queryTransState.
        AlipayParamV2 sp = AlipayParamV2.getInstance();
        if (sp == null)
            return null;


        String trade_no_tmp;
        if(!auth_code.equalsIgnoreCase("verify")) {
            // 支付宝条码商户订单号 最大 30 字节
            int n = 30 - tradeNoPrefix.length();
            // Example: a 12-character prefix gives n = 18, so 18 random decimal digits are
            // appended for a 30-character order number. A prefix of 30 or more characters makes n
            // zero or negative, the loop does not run, and the prefix is used unchanged.
            String strSuffix = "";
            for (int i = 0; i < n; i++)
                strSuffix += String.valueOf(new Random().nextInt(10));
            trade_no_tmp = tradeNoPrefix + strSuffix;
        } else {
            trade_no_tmp = tradeNoPrefix;
        }

        AlipayInfoV2 alipay = new AlipayInfoV2();

        alipay.server_ip = sp.serverip;
        if(!auth_code.equalsIgnoreCase("verify")) {
            alipay.trade_no = "";
        }
        else {
            alipay.trade_no = trade_no;
        }
        alipay.out_trade_no = trade_no_tmp;
        alipay.auth_code = auth_code;
        alipay.total_amount = ExtFunc.formatDoubleValueEx(totalAmount);
        // A scene containing "security_code" selects the face-pay subject label. The same test at
        // the self-help flag below also marks the request as coming from a self-help terminal.
        String authCodeLabel;
        if(scene != null && scene.contains("security_code")) {
            authCodeLabel = "刷脸支付";
        } else {
            authCodeLabel = "条码支付";
        }
        alipay.subject = authCodeLabel + "-" + GCFunc.getBranchName();
        alipay.app_id = sp.appid;
        alipay.branch_no = GCFunc.getBranchNo1();
        alipay.store_id = sp.storeId;
        alipay.seller_id = "";
        alipay.terminal_id = GCFunc.getSerialNo();
        alipay.discountable_amount = ExtFunc.formatDoubleValueEx(discountable);
        alipay.undiscountable_amount = ExtFunc.formatDoubleValueEx(undiscountable);
        alipay.privite_key_str_p2 = sp.privite_key_str_p2;

        // 支付宝公钥
        alipay.alipay_publick_key_str_p2 = sp.alipay_publick_key_str_p2;

        //信息记录
        alipay.app_name = ExtFunc.getMobileAppName();
        alipay.softdog_id = softdog_id;
        alipay.lock_serial_no = lock_serial_no;

        //记录
        alipay.sell_way = "A";
        // flow_no repeats the generated out_trade_no, so both fields identify the same pay
        // attempt.
        alipay.flow_no = trade_no_tmp;
        alipay.refund_amount = "0";
        alipay.out_request_no = "";
        alipay.operator_id = GCFunc.getOperID();
        alipay.terminal_params = terminal_params;
        alipay.scene = scene;
        // The flag is "1" either when the running package is com.sylalin.sspos or when the scene
        // is a face-pay scene. In every other case it is left null.
        if (context.getPackageName().equalsIgnoreCase("com.sylalin.sspos") || (scene != null && scene.contains("security_code"))) {
            // 标记自助终端
            alipay.is_self_help_pos = "1";
        } else {
            alipay.is_self_help_pos = null;
        }
        alipay.siss_oper_id = GCFunc.getOperID();
        alipay.siss_posid = GCFunc.getPosID();


        // The fields are joined with the literal separator "[sp]" in a fixed order: app id, store
        // id, formatted amount, trade_no and two key fields. The joined text is passed through
        // LibUtil.RsaAlipayEncrypt and sent as request_data. Reordering fields or changing the
        // separator changes request_data.
        String privite_key_str = alipay.app_id
                + "[sp]"
                + alipay.store_id
                + "[sp]"
                + alipay.total_amount
                + "[sp]"
                + alipay.trade_no
                + "[sp]"
                + alipay.privite_key_str
                + "[sp]"
                + alipay.alipay_publick_key_str;

        LibUtil util = new LibUtil(context);
        String alipay_string = util.RsaAlipayEncrypt(privite_key_str);
        alipay.request_data = alipay_string;

        // goodsDetail must be a JSON array text. Invalid JSON is only printed, goods_detail stays
        // unset, and the model is still returned.
        if (!TextUtils.isEmpty(goodsDetail)) {
            try {
                JSONArray jsonArray = new JSONArray(goodsDetail);
                alipay.goods_detail = jsonArray;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return alipay;
    }

    /**
     * Gateway result codes compared case-insensitively: "10000" counts as success and "10003" as
     * still in progress. Every other code is treated as a failure by the callers.
     */
    private class AliPayResultCode {
        static final String PROCESS = "10003";
        public final static String SUCCESS = "10000";
    }

    /**
     * Posts the model to AlipayV2pay and reads the alipay_trade_pay_response object. Code "10000"
     * maps to SUCCESS, "10003" to PROGRESS so the caller can follow up with queryTransState, and
     * any other code to FAILED with the response attached.
     */
    static public void createTrans(AlipayInfoV2 ali, CompleteBlock<AlipayTradePayResponse> completion) {
        // Callbacks are posted to the main looper, so completion runs on the main thread whichever
        // thread Http calls back on.
        Handler handle = new Handler(Looper.getMainLooper());
        final String url = "http://" + ali.server_ip + "/PayServer/AlipayV2pay";
        Http.asyncPost(url, ali.toJson(), false, (resultCode, result, message) -> {
            if (resultCode != HttpResultCode.SUCCESS) {
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, message));
                return;
            }

            // A missing response key, a Gson mapping error or a null code all land in the catch
            // below and are reported as EXCEPTION with null data.
            try {
                JSONObject response = result.getJSONObject("alipay_trade_pay_response");
                Gson gson = new Gson();
                AlipayTradePayResponse payResponse = gson.fromJson(response.toString(), AlipayTradePayResponse.class);
                // 确认请求结果
                if (payResponse.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
                    handle.post(() -> completion.onComplete(ResultCode.SUCCESS, payResponse, null));
                } else if (payResponse.code.equalsIgnoreCase(AliPayResultCode.PROCESS)) {
                    handle.post(() -> completion.onComplete(ResultCode.PROGRESS, payResponse, null));
                } else {
                    // A null msg becomes "" and sub_msg is appended in brackets. For example, msg
                    // "A" with sub_msg "B" gives "A[B]", and msg null with sub_msg null gives "".
                    String errMessage = (payResponse.msg != null ? payResponse.msg : "");
                    if (payResponse.sub_msg != null) {
                        errMessage += "[" + payResponse.sub_msg + "]";
                    }
                    String finalErrMessage = errMessage;
                    handle.post(() -> completion.onComplete(ResultCode.FAILED, payResponse, finalErrMessage));
                }

            } catch (Exception e) {
                e.printStackTrace();
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
            }
        });
    }

    /**
     * 查询交易状态
     *
     * @param ali        支付信息
     * @param completion 回调
     */
    static public void queryTransState(AlipayInfoV2 ali, CompleteBlock<AlipayTradeQueryResponse> completion) {
        // Uses the same out_trade_no as the pay request, so the model passed here should be the
        // one sent to createTrans.
        Handler handle = new Handler(Looper.getMainLooper());
        final String url = "http://" + ali.server_ip + "/PayServer/AlipayV2query";
        Http.asyncPost(url, ali.toJson(), true, (resultCode, result, message) -> {
            if (resultCode != HttpResultCode.SUCCESS) {
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, message));
                return;
            }

            try {
                JSONObject response = result.getJSONObject("alipay_trade_query_response");
                Gson gson = new Gson();
                AlipayTradeQueryResponse queryResponse = gson.fromJson(response.toString(), AlipayTradeQueryResponse.class);
                // 确认请求结果
                if (queryResponse.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
                    // TRADE_CLOSED maps to FAILED, WAIT_BUYER_PAY to PROGRESS and TRADE_SUCCESS to
                    // SUCCESS. Any other status becomes FAILED with a prompt to retry manually.
                    if (queryResponse.trade_status.equalsIgnoreCase("TRADE_CLOSED")) {
                        // *交易关闭，表示支付失败
                        handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, "交易已关闭"));
                    } else if (queryResponse.trade_status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                        // 交易进行中，返回交易进行中
                        handle.post(() -> completion.onComplete(ResultCode.PROGRESS, queryResponse, null));
                    } else if (queryResponse.trade_status.equalsIgnoreCase("TRADE_SUCCESS")) {
                        // 支付成功
                        handle.post(() -> completion.onComplete(ResultCode.SUCCESS, queryResponse, null));
                    } else {
                        handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, "检测到未曾预料的错误，请手动重试"));
                    }
                } else if (!TextUtils.isEmpty(queryResponse.sub_code) && queryResponse.sub_code.equalsIgnoreCase("ACQ.TRADE_NOT_EXIST")) {
                    // 没有找到支付交易，但是队程序来说需要返回交易进行中就好了
                    handle.post(() -> completion.onComplete(ResultCode.PROGRESS, queryResponse, "交易不存在"));
                } else {
                    // Any other gateway error becomes FAILED, with msg followed by sub_msg in
                    // brackets when present.
                    String errMessage = queryResponse.msg;
                    if (queryResponse.sub_msg != null) {
                        errMessage += "[" + queryResponse.sub_msg + "]";
                    }
                    String finalErrMessage = errMessage;
                    handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, finalErrMessage));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
            }
        });
    }

    /**
     * Builds a refund of the full totalAmount against the original out_trade_no. The whole amount
     * is discountable and nothing is undiscountable. A fresh 30-character number serves as both
     * flow_no and out_request_no, so each call asks for a distinct refund request.
     */
    static public AlipayInfoV2 makeRefundRequestModel(Context context, String tradeNoPrefix, double totalAmount, String out_trade_no) {
        String softdog_id = GCFunc.getSoftDogId();
        String lock_serial_no = GCFunc.getSoftDogSerial();

        AlipayParamV2 sp = AlipayParamV2.getInstance();
        if (sp == null)
            return null;

        // 支付宝条码商户订单号 最大 30 字节
        int n = 30 - tradeNoPrefix.length();
        // Same padding rule as the pay model: the prefix is padded with random digits to 30
        // characters, or used as is when already 30 or longer.
        String strSuffix = "";
        for (int i = 0; i < n; i++)
            strSuffix += String.valueOf(new Random().nextInt(10));
        String msTmp = tradeNoPrefix + strSuffix;

        AlipayInfoV2 alipay = new AlipayInfoV2();

        alipay.server_ip = sp.serverip;
        alipay.trade_no = "";
        alipay.out_trade_no = out_trade_no;
        alipay.auth_code = "";
        alipay.total_amount = ExtFunc.formatDoubleValueEx(totalAmount);
        alipay.subject = "条码支付-" + GCFunc.getBranchName();
        alipay.app_id = sp.appid;
        alipay.branch_no = GCFunc.getBranchNo1();
        alipay.store_id = sp.storeId;
        alipay.seller_id = "";
        alipay.terminal_id = GCFunc.getSerialNo();
        alipay.discountable_amount = ExtFunc.formatDoubleValueEx(totalAmount);
        alipay.undiscountable_amount = ExtFunc.formatDoubleValueEx(0d);
        alipay.privite_key_str_p2 = sp.privite_key_str_p2;

        // 支付宝公钥
        alipay.alipay_publick_key_str_p2 = sp.alipay_publick_key_str_p2;

        //信息记录
        alipay.app_name = ExtFunc.getMobileAppName();
        alipay.siss_posid = GCFunc.getPosID();
        alipay.softdog_id = softdog_id;
        alipay.lock_serial_no = lock_serial_no;

        //记录
        alipay.sell_way = "A";
        alipay.flow_no = msTmp;
        alipay.refund_amount = ExtFunc.formatDoubleValue(totalAmount);
        alipay.out_request_no = msTmp;
        alipay.operator_id = GCFunc.getOperID();

        // Same "[sp]" layout as the pay model, except that the fourth slot holds the original
        // out_trade_no instead of trade_no.
        String privite_key_str = alipay.app_id
                + "[sp]"
                + alipay.store_id
                + "[sp]"
                + alipay.total_amount
                + "[sp]"
                + alipay.out_trade_no
                + "[sp]"
                + alipay.privite_key_str
                + "[sp]"
                + alipay.alipay_publick_key_str;

        LibUtil util = new LibUtil(context);
        String alipay_string = util.RsaAlipayEncrypt(privite_key_str);
        alipay.request_data = alipay_string;
        return alipay;
    }

    /**
     * Logs the full request JSON through DbLog before sending, then posts it to AlipayV2refund. A
     * "10000" code is SUCCESS and every other code is FAILED; there is no PROGRESS outcome here. A
     * transport failure is never reported directly and instead starts the polling fallback.
     */
    public static void refund(AlipayInfoV2 ali, CompleteBlock<AlipayTradePayResponse> completion) {
        Handler handle = new Handler(Looper.getMainLooper());

        final String url = "http://" + ali.server_ip + "/PayServer/AlipayV2refund";

        JSONObject jsonObject = ali.toJson();
        DbLog.writeLog("支付宝退款", "", "退款参数：" + jsonObject.toString());

        Http.asyncPost(url, jsonObject, false, (resultCode, result, message) -> {
            if (resultCode != HttpResultCode.SUCCESS) {
                // 请求失败时改为查询退款结果
                int[] count = {0};
                // Each fallback gets its own counter starting at 0. The inner callback already
                // runs on the main thread, because checkAliPayRefundResult posts through its own
                // Handler, so completion is called directly.
                checkAliPayRefundResult(count, ali, (resultCode1, data, message1) -> {
                    // The query response is converted to the pay response type through a Gson
                    // write-then-read round trip. Only fields whose JSON names match carry over,
                    // and a null query result stays null.
                    AlipayTradePayResponse refundData = data == null ? null : new Gson().fromJson(new Gson().toJson(data), AlipayTradePayResponse.class);
                    completion.onComplete(resultCode1, refundData, message1);
                });
                return;
            }

            try {
                JSONObject response = result.getJSONObject("alipay_trade_refund_response");
                Gson gson = new Gson();
                AlipayTradePayResponse refundResponse = gson.fromJson(response.toString(), AlipayTradePayResponse.class);
                // 确认请求结果
                if (refundResponse.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
                    handle.post(() -> completion.onComplete(ResultCode.SUCCESS, refundResponse, null));
                } else {
                    String errMessage = (refundResponse.msg != null ? refundResponse.msg : "");
                    if (refundResponse.sub_msg != null) {
                        errMessage += "[" + refundResponse.sub_msg + "]";
                    }
                    String finalErrMessage = errMessage;
                    handle.post(() -> completion.onComplete(ResultCode.FAILED, refundResponse, finalErrMessage));
                }

            } catch (Exception e) {
                e.printStackTrace();
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
            }
        });
    }

    /*
     * 查询退款结果
     */
    private static void checkAliPayRefundResult(int[] count, AlipayInfoV2 ali, CompleteBlock<AlipayTradeQueryResponse> completion) {
        // count is a one-element array, so every rescheduled attempt shares and increments the
        // same counter instead of restarting from zero.
        Handler handle = new Handler(Looper.getMainLooper());

        final String url = "http://" + ali.server_ip + "/PayServer/AlipayV2query";
        // Each attempt waits 3000 ms before posting to the query endpoint with the same model.
        // This gives the refund time to settle before its state is read.
        handle.postDelayed(() -> Http.asyncPost(url, ali.toJson(), true, (resultCode, result, message) -> {
            count[0]++;
            if (resultCode != HttpResultCode.SUCCESS) {
                // The counter rises once per response. Failures 1 to 5 schedule another attempt,
                // and the sixth reports EXCEPTION asking the operator to confirm with the
                // customer. That amounts to at most six queries and about 18 seconds of delay on
                // top of request time.
                if(count[0] > 5) {
                    handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, "由于网络原因，无法确认退款结果，请与客户核对后确认"));
                }
                else {
                    // Recursion reschedules rather than looping, so each retry again waits 3000 ms
                    // on the main looper.
                    checkAliPayRefundResult(count, ali, completion);
                }
                return;
            }

            try {
                JSONObject response = result.getJSONObject("alipay_trade_query_response");
                Gson gson = new Gson();
                AlipayTradeQueryResponse queryResponse = gson.fromJson(response.toString(), AlipayTradeQueryResponse.class);
                // 确认请求结果
                if (queryResponse.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
                    // After a refund request, a TRADE_CLOSED status is read as the refund having
                    // gone through and reported as SUCCESS. Any other status, including
                    // TRADE_SUCCESS, is reported as a failed refund.
                    if (queryResponse.trade_status.equalsIgnoreCase("TRADE_CLOSED")) {
                        handle.post(() -> completion.onComplete(ResultCode.SUCCESS, queryResponse, null));
                    } else {
                        handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, "退款失败"));
                    }
                } else {
                    // A missing original trade means there was nothing to refund, so it is FAILED
                    // here, unlike queryTransState where the same sub_code means PROGRESS.
                    if (!TextUtils.isEmpty(queryResponse.sub_code) && queryResponse.sub_code.equalsIgnoreCase("ACQ.TRADE_NOT_EXIST")) {
                        // 待退款的交易单不存在
                        handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, "退款失败，创建交易单失败"));
                    } else {
                        String errMessage = queryResponse.msg;
                        if (queryResponse.sub_msg != null) {
                            errMessage += "[" + queryResponse.sub_msg + "]";
                        }
                        String finalErrMessage = errMessage;
                        handle.post(() -> completion.onComplete(ResultCode.FAILED, queryResponse, finalErrMessage));
                    }
                }

            } catch (Exception e) {
                // Parsing errors end polling at once with EXCEPTION. Only transport failures are
                // retried.
                e.printStackTrace();
                handle.post(() -> completion.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
            }
        }), 3000);
    }

    /**
     * Outcomes passed to CompleteBlock. SUCCESS and FAILED follow gateway codes and trade status.
     * PROGRESS means a payment is still pending or not yet found. EXCEPTION covers transport or
     * parsing errors and the refund fallback running out of attempts.
     */
    public enum ResultCode {
        SUCCESS, PROGRESS, FAILED, EXCEPTION
    }
}

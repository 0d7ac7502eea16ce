/*
 * Builds and sends barcode payment, payment-query, refund and refund-query requests to a payment
 * server, then maps each reply to one of four ResultCode outcomes delivered on the Android main
 * thread. The two make methods assemble a Params bundle from several parts. These are plain
 * general fields, a fresh GUID-based AES key and IV wrapped in an RSA-encrypted JSON block, an
 * AES-encrypted JSON block, and the server host. The send methods post that bundle as JSON over
 * HTTPS and parse the reply. queryTransState decrypts its reply with the key and IV kept in the
 * bundle's ylcRsa, so a query must reuse the Params built for its trade.
 */
package com.sylalin.sspos.core.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.service.https.Aes;
import com.sylalin.sspos.core.service.https.AesUtil;
import com.sylalin.sspos.core.service.https.HttpParams;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.service.https.PayRequestParam;
import com.sylalin.sspos.core.service.https.PayResponse;
import com.sylalin.sspos.core.service.https.QueryDecodeInfo;
import com.sylalin.sspos.core.service.https.RefoundAes;
import com.sylalin.sspos.core.service.https.RefoundParams;
import com.sylalin.sspos.core.service.https.RefoundResponse;
import com.sylalin.sspos.core.service.https.Rsa;
import com.sylalin.sspos.core.util.RSAUtils;
import com.sylalin.sspos.core.util.Base64Utils;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.GUid;
import com.sylalin.sspos.core.util.Log;

import java.util.Date;
import java.util.Random;

public class SylaLinPayViewModel {
    /**
     * Holds the AES key of the latest request built by either make method; being static, each new
     * build replaces it for every caller.
     */
    private static String aes_key = "";
    /**
     * IV counterpart of aes_key, replaced on the same calls.
     */
    private static String aes_value = "";

    /**
     * Returns null when SylaLinPayParam has no instance. auth_code must not be null, because
     * contains() is called on it. A "verify" auth_code keeps the order number as given. Any other
     * auth_code gets a padded number.
     */
    public static Params makePayRequestParam(Context context,
                                             String out_trade_noEx ,
                                             double total_amountEx ,
                                             String pay_way ,
                                             String goods_detailEx,
                                             String auth_code)
    {
        // Read once here, then copied into the general params, the Aes block and, for refunds, the
        // refund params.
        String softdog_id = GCFunc.getSoftDogId();
        String lock_serial_no = GCFunc.getSoftDogSerial();
        // Stays "unknown" when the package lookup throws, whereas the refund builder starts from
        // "" instead.
        String app_ver = "unknown";
        PackageManager packageManager = context.getPackageManager();

        try {
            // Flag 0 asks only for basic package info; versionName is used as both app_ver and
            // payc_ver.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            app_ver = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取支付配置
        SylaLinPayParam payParam = SylaLinPayParam.getInstance();
        // The config supplies the shop number and server host used further down, so nothing is
        // built without it.
        if (payParam == null) {
            return null;
        }
        String out_trade_no = out_trade_noEx;
        //非核销交易在单号后追加随机数字补足30位
        if(!auth_code.contains("verify"))
        {
            // For an 18-character order number, randomLen is 12, so twelve random digits 0-9 are
            // appended to reach 30 characters; a number of 30 or more gives randomLen of zero or
            // less, the loop does not run and the number is kept whole, not cut.
            int randomLen = 30 - out_trade_no.length() ;
            StringBuilder randomStr = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < randomLen; i++) {
                randomStr.append(String.valueOf(random.nextInt(10)));
            }
            out_trade_no = out_trade_no + randomStr.toString();
        }

        Params result = new Params();
        PayRequestParam param = new PayRequestParam();
        param.auth_code = auth_code;
        param.softdog_id =softdog_id;
        param.lock_serial_no = lock_serial_no;
        param.branch_no = GCFunc.getBranchNo1();
        param.app_ver = app_ver;
        param.payc_ver = app_ver;
        param.siss_pay_id =  payParam.sisspay_shopno;
        // Total and discountable amounts get the same formatted string, while undiscountable and
        // refund amounts are fixed at "0" for a payment.
        param.total_amount = ExtFunc.formatDoubleValueEx(total_amountEx);
        param.discountable_amount = ExtFunc.formatDoubleValueEx(total_amountEx);
        param.undiscountable_amount = "0";
        param.refund_amount = "0";
        // Stamped with the current local time to the second; the Aes block takes its own new Date
        // below, so the two stamps can differ if a second boundary passes.
        param.OrgTradeTime = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss") ;
        // On the verify path the number is unpadded; with the FUIOU marker it goes into
        // out_trade_no and trade_no is empty, otherwise the two are swapped.
        if (auth_code.contains("verify"))
        {
            if (auth_code.contains("FUIOU")) {
                param.out_trade_no = out_trade_no;
                param.trade_no = "";
            } else {
                param.out_trade_no = "";
                param.trade_no = out_trade_no;
            }
        }
        else
        {
            param.out_trade_no = out_trade_no;
        }
        param.pay_way = pay_way;
        param.siss_posid = GCFunc.getPosID();
        param.siss_oper_id = GCFunc.getOperID();
        // A null or empty goods detail leaves goods_detail2 unset; otherwise it is Base64 of the
        // UTF-8 bytes, and an encoding error is printed and swallowed, leaving it unset too.
        if (!TextUtils.isEmpty(goods_detailEx)) {
            try {
                param.goods_detail2 = Base64Utils.encode(goods_detailEx.getBytes("UTF8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Four separate GUIDs: random_str_a travels in the RSA block, random_str_b in the AES
        // block, and the key and IV encrypt the AES block.
        param.random_str_a = GUid.getGUID()  ;
        param.random_str_b = GUid.getGUID() ;
        param.aesKey = GUid.getGUID() ;
        param.aesIV = GUid.getGUID() ;

        // The bundle keeps the plaintext general params and Rsa block, so replies can later be
        // decrypted with ylcRsa.k and ylcRsa.v.
        result.ylcGeneralParams = param;
        //记录本次的aes密钥和向量
        aes_key = param.aesKey;
        aes_value = param.aesIV;

        //加密aes密钥
        Rsa rsa = new Rsa() ;
        rsa.k = param.aesKey  ;
        rsa.v = param.aesIV  ;
        rsa.r = param.random_str_a  ;

        DbLog.writeLog("银联云交易YLCRsa:","",rsa.toString());
        Log.i(rsa.toString());

        String rsaStr = rsa.toJson().toString()  ;
        String req_rsa_data = "";
        result.ylcRsa = rsa  ;
        // The Rsa JSON is encrypted with the public key text from getYlcRsaPub, and getYlcRsaIndex
        // is sent beside it as req_rsa_index.
        req_rsa_data = RSAUtils.encryptedDataOnJava(rsaStr,getYlcRsaPub());

        //加密Aes
        Aes aes = new Aes() ;
        // Copies the general fields into the encrypted block; out_trade_no here is
        // param.out_trade_no, so for a non-FUIOU verify trade it is "", and this block sets no
        // trade_no.
        aes.random_str_b = param.random_str_b  ;
        aes.timestamp = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss") ;
        aes.siss_pay_id = payParam.sisspay_shopno  ;
        aes.softdog_id = param.softdog_id  ;
        aes.lock_serial_no =param.lock_serial_no  ;
        aes.branch_no = param.branch_no  ;
        aes.siss_posid =  param.siss_posid;
        aes.siss_oper_id =param.siss_oper_id	 ;
        aes.out_trade_no =  param.out_trade_no ;
        aes.total_amount = param.total_amount ;
        aes.pay_way = param.pay_way ;
        aes.auth_code = param.auth_code ;
        aes.app_ver = param.app_ver ;
        aes.payc_ver = param.payc_ver ;
        aes.OrgTradeTime = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss") ;
        aes.goods_detail2 =param.goods_detail2 ;

        DbLog.writeLog("ExamplePay交易Aes:","",aes.toString());
        Log.i(aes.toString());
        result.ylcAes = aes  ;

        String aesStr = aes.toJson().toString()  ;
        // Encrypted with the same key and IV that the Rsa block carries, which is what lets the
        // server open it.
        String req_aes_data = AesUtil.encrypt(aesStr,param.aesKey,param.aesIV)  ;

        //组织httpParams
        HttpParams httpParams = new HttpParams() ;
        httpParams.req_rsa_index = SylaLinPayViewModel.getYlcRsaIndex()   ;
        httpParams.req_rsa_data =req_rsa_data  ;
        httpParams.req_aes_data =req_aes_data  ;
        httpParams.branch_name =GCFunc.getBranchName();
        httpParams.siss_oper_name = GCFunc.getOperName() ;
        httpParams.order_title = "条码支付-" + GCFunc.getBranchName() ;
        httpParams.app_name = ExtFunc.getMobileAppName() ;
        result.httpParams = httpParams ;
        result.server_ip = payParam.sisspay_sisspayapi ;

        DbLog.writeLog("ExamplePay交易httpParams:", "", httpParams.toString());
        Log.i(httpParams.toString());

        return result  ;
    }

    /**
     * Returns null when SylaLinPayParam has no instance. context may be null, which leaves app_ver
     * as "". The refund details travel as plain fields of refoundParams. RefoundAes carries only
     * random_str_b and a timestamp.
     */
    public static Params makeRefundRequestParam(Context context,
                                                String out_request_noEx,
                                                double refund_amount ,
                                                double discountable_amount,
                                                String pay_way,
                                                String out_trade_no,
                                                String OrgTradeTime) {

        String softdog_id = GCFunc.getSoftDogId();
        String lock_serial_no = GCFunc.getSoftDogSerial();
        // Starts as "" so a null context yields ""; a failed lookup yields "unknown".
        String app_ver = "";
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                app_ver = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                app_ver = "unknown";
            }
        }

        // 获取支付配置
        SylaLinPayParam payParam = SylaLinPayParam.getInstance();
        if (payParam == null) {
            return null;
        }
        //退款要用新的单号
        int randomLen = 30 - out_request_noEx.length() ;
        StringBuilder randomStr = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < randomLen; i++) {
            randomStr.append(String.valueOf(random.nextInt(10)));
        }
        String out_request_no = out_request_noEx + randomStr.toString();

        PayRequestParam generalParams = new PayRequestParam();
        // A refund carries no auth code, so auth_code is set to "".
        generalParams.auth_code = "";
        generalParams.softdog_id =softdog_id;
        generalParams.lock_serial_no = lock_serial_no;
        generalParams.branch_no = GCFunc.getBranchNo1();
        generalParams.app_ver = app_ver;
        generalParams.payc_ver = app_ver;
        generalParams.siss_pay_id =  payParam.sisspay_shopno;
        // Both total_amount and refund_amount come from refund_amount; only discountable_amount
        // uses its own argument.
        generalParams.total_amount = ExtFunc.formatDoubleValueEx(refund_amount);
        generalParams.discountable_amount = ExtFunc.formatDoubleValueEx(discountable_amount);
        generalParams.undiscountable_amount = "0";
        generalParams.refund_amount = ExtFunc.formatDoubleValueEx(refund_amount);
        // The caller's original trade time is kept, not the current time.
        generalParams.OrgTradeTime = OrgTradeTime ;

        generalParams.out_trade_no =  out_trade_no;

        generalParams.pay_way = pay_way;
        generalParams.siss_posid = GCFunc.getPosID();
        generalParams.siss_oper_id = GCFunc.getOperID();
        // out_request_no is the new padded number, while out_trade_no stays the original order
        // number as given.
        generalParams.out_request_no = out_request_no;
        Params result = new Params();

        generalParams.random_str_a = GUid.getGUID()  ;
        generalParams.random_str_b = GUid.getGUID() ;
        generalParams.aesKey = GUid.getGUID() ;
        generalParams.aesIV = GUid.getGUID() ;

        result.ylcGeneralParams = generalParams;

        //记录本次的aes密钥和向量
        aes_key = generalParams.aesKey ;
        aes_value =generalParams.aesIV ;

        //加密aes密钥
        Rsa rsa = new Rsa() ;
        rsa.k = generalParams.aesKey  ;
        rsa.v = generalParams.aesIV  ;
        rsa.r = generalParams.random_str_a  ;

        DbLog.writeLog("ExamplePay退款","","YLCRsa:"+rsa.toString());
        Log.i(rsa.toString());

        String rsaStr = rsa.toJson().toString()  ;
        String req_rsa_data = "";
        result.ylcRsa = rsa  ;
        // Same RSA wrapping of the new key, IV and random_str_a as for payments.
        req_rsa_data = RSAUtils.encryptedDataOnJava(rsaStr,getYlcRsaPub());

        //加密Aes
        RefoundAes aes = new RefoundAes() ;
        aes.random_str_b = generalParams.random_str_b  ;
        aes.timestamp = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss")  ;

        DbLog.writeLog("ExamplePay退款","","YLCRefoundAes:"+aes.toString());
        Log.i(aes.toString());
        result.ylcRefoundAes = aes  ;

        String aesStr = aes.toJson().toString()  ;
        // The small RefoundAes JSON is encrypted with this call's own key and IV.
        String req_aes_data = AesUtil.encrypt(aesStr,generalParams.aesKey,generalParams.aesIV)  ;

        //组织refoundParams
        RefoundParams refoundParams = new RefoundParams() ;
        refoundParams.req_rsa_index = SylaLinPayViewModel.getYlcRsaIndex()   ;
        refoundParams.req_rsa_data =req_rsa_data  ;
        refoundParams.req_aes_data =req_aes_data  ;

        refoundParams.siss_pay_id = payParam.sisspay_shopno  ;
        refoundParams.softdog_id = generalParams.softdog_id  ;
        refoundParams.lock_serial_no =generalParams.lock_serial_no  ;
        refoundParams.branch_no = generalParams.branch_no  ;
        refoundParams.branch_name = GCFunc.getBranchName() ;

        refoundParams.siss_posid =  GCFunc.getPosID() ;
        refoundParams.siss_oper_id =GCFunc.getOperID()	 ;
        refoundParams.siss_oper_name = GCFunc.getOperName() ;

        refoundParams.out_trade_no =  generalParams.out_trade_no ;
        refoundParams.out_request_no =  generalParams.out_request_no ;
        refoundParams.total_amount = generalParams.total_amount ;
        refoundParams.refund_amount = generalParams.refund_amount ;
        refoundParams.pay_way = generalParams.pay_way ;

        refoundParams.order_title = "条码支付-" + GCFunc.getBranchName() ;
        refoundParams.app_name = ExtFunc.getMobileAppName() ;

        refoundParams.app_ver =generalParams.app_ver ;
        refoundParams.payc_ver =generalParams.payc_ver ;
        refoundParams.OrgTradeTime =generalParams.OrgTradeTime ;

        result.refoundParams = refoundParams ;
        result.server_ip = payParam.sisspay_sisspayapi ;

        DbLog.writeLog("ExamplePay退款","","refoundParams:"+refoundParams.toString());
        Log.i(refoundParams.toString());
        return result  ;
    }

    public static void createTrans(Params params, final CompleteBlock block)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Sends httpParams with asyncSPPost; every outcome is re-posted to the main looper so the
        // block always runs on the main thread.
        String url = "https://" + params.server_ip + "/sisspay/V3TradePay" ;

        Http.asyncSPPost(url, params.httpParams.toJson(), true, (statusCode, responseJSON, msg) -> {
                if(statusCode != HttpResultCode.SUCCESS) {
                    // Transport failure gives EXCEPTION with no response, meaning the payment
                    // outcome is unknown.
                    mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, msg));
                } else {
                    try {
                        Gson gson = new Gson() ;
                        PayResponse response = gson.fromJson(responseJSON.toString(),PayResponse.class);

                        String str = response != null?response.toString():"response == null";

                        DbLog.writeLog("ExamplePay交易结果","",str);

                        // Codes are compared case-insensitively, and any code other than FAIL,
                        // WAIT_BUYER_PAY included, is reported as SUCCESS without decrypting the
                        // body.
                        if (response.code.equalsIgnoreCase(SylaLinPayViewModel.ResponseCode.FAIL)) {
                            // An already-paid reply becomes PROGRESS rather than FAILED, leaving
                            // the caller to confirm the state with queryTransState.
                            if (response.msg.contains("订单已支付") || response.msg.contains("Order paid")) {
                                mainHandler.post(() -> block.onComplete(ResultCode.PROGRESS, response, response.msg));
                            } else {
                                mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                            }
                        } else {
                            mainHandler.post(() -> block.onComplete(ResultCode.SUCCESS, response, response.msg));
                        }
                    } catch (Exception e) {
                        // JSON parsing or field access errors are reported as EXCEPTION with the
                        // exception's message and no response.
                        e.printStackTrace();
                        mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                    }

                }
        });
    }

    //查询交易结果
    public static void queryTransState(Params params, final CompleteBlock block)
    {
        // Logs the whole bundle, then posts its httpParams to V3TradeQuery; the bundle must be the
        // one built for this trade, since the reply is decrypted with its key and IV.
        DbLog.writeLog("查询交易状态","","ExamplePay查询交易："+params.toJson().toString());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String url = "https://" + params.server_ip + "/sisspay/V3TradeQuery" ;

        Http.asyncSPPost(url, params.httpParams.toJson(), true, (statusCode, responseJSON, msg) -> {
            if(statusCode != HttpResultCode.SUCCESS) {
                mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, msg));
            } else {
                try {
                    Gson gson = new Gson() ;
                    PayResponse response = gson.fromJson(responseJSON.toString(),PayResponse.class);

                    // A top-level FAIL is reported as FAILED without decrypting anything.
                    if (response.code.equalsIgnoreCase(SylaLinPayViewModel.ResponseCode.FAIL)) {
                        String str = response != null?response.toString():"response == null";
                        DbLog.writeLog("ExamplePay状态查询结果","",str);
                        mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                    } else {
                        String aes_data = response.rsp_aes_data  ;
                        // rsp_aes_data is decrypted with the AES key and IV this bundle generated,
                        // then parsed into QueryDecodeInfo.
                        String json_aes_str = AesUtil.decrypt(aes_data,params.ylcRsa.k,params.ylcRsa.v)  ;
                        QueryDecodeInfo decodeInfo = gson.fromJson(json_aes_str,QueryDecodeInfo.class) ;

                        String str =  "decodeInfo:"+decodeInfo.toString();
                        DbLog.writeLog("ExamplePay状态查询结果","",str);

                        // An inner FAIL code also gives FAILED, with the outer message.
                        if (decodeInfo.code.equalsIgnoreCase(SylaLinPayViewModel.ResponseCode.FAIL)) {
                            mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                        } else {
                            // TRADE_SUCCESS gives SUCCESS with a null message, WAIT_BUYER_PAY
                            // gives PROGRESS, and TRADE_CLOSED and NOTPAY give FAILED with fixed
                            // texts. Any other status, or none, gives FAILED with the outer
                            // message. The callback always receives the outer PayResponse, not
                            // decodeInfo.
                            if (decodeInfo.trade_status != null) {
                                if (decodeInfo.trade_status.equalsIgnoreCase(SylaLinPayViewModel.TradeStatus.TRADE_SUCCESS)) {
                                    mainHandler.post(() -> block.onComplete(ResultCode.SUCCESS, response, null));
                                } else if (decodeInfo.trade_status.equalsIgnoreCase(SylaLinPayViewModel.TradeStatus.WAIT_BUYER_PAY)) {
                                    mainHandler.post(() -> block.onComplete(ResultCode.PROGRESS, response, "用户付款中"));
                                } else if (decodeInfo.trade_status.equalsIgnoreCase(SylaLinPayViewModel.TradeStatus.TRADE_CLOSED)) {
                                    mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, "交易关闭"));
                                } else if (decodeInfo.trade_status.equalsIgnoreCase(SylaLinPayViewModel.TradeStatus.NOTPAY)) {
                                    mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, "用户未支付"));
                                } else {
                                    mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                                }
                            } else {
                                mainHandler.post(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Decrypt or parse errors become EXCEPTION, so the caller cannot tell them
                    // from a transport failure.
                    e.printStackTrace();
                    mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    //退款状态查询
    public static void tradeRefundQuery(Params params, final CompleteBlock block)
    {
        // Posts refoundParams, not httpParams, with asyncPost to V2TradeRefundQuery and reads the
        // reply as raw JSON; every callback here passes a null response.
        DbLog.writeLog("退款查询交易状态","","ExamplePay查询交易："+params.toJson().toString());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String url = "https://" + params.server_ip + "/sisspay/V2TradeRefundQuery" ;

        Http.asyncPost(url, params.refoundParams.toJson(), true, (statusCode, responseJSON, msg) -> {
            if(statusCode != HttpResultCode.SUCCESS) {
                mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, msg));
            } else {
                try {

                    // Missing keys become "": {"code":"SUCCESS","refund_status":"PROCESSING"}
                    // gives PROGRESS, while {"code":"SUCCESS"} leaves refund_status "" and ends as
                    // EXCEPTION with an empty message.
                    String code = responseJSON.has("code") ? responseJSON.optString("code") : "";
                    String refund_status = responseJSON.has("refund_status") ? responseJSON.optString("refund_status") : "";
                    if (code.equalsIgnoreCase(ResponseCode.SUCCESS)) {
                        if (TextUtils.equals(refund_status, "SUCCESS")) {
                            mainHandler.post(() -> block.onComplete(ResultCode.SUCCESS, null, null));
                        } else if (TextUtils.equals(refund_status, "FAIL")) {
                            mainHandler.post(() -> block.onComplete(ResultCode.FAILED, null, "退款失败"));
                        } else if (TextUtils.equals(refund_status, "PROCESSING")) {
                            mainHandler.post(() -> block.onComplete(ResultCode.PROGRESS, null, "退款处理中"));
                        } else {
                            mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, refund_status));
                        }
                    } else {
                        // Any code other than SUCCESS, including a missing one, gives FAILED with
                        // the server's msg, or "" when absent.
                        String msg2 = responseJSON.optString("msg");
                        mainHandler.post(() -> block.onComplete(ResultCode.FAILED, null, msg2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    public static void refund(Params params, final CompleteBlock block)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posts refoundParams to V2TradeRefund; unlike the other senders, a transport failure here
        // is reported as FAILED, not EXCEPTION.
        String url = "https://" + params.server_ip + "/sisspay/V2TradeRefund" ;

        DbLog.writeLog("ExamplePay退款","","退款参数："+params.toJson().toString());
        Http.asyncPost(url, params.refoundParams.toJson(), true, (statusCode, responseJSON, msg) -> {
            if(statusCode != HttpResultCode.SUCCESS) {
                mainHandler.post(() -> block.onComplete(ResultCode.FAILED, null, msg));
            } else {
                try {
                    Gson gson = new Gson();
                    RefoundResponse response = gson.fromJson(responseJSON.toString(), RefoundResponse.class);
                    // The RefoundResponse is wrapped in a new PayResponse so it fits the shared
                    // CompleteBlock signature.
                    PayResponse payResponse = new PayResponse() ;
                    payResponse.refoundResponse = response  ;

                    String str = response != null?response.toString():"response == null";
                    DbLog.writeLog("ExamplePay退款结果","",str);

                    // SUCCESS needs a parsed response whose code is SUCCESS case-insensitively;
                    // anything else is reported as FAILED with the wrapper.
                    if (response != null && response.code.equalsIgnoreCase(ResponseCode.SUCCESS)) {
                        mainHandler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, response.msg));
                    } else {
                        mainHandler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, response.msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Polls tradeRefundQuery every 3000 ms on the main looper; count is a one-element array shared
     * by the recursive calls, so attempts add up. Starting at 0, EXCEPTION replies one to five
     * retry, and a sixth (count 6 > 5) ends with a final EXCEPTION, so there are at most six
     * queries. Any other code is passed straight on.
     */
    private static void checkRefundResult(int count[], Params params, CompleteBlock block)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        //暂停3秒进行查询
        handler.postDelayed(() -> {
            tradeRefundQuery(params, (code, response, msg) -> {

                count[0] ++;

                if (code == ResultCode.EXCEPTION)   //系统异常需要查询确认
                {
                    if (count[0] > 5)       //确认失败
                    {
                        // Posted again to the main looper, so this final callback runs on a later
                        // turn than the reply that caused it.
                        handler.post(() -> {
                            block.onComplete(ResultCode.EXCEPTION, null, "由于网络原因，无法确认退款结果，请与客户核对后确认");
                        });
                    } else {                    //继续查询确认
                        checkRefundResult(count, params, block);
                    }
                } else    //结果已确认
                {
                    // Delivered directly, already on the main thread because tradeRefundQuery
                    // posts its callback there.
                    block.onComplete(code, response, msg);
                }
            });
        }, 3000);
    }

    /**
     * response is null for transport errors, exceptions and every refund-query result, and err_msg
     * is null on a confirmed trade success or refund success.
     */
    public interface CompleteBlock
    {
        void onComplete(ResultCode code, PayResponse response, String err_msg);
    }

    /**
     * PROGRESS covers already-paid, buyer-paying and refund-processing replies; EXCEPTION marks an
     * unknown outcome, the only code checkRefundResult retries.
     */
    public enum ResultCode
    {
        SUCCESS,            //交易成功
        PROGRESS,           //交易进行中
        FAILED,             //交易失败
        EXCEPTION       //交易异常
    }

    /**
     * Sent as req_rsa_index with every RSA block, beside ciphertext made with getYlcRsaPub.
     */
    public static String getYlcRsaIndex()
    {
        return "20190428" ;
    }

    /**
     * Public key text passed to RSAUtils.encryptedDataOnJava for every Rsa block built by the two
     * make methods.
     */
    public static String getYlcRsaPub()
    {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuv20GdI1p84Gs7xgKrwiXgozhGjipYYvGFguc8thz2CuAdAKMztWyX6p0hHLihetu0gjgKr+33wtlI2L/yKWnU9LNSJXG3MMpUPmQl3CbewKO2vMiWiZitGhk7x2IhugPCZXMo6pyJDKSGytt39pFzIpYE+8d0IMP/ZFgIhOdTQIDAQAB";
    }

    /**
     * Matched case-insensitively against top-level reply codes in createTrans, queryTransState,
     * tradeRefundQuery and refund.
     */
    public class ResponseCode
    {
        public static final String SUCCESS  = "SUCCESS"     	;		 //成功
        public static final String FAIL  = "FAIL"     		    ;    //失败
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY"    ;    //正在支付
    }

    /**
     * Matched case-insensitively against the decrypted trade_status in queryTransState.
     */
    public class TradeStatus
    {
        public static final String TRADE_SUCCESS  = "TRADE_SUCCESS"     	;		 //成功
        public static final String NOTPAY  = "NOTPAY"     		    ;    //未支付
        public static final String REFUND = "REFUND"         ;
        public static final String TRADE_FAIL = "TRADE_FAIL"  ;
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY"    ;    //正在支付
        public static final String TRADE_CLOSED = "TRADE_CLOSED"    ;    //交易关闭
    }
}

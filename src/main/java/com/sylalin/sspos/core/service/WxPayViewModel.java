/*
 * Builds signed WeChat Pay request objects and sends them over HTTP to a payment server whose
 * address comes from WxPayParam, then maps each JSON reply onto a four-state ResultCode. A sale
 * goes through makePayRequestModel, then createTrans, then repeated queryTransState calls while
 * the result stays PROGRESS. A refund goes through makeRefundRequestModel, then refund, which
 * falls back to polling the order query endpoint through checkWxRefundResult when the HTTP call
 * itself fails. Every callback is posted to the main looper, so CompleteBlock implementations run
 * on the UI thread. No state is kept between calls: each builder returns a fresh WxPayInfo that
 * the caller hands to the network methods.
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
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.pojo.WxPayReturnInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class WxPayViewModel {
    //请求是否成功码
    public static final String kSuccess = "SUCCESS";

    /**
     * Outcome categories shared by every network method here. PROGRESS means the order is not
     * settled and should be queried again. FAILED carries a server-reported error. EXCEPTION
     * covers transport or parsing failures, and its reply model is null.
     */
    public enum ResultCode {
        SUCCESS,//成功
        PROGRESS,//用户未支付
        FAILED,//支付失败
        EXCEPTION,//异常，如网络问题等
    }

    /**
     * Receives the outcome, the parsed reply (null for EXCEPTION) and a display message, which may
     * be null on SUCCESS or PROGRESS.
     */
    public interface CompleteBlock<T> {
        void onComplete(ResultCode code, T response, String message);
    }

    /**
     * Returns null when WxPayParam has no configuration for the chosen mode. auth_code must be
     * non-null because it is compared without a null check. Passing "verify" or a non-empty face
     * token keeps billNo unpadded, and goodsDetail is optional JSON array text.
     */
    public static WxPayInfo makePayRequestModel(Context context, String billNo, double totalFee, String auth_code, String faceToken, String openId, String subOpenId, String goodsDetail) {
        String softDogID = GCFunc.getSoftDogId();
        String softDogSerial = GCFunc.getSoftDogSerial();

        // getInstance receives true only when a face token is present and the package name is not
        // com.sylalin.ssposwx, compared ignoring case; otherwise it receives false.
        boolean bFaceVer = !TextUtils.isEmpty(faceToken) && !context.getPackageName().equalsIgnoreCase("com.sylalin.ssposwx");
        WxPayParam wzfParam = WxPayParam.getInstance(bFaceVer);
        if(wzfParam==null)
            return null;

        // Barcode payments get billNo padded with random decimal digits up to 30 characters, so an
        // 18-character bill number gains 12 digits. A billNo of 30 or more characters is left
        // unchanged because the loop count is zero or negative.
        if(!auth_code.equalsIgnoreCase("verify") && TextUtils.isEmpty(faceToken)){
            int addLength = 30 - billNo.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < addLength; i++) {
                sb.append(String.valueOf(new Random().nextInt(10)));
            }
            billNo += sb.toString();
        }

        // Sixteen random decimal digits form nonce_str, independent of the bill number padding
        // above.
        StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb1.append(String.valueOf(new Random().nextInt(10)));
        }

        WxPayInfo requestModel = new WxPayInfo();
        requestModel.server_ip = wzfParam.wzf_wxpay_serverip;
        requestModel.appid = wzfParam.wzf_appid;
        requestModel.sub_appid = "";
        requestModel.mch_id = wzfParam.wzf_mch_id;
        requestModel.sub_mch_id = wzfParam.wzf_sub_mch_id;
        requestModel.device_info = "";
        requestModel.sign = "";
        // The body text is a barcode-payment or face-payment prefix followed by the branch name,
        // chosen by whether faceToken is empty.
        requestModel.body = (TextUtils.isEmpty(faceToken) ? "条码支付-" : "刷脸支付-") + GCFunc.getBranchName();
        requestModel.detail = "";
        requestModel.attach = "";
        requestModel.out_trade_no = billNo;
        requestModel.nonce_str = sb1.toString();
        // Converts the amount to an integer of hundredths through ExtFunc.formatDoubleValue and
        // ExtFunc.parseInt, so a totalFee of 12.34 produces a product near 1234 before formatting.
        requestModel.total_fee = ExtFunc.parseInt(ExtFunc.formatDoubleValue(totalFee * 100));
        requestModel.fee_type = "";
        requestModel.spbill_create_ip = "";
        requestModel.time_start = "";
        requestModel.time_expire = "";
        requestModel.goods_tag = "";
        requestModel.auth_code = auth_code;
        // The merchant key is sent in the request and is also one of the fields in the encrypted
        // signing string below.
        requestModel.key = wzfParam.wzf_paternerkey;

        requestModel.out_refund_no = "";
        requestModel.refund_fee = 0;
        requestModel.app_name = ExtFunc.getMobileAppName();
        requestModel.softdog_id = softDogID;
        requestModel.lock_serial_no = softDogSerial;
        requestModel.notify_url = "www.notify.example";
        requestModel.sell_way = "A";
        requestModel.branch_no = GCFunc.getBranchNo1();
        requestModel.wxpay_serverip = "";
        requestModel.cus_name = "";
        requestModel.flow_no = "";
        requestModel.openid = openId;
        requestModel.sub_openid = subOpenId;
        requestModel.siss_oper_id = GCFunc.getOperID();
        requestModel.siss_posid = GCFunc.getPosID();

        // The signing input is seven newline-separated fields, and the last one is the face token
        // when present, otherwise the auth code. The joined text is encrypted by
        // LibUtil.RsaAlipayEncrypt and sent as request_data.
        String signStr = requestModel.appid + "\n"
                + requestModel.mch_id + "\n"
                + requestModel.sub_mch_id + "\n"
                + requestModel.key + "\n"
                + requestModel.out_trade_no + "\n"
                + String.valueOf(requestModel.total_fee) + "\n"
                + (!TextUtils.isEmpty(faceToken) ? faceToken : auth_code);
        requestModel.request_data = new LibUtil(context).RsaAlipayEncrypt(signStr);

        // Invalid goodsDetail JSON is only printed as a stack trace; goods_detail stays unset and
        // the request is still returned.
        if (!TextUtils.isEmpty(goodsDetail)) {
            try {
                requestModel.goods_detail = new JSONArray(goodsDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return requestModel;
    }

    /**
     * Chooses the endpoint by auth_code: a non-empty value posts to /wxpay/micropay and an empty
     * one to /wxpay/facepay. Any exception while reading the reply, including a null return_code,
     * result_code or err_code being compared, becomes EXCEPTION with a null reply.
     */
    public static void createTrans(WxPayInfo requestModel, CompleteBlock<WxPayReturnInfo> block) {
        // Created per call so each outcome reaches the main thread whichever thread Http uses for
        // its callback.
        Handler handler = new Handler(Looper.getMainLooper());

        String url;
        if(!TextUtils.isEmpty(requestModel.auth_code)){
            url = "http://" + requestModel.server_ip + "/wxpay/micropay";
        }else{
            url = "http://" + requestModel.server_ip + "/wxpay/facepay";
        }

        Http.asyncPost(url, requestModel.toJson(), false, (code, response, message) -> {
            // A transport failure is reported as EXCEPTION with the message supplied by the Http
            // layer.
            if (code != HttpResultCode.SUCCESS) {
                handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, message));
            } else {
                try {
                    WxPayReturnInfo replyModel = new Gson().fromJson(response.toString(), WxPayReturnInfo.class);
                    // Only a FAIL result with err_code AUTH_CODE_INVALID or PARAM_ERROR is treated
                    // as final. Every other accepted reply, including a SUCCESS result, is
                    // reported as PROGRESS, so the caller must confirm the trade state with
                    // queryTransState.
                    if (replyModel.return_code.equalsIgnoreCase(kSuccess)) {
                        if (replyModel.result_code.equalsIgnoreCase("FAIL")
                                && (replyModel.err_code.equalsIgnoreCase("AUTH_CODE_INVALID")
                                    || replyModel.err_code.equalsIgnoreCase("PARAM_ERROR")) ) {//可能付款码无效，不走输入支付密码流程
                            //err_code为字符串
                            //AUTH_CODE_INVALID 付款码无效
                            //PARAM_ERROR 参数错误

                            handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, replyModel.err_code_des));
                        }else{//用户未支付、失败、不确定状态都走查询流程
                            handler.post(() -> block.onComplete(ResultCode.PROGRESS, replyModel, null));
                        }
                    } else {
                        // The message joins err_code_des and return_msg in brackets, skipping
                        // either one when null. For example, "invalid" plus "sign error" gives
                        // "invalid[sign error]", and the create-failure prefix is then added in
                        // front.
                        String errorInfo = "";
                        if (replyModel.err_code_des != null) {
                            errorInfo = replyModel.err_code_des;
                        }
                        if (replyModel.return_msg != null) {
                            errorInfo += "["+replyModel.return_msg + "]";
                        }

                        String info = errorInfo;
                        handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, "创建交易单失败：" + info));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Polls the order state. A non-empty auth_code queries /wxpay/orderquery and an empty one
     * queries /wxpay/facepayquery; the chosen endpoint name is logged before sending.
     */
    public static void queryTransState(WxPayInfo requestModel, CompleteBlock<WxPayReturnInfo> block) {
        Handler handler = new Handler(Looper.getMainLooper());

        String url;
        if(!TextUtils.isEmpty(requestModel.auth_code)){
            url = "http://" + requestModel.server_ip + "/wxpay/orderquery";
            DbLog.writeLog("微信刷脸核销","","orderquery");
        }else{
            url = "http://" + requestModel.server_ip + "/wxpay/facepayquery";
            DbLog.writeLog("微信刷脸核销","","facepayquery");
        }

        Http.asyncPost(url, requestModel.toJson(), true, (code, response, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, message));
            } else {
                try {
                    WxPayReturnInfo replyModel = new Gson().fromJson(response.toString(), WxPayReturnInfo.class);
                    // return_code is compared ignoring case, but result_code must be exactly
                    // "SUCCESS".
                    if (replyModel.return_code.equalsIgnoreCase(kSuccess)
                            && replyModel.result_code.equals(kSuccess)) {
                        /*
                        SUCCESS—支付成功
                        REFUND—转入退款
                        NOTPAY—未支付
                        CLOSED—已关闭
                        REVOKED—已撤销（刷卡支付）
                        USERPAYING--用户支付中
                        PAYERROR--支付失败(其他原因，如银行返回失败)
                        */
                        if (replyModel.trade_state.equalsIgnoreCase("SUCCESS")) {//支付成功
                            handler.post(() -> block.onComplete(ResultCode.SUCCESS, replyModel, null));
                        } else {
                            // NOTPAY and USERPAYING keep the trade in PROGRESS. Any other state,
                            // such as CLOSED or PAYERROR, is FAILED with the raw trade_state as
                            // the message.
                            if(replyModel.trade_state.equals("NOTPAY") || replyModel.trade_state.equals("USERPAYING")){
                                handler.post(() -> block.onComplete(ResultCode.PROGRESS, replyModel, "用户未支付"));
                            }else{
                                handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, replyModel.trade_state));
                            }
                        }
                    } else {
                        // A rejected query still reports PROGRESS when err_code is NOTPAY or
                        // USERPAYING. Otherwise the message is err_code_des plus return_msg in
                        // brackets, with a return_msg of "OK" left out.
                        if (!TextUtils.isEmpty(replyModel.err_code) && (replyModel.err_code.equals("NOTPAY") || replyModel.err_code.equals("USERPAYING"))) {//未支付
                            handler.post(() -> block.onComplete(ResultCode.PROGRESS, replyModel, "用户未支付"));
                        }else{
                            String errorInfo = "";
                            if (replyModel.err_code_des != null) {
                                errorInfo = replyModel.err_code_des;
                            }
                            if (replyModel.return_msg != null
                                    && !replyModel.return_msg.equalsIgnoreCase("OK") ) {
                                errorInfo += "["+replyModel.return_msg + "]";
                            }

                            //失败
                            String info = errorInfo;
                            handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, info));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Builds a refund of the full totalFee against the original out_trade_no, with billNo becoming
     * the refund number after padding. Returns null when WxPayParam.getInstance() has no
     * configuration.
     */
    public static WxPayInfo makeRefundRequestModel(Context context, String billNo, double totalFee, String out_trade_no) {
        String softDogID = GCFunc.getSoftDogId();
        String softDogSerial = GCFunc.getSoftDogSerial();
        WxPayParam wzfParam = WxPayParam.getInstance();
        if(wzfParam==null)
            return null;

        // Padding here applies unconditionally, unlike in the payment builder. The same random
        // suffix also serves as nonce_str, so its length is 30 minus billNo's length, and it is
        // empty when billNo already has 30 or more characters.
        int addLength = 30 - billNo.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addLength; i++) {
            sb.append(String.valueOf(new Random().nextInt(10)));
        }
        billNo += sb.toString();

        WxPayInfo requestModel = new WxPayInfo();
        requestModel.server_ip = wzfParam.wzf_wxpay_serverip;
        requestModel.appid = wzfParam.wzf_appid;
        requestModel.sub_appid = "";
        requestModel.mch_id = wzfParam.wzf_mch_id;
        requestModel.sub_mch_id = wzfParam.wzf_sub_mch_id;
        requestModel.device_info = "";
        requestModel.sign = "";
        requestModel.body = "退款-" + GCFunc.getBranchName();
        requestModel.detail = "";
        requestModel.attach = "";
        requestModel.out_trade_no = out_trade_no;
        requestModel.nonce_str = sb.toString();
        // total_fee and refund_fee get the same value: totalFee times 100, rounded by
        // ExtFunc.round and cast to int. The refund therefore equals the amount passed in, so 25.5
        // yields 2550 for both.
        requestModel.total_fee = (int) ExtFunc.round((totalFee * 100), 2);
        requestModel.fee_type = "";
        requestModel.spbill_create_ip = "";
        requestModel.time_start = "";
        requestModel.time_expire = "";
        requestModel.goods_tag = "";
        requestModel.auth_code = "";
        requestModel.key = wzfParam.wzf_paternerkey;
        requestModel.out_refund_no = billNo;
        requestModel.refund_fee = (int) ExtFunc.round((totalFee * 100), 2);

        requestModel.app_name = ExtFunc.getMobileAppName();
        requestModel.siss_posid = GCFunc.getPosID();

        requestModel.softdog_id = softDogID;
        requestModel.lock_serial_no = softDogSerial;
        requestModel.notify_url = "www.notify.example";
        requestModel.sell_way = "A";
        requestModel.branch_no = GCFunc.getBranchNo1();
        requestModel.wxpay_serverip = "";
        requestModel.cus_name = "";
        requestModel.flow_no = "";

        // Uses the same signing layout as a payment but with only six fields; no auth code or face
        // token is appended.
        String signStr = requestModel.appid + "\n"
                + requestModel.mch_id + "\n"
                + requestModel.sub_mch_id + "\n"
                + requestModel.key + "\n"
                + requestModel.out_trade_no + "\n"
                + String.valueOf(requestModel.total_fee);
        requestModel.request_data = new LibUtil(context).RsaAlipayEncrypt(signStr);

        return requestModel;
    }

    /**
     * Posts to /wxpay/refund after logging the request JSON. A transport failure is not reported
     * directly; instead the order state is polled to find out whether the refund went through.
     */
    public static void refund(WxPayInfo requestModel, CompleteBlock<WxPayReturnInfo> block) {
        Handler handler = new Handler(Looper.getMainLooper());

        String url = "http://" + requestModel.server_ip + "/wxpay/refund";

        DbLog.writeLog("微信退款","","退款参数："+requestModel.toJson().toString());
        Http.asyncPost(url, requestModel.toJson(), false, (code, response, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                // 网络异常时改为轮询订单状态来确认退款结果
                int[] retryCounter = new int[1];
                retryCounter[0] = 0;
                checkWxRefundResult(retryCounter, requestModel, block);
            } else {
                try {
                    WxPayReturnInfo replyModel = new Gson().fromJson(response.toString(), WxPayReturnInfo.class);
                    // Success needs both return_code and result_code to equal SUCCESS ignoring
                    // case. A business failure passes err_code_des through as the message, while a
                    // rejected call puts the refund-failure header before the joined error text.
                    if (replyModel.return_code.equalsIgnoreCase(kSuccess)) {
                        if (replyModel.result_code.equalsIgnoreCase(kSuccess)) {
                            handler.post(() -> block.onComplete(ResultCode.SUCCESS, replyModel, null));
                        } else {
                            /****
                             err_code	String(32)		错误代码
                             SYSTEMERROR						接口返回错误	系统超时	请不要更换商户退款单号，请使用相同参数再次调用API。
                             TRADE_OVERDUE				不能退款	微信支付退款规则调整，12个月前的订单不允许退款	请核实商户传入的微信订单号是否正确，修改后再请求该接口。
                             ERROR				不能退款	申请退款金额大于订单金额	请检查退款请求金额参数：refund_fee
                             USER_ACCOUNT_ABNORMAL			退款失败	用户银行账户异常	请商户妥善处理该笔退款，退款将做原路退款处理。
                             INVALID_REQ_TOO_MUCH			系统错误	业务量超出商户有退款权限的acctid商家微信公众号所能承载的最大值	确保业务量超出商户有退款权限的acctid商家微信公众号所能承载的最大值，联系您的技术支持作相应调整
                             NOTENOUGH			余额不足	商户可用退款余额不足，请进入商户平台查看可用余额，充值入款或使用其他银行卡退款	请确保方生成商户号有足额的可退款金额，您可以登陆商户平台，前往【交易中心】-【退款功能】查询可退款的金额
                             INVALID_TRANSACTIONID			参数错误	请检查请求参数是否有误	1.请查阅订单是否存在 2.确认您是订单所属商户
                             PARAM_ERROR			参数错误	out_refund_no被重复使用	请您换一个退款单号
                             APPID_MCHID_NOT_MATCH	appid和mch_id不匹配			APPID与商户号MCHID不相匹配
                             INVALID_REQUEST		参数错误		REQUIRE_POST_METHOD	不支持GET，请求需使用POST方法
                             SIGNERROR		签名错误	参数签名结果不正确	请检查签名参数和方法是否都符合签名算法要求
                             XML_FORMAT_ERROR				XML格式错误	XML格式错误	请检查XML参数格式是否正确
                             FREQUENCY_LIMITED				频率限制	2个月之前的订单申请退款有频率限制	该笔退款需要适当的时候再申请，如有急需，请登录商户平台手工退款。
                             BIZERR_NEED_RETRY					订单状态错误	该笔退款未获得确定结果，请择机重试	请不要更换商户退款单号，请使用相同参数再次调用API。
                             TRADE_STATE_ERROR	订单状态不允许	订单状态不允许退款	订单未支付，不能发起退款
                             **/
                            handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, replyModel.err_code_des));
                        }
                    } else {
                        String errorInfo = "";
                        if (replyModel.err_code_des != null) {
                            errorInfo = replyModel.err_code_des;
                        }
                        if (replyModel.return_msg != null) {
                            errorInfo += "["+replyModel.return_msg + "]";
                        }

                        //商户退款失败请不要使用相同的参数再次调用API。
                        String info = errorInfo;
                        handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, "退款失败\n" + info));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Each attempt waits 3000 ms on the main looper, then posts to /wxpay/orderquery. A transport
     * failure schedules another attempt until the counter exceeds 5, so at most six queries run,
     * about 18 seconds of delay in total, before EXCEPTION asks the operator to confirm with the
     * customer.
     */
    private static void checkWxRefundResult(int[] retryCounter, WxPayInfo requestModel, CompleteBlock<WxPayReturnInfo> block) {
        Handler handler = new Handler(Looper.getMainLooper());
        String url = "http://" + requestModel.server_ip + "/wxpay/orderquery";
        handler.postDelayed(()->{
            Http.asyncPost(url, requestModel.toJson(), true, (code, response, message) -> {
                // Incremented for every reply, including replies that end the polling.
                retryCounter[0] ++;
                if (code != HttpResultCode.SUCCESS) {
                    if(retryCounter[0] > 5)
                        handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, "由于网络原因，无法确认退款结果，请与客户核对后确认"));
                    else
                        checkWxRefundResult(retryCounter,requestModel,block);
                } else {
                    try {
                        WxPayReturnInfo replyModel = new Gson().fromJson(response.toString(), WxPayReturnInfo.class);
                        // Any parsed reply ends the polling. A trade_state of REFUND, compared
                        // ignoring case, is SUCCESS; any other state, or a rejected query, is
                        // FAILED with the refund-failure prefix.
                        if (replyModel.return_code.equalsIgnoreCase(kSuccess)
                                && replyModel.result_code.equals(kSuccess)) {
                            /*
                            SUCCESS—支付成功
                            REFUND—转入退款
                            NOTPAY—未支付
                            CLOSED—已关闭
                            REVOKED—已撤销（刷卡支付）
                            USERPAYING--用户支付中
                            PAYERROR--支付失败(其他原因，如银行返回失败)
                        */
                            if (replyModel.trade_state.equalsIgnoreCase("REFUND")) {//退款成功
                                handler.post(() -> block.onComplete(ResultCode.SUCCESS, replyModel, null));
                            } else {
                                handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, "退款失败\n" + replyModel.trade_state));
                            }
                        } else {
                            String errorInfo = "";
                            if (replyModel.err_code_des != null) {
                                errorInfo = replyModel.err_code_des;
                            }
                            if (replyModel.return_msg != null
                                    && !replyModel.return_msg.equalsIgnoreCase("OK") ) {
                                errorInfo += "["+replyModel.return_msg + "]";
                            }

                            //失败
                            String info = errorInfo;
                            handler.post(() -> block.onComplete(ResultCode.FAILED, replyModel, "退款失败\n" + info));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                    }
                }
            });
        }, 3000);
    }
}

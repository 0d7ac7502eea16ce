/*
 * Identifies a member by face at a checkout dialog. queryFaceForWX gets auth info from one of two
 * GCFuncWx sources, chosen by GCFunc.useSPayForFace, and asks WxPayFace for the user's openid.
 * queryFaceForALI fetches device meta info from the application's mZoloz component, opens a smile
 * session over HTTP and passes the returned ids to smile1 for verification. Both report an
 * identified user through AsyncCompleteBlock.query, and SDK callbacks are posted onto
 * frag.mHandler before they touch the UI. queryOpenid separately looks an id up on the server and
 * returns a VipInfo; many failure paths show an alert and call frag.startWaitTimer.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceQueryUtil {
    /**
     * Success value of the "code" entry in both zolozGetMetaInfo and zolozVerify results, compared
     * case-insensitively; the HTTP session init checks its own "10000" code instead.
     */
    static final String CODE_SUCCESS = "1000";
    private static FaceQueryUtil instance;
    /**
     * Set by each queryFaceForALI call and read later by smile1 so its log entries share the
     * attempt's bill number; a newer call overwrites it.
     */
    private String aliBillNo;
    /**
     * Key under which smile1 passes the server's zimInitClientData to zolozVerify.
     */
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";

    public static FaceQueryUtil getInstance(){
        if(instance==null){
            instance = new FaceQueryUtil();
        }
        return instance;
    }

    //region 微信人脸识别

    public interface AsyncCompleteBlock {
        /**
         * The WX flow passes openid and sub_openid from the SDK response; the ALI flow passes
         * alipayUid as both arguments.
         */
        void query(String openId, String alipayUid);
    }

    public void queryFaceForWX(
            Activity activity, BaseDialogFragment frag,
            TextView theMessageTextView, AsyncCompleteBlock completeBlock){
        // Stops the dialog's wait timer for the attempt; failure paths below that call
        // startWaitTimer resume it.
        frag.stopWaitTimer();
        // The progress fragment stays up until the auth-info callback arrives and is dismissed
        // first thing there, whatever the outcome.
        ProgressFragment fragment = ProgressFragment.newInstance(activity.getString(R.string.please_waiting));
        fragment.show(activity.getFragmentManager(), null);
        theMessageTextView.setVisibility(View.VISIBLE);//显示等待提示信息
        // The branch decides both the auth-info source and where the merchant ids come from:
        // system params on the SPay path, the stored WxPayParam account otherwise.
        if (GCFunc.useSPayForFace()) {
            GCFuncWx.getSpayfaceAuthinfo((success, authInfo, message) -> {
                fragment.dismissAllowingStateLoss();
                if (!success){
                    SylalinAlertDialog.show(
                            activity,
                            "刷脸识别[getSpayfaceAuthinfo]失败",
                            message
                    );
                    return;
                }
                try {
                    SylaLinPayParam accountParam = SylaLinPayParam.getInstance();
                    // A null instance means no account is set up for this path, so the alert says
                    // face recognition cannot run.
                    if(accountParam==null){
                        SylalinAlertDialog.show(
                                activity,
                                "未配置思迅pay刷脸帐号，无法刷脸识别",
                                null);
                        return;
                    }
                    // Here mch_id and sub_mch_id come from system params; only sub_appid comes
                    // from SylaLinPayParam.
                    String mch_id = DbDao.getSysParam("spay_mch_id");
                    String sub_mch_id = DbDao.getSysParam("spay_sub_mch_id");
                    Map<String,String> params = new HashMap<>();
                    params.put("appid", DbDao.getSysParam("appid"));
                    params.put("sub_appid",accountParam.sub_appid);
                    params.put("mch_id", mch_id);
                    params.put("sub_mch_id", sub_mch_id);
                    params.put("store_id", GCFunc.getBranchNo());
                    params.put("face_authtype", "FACEID-ONCE");
                    params.put("authinfo", authInfo);
                    WxPayFace.getInstance().getWxpayfaceUserInfo(params, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map info) {
                            // The SDK callback may not arrive on the UI thread, so handling is
                            // posted to the dialog's handler before the TextView is updated or
                            // completeBlock is called.
                            frag.mHandler.post(() -> {
                                if (info == null) {
                                    return;
                                }
                                try {
                                    String return_code = (String)info.get("return_code");
                                    String return_msg = (String)info.get("return_msg");
                                    // Only return_code SUCCESS reaches completeBlock. Of the other
                                    // codes, only USER_CANCEL changes the message view, to a
                                    // cancelled notice.
                                    if (return_code != null
                                            && return_code.equals("SUCCESS")) {
                                        completeBlock.query(
                                                (String)info.get("openid"),
                                                (String)info.get("sub_openid")
                                        );
                                    } else { // 识别失败
                                        if("USER_CANCEL".equals(return_code)){
                                            //用户取消
                                            theMessageTextView.setText("已取消人脸识别");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch(Exception e){
                    e.printStackTrace();
                }
            });
        } else{
            // In this branch every failure up to and including the getWxpayfaceUserInfo call
            // restarts the wait timer: failed auth info, a missing account and any thrown
            // exception.
            GCFuncWx.getWxpayfaceAuthinfo(0, (success, authInfo, message) -> {
                fragment.dismissAllowingStateLoss();
                if (!success){
                    SylalinAlertDialog.show(
                            activity,
                            "刷脸识别[getWxpayfaceAuthinfo]失败",
                            message
                    );
                    frag.startWaitTimer();
                    return;
                }
                try {
                    WxPayParam accountParam = WxPayParam.getInstance(true);
                    if(accountParam==null){
                        SylalinAlertDialog.show(
                                activity,
                                "未配置微信刷脸帐号，无法刷脸识别",
                                null);
                        frag.startWaitTimer();
                        return;
                    }
                    Map<String /* key */, String /* value */> params = new HashMap<>();
                    // Unlike the SPay path, all four merchant ids here come from the stored
                    // WxPayParam account.
                    params.put("appid", accountParam.wzf_appid);
                    params.put("sub_appid", accountParam.sub_appid);
                    params.put("mch_id", accountParam.wzf_mch_id);
                    params.put("sub_mch_id", accountParam.wzf_sub_mch_id);
                    params.put("store_id", GCFunc.getBranchNo());
                    params.put("face_authtype", "FACEID-ONCE");
                    params.put("authinfo", authInfo);
                    WxPayFace.getInstance().getWxpayfaceUserInfo(params, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map info) {
                            // Same handling as the SPay branch: a null response is ignored,
                            // SUCCESS yields the two openids, and USER_CANCEL shows the cancelled
                            // notice.
                            frag.mHandler.post(() -> {
                                if (info == null) {
                                    return;
                                }
                                try {
                                    String return_code = (String)info.get("return_code");
                                    String return_msg = (String)info.get("return_msg");
                                    if (return_code != null
                                            && return_code.equals("SUCCESS")) {
                                        completeBlock.query(
                                                (String)info.get("openid"),
                                                (String)info.get("sub_openid")
                                        );
                                    } else { // 识别失败
                                        if("USER_CANCEL".equals(return_code)){
                                            //用户取消
                                            theMessageTextView.setText("已取消人脸识别");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch(Exception e){
                    e.printStackTrace();
                    frag.startWaitTimer();
                }
            });
        }

    }

    //region 支付宝人脸识别

    public void queryFaceForALI(
            Activity activity, BaseDialogFragment frag,
            TextView theMessageTextView, AsyncCompleteBlock block
    ){
        // A fresh bill number tags every log entry of this attempt.
        String bill_no = BillNoUtil.getBillNo();
        aliBillNo = bill_no;
        ProgressFragment progressFragment = ProgressFragment.newInstance(activity.getString(R.string.please_waiting));
        progressFragment.show(activity.getFragmentManager(), null);
        theMessageTextView.setVisibility(View.VISIBLE);
        // Log writes are wrapped and their exceptions swallowed, so a logging failure never
        // interrupts identification; the same pattern repeats throughout this method and smile1.
        try{
            DbLog.writeLog("会员识别", bill_no, "支付宝刷脸，获取设备信息");
        }catch (Exception e){

        }
        ApplicationEx ex = ((ApplicationEx) activity.getApplication());
        // The application must hold both mMerchantInfo and mZoloz before the flow can start. If
        // either is missing, the attempt ends with the same alert and the wait timer resumes.
        if (ex.mMerchantInfo == null){
            progressFragment.dismissAllowingStateLoss();
            SylalinAlertDialog.show(activity,
                    activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            frag.startWaitTimer();
            return;
        }
        if (ex.mZoloz == null) {
            progressFragment.dismissAllowingStateLoss();
            SylalinAlertDialog.show(activity,
                    activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            frag.startWaitTimer();
            return;
        }
        try{
            DbLog.writeLog("会员识别", bill_no, "获取刷脸设备信息，参数:"+new Gson().toJson(ex.mMerchantInfo));
        }catch (Exception e){

        }
        // zolozGetMetaInfo returns a map with "code" and "metainfo"; only CODE_SUCCESS together
        // with non-null metainfo moves on to the server request.
        ex.mZoloz.zolozGetMetaInfo(ex.mMerchantInfo,
                map -> {
                    if (map == null) {
                        progressFragment.dismissAllowingStateLoss();
                        SylalinAlertDialog.show(activity,
                                activity.getString(R.string.notice),
                                "获取刷脸设备信息失败");
                        try{
                            DbLog.writeLog("会员识别", bill_no, "支付宝刷脸，获取刷脸设备信息失败");
                        }catch (Exception e){

                        }
                        frag.startWaitTimer();
                        return;
                    }
                    String code = map.get("code");
                    String metaInfo = map.get("metainfo");

                    if (CODE_SUCCESS.equalsIgnoreCase(code) && metaInfo != null) {
                        Log.debug("刷脸识别metanfo:" + metaInfo);
                        try {
                            // Needs the "ZFB2" mobile payment param, for its app id, and a
                            // non-empty kISVPID system param. If either is missing, the attempt
                            // ends after the progress fragment is dismissed.
                            MobilePaymentParam param = DbDao.getMobilePaymentParam("ZFB2");
                            if(param == null
                                    || TextUtils.isEmpty(DbDao.getSysParam("kISVPID"))){
                                progressFragment.dismissAllowingStateLoss();
                                return;
                            }
                            AlipayParamV2 paramV2 = param.mapToAlipayParamV2();
                            JSONObject data = new JSONObject();
                            data.put("app_id", paramV2.appid);
                            data.put("zimmetainfo", metaInfo);
                            // The session-init request goes to the faceApiHost system param, which
                            // has a built-in default host, plus /api/SmileLiveInit. It carries the
                            // payment app id and the device meta info.
                            Http.asyncPost(DbDao.getSysParam("faceApiHost", "https://api.vendor.example") + "/api/SmileLiveInit", data, true, (code1, resp, msg) -> {
                                // The progress fragment is dismissed as soon as any HTTP result
                                // arrives, so each branch below only needs to alert and resume the
                                // timer.
                                progressFragment.dismissAllowingStateLoss();
                                if (code1 != HttpResultCode.SUCCESS) {
                                    try{
                                        DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败:"+msg);
                                    }catch (Exception e){

                                    }
                                    SylalinAlertDialog.show(activity,
                                            "发起刷脸识别请求失败", msg);
                                    frag.startWaitTimer();
                                    return;
                                }
                                try{
                                    // The reply must wrap a
                                    // zoloz_authentication_customer_smilelive_initialize_response
                                    // object whose "code" is "10000". A missing wrapper throws
                                    // into the outer catch, and on any other code, msg and sub_msg
                                    // are joined into the alert text.
                                    JSONObject jsonObject = resp.getJSONObject("zoloz_authentication_customer_smilelive_initialize_response");
                                    String code2 = jsonObject.optString("code", "");
                                    if (!code2.equalsIgnoreCase("10000")) {
                                        String msg2 = jsonObject.optString("msg", "");
                                        String sub_msg = jsonObject.optString("sub_msg", "");
                                        try{
                                            DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败:"+msg2+""+sub_msg);
                                        }catch (Exception e){

                                        }
                                        SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", msg2 + sub_msg);
                                        frag.startWaitTimer();
                                        return;
                                    }
                                    try{
                                        DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求成功");
                                    }catch (Exception e){

                                    }
                                    try {
                                        // "result" is itself a JSON string, parsed with fastjson.
                                        // Its zimId and zimInitClientData become smile1's
                                        // outerData and customerOuterData.
                                        com.alibaba.fastjson.JSONObject result = JSON.parseObject(jsonObject.getString("result"));
                                        String zimId = result.getString("zimId");
                                        String zimInitClientData = result.getString("zimInitClientData");
                                        this.smile1(zimId, zimInitClientData, activity, frag, block);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try{
                                            DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败:"+e.getLocalizedMessage());
                                        }catch (Exception e1){

                                        }
                                        SylalinAlertDialog.show(activity,
                                                "发起刷脸识别请求失败", e.getLocalizedMessage());
                                        frag.startWaitTimer();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    try{
                                        DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败:"+e.getLocalizedMessage());
                                    }catch (Exception e1){

                                    }
                                    SylalinAlertDialog.show(activity,
                                            "发起刷脸识别请求失败",
                                            e.getLocalizedMessage());
                                    frag.startWaitTimer();
                                }
                            });
                        } catch (Exception e) {
                            // Catches exceptions from reading the payment param or building the
                            // request body before any HTTP call was made, so the progress fragment
                            // still has to be dismissed here.
                            e.printStackTrace();
                            progressFragment.dismissAllowingStateLoss();
                            try{
                                DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败:"+e.getLocalizedMessage());
                            }catch (Exception e1){

                            }
                            SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", e.getLocalizedMessage());
                            frag.startWaitTimer();
                        }
                    } else {
                        // Reached for a non-success code, or for a success code without metainfo;
                        // the alert quotes the returned code.
                        progressFragment.dismissAllowingStateLoss();
                        try{
                            DbLog.writeLog("会员识别", bill_no, "发起刷脸识别请求失败");
                        }catch (Exception e){

                        }
                        SylalinAlertDialog.show(activity,
                                "发起刷脸识别请求失败",
                                "获取刷脸设备信息，zolozGetMetaInfo调用失败，返回结果code:" + code);
                        frag.startWaitTimer();
                    }
                });
    }
    /**
     * Runs the Zoloz verification with the session id and the init client data. It reads aliBillNo
     * for logging, so it relies on queryFaceForALI having set it for the current attempt. Any
     * non-success result resumes the wait timer.
     */
    private void smile1(String outerData, String customerOuterData, Activity activity, BaseDialogFragment frag,
                AsyncCompleteBlock block) {
        String bill_no = aliBillNo;
        ApplicationEx ex = ((ApplicationEx) activity.getApplication());
        Map<String, String> info = new HashMap<>(1);
        info.put(KEY_INIT_RESP_NAME, customerOuterData);

        ex.mZoloz.zolozVerify(outerData, info,
                response -> frag.mHandler.post(() -> {
                    if (response == null) {
                        Log.debug("刷脸返回结果为空");
                        return;
                    }
                    String code = response.get("code");
                    String alipayUid = response.get("alipayUid");

                    // Success needs both CODE_SUCCESS and a non-null alipayUid; a success code
                    // without a uid is handled as a failure.
                    if (CODE_SUCCESS.equalsIgnoreCase(code) && alipayUid != null) {
                        try{
                            DbLog.writeLog("会员识别", bill_no, "会员识别刷脸成功，alipayUid:"+alipayUid);
                        }catch (Exception e){

                        }
                        // Both parameters receive alipayUid, so a block shared with the WX flow
                        // gets the uid in openId as well.
                        block.query(alipayUid, alipayUid);
                    } else {
                        // Code "1004" is the only failure that gets an alert, a network-timeout
                        // notice; the timer restart below applies to every failure.
                        if ("1004".equalsIgnoreCase(code)) {
                            SylalinAlertDialog.show(activity,
                                    "识别失败", "连接超时，请检查网络");
                        }
                        frag.startWaitTimer();
                    }
                }));
    }

    /**
     * Sends a "MemberQueryforFace" general query carrying searchText and sub_wxface_id through the
     * encrypted post. The reply becomes one block.onComplete call: success with a VipInfo only
     * when Data is present and card_status contains the normal-status text. isMember only chooses
     * between member and stored-value-card wording in the messages.
     */
    public void queryOpenid(String searchText, String subWxfaceId,
                            boolean isMember, com.sylalin.sspos.core.http.AsyncCompleteBlock<VipInfo> block){
        GeneralQueryRequest generalQueryRequest =
                new GeneralQueryRequest("MemberQueryforFace",
                new GeneralQueryParam("searchText", searchText));
        generalQueryRequest.addParam(new GeneralQueryParam("sub_wxface_id", subWxfaceId));
        Http.asyncPostWithEncryption(ApplicationEx.sContext,
                WebApi.fullApi("call/GeneralQuery/Request"),
                generalQueryRequest.toJson(),
                true,
                ((code, response, message) -> {
                    if(code==HttpResultCode.SUCCESS){
                        try {
                            // org.json's isNull is true both when "Data" is absent and when it is
                            // JSON null; either case means no matching record.
                            if(response.isNull("Data")){
                                block.onComplete(false,null,
                                        isMember?"该会员不存在":"该储值卡不存在");
                            } else {
                                JSONObject dataObject = response.getJSONObject("Data");
                                Gson theGson = new Gson();
                                // Gson maps Data onto VipInfo. A missing card_status makes
                                // contains throw, which the catch reports as a query failure with
                                // the exception text.
                                VipInfo vipInfo = theGson.fromJson(dataObject.toString(), VipInfo.class);
                                // Any status text that contains the normal marker passes. A
                                // different status fails, and the status text is appended to the
                                // message.
                                if(vipInfo.card_status.contains("正常")){
                                    block.onComplete(true,
                                            vipInfo, "");
                                } else {
                                    block.onComplete(false, null,
                                            (isMember?"当前会员状态异常:":"当前储值卡状态异常:")+vipInfo.card_status);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            block.onComplete(false, null,
                                    String.format(isMember?"会员查询失败1:%s":"储值卡查询失败1:%s", e.getLocalizedMessage()));
                        }
                    } else{
                        // A transport or server failure is reported with a prefix saying face
                        // recognition already succeeded, so the message shows that only the member
                        // lookup failed.
                        block.onComplete(false, null,
                                "人脸识别已成功，"+message);
                    }
                })
        );
    }
}

/*
 * Drives the WxPayFace SDK for face recognition at the till. It obtains a face authinfo token,
 * either from a cached record in the system parameters or by sending SDK rawdata to a payment
 * server, then uses that token to ask the SDK for the shopper's openid and sub_openid. registerWX
 * hands those ids to registerFromFaceCode to look up or register a member, while bindFaceIdWX
 * hands sub_openid to establishRelation to attach the face to a member card. GCFunc.useSPayForFace
 * picks which authinfo fetcher and parameter set is used, and the SPay fetcher stores appid and
 * merchant ids that the later user-info request reads back. SDK answers are posted to the caller's
 * Handler before any dialog is shown.
 */
package com.sylalin.ssposult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.util.AlertDialogUtil;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.activity.BaseActivity;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.activity.SelectSaleActivity;
import com.sylalin.ssposult.activity.SelectScanSaleActivity;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.MainHelper;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper with no state of its own beyond constants; the authinfo cache lives in the
 * system parameters.
 */
public class GCFuncWx {
    /**
     * System parameter key under which both authinfo fetchers store and read one shared cached
     * record: the request fields plus authinfo, expires_in and call_time in epoch seconds. Because
     * both paths use the same key, a record written by one is checked field by field by the other
     * and reused only if those fields match.
     */
    private static final String kWxpayfaceAuthinfo = "kWxpayfaceAuthinfo";
    /**
     * Action codes for getWxpayfaceAuthinfo; RECOGNIZE additionally demands a configured
     * sub_appid, while any other value, such as PAY, skips that check.
     */
    public static final int RECOGNIZE = 0;
    public static final int PAY = 1;

    /**
     * Pushes a banner state to the SDK and returns at once. The outcome only surfaces as a printed
     * stack trace when the SDK answers null or with a return_code other than SUCCESS, so the
     * caller never learns whether the update took effect.
     */
    public static void updateWxpayfaceBannerState(int state) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("banner_state", state);
        WxPayFace.getInstance().updateWxpayfaceBannerState(map, new IWxPayfaceCallback() {
            @Override
            public void response(Map map) throws RemoteException {
                if (null == map) {
                    // 失败处理
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String returnCode = (String) map.get("return_code");
                Integer errCode = (Integer) map.get("err_code");
                String returnMsg = (String) map.get("return_msg");
                // A missing return_code counts as failure, just like an explicit error code.
                if (null == returnCode || !returnCode.equals("SUCCESS")) {
                    // 错误 失败
                    new RuntimeException("调用返回非成功信息,return_msg:"
                            + returnMsg + "   ")
                            .printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Delivers an authinfo string to onComplete, or false with a message. Checks run in order:
     * payment parameters present, sub_appid present for RECOGNIZE, then a cached record that still
     * matches and has not expired. Only when none of these has returned does it ask the SDK for
     * rawdata and then the server for a fresh token, which it caches before reporting success.
     */
    public static void getWxpayfaceAuthinfo(int action, AsyncCompleteBlock<String> onComplete) {
        // In this path the bill number only tags log entries for this attempt; it is not part of
        // the request body.
        String billNo = BillNoUtil.getBillNo();

        // 如果后台没有配置微信支付参数，直接跳出
        WxPayParam o = WxPayParam.getInstance(true);
        if (o == null) {
            onComplete.onComplete(false, null, "后台未设置微信支付参数");
            return;
        }
        // 如果后台没有配置子公众号，直接跳出
        if (action == RECOGNIZE && TextUtils.isEmpty(o.sub_appid)) {
            onComplete.onComplete(false, null, "后台未设置微信子公众号");
            return;
        }

        // 先尝试从本地读取，authinfo存在，且过期时间未到，以及支付号、门店未变化时直接使用
        String kWxpayfaceAuthinfoDb = DbDao.getSysParam(kWxpayfaceAuthinfo, "");
        // An empty stored value skips the cache check entirely and goes straight to the SDK.
        if (!TextUtils.isEmpty(kWxpayfaceAuthinfoDb)) {
            try {
                JSONObject tmpAuthinfo = new JSONObject(kWxpayfaceAuthinfoDb);
                // All five fields must match, ignoring case, so a change of merchant ids, store
                // number or store name forces a new token even if the old one still has time left.
                if (tmpAuthinfo.optString("appid", "").equalsIgnoreCase(o.wzf_appid) &&
                        tmpAuthinfo.optString("mch_id", "").equalsIgnoreCase(o.wzf_mch_id) &&
                        tmpAuthinfo.optString("sub_mch_id", "").equalsIgnoreCase(o.wzf_sub_mch_id) &&
                        tmpAuthinfo.optString("store_id", "").equalsIgnoreCase(GCFunc.getBranchNo()) &&
                        tmpAuthinfo.optString("store_name", "").equalsIgnoreCase(GCFunc.getBranchName())
                        ) {
                    // Seconds, to match the call_time written at the end of a successful fetch.
                    long tmpNow = System.currentTimeMillis() / 1000;
                    long tmpCallTime = ExtFunc.parseLong(tmpAuthinfo.optString("call_time", ""));
                    long tmpExpiresIn = ExtFunc.parseLong(tmpAuthinfo.optString("expires_in", ""));
                    // A token is reused only up to 60 seconds before expiry. Example: call_time
                    // 1000 and expires_in 7200 give 7200 - 60 = 7140, so the cached token is
                    // served while now - 1000 < 7140, that is up to epoch second 8139; from 8140
                    // on a new token is fetched.
                    if (tmpNow - tmpCallTime < tmpExpiresIn - 60) {
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "authinfo已存在，信息一致且未超时，直接使用");
                        onComplete.onComplete(true, tmpAuthinfo.optString("authinfo", ""), null);
                        return;
                    }
                }
            } catch (Exception ex) {
                // A stored record that cannot be parsed ends the call as a failure here instead of
                // falling through to a fresh fetch, and this method does not overwrite it on this
                // path.
                ex.printStackTrace();
                onComplete.onComplete(false, null, ex.getLocalizedMessage());
                return;
            }
        }

        // 如果本地不存在或过期，到云端获取
        DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata");
        // Single-element array so the anonymous callback can flip the flag. Only the first failing
        // rawdata answer triggers reinitialisation and the failure callback; any later failing
        // answers return silently, so onComplete is not called twice for them.
        final boolean[] isFirst = {true};
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map map) {
                // Any return_code other than SUCCESS is treated as an SDK failure.
                if (!map.get("return_code").equals("SUCCESS")) {
                    if (isFirst[0]) {
                        isFirst[0] = false;
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata返回:" + map.toString());
                        {
                            // 重新初始化一次
                            GCFuncWx.initWxFace(ApplicationEx.getGlobalContext());
                            // The failure is reported right after the reinitialisation call,
                            // without waiting for its callback; initWxFace only logs its own
                            // result.
                            onComplete.onComplete(false, null, (String) map.get("return_msg"));
                        }
                    }
                    return;
                }

                DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata返回:" + map.toString());

                // Request body for the face-auth endpoint. It also becomes the cached record,
                // which is why it carries the appid, mch_id, sub_mch_id, store_id and store_name
                // fields that the cache check compares on the next call.
                JSONObject param = new JSONObject();
                try {
                    param.put("appid", o.wzf_appid);
                    param.put("sub_appid", o.sub_appid);
                    param.put("mch_id", o.wzf_mch_id);
                    param.put("sub_mch_id", o.wzf_sub_mch_id);
                    // key is the merchant secret; it is sent in the posted body but stripped from
                    // the logged copy below.
                    param.put("key", o.wzf_paternerkey);
                    param.put("store_id", GCFunc.getBranchNo());
                    param.put("store_name", GCFunc.getBranchName());
                    param.put("device_id", GCFunc.getSerialNo());
                    // The rawdata value from the SDK answer is forwarded as is.
                    param.put("rawdata", map.get("rawdata"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    onComplete.onComplete(false, null, ex.getLocalizedMessage());
                    return;
                }

                // 日志中不记录商户密钥
                try {
                    // Round-trips through toString to get an independent copy, so removing key
                    // affects only the log line and not the body that is posted.
                    JSONObject logParam = new JSONObject(param.toString());
                    logParam.remove("key");
                    DbLog.writeLog("刷脸-获取authinfo", billNo, "param:" + logParam.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // The server address comes from the payment parameters. A transport failure
                // reports errMessage, while a transport success still has to pass the return_code
                // check below.
                Http.asyncPost("http://" + o.wzf_wxpay_serverip + "/wxpay/faceauthinfo", param, true, (code, response, errMessage) -> {
                    if (code != HttpResultCode.SUCCESS) {
                        onComplete.onComplete(false, null, errMessage);
                        try {
                            DbLog.writeLog("刷脸-获取authinfo", billNo, "errMessage:" + errMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    try {
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "response:" + response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // return_msg becomes the error text, with a generic unknown-error message when
                    // it is absent.
                    if (!response.optString("return_code", "").equalsIgnoreCase("SUCCESS")) {
                        onComplete.onComplete(false, null, response.optString("return_msg", "未知错误"));
                        return;
                    }

                    try {
                        // authinfo, expires_in and a call_time in epoch seconds are added to the
                        // request body, and that whole object is saved as the cache record, so the
                        // next call can compare the same fields and compute expiry from them.
                        param.put("authinfo", response.optString("authinfo", ""));
                        param.put("expires_in", response.optString("expires_in", ""));
                        param.put("call_time", System.currentTimeMillis() / 1000);
                        DbDao.setSysParam(kWxpayfaceAuthinfo, param.toString());
                        // getString is used on a value that was just put, so it yields the
                        // server's authinfo, or an empty string if the server sent none.
                        onComplete.onComplete(true, param.getString("authinfo"), null);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        onComplete.onComplete(false, null, ex.getLocalizedMessage());
                    }
                });
            }
        });
    }

    /**
     * Initialises the face SDK only when GCFunc.getFaceType returns 2 or 3; for any other value it
     * does nothing. The SDK answer is only written to the log and exceptions are only printed, so
     * callers get no signal of success.
     */
    public static void initWxFace(Context context) {
        int tmpFaceType = GCFunc.getFaceType();
        if (tmpFaceType == 3 || tmpFaceType == 2) {
            try {
                DbLog.writeLog("刷脸-initWxpayface", "", "initWxpayface 开始");
                WxPayFace.getInstance().initWxpayface(context, new IWxPayfaceCallback() {
                    @Override
                    public void response(Map map) {
                        DbLog.writeLog("刷脸-initWxpayface", "", "结果返回： map = " + ((map == null) ? "null" : map.toString()));
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //region 思迅pay
    public static void getSpayfaceAuthinfo(AsyncCompleteBlock<String> onComplete) {
        // 如果后台没有配置思迅pay参数，直接跳出
        SylaLinPayParam o = SylaLinPayParam.getInstance();
        // Same flow as getWxpayfaceAuthinfo, but for the parameters returned by
        // SylaLinPayParam.getInstance. There is no sub_appid check. The cache match compares appid
        // to sub_appid, mch_id to siss_pay_id, plus store number and store name. A fresh token
        // comes from the host held in the sisspayHost system parameter.
        if (o == null) {
            onComplete.onComplete(false, null, "后台未设置思迅pay参数");
            return;
        }
        // Here the bill number also seeds out_trade_no below, besides tagging log entries.
        String billNo = BillNoUtil.getBillNo();
        // 先尝试从本地读取，authinfo存在，且过期时间未到，以及支付号、门店未变化时直接使用
        String kWxpayfaceAuthinfoDb = DbDao.getSysParam(kWxpayfaceAuthinfo, "");
        if (!TextUtils.isEmpty(kWxpayfaceAuthinfoDb)) {
            try {
                JSONObject tmpAuthinfo = new JSONObject(kWxpayfaceAuthinfoDb);
                if (tmpAuthinfo.optString("appid", "").equalsIgnoreCase(o.sub_appid) &&
                        tmpAuthinfo.optString("mch_id", "").equalsIgnoreCase(o.siss_pay_id) &&
                        tmpAuthinfo.optString("store_id", "").equalsIgnoreCase(GCFunc.getBranchNo()) &&
                        tmpAuthinfo.optString("store_name", "").equalsIgnoreCase(GCFunc.getBranchName())
                        ) {
                    long tmpNow = System.currentTimeMillis() / 1000;
                    long tmpCallTime = ExtFunc.parseLong(tmpAuthinfo.optString("call_time", ""));
                    long tmpExpiresIn = ExtFunc.parseLong(tmpAuthinfo.optString("expires_in", ""));
                    // Same 60 second safety margin as the other fetcher.
                    if (tmpNow - tmpCallTime < tmpExpiresIn - 60) {
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "authinfo已存在，信息一致且未超时，直接使用");
                        onComplete.onComplete(true, tmpAuthinfo.optString("authinfo", ""), null);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                onComplete.onComplete(false, null, ex.getLocalizedMessage());
                return;
            }
        }

        // 如果本地不存在或过期，到云端获取
        final boolean[] isFirst = {true};

        DbLog.writeLog("刷脸-获取authinfo", billNo, "getSXpayfaceRawdata");
        // As in the other fetcher, the isFirst flag stops a repeated failing rawdata answer from
        // calling onComplete more than once.
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map map) {
                if (!map.get("return_code").equals("SUCCESS")) {
                    if (isFirst[0]) {
                        isFirst[0] = false;
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata返回:" + map.toString());
                        {
                            // 重新初始化一次
                            GCFuncWx.initWxFace(ApplicationEx.getGlobalContext());
                            onComplete.onComplete(false, null, (String) map.get("return_msg"));
                        }

                        DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata返回:" + map.toString());
                    }
                    return;
                }

                DbLog.writeLog("刷脸-获取authinfo", billNo, "getWxpayfaceRawdata返回:" + map.toString());
                // out_trade_no is the bill number padded with random decimal digits up to 30
                // characters. Example: a 20-character bill number gets 10 random digits. A bill
                // number of 30 or more characters makes zeroCount zero or negative, so the loop
                // adds nothing and the number is sent unchanged.
                String outTradeNo = "";
                {
                    // 单号后补随机数字至30位
                    outTradeNo += billNo;
                    StringBuilder sb = new StringBuilder();
                    int zeroCount = 30 - outTradeNo.length();
                    for (int i = 0; i < zeroCount; ++i) {
                        // Each appended digit is 0 to 9, drawn from a fresh Random instance.
                        sb.append(new Random().nextInt(10));
                    }

                    outTradeNo += sb.toString();
                }

                JSONObject param = new JSONObject();
                try {
                    param.put("siss_pay_id", o.siss_pay_id);
                    param.put("sub_appid", o.sub_appid);
                    param.put("out_trade_no", outTradeNo);
                    param.put("store_id", GCFunc.getBranchNo());
                    param.put("store_name", GCFunc.getBranchName());
                    param.put("device_id", GCFunc.getSerialNo());
                    param.put("rawdata", map.get("rawdata"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    onComplete.onComplete(false, null, ex.getLocalizedMessage());
                    return;
                }

                // This body carries no merchant key field, so it is logged whole.
                DbLog.writeLog("刷脸-获取authinfo", billNo, "param:" + param.toString());
                // The host is read from the sisspayHost system parameter, with a built-in default
                // when it is unset.
                Http.asyncPost(DbDao.getSysParam("sisspayHost", "https://apis.payment.example") + "/sisspay/WxFaceAuthInfo", param, true, (code, response, errMessage) -> {
                    if (code != HttpResultCode.SUCCESS) {
                        onComplete.onComplete(false, null, errMessage);
                        try {
                            DbLog.writeLog("刷脸-获取authinfo", billNo, "errMessage:" + errMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    try {
                        DbLog.writeLog("刷脸-获取authinfo", billNo, "response:" + response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This server answers with code and msg instead of return_code and return_msg.
                    if (!response.optString("code", "").equalsIgnoreCase("SUCCESS")) {
                        onComplete.onComplete(false, null, response.optString("msg", "未知错误"));
                        return;
                    }

                    try {
                        param.put("authinfo", response.optString("authinfo", ""));
                        param.put("expires_in", response.optString("expires_in", ""));
                        param.put("call_time", System.currentTimeMillis() / 1000);

                        // 保存微信相关参数
                        DbDao.setSysParam("appid", response.optString("appid"));
                        DbDao.setSysParam("spay_mch_id", response.optString("mch_id"));
                        DbDao.setSysParam("spay_sub_mch_id", response.optString("sub_mch_id"));

                        DbDao.setSysParam(kWxpayfaceAuthinfo, param.toString());
                        onComplete.onComplete(true, param.getString("authinfo"), null);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        onComplete.onComplete(false, null, ex.getLocalizedMessage());
                    }
                });
            }
        });
    }
    //endregion

    public static void registerWX(Activity activity, Handler mHandler, String mBarcode) {
        // Identifies a shopper by face and passes the ids to registerFromFaceCode. A progress
        // dialog is shown first and dismissed as soon as authinfo arrives, success or not. The SDK
        // user-info request is then built with that token and FACEID-ONCE, and its answer is
        // posted to mHandler before any dialog or server call. mBarcode is only forwarded.
        ProgressFragment pg = ProgressFragment.newInstance(activity.getString(R.string.please_waiting));
        pg.show(activity.getFragmentManager(), null);

        // This flag picks both the authinfo fetcher and the source of the SDK request ids: system
        // parameters saved by getSpayfaceAuthinfo, or the WxPayParam fields.
        if (GCFunc.useSPayForFace()) {
            GCFuncWx.getSpayfaceAuthinfo((result, value, errMessage) -> {
                if (pg != null)
                    pg.dismiss();

                if (!result) {
                    SylalinAlertDialog.show(activity, "会员刷脸识别[getSpayfaceAuthinfo]失败", errMessage);
                    return;
                }

                try {
                    // Configuration is read again here after the asynchronous fetch, and a missing
                    // parameter set stops with a dialog.
                    SylaLinPayParam o = SylaLinPayParam.getInstance();

                    if (o == null) {
                        SylalinAlertDialog.show(activity, "未配置思迅pay刷脸帐号，无法刷脸识别", null);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();

                    // These stored values exist only after getSpayfaceAuthinfo has fetched a token
                    // from the server.
                    map.put("appid", DbDao.getSysParam("appid"));
                    map.put("sub_appid", o.sub_appid);
                    map.put("mch_id", DbDao.getSysParam("spay_mch_id"));
                    map.put("sub_mch_id", DbDao.getSysParam("spay_sub_mch_id"));
                    map.put("store_id", GCFunc.getBranchNo());
                    map.put("face_authtype", "FACEID-ONCE"); // WORD\FACE\FACEID\FACEID-ONCE
                    map.put("authinfo", value);

                    DbLog.writeLog("getWxpayfaceUserInfo", "map", map.toString());
                    WxPayFace.getInstance().getWxpayfaceUserInfo(map, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map map) {
                            // Posting to mHandler moves the dialog and the follow-up network call
                            // onto that handler's thread, whatever thread the SDK answered on.
                            mHandler.post(() -> {
                                // A null answer and USER_CANCEL both end silently, with no dialog.
                                if (null == map) {
                                    return;
                                }
                                try {
                                    String returnCode = (String) map.get("return_code");
                                    String returnMsg = (String) map.get("return_msg");
                                    if (null != returnCode && returnCode.equals("USER_CANCEL")) {
                                        //用户取消
                                        return;
                                    }

                                    String openid = (String) map.get("openid");
                                    String sub_openid = (String) map.get("sub_openid");

                                    // sub_openid is logged before the return_code check, so failed
                                    // attempts leave a log entry too.
                                    DbLog.writeLog("getWxpayfaceUserInfo", "sub_openid", sub_openid);
                                    if (null == returnCode || !returnCode.equals("SUCCESS")) {
                                        SylalinAlertDialog.show(activity, "会员刷脸识别失败", returnMsg);
                                        return;
                                    }
                                    // Only a SUCCESS answer reaches member lookup, with openid as
                                    // the search text and sub_openid as a secondary id.
                                    registerFromFaceCode(activity, "wx", openid, sub_openid, mBarcode);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else {
            // RECOGNIZE makes the fetcher reject a missing sub_appid before any SDK call.
            GCFuncWx.getWxpayfaceAuthinfo(RECOGNIZE, (result, value, errMessage) -> {
                if (pg != null)
                    pg.dismiss();

                if (!result) {
                    SylalinAlertDialog.show(activity, "会员刷脸识别[getWxpayfaceAuthinfo]失败", errMessage);
                    return;
                }

                try {
                    WxPayParam o = WxPayParam.getInstance(true);

                    if (o == null) {
                        SylalinAlertDialog.show(activity, "未配置微信刷脸帐号，无法刷脸识别", null);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();

                    // Every id here comes from WxPayParam, the same fields the cached authinfo was
                    // matched against.
                    map.put("appid", o.wzf_appid);
                    map.put("sub_appid", o.sub_appid);
                    map.put("mch_id", o.wzf_mch_id);
                    map.put("sub_mch_id", o.wzf_sub_mch_id);
                    map.put("store_id", GCFunc.getBranchNo());
                    map.put("face_authtype", "FACEID-ONCE"); // WORD\FACE\FACEID\FACEID-ONCE
                    map.put("authinfo", value);

                    DbLog.writeLog("getWxpayfaceUserInfo", "map", map.toString());
                    WxPayFace.getInstance().getWxpayfaceUserInfo(map, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map map) {
                            mHandler.post(() -> {
                                if (null == map) {
                                    return;
                                }
                                try {
                                    String returnCode = (String) map.get("return_code");
                                    String returnMsg = (String) map.get("return_msg");
                                    if (null != returnCode && returnCode.equals("USER_CANCEL")) {
                                        //用户取消
                                        return;
                                    }

                                    String openid = (String) map.get("openid");
                                    String sub_openid = (String) map.get("sub_openid");

                                    DbLog.writeLog("getWxpayfaceUserInfo", "sub_openid", sub_openid);
                                    if (null == returnCode || !returnCode.equals("SUCCESS")) {
                                        SylalinAlertDialog.show(activity, "会员刷脸识别失败", returnMsg);
                                        return;
                                    }
                                    registerFromFaceCode(activity, "wx", openid, sub_openid, mBarcode);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * Same recognition flow as registerWX, but a successful answer binds the face to the member
     * card mBarcode through establishRelation. callback is forwarded so the sale screen can reload
     * member data after binding.
     */
    public static void bindFaceIdWX(BaseActivity activity, Handler mHandler, String mBarcode, SaleActivity.RefreshVipInfo callback) {
        ProgressFragment pg = ProgressFragment.newInstance(activity.getString(R.string.please_waiting));
        pg.show(activity.getFragmentManager(), null);

        if (GCFunc.useSPayForFace()) {
            GCFuncWx.getSpayfaceAuthinfo((result, value, errMessage) -> {
                if (pg != null)
                    pg.dismiss();

                if (!result) {
                    SylalinAlertDialog.show(activity, "会员刷脸识别[getSpayfaceAuthinfo]失败", errMessage);
                    return;
                }

                try {
                    SylaLinPayParam o = SylaLinPayParam.getInstance();

                    if (o == null) {
                        SylalinAlertDialog.show(activity, "未配置思迅pay刷脸帐号，无法刷脸识别", null);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("appid", DbDao.getSysParam("appid"));
                    map.put("sub_appid", o.sub_appid);
                    map.put("mch_id", DbDao.getSysParam("spay_mch_id"));
                    map.put("sub_mch_id", DbDao.getSysParam("spay_sub_mch_id"));
                    map.put("store_id", GCFunc.getBranchNo());
                    map.put("face_authtype", "FACEID-ONCE"); // WORD\FACE\FACEID\FACEID-ONCE
                    map.put("authinfo", value);

                    DbLog.writeLog("getWxpayfaceUserInfo", "map", map.toString());
                    WxPayFace.getInstance().getWxpayfaceUserInfo(map, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map map) {
                            mHandler.post(() -> {
                                if (null == map) {
                                    return;
                                }
                                try {
                                    String returnCode = (String) map.get("return_code");
                                    String returnMsg = (String) map.get("return_msg");
                                    if (null != returnCode && returnCode.equals("USER_CANCEL")) {
                                        //用户取消
                                        return;
                                    }

                                    String openid = (String) map.get("openid");
                                    String sub_openid = (String) map.get("sub_openid");

                                    DbLog.writeLog("getWxpayfaceUserInfo", "sub_openid", sub_openid);
                                    if (null == returnCode || !returnCode.equals("SUCCESS")) {
                                        SylalinAlertDialog.show(activity, "会员刷脸识别失败", returnMsg);
                                        return;
                                    }
                                    // Binding keys the member on sub_openid alone, with face type
                                    // wx.
                                    establishRelation(activity, sub_openid, mBarcode, "wx", callback);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else {
            GCFuncWx.getWxpayfaceAuthinfo(RECOGNIZE, (result, value, errMessage) -> {
                if (pg != null)
                    pg.dismiss();

                if (!result) {
                    SylalinAlertDialog.show(activity, "会员刷脸识别[getWxpayfaceAuthinfo]失败", errMessage);
                    return;
                }

                try {
                    WxPayParam o = WxPayParam.getInstance(true);

                    if (o == null) {
                        SylalinAlertDialog.show(activity, "未配置微信刷脸帐号，无法刷脸识别", null);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("appid", o.wzf_appid);
                    map.put("sub_appid", o.sub_appid);
                    map.put("mch_id", o.wzf_mch_id);
                    map.put("sub_mch_id", o.wzf_sub_mch_id);
                    map.put("store_id", GCFunc.getBranchNo());
                    map.put("face_authtype", "FACEID-ONCE"); // WORD\FACE\FACEID\FACEID-ONCE
                    map.put("authinfo", value);

                    DbLog.writeLog("getWxpayfaceUserInfo", "map", map.toString());
                    WxPayFace.getInstance().getWxpayfaceUserInfo(map, new IWxPayfaceCallback() {
                        @Override
                        public void response(Map map) {
                            mHandler.post(() -> {
                                if (null == map) {
                                    return;
                                }
                                try {
                                    String returnCode = (String) map.get("return_code");
                                    String returnMsg = (String) map.get("return_msg");
                                    if (null != returnCode && returnCode.equals("USER_CANCEL")) {
                                        //用户取消
                                        return;
                                    }

                                    String openid = (String) map.get("openid");
                                    String sub_openid = (String) map.get("sub_openid");

                                    DbLog.writeLog("getWxpayfaceUserInfo", "sub_openid", sub_openid);
                                    if (null == returnCode || !returnCode.equals("SUCCESS")) {
                                        SylalinAlertDialog.show(activity, "会员刷脸识别失败", returnMsg);
                                        return;
                                    }
                                    establishRelation(activity, sub_openid, mBarcode, "wx", callback);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * Sends a MemberUpdateForVipFace general query through the encrypted post, tying the face id
     * in value to card barcode, tagged with faceType and the stored operator id. It does nothing
     * when BaseDialogFragment.isFaceRegister() is false. On success it refreshes member data
     * through callback, switches to the sale screen with an empty barcode, then shows the server's
     * message.
     */
    private static void establishRelation(BaseActivity activity, String value, String barcode, String faceType, SaleActivity.RefreshVipInfo callback) {
        if (!BaseDialogFragment.isFaceRegister())
            return;

        String url = WebApi.fullApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest;
        generalQueryRequest = new GeneralQueryRequest("MemberUpdateForVipFace",
                new GeneralQueryParam("searchtext", value));
        generalQueryRequest.addParam(new GeneralQueryParam("card_no", barcode));
        generalQueryRequest.addParam(new GeneralQueryParam("face_type", faceType));
        generalQueryRequest.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));

        Http.asyncPostWithEncryption(activity, url, generalQueryRequest.toJson(), true, (code, response, errMessage) -> {
            // Transport failures show errMessage and are logged under the card number; a failed
            // log write is ignored.
            if (code != HttpResultCode.SUCCESS) {
                SylalinAlertDialog.show(activity, "绑定会员", errMessage);
                try {
                    DbLog.writeLog("绑定会员脸码", barcode, "绑定失败，errMessage: " + errMessage);
                } catch (Exception e) {
                }
            } else {
                // method: GeneralQuery -----deal with response
                String message = "";
                // If Data or its message is missing, the JSONException is printed and the dialog
                // shows an empty message, but refresh and navigation still happen.
                try {
                    JSONObject jsonObject = response.getJSONObject("Data");
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.RefreshVipInfo();
                }

                // 回到首页
                gotoSaleActivity(activity, "");

                // The result dialog is shown after the sale screen has been started, against the
                // activity passed in.
                SylalinAlertDialog.show(activity, "绑定会员", message);
            }
        });
    }

    //会员脸码注册
    public static void registerFromFaceCode(Activity activity, String faceType, String openid, String sub_openid, String barcode) {
        // Sends a MemberQueryForVipFace general query with openid as searchText and sub_openid,
        // face type and operator id as extra params. A null Data is reported as an unknown
        // registration result. Otherwise Data is parsed by Gson into VipInfo and handed to
        // MainHelper.registerVip together with the activity.
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("MemberQueryForVipFace",
                new GeneralQueryParam("searchText", openid));
        generalQueryRequest.addParam(new GeneralQueryParam("sub_wxface_id", sub_openid));
        generalQueryRequest.addParam(new GeneralQueryParam("face_type", faceType));
        generalQueryRequest.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));

        // The post uses the application context from ApplicationEx.sContext, while every dialog
        // uses the activity passed in.
        Http.asyncPostWithEncryption(ApplicationEx.sContext, WebApi.fullApi("call/GeneralQuery/Request"),
                generalQueryRequest.toJson(), true, (code, response, errMessage) -> {
                    if (code != HttpResultCode.SUCCESS) {
                        SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                                errMessage);
                        try {
                            // BillNoUtil.getBillNo only tags this log line.
                            DbLog.writeLog("刷脸注册", BillNoUtil.getBillNo(), "人脸识别已成功但注册失败，" + errMessage);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            if (response.isNull("Data")) {
                                SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                                        "人脸识别已成功但注册结果未知，\n因为服务程序没有返回信息。");
                            } else {
                                JSONObject jsonObject = response.getJSONObject("Data");
                                Gson gson = new Gson();
                                VipInfo defData = gson.fromJson(jsonObject.toString(), VipInfo.class);

                                MainHelper.getInstance().registerVip(defData, activity);
                            }

                        } catch (Exception ex) {
                            // Any parse or registration exception is shown to the user as its
                            // localized message.
                            ex.printStackTrace();
                            AlertDialogUtil.show(activity, ex.getLocalizedMessage());
                        }
                    }
                });
    }

    // 刷码回到首页
    public static void gotoSaleActivity(Activity activity, String barcode) {
        // 自助收银站才处理
        if (GCFunc.selfPosType() != GCFunc.SelfPosType.SELF_CHECKOUT) {
            // Only self-checkout stations navigate; on every other station type the current screen
            // stays as it is.
            return;
        }

        // MainActivity's wait timer is stopped before leaving it.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).stopWaitTimer();
        }
        System.gc();

        Intent onScanIntent;
        // The checks run in order: select-scan sale wins over select sale, which wins over the
        // plain sale screen.
        if (GCFunc.isSelectScanSale()) {
            onScanIntent = new Intent(activity, SelectScanSaleActivity.class);
        } else if (GCFunc.isSelectSale()) {
            onScanIntent = new Intent(activity, SelectSaleActivity.class);
        } else {
            onScanIntent = new Intent(activity, SaleActivity.class);
        }

        // barcode goes out as the barcode extra; establishRelation passes an empty string here.
        onScanIntent.putExtra("barcode", barcode);
        activity.startActivity(onScanIntent);
    }
}

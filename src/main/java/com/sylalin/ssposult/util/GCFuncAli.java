/*
 * Runs two face-recognition flows that end in a member action: registerALI leads to registering a
 * member from a face match, and bindFaceIdALI leads to binding a face identity to a card. Both
 * show a progress dialog and check that the application holds merchant info and an mZoloz object.
 * They then ask mZoloz for device meta info and post it, with the app id from the stored "ZFB2"
 * payment parameters, to the SmileLiveInit endpoint. The returned zimId and client data go to
 * smile or smileForBindFaceId, which run the face verification. On success, the resulting uid is
 * handed to GCFuncWx.registerFromFaceCode or to establishRelation.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.BaseActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCFuncAli {
    /**
     * Compared case-insensitively with the "code" entry of the maps that mZoloz returns for meta
     * info and for verification. The server reply is checked against "10000" instead, not this
     * value.
     */
    static final String CODE_SUCCESS = "1000";

    /**
     * Starts the registration flow for cardNo. The work continues in two nested callbacks, the
     * meta-info callback and the HTTP callback, so this method returns before any result exists.
     */
    public static void registerALI(final Activity activity, final Handler handler, final String cardNo) {
        // Generated once so every log entry of this attempt shares one bill number. smile later
        // writes its success entry under a freshly generated number.
        final String faceRecognizeBillNo = BillNoUtil.getBillNo();
        final ProgressFragment progressFragment = ProgressFragment.newInstance(
                activity.getString(R.string.please_waiting));
        // Every path below dismisses this dialog: the early returns, each meta-info branch, the
        // start of the HTTP callback, and the catch blocks.
        progressFragment.show(activity.getFragmentManager(), null);
        // Each DbLog call is wrapped so a logging failure never stops the flow.
        try {
            DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "支付宝刷脸，获取设备信息");
        } catch (Exception ignored) {
        }
        // The cast requires the application to be an ApplicationEx; any other type throws
        // ClassCastException here.
        final ApplicationEx mApp = (ApplicationEx) activity.getApplication();
        if (mApp.mMerchantInfo == null) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            return;
        }
        // Shows the same merchant-info message text as the check above, although here mZoloz is
        // missing.
        if (mApp.mZoloz == null) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            return;
        }
        try {
            // Gson is used only to put the merchant info into the log line.
            Gson gson = new Gson();
            DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "获取刷脸设备信息，参数:" + gson.toJson(mApp.mMerchantInfo));
        } catch (Exception ignored) {
        }
        // Everything after this call runs inside the callback, which receives a string map. A null
        // map is treated as failure to read device info.
        mApp.mZoloz.zolozGetMetaInfo(mApp.mMerchantInfo, result -> {
            if (result == null) {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "获取刷脸设备信息失败");
                try {
                    DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "支付宝刷脸，获取刷脸设备信息失败");
                } catch (Exception ignored) {
                }
                return;
            }

            final String code = result.get("code");
            final String metainfo = result.get("metainfo");
            // Both conditions are needed. For example, code "1000" with a null metainfo goes to
            // the else branch, which shows the code; code "1001" goes there as well.
            if (CODE_SUCCESS.equalsIgnoreCase(code) && metainfo != null) {
                Log.debug("刷脸识别metanfo:" + metainfo);
                try {
                    final String apilURL = DbDao.getSysParam("aliFaceApiHost", "https://api.example") + "/api/SmileLiveInit";
                    ///构造请求
                    MobilePaymentParam payment = DbDao.getMobilePaymentParam("ZFB2");
                    // Needs both a "ZFB2" payment parameter record and a non-empty "kISVPID"
                    // parameter. kISVPID is only checked, not sent. On this path the flow ends
                    // with just the dialog dismissed and no alert.
                    if (payment == null || TextUtils.isEmpty(DbDao.getSysParam("kISVPID"))) {
                        if (progressFragment != null) {
                            progressFragment.dismiss();
                        }
                        return;
                    }
                    // Only appid from the converted parameters goes into the request body, next to
                    // the meta info.
                    AlipayParamV2 alipayParamV2 = payment.mapToAlipayParamV2();
                    final JSONObject jsonBody = new JSONObject();
                    jsonBody.put("app_id", alipayParamV2.appid);
                    jsonBody.put("zimmetainfo", metainfo);
                    // The reply handler receives a result code, the parsed response object and an
                    // error message. It is the last point where the progress dialog is open.
                    Http.asyncPost(apilURL, jsonBody, true, (code1, response, errMessage) -> {
                        // Dismissed first so that each of the reply branches below leaves the
                        // screen without the dialog.
                        if (progressFragment != null) {
                            progressFragment.dismiss();
                        }
                        if (code1 != HttpResultCode.SUCCESS) {
                            try {
                                DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "发起刷脸识别请求失败:" + errMessage);
                            } catch (Exception ignored) {
                            }
                            SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", errMessage);
                        } else {
                            try {
                                // getJSONObject throws if the wrapper key is absent. That
                                // exception is caught by the outer catch, which shows its message.
                                JSONObject response2 = response.getJSONObject("zoloz_authentication_customer_smilelive_initialize_response");
                                // optString defaults to "", so a missing code also counts as
                                // failure. The alert joins msg and sub_msg with no separator: msg
                                // "A" and sub_msg "B" show "AB".
                                if (!response2.optString("code", "").equalsIgnoreCase("10000")) {
                                    try {
                                        DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "发起刷脸识别请求失败:" + response2.optString("msg","") + response2.optString("sub_msg",""));
                                    } catch (Exception ignored) {
                                    }
                                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", response2.optString("msg","") + response2.optString("sub_msg",""));
                                    return;
                                }
                                try {
                                    DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "发起刷脸识别请求成功");
                                } catch (Exception ignored) {
                                }
                                try {
                                    // "result" holds a JSON string that is parsed again with
                                    // fastjson. fastjson returns null for an absent zimId or
                                    // zimInitClientData, and those nulls are passed on unchanged.
                                    // A fastjson parse error is not an org.json JSONException, so
                                    // it reaches the outer catch rather than this one.
                                    com.alibaba.fastjson.JSONObject body = JSON.parseObject(response2.getString("result"));
                                    GCFuncAli.smile(activity,
                                            body.getString("zimId"),
                                            body.getString("zimInitClientData"),
                                            handler,
                                            cardNo);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    try {
                                        // This catch and the outer one log under a different tag
                                        // from the rest of the flow.
                                        DbLog.writeLog("会员识别", faceRecognizeBillNo, "发起刷脸识别请求失败:" + ex.getLocalizedMessage());
                                    } catch (Exception ignored) {
                                    }
                                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", ex.getLocalizedMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    DbLog.writeLog("会员识别", faceRecognizeBillNo, "发起刷脸识别请求失败:" + e.getLocalizedMessage());
                                } catch (Exception ignored) {
                                }
                                SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", e.getLocalizedMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressFragment != null) {
                        progressFragment.dismiss();
                    }
                    try {
                        DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "发起刷脸识别请求失败:" + e.getLocalizedMessage());
                    } catch (Exception ignored) {
                    }
                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", e.getLocalizedMessage());
                }
            } else {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                try {
                    DbLog.writeLog("刷脸注册-阿里", faceRecognizeBillNo, "发起刷脸识别请求失败");
                } catch (Exception ignored) {
                }
                SylalinAlertDialog.show(activity, "发起刷脸识别请求失败",
                        "获取刷脸设备信息，zolozGetMetaInfo调用失败，返回结果code:" + code);
            }
        });
    }

    /**
     * Runs the same meta-info and SmileLiveInit steps as registerALI, under a binding log tag. The
     * result goes to smileForBindFaceId, with refreshVipInfo carried along so the sale screen can
     * be refreshed after binding.
     */
    public static void bindFaceIdALI(final BaseActivity activity, final Handler handler, final String cardNo, final SaleActivity.RefreshVipInfo refreshVipInfo) {
        // One bill number ties this attempt's log entries together. smileForBindFaceId writes its
        // success entry under a new one.
        final String faceRecognizeBindBillNo = BillNoUtil.getBillNo();
        final ProgressFragment progressFragment = ProgressFragment.newInstance(
                activity.getString(R.string.please_waiting));
        progressFragment.show(activity.getFragmentManager(), null);
        try {
            DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "支付宝刷脸，获取设备信息");
        } catch (Exception ignored) {
        }
        final ApplicationEx mApp = (ApplicationEx) activity.getApplication();
        // Same guard order as registration: missing merchant info or a missing mZoloz object ends
        // the flow with an alert before any device call.
        if (mApp.mMerchantInfo == null) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            return;
        }
        if (mApp.mZoloz == null) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            SylalinAlertDialog.show(activity, activity.getString(R.string.notice),
                    "发起刷脸识别请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            return;
        }
        try {
            Gson gson = new Gson();
            DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "获取刷脸设备信息，参数:" + gson.toJson(mApp.mMerchantInfo));
        } catch (Exception ignored) {
        }
        mApp.mZoloz.zolozGetMetaInfo(mApp.mMerchantInfo, result -> {
            if (result == null) {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "获取刷脸设备信息失败");
                try {
                    DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "支付宝刷脸，获取刷脸设备信息失败");
                } catch (Exception ignored) {
                }
                return;
            }

            final String code = result.get("code");
            final String metainfo = result.get("metainfo");
            // The same success test as registration: code "1000", ignoring case, plus non-null
            // metainfo.
            if (CODE_SUCCESS.equalsIgnoreCase(code) && metainfo != null) {
                Log.debug("刷脸识别metanfo:" + metainfo);
                try {
                    final String apilURL = DbDao.getSysParam("aliFaceApiHost", "https://api.example") + "/api/SmileLiveInit";
                    ///构造请求
                    MobilePaymentParam payment = DbDao.getMobilePaymentParam("ZFB2");
                    // Missing "ZFB2" parameters or an empty "kISVPID" end the binding silently,
                    // with only the dialog closed.
                    if (payment == null || TextUtils.isEmpty(DbDao.getSysParam("kISVPID"))) {
                        if (progressFragment != null) {
                            progressFragment.dismiss();
                        }
                        return;
                    }
                    AlipayParamV2 alipayParamV2 = payment.mapToAlipayParamV2();
                    final JSONObject jsonBody = new JSONObject();
                    jsonBody.put("app_id", alipayParamV2.appid);
                    jsonBody.put("zimmetainfo", metainfo);
                    // The dialog is closed as soon as the reply arrives, whatever its outcome.
                    Http.asyncPost(apilURL, jsonBody, true, (code1, response, errMessage) -> {
                        if (progressFragment != null) {
                            progressFragment.dismiss();
                        }
                        if (code1 != HttpResultCode.SUCCESS) {
                            try {
                                DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "发起刷脸识别请求失败:" + errMessage);
                            } catch (Exception ignored) {
                            }
                            SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", errMessage);
                        } else {
                            try {
                                JSONObject response2 = response.getJSONObject("zoloz_authentication_customer_smilelive_initialize_response");
                                // Any code other than "10000", including a missing one, stops the
                                // binding with the msg and sub_msg text.
                                if (!response2.optString("code", "").equalsIgnoreCase("10000")) {
                                    try {
                                        DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "发起刷脸识别请求失败:"
                                                + response2.optString("msg","")
                                                + response2.optString("sub_msg","")
                                        );
                                    } catch (Exception ignored) {
                                    }
                                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", response2.optString("msg","") + response2.optString("sub_msg",""));
                                    return;
                                }
                                try {
                                    DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "发起刷脸识别请求成功");
                                } catch (Exception ignored) {
                                }
                                try {
                                    // zimId and zimInitClientData from the parsed result are
                                    // passed straight to verification, together with cardNo and
                                    // refreshVipInfo.
                                    com.alibaba.fastjson.JSONObject body = JSON.parseObject(response2.getString("result"));
                                    GCFuncAli.smileForBindFaceId(activity,
                                            body.getString("zimId"),
                                            body.getString("zimInitClientData"),
                                            handler,
                                            cardNo,
                                            refreshVipInfo);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    try {
                                        DbLog.writeLog("会员识别", faceRecognizeBindBillNo, "发起刷脸识别请求失败:" + ex.getLocalizedMessage());
                                    } catch (Exception ignored) {
                                    }
                                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", ex.getLocalizedMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    DbLog.writeLog("会员识别", faceRecognizeBindBillNo, "发起刷脸识别请求失败:" + e.getLocalizedMessage());
                                } catch (Exception ignored) {
                                }
                                SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", e.getLocalizedMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressFragment != null) {
                        progressFragment.dismiss();
                    }
                    try {
                        DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "发起刷脸识别请求失败:" + e.getLocalizedMessage());
                    } catch (Exception ignored) {
                    }
                    SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", e.getLocalizedMessage());
                }
            } else {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                try {
                    DbLog.writeLog("刷脸绑定-阿里", faceRecognizeBindBillNo, "发起刷脸识别请求失败");
                } catch (Exception ignored) {
                }
                SylalinAlertDialog.show(activity, "发起刷脸识别请求失败", "获取刷脸设备信息，zolozGetMetaInfo调用失败，返回结果code:" + code);
            }
        });
    }

    /**
     * Links a verified face uid to a member card on the server. Nothing is sent unless
     * BaseDialogFragment.isFaceRegister() returns true, and in that case it returns with no log or
     * alert.
     */
    private static void establishRelation(
            final BaseActivity activity,
            final String searchText,
            final String cardNo,
            final String faceType,
            final SaleActivity.RefreshVipInfo refreshVipInfo) {
        if(!BaseDialogFragment.isFaceRegister())
            return;
        String url = WebApi.fullApi("call/GeneralQuery/Request");
        // Builds a general query named "MemberUpdateForVipFace". The uid goes in as searchtext,
        // followed by card_no, face_type and the operator id from the "operID" system parameter.
        GeneralQueryRequest request = new GeneralQueryRequest("MemberUpdateForVipFace", new GeneralQueryParam("searchtext", searchText));
        request.addParam(new GeneralQueryParam("card_no", cardNo));
        request.addParam(new GeneralQueryParam("face_type", faceType));
        request.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));
        // Sent through the encrypted post, with the activity passed in. The reply is handled in
        // the callback.
        Http.asyncPostWithEncryption(activity, url, request.toJson(), true, (code, response, errMessage) -> {
            // A failed request is only logged under cardNo; the user sees no alert on this path.
            if (code != HttpResultCode.SUCCESS) {
                try {
                    DbLog.writeLog("绑定会员脸码", cardNo, "绑定失败，errMessage: " + errMessage);
                } catch (Exception ignored) {
                }
            } else {
                // Stays empty if "Data" or "message" is missing, in which case the success alert
                // shows an empty body.
                String message = "";
                try {
                    JSONObject dataJson = response.getJSONObject("Data");
                    message = dataJson.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // refreshVipInfo is optional; the refresh runs before navigating back to the sale
                // screen, and the alert is shown last.
                if(refreshVipInfo != null)
                    refreshVipInfo.RefreshVipInfo();
                GCFuncWx.gotoSaleActivity(activity, "");
                SylalinAlertDialog.show(activity, "绑定会员", message);

            }
        });
    }

    /**
     * Runs face verification with the zimId and client data from SmileLiveInit. A successful uid
     * is used to register a member for cardNo.
     */
    public static void smile(final Activity activity, String zimId, String zimInitClientData, final Handler handler, final String cardNo) {
        final ApplicationEx mApp = (ApplicationEx) activity.getApplication();
        Map<String, String> verify_params = new HashMap<>();
        // The init client data must be passed under the key "zim.init.resp" for verification.
        verify_params.put("zim.init.resp", zimInitClientData);
        // The verification result is posted onto handler, so the branches below run on that
        // handler's thread rather than in the mZoloz callback.
        mApp.mZoloz.zolozVerify(zimId, verify_params, verifyResult -> handler.post(() -> {
            // A null result is only written to the debug log; the user sees nothing.
            if (verifyResult == null) {
                Log.debug("刷脸返回结果为空");
                return;
            }
            String code = verifyResult.get("code");
            final String alipayUid = verifyResult.get("alipayUid");
            // Success needs code "1000" and a non-null alipayUid. The uid is passed twice, with
            // "zfb" as the type and the card number from the caller.
            if (CODE_SUCCESS.equalsIgnoreCase(code) && alipayUid != null) {
                try {
                    DbLog.writeLog("刷脸注册", BillNoUtil.getBillNo(), "会员识别刷脸成功，alipayUid:" + alipayUid);
                } catch (Exception ignored) {
                }
                GCFuncWx.registerFromFaceCode(activity, "zfb", alipayUid, alipayUid, cardNo);
            } else if ("1004".equalsIgnoreCase(code)) {///连接超时
                SylalinAlertDialog.show(activity, "识别失败", "连接超时，请检查网络");
            }

        }));
    }

    /**
     * Same verification steps as smile, but a successful uid is bound to cardNo through
     * establishRelation instead of registering a new member.
     */
    public static void smileForBindFaceId(final BaseActivity activity, String zimId,
                                          String zimInitClientData, final Handler handler,
                                          final String cardNo, final SaleActivity.RefreshVipInfo refreshVipInfo) {
        final ApplicationEx mApp = (ApplicationEx) activity.getApplication();
        Map<String, String> verify_params = new HashMap<>();
        verify_params.put("zim.init.resp", zimInitClientData);
        // The result is handled on handler's thread, as in smile.
        mApp.mZoloz.zolozVerify(zimId, verify_params, verifyResult -> handler.post(() -> {
            if (verifyResult == null) {
                Log.debug("刷脸返回结果为空");
                return;
            }
            String code = verifyResult.get("code");
            final String alipayUid = verifyResult.get("alipayUid");
            // A uid is required together with code "1000"; success with a null uid falls through
            // both branches silently.
            if (CODE_SUCCESS.equalsIgnoreCase(code) && alipayUid != null) {
                try {
                    DbLog.writeLog("刷脸绑定", BillNoUtil.getBillNo(), "会员识别刷脸成功，alipayUid:" + alipayUid);
                } catch (Exception ignored) {
                }
                // Passes "zfb" as the face type. Binding then depends on isFaceRegister inside
                // establishRelation.
                establishRelation(activity, alipayUid, cardNo, "zfb", refreshVipInfo);
            } else if ("1004".equalsIgnoreCase(code)) {///连接超时
                SylalinAlertDialog.show(activity, "识别失败", "连接超时，请检查网络");
            }

        }));
    }
}

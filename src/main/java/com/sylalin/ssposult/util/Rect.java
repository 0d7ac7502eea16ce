/*
 * Wraps the requests the self-service screens make to the shop server, the mall host and the
 * lottery host. Each request body is built from device settings such as operator, branch, POS id
 * and the current member, and each reply becomes one callback of ok, result and message. The
 * common path is postData, which posts encrypted JSON and maps the reply's Data with Gson.
 * postOther serves the plain-JSON mall and lottery hosts, and postStaff the bank staff-pay calls.
 * Small wrappers such as required, and each call's own lambda, turn empty results into failures
 * with a call-specific message. Mall calls share a token kept in SysParam access_token, which
 * withMallToken renews through sylalinMallOpenOAuth.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.Download;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.GetSpecSavResponse;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.PayCheckSpecSavResponse;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpCompleteBlock;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.http.HttpSyncResult;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.AutoUpdateInfo;
import com.sylalin.sspos.core.pojo.CheckListRequest;
import com.sylalin.sspos.core.pojo.CouponInfo;
import com.sylalin.sspos.core.pojo.DownloadUpPackageRequest;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.GetOfflineCouponInfoRequest;
import com.sylalin.sspos.core.pojo.IntegralDrawActivityRequest;
import com.sylalin.sspos.core.pojo.IntegralDrawRequest;
import com.sylalin.sspos.core.pojo.RechargeQueryRequest;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SaasReq;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.pojo.SettleAccountRequest;
import com.sylalin.sspos.core.pojo.UpdateSelfPosServerRequest;
import com.sylalin.sspos.core.pojo.WxStoreCouponInfo;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.LogUploadAlarmService;
import com.sylalin.ssposult.bean.AuthDyqInfo;
import com.sylalin.ssposult.bean.InitInvoiceInfo;
import com.sylalin.ssposult.bean.PTInvoiceInfo;
import com.sylalin.ssposult.bean.ReturnDyqRequest;
import com.sylalin.ssposult.bean.StaffPayBaseRequest;
import com.sylalin.ssposult.bean.StaffPayBindResult;
import com.sylalin.ssposult.bean.StaffPayQueryResult;
import com.sylalin.ssposult.bean.StaffPayResult;
import com.sylalin.ssposult.bean.TicketListInfo;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the shop server. Every asynchronous call answers on the main thread (Http
 * posts its callbacks to the main looper), the synchronous one (getGuessYouLikeRelaItemList) must
 * run on a worker thread.
 */
public class Rect {

    // 营销抽奖服务地址：SysParam kIntegralDraw，缺省为代码中的地址
    private static String integralDrawHost() {
        // Read on every call, so a changed parameter applies to the next request without a
        // restart.
        return DbDao.getSysParam("kIntegralDraw", WebApi.kIntegralDraw);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject json(JSONObject base, Object... keyValues) {
        try {
            // keyValues alternate key and value. The loop needs i + 1 in range, so a trailing key
            // without a value is skipped: json(o, "a", 1, "b") puts only a = 1. Every key slot
            // must hold a String because of the cast, and Android's JSONObject.put drops the key
            // when the value is null.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                base.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as one for a non-finite double, ends the loop, so pairs after
            // it are not added while earlier pairs stay in base.
            e.printStackTrace();
        }
        return base;
    }

    /** The member "name" of a JSON text ("" when absent), or the text itself when it is not an object. */
    private static String field(String data, String name) {
        if (data == null) return "";
        try {
            // A JSON array text also fails here and is then returned whole.
            return new JSONObject(data).optString(name, "");
        } catch (JSONException e) {
            return data;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Object data, Type type) {
        // opt returns JSONObject.NULL for an explicit null member, so both an absent Data and a
        // null Data give null rather than the text "null".
        if (data == null || data == JSONObject.NULL) return null;
        // A String target gets the raw text, which is the JSON text of an object or array. Any
        // other type goes through Gson, whose syntax errors reach the caller's catch.
        return type == String.class ? (T) data.toString() : new Gson().fromJson(data.toString(), type);
    }

    /**
     * Encrypted post to the shop server. "Data" of a successful reply is handed on, parsed as
     * type; a failure hands on the server's or the transport's message.
     */
    private static <T> void postData(Context context, String url, JSONObject request, Type type, AsyncCompleteBlock<T> cb) {
        Http.asyncPostWithEncryption(context, url, request, true, (code, json, message) -> {
            // Any code other than SUCCESS ends here with Http's message, and the reply body is not
            // read.
            if (code != HttpResultCode.SUCCESS) {
                cb.onComplete(false, null, message);
                return;
            }
            T result;
            try {
                // An absent or null Data hands on ok with a null result. Where a call needs a
                // value, required turns that into a failure.
                result = parse(json.opt("Data"), type);
            } catch (Exception e) {
                e.printStackTrace();
                // A payload of the wrong shape becomes a failure carrying Gson's message instead
                // of an exception escaping the callback.
                cb.onComplete(false, null, e.getLocalizedMessage());
                return;
            }
            cb.onComplete(true, result, null);
        });
    }

    /** Turns a success without a payload into a failure with emptyMessage. */
    private static <T> AsyncCompleteBlock<T> required(String emptyMessage, AsyncCompleteBlock<T> cb) {
        // A failure passes through with its own message. For example, (true, null, m) becomes
        // (false, null, emptyMessage), while (true, x, m) stays (true, x, m).
        return (ok, result, message) -> cb.onComplete(ok && result != null, result, ok && result == null ? emptyMessage : message);
    }

    /** Plain JSON post to the mall or lottery host; their replies carry code 1000000 and "data". */
    private static <T> void postOther(String url, JSONObject request, String authorization, Type type, AsyncCompleteBlock<T> cb) {
        Map<String, String> headers = new HashMap<>();
        // The Authorization header is sent only when a token is given, as for the lottery activity
        // list, the mall vouchers and the coupon return.
        if (authorization != null) headers.put("Authorization", authorization);
        // A main-looper Handler is made for each call, so the callback runs on the main thread.
        Http.doPostTaskHead1(url, request, new Handler(Looper.getMainLooper()), headers, (code, response, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                // A blank transport message is replaced by a generic request-failed text, so the
                // caller has something to show.
                cb.onComplete(false, null, TextUtils.isEmpty(message) ? "请求失败" : message);
                return;
            }
            T result;
            try {
                // new JSONObject throws for a body that is not a JSON object, and that becomes a
                // failure with the parser's message. Lowercase "data" is read here, unlike "Data"
                // in postData.
                result = parse(new JSONObject(response).opt("data"), type);
            } catch (Exception e) {
                e.printStackTrace();
                cb.onComplete(false, null, e.getLocalizedMessage());
                return;
            }
            cb.onComplete(true, result, null);
        });
    }

    /** Staff-pay (bank) call through the shop server; RESULT "N" in Data is a refusal. */
    private static <T> void postStaff(String path, JSONObject request, Class<T> cls, AsyncCompleteBlock<T> cb) {
        Http.asyncPostWithEncryption(ApplicationEx.sContext, WebApi.fullApi(path), request, true, (code, json, message) -> {
            JSONObject data = json == null ? null : json.optJSONObject("Data");
            // Success needs a SUCCESS code, a Data object and a RESULT other than N in any letter
            // case. For example, Data {RESULT: "n", ERRMSG: "x"} fails with "x". A missing Data
            // fails with the transport message, or with 交易失败 when that message is blank.
            if (code != HttpResultCode.SUCCESS || data == null || "N".equalsIgnoreCase(data.optString("RESULT"))) {
                String err = data != null ? data.optString("ERRMSG") : "";
                cb.onComplete(false, null, !TextUtils.isEmpty(err) ? err : (TextUtils.isEmpty(message) ? "交易失败" : message));
                return;
            }
            T result;
            try {
                // The whole Data object, not one member of it, is mapped onto cls.
                result = new Gson().fromJson(data.toString(), cls);
            } catch (Exception e) {
                e.printStackTrace();
                cb.onComplete(false, null, e.getLocalizedMessage());
                return;
            }
            cb.onComplete(true, result, null);
        });
    }

    private static void writeLog(String operName, String operLog) {
        // Log errors are swallowed so a logging problem cannot break the request flow that called
        // it.
        try {
            DbLog.writeLog(operName, "", operLog);
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- device and server state

    public static void saasLoginOrRefresh(Activity activity, boolean refresh, AsyncCompleteBlock<String> cb) {
        SaasReq req = new SaasReq();
        req.OperId = GCFunc.getOperID();
        req.Timestamp = ExtFunc.getTodayTime();
        // refresh picks SaasRefresh over SaasLogin, and both send the same operator and timestamp
        // body.
        postData(activity, WebApi.fullApi(refresh ? WebApi.SaasRefresh : WebApi.SaasLogin), req.toJson(), String.class,
                (AsyncCompleteBlock<String>) (ok, data, message) -> {
                    if (!ok) {
                        cb.onComplete(false, null, message);
                        return;
                    }
                    // The Temp member of Data is the session text, or Data itself when Data is not
                    // an object.
                    String text = field(data, "Temp");
                    try {
                        // convertStringToMap is used here only to prove the text parses. A text it
                        // rejects fails the login even though the server answered.
                        Log.i("saas:" + SaasStrToMap.convertStringToMap(text));
                    } catch (Exception e) {
                        cb.onComplete(false, null, e.getLocalizedMessage());
                        return;
                    }
                    cb.onComplete(true, text, null);
                });
    }

    // 未命名接口：签到/签退，路径仿照 WebApi 的写法
    public static void SignIn(Activity activity) {
        // Sign-in and sign-out differ only in the path. Neither has a callback, so only the
        // outcome reaches the log.
        sign(activity, "call/Operator/SignIn");
    }

    public static void SignOut(Activity activity) {
        sign(activity, "call/Operator/SignOut");
    }

    private static void sign(Activity activity, String path) {
        // Operator, POS and branch come from the device settings at call time.
        JSONObject req = json(new JSONObject(), "OperId", GCFunc.getOperID(), "PosId", GCFunc.getPosID(), "BranchNo", GCFunc.getBranchNo());
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(path), req, true,
                (code, json, message) -> writeLog(path, code == HttpResultCode.SUCCESS ? "成功" : "失败：" + message));
    }

    public static void checkDateTime(Activity activity) {
        // Reads only the flag that deviceDate sets. Before any server time has been compared, the
        // flag's initial value decides.
        if (!ApplicationEx.localDateTimeMatchServer) {
            SylalinAlertDialog.show(activity, "温馨提示", "本机时间与服务器时间相差超过1小时，请校准本机时间");
        }
    }

    /** Asks the server for its time; sets ApplicationEx.localDateTimeMatchServer (±1 h). */
    private static void deviceDate(Activity activity, HttpCompleteBlock block) {
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(WebApi.kDeviceDate), null, true, (code, json, message) -> {
            if (code == HttpResultCode.SUCCESS) {
                try {
                    // The server time is read as yyyy-MM-dd HH:mm:ss in GMT+8, so comparing it
                    // with the device's epoch time does not depend on the device's time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    Date serverTime = format.parse(json.getJSONObject("Data").optString("Temp", ""));
                    // Integer division drops milliseconds before the compare. For example, a gap
                    // of 3540 s matches, 3600.9 s still matches as 3600, and 3660 s does not.
                    ApplicationEx.localDateTimeMatchServer = Math.abs(new Date().getTime() - serverTime.getTime()) / 1000 <= 60 * 60;
                } catch (Exception e) {
                    // A missing or unparsable Temp leaves the flag as it was.
                    e.printStackTrace();
                }
            }
            // block runs for every reply, whether or not the time matched.
            block.onComplete(code, json, message);
        });
    }

    public static void getDeviceDate(Activity activity) {
        // Called only for the side effect on the time flag, so the reply itself is ignored.
        deviceDate(activity, (code, json, message) -> {
        });
    }

    /** Without the server the screen (or the dialog, when given) closes after the alert. */
    public static void checkOnline(Activity activity, DialogFragment fragment) {
        deviceDate(activity, (code, json, message) -> {
            // A finished or missing activity gets no alert, because confirm needs a live activity
            // to show on.
            if (code == HttpResultCode.SUCCESS || activity == null || activity.isFinishing()) return;
            SylalinAlertDialog.confirm(activity, "网络异常", "无法连接服务器：" + message, "确定", () -> {
                if (fragment != null) {
                    fragment.dismissAllowingStateLoss();
                } else {
                    activity.finish();
                }
            });
        });
    }

    public static void checkServerVersion(Activity activity, boolean showAlert) {
        // Sends this app's version in Temp for the server to judge.
        JSONObject req = json(new JSONObject(), "Temp", ExtFunc.getAppVersion(activity));
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(WebApi.kVersionCheck), req, true, (code, json, message) -> {
            // Only an explicit FAILED answer alerts, and only when showAlert is set and the
            // activity is still alive. Every other non-success, including FAILED without an alert,
            // is only logged.
            if (code == HttpResultCode.FAILED && showAlert && !activity.isFinishing()) {
                SylalinAlertDialog.show(activity, "服务版本检查", message);
            } else if (code != HttpResultCode.SUCCESS) {
                writeLog("服务版本检查", message);
            }
        });
    }

    /** A code scanned on the home screen opens the sale; a SaaS device logs in again first when offline. */
    public static void checkDeviceStatus(Activity activity, String barcode) {
        // Only a device for which GCFunc.isSyzx() is true and which is offline needs the login
        // first. Every other case opens the sale at once.
        if (!GCFunc.isSyzx() || ApplicationEx.online) {
            GCFuncWx.gotoSaleActivity(activity, barcode);
            return;
        }
        saasLoginOrRefresh(activity, false, (ok, data, message) -> {
            if (ok) {
                // Marks the device online, so the next scan skips the login.
                ApplicationEx.online = true;
                GCFuncWx.gotoSaleActivity(activity, barcode);
            } else {
                SylalinAlertDialog.show(activity, "温馨提示", "设备登录失败，无法进行买单，请联系管理员:" + message);
            }
        });
    }

    // 未命名接口：在线检查，路径仿照 WebApi 的写法；服务端拒绝时检查不通过
    public static void checkList(Activity activity, AsyncCompleteBlock<String> cb) {
        CheckListRequest req = new CheckListRequest();
        req.id = DbDao.getSysParam("SERIAL");
        req.username = GCFunc.getOperID();
        req.proxy = GCFunc.getBranchNo();
        // product falls back to "15" when productVersion is not set.
        req.product = DbDao.getSysParam("productVersion", "15");
        req.posno = GCFunc.getPosID();
        req.device_type = Build.MODEL;
        postData(activity, WebApi.fullApi("call/DeviceCheck/CheckList"), req.toJson(), String.class,
                required("在线检查未通过", (AsyncCompleteBlock<String>) (ok, data, message) -> {
                    // required has already made an empty answer a failure, so CheckListJson is
                    // replaced only by a passed check, and a failure keeps the last stored value.
                    if (ok) DbDao.setSysParam("CheckListJson", data);
                    cb.onComplete(ok, data, message);
                }));
    }

    /** Starts the daily log upload (LogUploadAlarmService), which also compares the clocks. */
    public static void uploadLog(Activity activity) {
        LogUploadAlarmService.startLogUploadAlarm(activity);
    }

    /** Fetches the screen-saver pictures into the storage root and lists them in SelfViderOrPic.txt. */
    public static void getAds(Activity activity, AsyncCompleteBlock<ArrayList<String>> cb) {
        // Runs on a worker thread because the list and every picture are fetched with blocking
        // GETs.
        GCD.dispatch_async_in_thread(() -> {
            ArrayList<String> names = new ArrayList<>();
            HttpSyncResult list = Http.syncGet(WebApi.fullApi(WebApi.GetVideoOrPicList + "?branchNo=" + GCFunc.getBranchNo() + "&posId=" + GCFunc.getPosID()));
            if (list.resultCode == HttpResultCode.SUCCESS) {
                String text = new String(((ByteArrayOutputStream) list.responseData).toByteArray(), StandardCharsets.UTF_8);
                // The list is split on newlines, and the trim that follows also removes the \r of
                // CRLF lines.
                for (String name : text.split("\\n")) {
                    name = name.trim();
                    // Skips blanks and any name with a path part. A name equal to its own
                    // File.getName has no separator, so "a/b.jpg" (getName "b.jpg") is skipped.
                    // ".." passes that test, hence its own check.
                    if (name.isEmpty() || name.equals("..") || !name.equals(new File(name).getName())) continue;
                    HttpSyncResult file = Http.syncGet(WebApi.fullApi(WebApi.GetVideoOrPic + "?fileName=" + name));
                    // A picture that fails to download is left out without failing the whole call.
                    if (file.resultCode == HttpResultCode.SUCCESS) {
                        ExtFunc.saveFileToDataDir(name, ((ByteArrayOutputStream) file.responseData).toByteArray());
                        names.add(name);
                    }
                }
                // The index is rewritten only when at least one picture arrived, so a round with
                // no pictures keeps the previous index.
                if (!names.isEmpty()) {
                    ExtFunc.saveFileToDataDir("SelfViderOrPic.txt", TextUtils.join("\n", names).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Success depends only on the list request, so failed pictures still report ok with a
            // shorter names list.
            String error = list.resultCode == HttpResultCode.SUCCESS ? null : list.errMessage;
            GCD.dispatch_async_in_main_thread(() -> cb.onComplete(error == null, names, error));
        });
    }

    // ---------------------------------------------------------------- updates

    // 未命名接口：升级信息为通用查询 AutoUpdateInfoQuery；查询失败时照常下载资料
    public static void checkAppVersion(Activity activity, Download.Listener listener) {
        GeneralQueryRequest req = new GeneralQueryRequest("AutoUpdateInfoQuery", new GeneralQueryParam("PosId", GCFunc.getPosID()));
        postData(activity, WebApi.fullApi(WebApi.kGeneralQuery), req.toJson(), new TypeToken<ArrayList<AutoUpdateInfo>>() {
        }.getType(), (AsyncCompleteBlock<ArrayList<AutoUpdateInfo>>) (ok, list, message) -> {
            if (!ok) writeLog("自动更新", "获取升级信息失败：" + message);
            // list is null after a failure or an absent Data, and an empty list is passed instead
            // so Download always gets a list.
            Download.start(activity, listener, list != null ? list : new ArrayList<>());
        });
    }

    /** Downloads the APK the server now offers and hands it to the installer. */
    public static void checkAppVersionWithUpdate(Activity activity, Download.Listener listener) {
        JSONObject req = json(new JSONObject(), "Temp", activity.getPackageName());
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(WebApi.kCheckVersion), req, true, (code, json, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                listener.onFail("检查更新失败:" + message);
                return;
            }
            // The reply's Message is the remote version, 1.0.0 when absent, and it names both the
            // download and the saved file.
            String remoteVer = json.optString("Message", "1.0.0");
            JSONObject data = json.optJSONObject("Data");
            // Temp is the package size in hexadecimal, and Math.max keeps the divisor at least 1
            // when it is missing. For example, Temp "1F400" is 128000, so a progress of 64000
            // shows 64000 * 100 / 128000 = 50.
            long size = Math.max(1, Long.parseLong(data == null ? "0" : data.optString("Temp", "0"), 16));
            Http.asyncGet(WebApi.fullApi(WebApi.kGetApk) + remoteVer + ".apk", (ok, apk, error) -> {
                if (!ok) {
                    listener.onFail("下传安装包失败:" + error);
                    return;
                }
                try {
                    String fileName = "ssposult_" + remoteVer + ".apk";
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                    // A version holding a path separator changes getName, so such a name is
                    // refused before anything is written.
                    if (!file.getName().equals(fileName)) {
                        listener.onFail("下传安装包失败:安装包名称无效");
                        return;
                    }
                    ExtFunc.saveFileToDataDir(fileName, apk.toByteArray());
                    PackageManager pm = activity.getPackageManager();
                    // The archive must be this same package and carry signatures equal to the
                    // installed app's, element by element as Arrays.equals compares them. An
                    // archive with no signatures is refused.
                    PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                    PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                    if (archive == null || !activity.getPackageName().equals(archive.packageName) || archive.signatures == null
                            || archive.signatures.length == 0 || !Arrays.equals(archive.signatures, installed.signatures)) {
                        listener.onFail("安装失败:安装包校验失败");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // URI read permission lets the installer open the file, and NEW_TASK lets the
                    // intent start outside the current task.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority must match the FileProvider the app declares, or getUriForFile
                    // throws and the catch reports an install failure.
                    Uri uri = FileProvider.getUriForFile(activity, "com.sylalin.ssposult.fileProvider", file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    // Success is reported once the installer screen is started, not when
                    // installation ends.
                    listener.onCompleteSuccess(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("安装失败:" + e.getLocalizedMessage());
                }
            }, progress -> listener.onProgress(true, "正在下传安装包...", (int) Math.min(100, progress * 100 / size), remoteVer));
        });
    }

    /**
     * The check and the upload send the same body and differ only in path, and both hand on Data's
     * Temp.
     */
    private static void upPackage(Activity activity, String path, String ver, String url, String limitDate, AsyncCompleteBlock<String> cb) {
        DownloadUpPackageRequest req = new DownloadUpPackageRequest();
        req.onLinePackageVersion = ver;
        req.onLinePackageUrl = url;
        req.upEndDate = limitDate;
        // The running app's version goes with the online package details so the server can compare
        // them.
        req.PackageVersion = ExtFunc.getAppVersion(activity);
        postData(activity, WebApi.fullApi(path), req.toJson(), String.class,
                (AsyncCompleteBlock<String>) (ok, data, message) -> cb.onComplete(ok, field(data, "Temp"), message));
    }

    public static void checkNewPackageDownloadOrNot(Activity activity, String ver, String url, String limitDate, AsyncCompleteBlock<String> cb) {
        upPackage(activity, WebApi.kCheckUpPackage, ver, url, limitDate, cb);
    }

    public static void uploadAutoUpdateInfo(Activity activity, String ver, String url, String limitDate, AsyncCompleteBlock<String> cb) {
        upPackage(activity, WebApi.kDownloadUpPackageRequest, ver, url, limitDate, cb);
    }

    /** Sent to the update service (WebApi.updateApi, port 20000). */
    public static void sendUpdateRequset(String url, AsyncCompleteBlock<String> cb) {
        UpdateSelfPosServerRequest req = new UpdateSelfPosServerRequest();
        req.ApkVersion = ExtFunc.getAppVersion(ApplicationEx.sContext);
        req.UpPackageName = url;
        req.UpServerName = "SelfPosServer";
        JSONObject body;
        try {
            // The request is serialised with Gson and read back because postData takes a
            // JSONObject. If that fails, an empty body is sent.
            body = new JSONObject(new Gson().toJson(req));
        } catch (JSONException e) {
            body = new JSONObject();
        }
        postData(ApplicationEx.sContext, WebApi.updateApi(WebApi.kUpdateSelfPosServerRequest), body, String.class,
                (AsyncCompleteBlock<String>) (ok, data, message) -> cb.onComplete(ok, field(data, "Temp"), message));
    }

    public static void CheckUpdateServiceStatus(Activity activity, AsyncCompleteBlock<String> cb) {
        // Sends an empty body and hands on Data's raw text.
        postData(activity, WebApi.fullApi(WebApi.kCheckUpdateServiceStatus), new JSONObject(), String.class, cb);
    }

    // ---------------------------------------------------------------- scan-to-buy orders

    // 未命名接口：扫码购订单查询/核销，路径仿照 WebApi 的写法
    public static void SmgOrderQuery(Activity activity, String trackingNo, AsyncCompleteBlock<ArrayList<SaleFlow>> cb) {
        // The tracking number travels as flow_no, together with this branch.
        JSONObject req = json(new JSONObject(), "flow_no", trackingNo, "branch_no", GCFunc.getBranchNo());
        postData(activity, WebApi.fullApi("call/SmgOrder/QueryRequest"), req, new TypeToken<ArrayList<SaleFlow>>() {
        }.getType(), (AsyncCompleteBlock<ArrayList<SaleFlow>>) (ok, list, message) -> {
            // An empty list counts as not found, with the number in the message, while transport
            // failures keep their own message.
            boolean found = ok && list != null && !list.isEmpty();
            cb.onComplete(found, list, found ? null : (ok ? "订单[" + trackingNo + "]不存在" : message));
        });
    }

    public static void SmgOrderApprove(Activity activity, String trackingNo, AsyncCompleteBlock<String> cb) {
        // The approving operator is sent with the order and branch.
        JSONObject req = json(new JSONObject(), "flow_no", trackingNo, "branch_no", GCFunc.getBranchNo(), "oper_id", GCFunc.getOperID());
        postData(activity, WebApi.fullApi("call/SmgOrder/ApproveRequest"), req, String.class, cb);
    }

    // ---------------------------------------------------------------- items

    /** One page (20 rows, page counted from 1) of a class or a search; success brings an empty message. */
    public static void query(Context context, String clsNo, String key, int page, AsyncCompleteBlock<List<ItemInfo>> cb) {
        // A null class or search key is sent as an empty string.
        GeneralQueryRequest req = new GeneralQueryRequest("SelfQueryItemInfo", new GeneralQueryParam("item_clsno", clsNo == null ? "" : clsNo));
        req.addParam(new GeneralQueryParam("searchText", key == null ? "" : key));
        req.PageSize = 20;
        req.PageIndex = page;
        postData(context, WebApi.fullApi(WebApi.kGeneralQuery), req.toJson(), new TypeToken<List<ItemInfo>>() {
        }.getType(), (AsyncCompleteBlock<List<ItemInfo>>) (ok, list, message) ->
                cb.onComplete(ok, ok && list == null ? new ArrayList<>() : list, ok ? "" : (TextUtils.isEmpty(message) ? "查询失败" : message)));
    }

    /**
     * Looks one code up for sale. A refused lookup that still brings a row (zero price) hands the
     * row on with the failure; a refused lookup without rows hands on null.
     */
    public static void queryItemInfo(Activity activity, String itemNo, double qty, boolean isInput, AsyncCompleteBlock<SaleFlow> cb) {
        // With no member, the card number and type are sent empty and isonecardtype as 0.
        VipInfo vipInfo = DbDao.getVipInfo();
        GeneralQueryRequest req = new GeneralQueryRequest("SelfQueryPluItemSaleInfo", new GeneralQueryParam("item_no", itemNo));
        req.addParam(new GeneralQueryParam("card_no", vipInfo == null ? "" : vipInfo.card_id));
        // The quantity is sent through String.valueOf of a double, for example "1.0" for one
        // piece.
        req.addParam(new GeneralQueryParam("sale_qty", String.valueOf(qty)));
        req.addParam(new GeneralQueryParam("oper_id", GCFunc.getOperID()));
        req.addParam(new GeneralQueryParam("card_type", vipInfo != null ? vipInfo.card_type : ""));
        req.addParam(new GeneralQueryParam("isonecardtype", vipInfo != null && vipInfo.isOneCard ? "1" : "0"));
        // Logged before the request, so lookups that later fail are recorded too.
        writeLog("商品查询", (isInput ? "手输:" : "扫码:") + itemNo);
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(WebApi.kGeneralQuery), req.toJson(), true, (code, json, message) -> {
            SaleFlow item = null;
            try {
                // Data is read as an array whatever the code, which is how a refused lookup can
                // still hand on its first row. Only row 0 is used.
                JSONArray rows = json == null ? null : json.optJSONArray("Data");
                if (rows != null && rows.length() > 0) item = new Gson().fromJson(rows.get(0).toString(), SaleFlow.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse error replaces the message only on a SUCCESS code, and on failure the
                // server's message is kept.
                if (code == HttpResultCode.SUCCESS) message = e.getLocalizedMessage();
            }
            // For example, SUCCESS with no rows and no message gives (false, null, 商品不存在). FAILED
            // with one row gives (false, row, the server's message).
            if (code == HttpResultCode.SUCCESS && item == null && TextUtils.isEmpty(message)) message = "商品不存在";
            cb.onComplete(code == HttpResultCode.SUCCESS && item != null, item, message);
        });
    }

    // 未命名接口：多规格列表为通用查询 SelfQueryItemSaleInfoList
    public static void queryItemSaleInfoList(Activity activity, String itemNo, AsyncCompleteBlock<ArrayList<ItemInfo>> cb) {
        GeneralQueryRequest req = new GeneralQueryRequest("SelfQueryItemSaleInfoList", new GeneralQueryParam("item_no", itemNo));
        postData(activity, WebApi.fullApi(WebApi.kGeneralQuery), req.toJson(), new TypeToken<ArrayList<ItemInfo>>() {
        }.getType(), (AsyncCompleteBlock<ArrayList<ItemInfo>>) (ok, list, message) -> {
            // An empty list is reported as a missing item, while transport failures keep their own
            // message.
            boolean found = ok && list != null && !list.isEmpty();
            cb.onComplete(found, list, found ? null : (ok ? "商品不存在" : message));
        });
    }

    // 未命名接口：关联商品为通用查询 QueryRelaItemInfo；同步调用，须在子线程执行
    public static List<RelaItemInfo> getGuessYouLikeRelaItemList(Context context, String type, String no) {
        GeneralQueryRequest req = new GeneralQueryRequest("QueryRelaItemInfo", new GeneralQueryParam("type", type));
        req.addParam(new GeneralQueryParam("searchText", no));
        req.addParam(new GeneralQueryParam("BranchNo", GCFunc.getBranchNo()));
        // Blocks until the reply arrives, which is why the method must not run on the main thread.
        HttpSyncResult result = Http.syncPostWithEncryption(context, WebApi.fullApi(WebApi.kGeneralQuery), req.toJson(), true);
        // null covers a failed request, an unreadable Data and an absent Data alike, so callers
        // must check for it.
        if (result.resultCode != HttpResultCode.SUCCESS) return null;
        try {
            return parse(((JSONObject) result.responseData).opt("Data"), new TypeToken<ArrayList<RelaItemInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- members

    /**
     * Runs the caller's member query. type 0 (registration) and 1 (login) accept "no member" as a
     * success with null; type 2 needs the card. A card whose status is not 正常 is refused.
     */
    public static void queryVipInfo(Activity activity, GeneralQueryRequest request, String title, int type, String cardNo, AsyncCompleteBlock<VipInfo> cb) {
        // Data is taken as raw text so vipInfo can accept either an object or an array.
        postData(activity, WebApi.fullApi(WebApi.kGeneralQuery), request.toJson(), String.class, (AsyncCompleteBlock<String>) (ok, data, message) -> {
            if (!ok) {
                cb.onComplete(false, null, String.format("%s失败：%s", title, message));
                return;
            }
            VipInfo vipInfo;
            try {
                vipInfo = vipInfo(data);
            } catch (Exception e) {
                cb.onComplete(false, null, String.format("%s失败：%s", title, e.getLocalizedMessage()));
                return;
            }
            // The checks run in order. No member fails only for type 2. A found member whose
            // status lacks 正常 fails unless type is 0. A null status passes. For example, type 1
            // with an abnormal status fails, while type 0 with the same card succeeds.
            if (vipInfo == null && type == 2) {
                cb.onComplete(false, null, String.format("%s：卡号[%s]不存在", title, cardNo));
            } else if (vipInfo != null && type != 0 && vipInfo.card_status != null && !vipInfo.card_status.contains("正常")) {
                cb.onComplete(false, null, String.format("%s：当前卡状态异常:%s", title, vipInfo.card_status));
            } else {
                cb.onComplete(true, vipInfo, null);
            }
        });
    }

    /** "Data" as one member: an object, the first row of an array, or null. */
    private static VipInfo vipInfo(String data) throws JSONException {
        if (data == null) return null;
        // For example, "[{...},{...}]" gives the first object, and "[]" gives null because opt(0)
        // is null there.
        Object value = data.trim().startsWith("[") ? new JSONArray(data).opt(0) : data;
        return parse(value, VipInfo.class);
    }

    public static void query10VipInfo(Activity activity, String title, String cardNo, AsyncCompleteBlock<VipInfo> cb) {
        GeneralQueryRequest req = new GeneralQueryRequest("MemberQueryForSxposflag10", new GeneralQueryParam("searchText", cardNo));
        // Type 2, so a card number with no member is a failure.
        queryVipInfo(activity, req, title, 2, cardNo, cb);
    }

    public static void registerVipInfo(Activity activity, GeneralQueryRequest request, AsyncCompleteBlock<VipInfo> cb) {
        postData(activity, WebApi.fullApi(WebApi.kGeneralQuery), request.toJson(), String.class, (AsyncCompleteBlock<String>) (ok, data, message) -> {
            VipInfo vipInfo = null;
            try {
                vipInfo = ok ? vipInfo(data) : null;
            } catch (Exception e) {
                message = e.getLocalizedMessage();
            }
            // Success needs a parsed member. ok without one reports 未返回会员信息, while a parse or
            // transport failure reports its own message, each after the 会员注册失败 prefix.
            cb.onComplete(vipInfo != null, vipInfo, vipInfo != null ? null : "会员注册失败：" + (ok && message == null ? "未返回会员信息" : message));
        });
    }

    public static void CheckPasswordForSxposflag10(Activity activity, String cardNo, String password, AsyncCompleteBlock<String> cb) {
        JSONObject req = json(new JSONObject(), "as_vipNo", cardNo, "password", password);
        // Card number and password go as as_vipNo and password, and Data's raw text comes back.
        postData(activity, WebApi.fullApi(WebApi.kCheckPasswordForSxposflag10), req, String.class, cb);
    }

    public static void authorizeLogin(String cardNo, String openid, AsyncCompleteBlock<String> cb) {
        IntegralDrawRequest req = new IntegralDrawRequest();
        req.shopId = GCFunc.getWxPayShopId();
        req.openId = openid;
        req.cardId = cardNo;
        // Goes to the lottery host without an Authorization header, and the token is read from
        // data.token.
        postOther(integralDrawHost() + WebApi.kOfflineAuthorization, req.toJson(), null, String.class,
                (AsyncCompleteBlock<String>) (ok, data, message) -> {
                    String token = field(data, "token");
                    // An answer without a token fails with 授权登录失败.
                    cb.onComplete(ok && !TextUtils.isEmpty(token), token, ok && TextUtils.isEmpty(token) ? "授权登录失败" : message);
                });
    }

    public static void getScreenActivity(String token, AsyncCompleteBlock<String> cb) {
        IntegralDrawActivityRequest req = new IntegralDrawActivityRequest();
        req.shopId = GCFunc.getWxPayShopId();
        // Asks only for template type "1", and the token from authorizeLogin becomes the
        // Authorization header.
        req.templateTypes = new ArrayList<>(Collections.singletonList("1"));
        postOther(integralDrawHost() + WebApi.kUserActivityList, req.toJson(), token, String.class, cb);
    }

    public static void getTicketsForNewVip(Activity activity, String cardId, AsyncCompleteBlock<ArrayList<TicketListInfo>> cb) {
        JSONObject req = json(new JSONObject(), "card_id", cardId);
        postData(activity, WebApi.fullApi(WebApi.kGetTicketsForNewVip), req, new TypeToken<ArrayList<TicketListInfo>>() {
        }.getType(), cb);
    }

    // ---------------------------------------------------------------- stored value and recharge

    private static JSONObject specSavRequest(String savNo, String specSavIds) {
        SettleAccountRequest req = new SettleAccountRequest();
        // Built from the sale lines in SaleViewModel at call time with an empty payment list, so
        // it reflects the basket as it is at that moment.
        req.Items = SaleViewModel.shareInstance().getSaleFlows();
        req.Paies = new ArrayList<>();
        req.VipNo = savNo;
        req.specsav_id_list = specSavIds;
        return req.toJson();
    }

    public static void getSpecSav(Activity activity, String savNo, AsyncCompleteBlock<ArrayList<GetSpecSavResponse>> cb) {
        // No specsav ids are sent here, and an ok reply without Data becomes an empty list.
        postData(activity, WebApi.fullApi(WebApi.GetSpecSav), specSavRequest(savNo, null), new TypeToken<ArrayList<GetSpecSavResponse>>() {
        }.getType(), (AsyncCompleteBlock<ArrayList<GetSpecSavResponse>>) (ok, list, message) ->
                cb.onComplete(ok, ok && list == null ? new ArrayList<>() : list, message));
    }

    public static void payCheckSpecSav(Activity activity, String savNo, String specSavIds, AsyncCompleteBlock<ArrayList<PayCheckSpecSavResponse>> cb) {
        // The chosen ids go in specsav_id_list together with the same basket.
        postData(activity, WebApi.fullApi(WebApi.PayCheckSpecSav), specSavRequest(savNo, specSavIds), new TypeToken<ArrayList<PayCheckSpecSavResponse>>() {
        }.getType(), cb);
    }

    public static void SavPayForSposflagRequest(Activity activity, SavPayForSxposflagRequest request, String apiPath, HttpCompleteBlock block) {
        // Hands the raw reply to block, and apiPath picks the endpoint.
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(apiPath), request.toJson(), true, block);
    }

    public static void getRechargeAmt(Activity activity, RechargeQueryRequest request, AsyncCompleteBlock<JSONObject> cb) {
        // Operator and branch are filled only when the caller left them empty, and the caller's
        // request object itself is changed.
        if (TextUtils.isEmpty(request.oper_id)) request.oper_id = GCFunc.getOperID();
        if (TextUtils.isEmpty(request.branch_no)) request.branch_no = GCFunc.getBranchNo();
        // Hands on the whole reply JSON, not just Data.
        Http.asyncPostWithEncryption(activity, WebApi.fullApi(WebApi.kMemberRechargeQuery), request.toJson(), true,
                (code, json, message) -> cb.onComplete(code == HttpResultCode.SUCCESS, json, message));
    }

    public static void recharge(Activity activity, RechargeRequest request, AsyncCompleteBlock<String> cb) {
        if (TextUtils.isEmpty(request.oper_id)) request.oper_id = GCFunc.getOperID();
        if (TextUtils.isEmpty(request.branch_no)) request.branch_no = GCFunc.getBranchNo();
        postData(activity, WebApi.fullApi(WebApi.kMemberRechargeRequest), request.toJson(), String.class, cb);
    }

    // ---------------------------------------------------------------- coupons

    private static JSONObject couponRequest(GetOfflineCouponInfoRequest request) {
        if (TextUtils.isEmpty(request.OperId)) request.OperId = GCFunc.getOperID();
        // StoreNo comes from getBranchNo1 rather than getBranchNo, as in the mall voucher calls.
        if (TextUtils.isEmpty(request.StoreNo)) request.StoreNo = GCFunc.getBranchNo1();
        return request.toJson();
    }

    public static void GetOffineCoupons(Activity activity, GetOfflineCouponInfoRequest request, String api, AsyncCompleteBlock<CouponInfo> cb) {
        // A lookup that answers without a coupon fails. The use and return calls below take the
        // reply as it is.
        postData(activity, WebApi.fullApi(api), couponRequest(request), CouponInfo.class, required("礼券不存在", cb));
    }

    public static void useWxStoreCouponOffine(Activity activity, GetOfflineCouponInfoRequest request, String api, AsyncCompleteBlock<CouponInfo> cb) {
        postData(activity, WebApi.fullApi(api), couponRequest(request), CouponInfo.class, cb);
    }

    public static void returnWxStoreCouponOffine(Activity activity, GetOfflineCouponInfoRequest request, String api, AsyncCompleteBlock<String> cb) {
        postData(activity, WebApi.fullApi(api), couponRequest(request), String.class, cb);
    }

    // 未命名接口：商城退券，路径仿照商城已有的 Coupon 接口
    public static void returnDyqCouponInfo(String cardNo, String memo, AsyncCompleteBlock<String> cb) {
        ReturnDyqRequest req = new ReturnDyqRequest();
        req.data = new ArrayList<>();
        try {
            // The number must parse as a long after trimming, otherwise the call fails before
            // anything is sent. A null cardNo fails the same way through the catch.
            req.data.add(new ReturnDyqRequest.DataBean(Long.parseLong(cardNo.trim())));
        } catch (Exception e) {
            cb.onComplete(false, null, "券号无效：" + cardNo);
            return;
        }
        // The memo is logged before sending, so returns that fail are recorded too.
        writeLog("退券", memo);
        // Takes the stored access_token as it is.
        postOther(GCFunc.getWxIp() + "/o2o/open/api/services/app/Coupon/ReturnCoupon", req.toJson(),
                DbDao.getSysParam("access_token"), String.class, cb);
    }

    /** A shop with no mall account answers "线下", which sends the code to the offline lookup. */
    // 未命名接口：商城授权，路径仿照商城已有的接口
    public static void sylalinMallOpenOAuth(AsyncCompleteBlock<String> cb) {
        if (TextUtils.isEmpty(GCFunc.getWxPayShopId())) {
            cb.onComplete(false, null, "线下");
            return;
        }
        // Shop id, secret key and offset all come from the shop's settings.
        JSONObject req = json(new JSONObject(), "shopid", GCFunc.getWxPayShopId(), "secretkey", GCFunc.getWxSecretKey(), "offset", GCFunc.getWxSecretOffset());
        postOther(GCFunc.getWxIp() + "/o2o/open/api/TokenAuth/Authenticate", req, null, AuthDyqInfo.DataBean.class,
                required("授权失败", (AsyncCompleteBlock<AuthDyqInfo.DataBean>) (ok, data, message) -> {
                    // Only the token time is stored here, and withMallToken stores the token
                    // itself.
                    if (ok) DbDao.setSysParam("access_token_time", ExtFunc.getTodayTime());
                    // required has already turned a missing data object into a failure, so data is
                    // not null when ok.
                    cb.onComplete(ok, ok ? data.access_token : null, message);
                }));
    }

    public static boolean contains(String[] values, String value) {
        for (String s : values) {
            // Each entry is trimmed but value is not, and null entries are skipped. For example,
            // {" 01 "} contains "01" but not " 01".
            if (s != null && s.trim().equals(value)) return true;
        }
        return false;
    }

    /** Prefix match, so a listed class also covers its sub-classes. */
    public static boolean contains1(String[] values, String value) {
        for (String s : values) {
            // Blank entries are skipped because every string starts with the empty prefix. For
            // example, {"01"} covers "0102" but not "1001".
            if (s != null && !s.trim().isEmpty() && value.startsWith(s.trim())) return true;
        }
        return false;
    }

    // 未命名接口：商城礼券列表/领取，路径仿照商城已有的接口
    public static void getDiscountVoucherInfo(String type, AsyncCompleteBlock<List<WxStoreCouponInfo>> cb) {
        JSONObject req = json(new JSONObject(), "type", type, "branchno", GCFunc.getBranchNo1());
        // The request body is fixed before the token is known, so a renewal reuses it unchanged.
        withMallToken(cb, (got, token, error) -> postOther(GCFunc.getWxIp() + "/o2o/open/api/services/app/Voucher/GetVoucherList", req, token,
                new TypeToken<List<WxStoreCouponInfo>>() {
                }.getType(), (AsyncCompleteBlock<List<WxStoreCouponInfo>>) (ok, list, message) ->
                        cb.onComplete(ok, list, ok && (list == null || list.isEmpty()) ? "暂无礼券" : message)));
    }

    public static void getVoucher(String cardId, String id, AsyncCompleteBlock<String> cb) {
        JSONObject req = json(new JSONObject(), "cardid", cardId, "id", id, "branchno", GCFunc.getBranchNo1());
        // Claims voucher id for the card at this branch, with the token from withMallToken as the
        // Authorization header.
        withMallToken(cb, (got, token, error) -> postOther(GCFunc.getWxIp() + "/o2o/open/api/services/app/Voucher/GetVoucher", req, token, String.class, cb));
    }

    /** Hands call the kept mall token, first fetching and keeping a new one when none is kept or it is old, as the coupon lookup does. */
    private static void withMallToken(AsyncCompleteBlock<?> cb, AsyncCompleteBlock<String> call) {
        String token = DbDao.getSysParam("access_token");
        // The stored token is reused only when checkTwoTime accepts its stored time, and the rule
        // for that lives in ExtFunc.
        if (!TextUtils.isEmpty(token) && ExtFunc.checkTwoTime(DbDao.getSysParam("access_token_time"))) {
            call.onComplete(true, token, null);
            return;
        }
        sylalinMallOpenOAuth((ok, newToken, message) -> {
            if (!ok) {
                // A failed renewal reports to the outer cb, so call does not run.
                cb.onComplete(false, null, message);
                return;
            }
            // The new token is stored here, while sylalinMallOpenOAuth stores its time, so the two
            // stay paired.
            DbDao.setSysParam("access_token", newToken);
            call.onComplete(true, newToken, null);
        });
    }

    // ---------------------------------------------------------------- bills and invoices

    public static void queryBillReturnData(Activity activity, String billNo, AsyncCompleteBlock<AccountQueryResponse> cb) {
        // queryTransactionData blocks, so it runs off the main thread and the answer hops back.
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder error = new StringBuilder();
            AccountQueryResponse response = Transaction.queryTransactionData(activity, GCFunc.getBranchNo(), billNo, error);
            // the first character of error only tells the kind of failure
            String message = error.length() > 1 ? error.substring(1) : "单据查询失败";
            GCD.dispatch_async_in_main_thread(() -> cb.onComplete(response != null, response, response != null ? null : message));
        });
    }

    /** Keeps a refund's pay flow in the log, which is uploaded daily. */
    public static void uploadPayFlow(PayFlow payFlow) {
        try {
            // The whole pay flow goes in as JSON under its flow number.
            DbLog.writeLog("退货付款", payFlow.flow_no, new Gson().toJson(payFlow));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject invoiceRequest() {
        // Both invoice calls send only this branch and POS id.
        return json(new JSONObject(), "branch_no", GCFunc.getBranchNo(), "posid", GCFunc.getPosID());
    }

    public static void initParamInvoice(Activity activity, AsyncCompleteBlock<InitInvoiceInfo> cb) {
        // Both invoice calls fail with 未返回发票参数 when Data is empty.
        postData(activity, WebApi.fullApi(WebApi.initParamInvoice), invoiceRequest(), InitInvoiceInfo.class, required("未返回发票参数", cb));
    }

    public static void tPInvoice(Activity activity, AsyncCompleteBlock<PTInvoiceInfo> cb) {
        postData(activity, WebApi.fullApi(WebApi.TPInvoice), invoiceRequest(), PTInvoiceInfo.class, required("未返回发票参数", cb));
    }

    // ---------------------------------------------------------------- staff card pay (bank)
    // 未命名接口：职工卡支付经由门店服务，路径仿照 WebApi 的写法

    /** type "1" binds the device, "2" unbinds it with the SMS code. */
    public static void staffBindDevice(String type, String code, String sCode, String posId, AsyncCompleteBlock<StaffPayBindResult> cb) {
        boolean bind = "1".equals(type);
        // OPTYPE is 1 only for type "1", so any other type unbinds. DEVICE_CODE is the stored
        // SERIAL.
        JSONObject req = json(new StaffPayBaseRequest().toJson(), "TXCODE", "NY0001", "OPTYPE", bind ? 1 : 0, "MSGCODE", code,
                "SCODE", sCode, "POSID", posId, "DEVICE_CODE", DbDao.getSysParam("SERIAL"), "MERFLAG", 1, "BRANCHID", GCFunc.getBranchNo());
        postStaff("call/StaffPay/BindDevice", req, StaffPayBindResult.class, (ok, result, message) -> {
            // Only a successful bind is written through StaffBindFileUtil, and an unbind does not
            // touch that file here.
            if (ok && bind) {
                try {
                    StaffBindFileUtil.writeJson(new JSONObject(new Gson().toJson(result)));
                } catch (JSONException e) {
                    // A JSONException while re-reading the result is printed, and the callback
                    // still reports ok.
                    e.printStackTrace();
                }
            }
            cb.onComplete(ok, result, message);
        });
    }

    public static void unbindSms(String posId, String sCode, AsyncCompleteBlock<StaffPayBindResult> cb) {
        // Asks for the SMS code that an unbind (type "2" in staffBindDevice) needs.
        JSONObject req = json(new StaffPayBaseRequest().toJson(), "TXCODE", "NY0002", "POSID", posId, "SCODE", sCode);
        postStaff("call/StaffPay/UnbindSms", req, StaffPayBindResult.class, cb);
    }

    public static void staffPay(String postId, String code, String barCode, double amount, AsyncCompleteBlock<StaffPayResult> cb) {
        JSONObject req = json(new StaffPayBaseRequest().toJson(), "POSID", postId, "SCODE", code, "QRCODE", barCode,
                "PAYMENT", amount, "ORDERID", BillNoUtil.getBillNo());
        postStaff("call/StaffPay/Pay", req, StaffPayResult.class, cb);
    }

    public static void staffPayQuery(String sCode, String posId, String tradeNo, AsyncCompleteBlock<StaffPayQueryResult> cb) {
        // The trade number is sent in QRCODE, the same field that carries the scanned code in
        // staffPay.
        JSONObject req = json(new StaffPayBaseRequest().toJson(), "SCODE", sCode, "POSID", posId, "QRCODE", tradeNo);
        postStaff("call/StaffPay/Query", req, StaffPayQueryResult.class, cb);
    }
}

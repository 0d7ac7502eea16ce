/*
 * Runs the startup download that registers the device and refreshes local data from the server,
 * one step after another on a single background thread. start initialises LibUtil and then calls
 * deviceCheck, getMaxFlowNo, getSystemParams, getPayments, getMobilePaymentParams, getItemInfos
 * and getCompanyInfo in a fixed order. After those come optional item-class and payment-id lookups
 * and the image downloads, and most steps end the chain when they fail. Each step leaves its
 * outcome and message in the shared static fields result and errMessage, and start posts them
 * through a main-looper Handler to the Listener as progress with a rising percentage. The
 * payment-id lookups read rows that getMobilePaymentParams has just stored, so they must run after
 * it.
 */
package com.sylalin.sspos.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.dao.ItemClass;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.SysParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.http.HttpSyncResult;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.AutoUpdateInfo;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Download {
    /**
     * Every step writes result and errMessage, and both are copied when each callback is posted,
     * so the main thread sees the values of that step.
     */
    private static boolean result;
    private static String errMessage;

    /**
     * Initialisation runs on the calling thread before the background work starts. It only logs
     * when the branch or POS id is missing or when Init throws, so the download goes on in every
     * case. appList is not read here and is handed unchanged to onCompleteSuccess.
     */
    public static void start(Context mContext, Listener listener, ArrayList<AutoUpdateInfo> appList) {
        Handler handler = new Handler(Looper.getMainLooper());
        LibUtil mLibUtilBase;

            mLibUtilBase = new LibUtil(mContext);
            try {
                String branchNo = GCFunc.getBranchNo();
                String posID = GCFunc.getPosID();
                // Init runs only when both stored ids are non-empty; deviceCheck calls Init again
                // later with the ids the server returns.
                if (!TextUtils.isEmpty(branchNo) && !TextUtils.isEmpty(posID)) {
                    mLibUtilBase.Init(branchNo, posID);
                    DbLog.writeLog("Download", BillNoUtil.getBillNo(), "初始化后设备ID：" + mLibUtilBase.GetAppId());
                } else {
                    DbLog.writeLog("Download", BillNoUtil.getBillNo(), "初始化失败：  kBranchNo :" + branchNo + "  kPosID:" + posID);
                }
            } catch (Exception e) {
                DbLog.writeLog("Download", BillNoUtil.getBillNo(), "初始化异常:" + e.getLocalizedMessage());
            }

        // Cleared before the worker starts, so a message left by an earlier run is not reported
        // with the first step.
        errMessage = null;
        // Every network call below is synchronous, so the steps run strictly in order on this one
        // worker thread, and the listener is called only on the main thread through handler.
        GCD.dispatch_async_in_thread(() -> {
            //设备登记
            result = deviceCheck(mContext,mLibUtilBase);
            // On failure the device step posts an empty step label, while later steps append a
            // success or failure word to their label.
            postProgress(handler, listener, result, result ? "设备登记成功" : "", 10, errMessage);
            if (!result) {
                // Only this step also calls onFail. A later step that fails ends the chain with
                // nothing more than an onProgress whose ok flag is false, and onCompleteSuccess is
                // never posted.
                String failMessage = errMessage;
                handler.post(() -> listener.onFail(failMessage));
                return;
            }
            result = getMaxFlowNo(mContext);
            postProgress(handler, listener, result, "日期和单号校验" + (result ? "成功" : "失败"), 25, errMessage);
            if (!result) {
                return;
            }
            result = getSystemParams(mContext);
            postProgress(handler, listener, result, "获取系统参数" + (result ? "成功" : "失败"), 36, errMessage);
            if (!result) {
                return;
            }
            // Posted after the 36 percent progress and before the payment steps, because Handler
            // delivers posts in the order they were made.
            handler.post(listener::onSystemSuccess);
            result = getPayments(mContext);
            postProgress(handler, listener, result, "获取支付方式" + (result ? "成功" : "失败"), 50, errMessage);
            if (!result) {
                return;
            }
            // Stores the ZFB2, WXZF and WXSelfPos rows that getAliIsvPID and getWxAppId later read
            // back from the database.
            result = getMobilePaymentParams(mContext);
            postProgress(handler, listener, result, "获取移动支付参数" + (result ? "成功" : "失败"), 68, errMessage);
            if (!result) {
                return;
            }
            result = getItemInfos(mContext);
            postProgress(handler, listener, result, "获取预设商品" + (result ? "成功" : "失败"), 72, errMessage);
            if (!result) {
                return;
            }
            result = getCompanyInfo(mContext);
            postProgress(handler, listener, result, "获取公司名称" + (result ? "成功" : "失败"), 80, errMessage);
            if (!result) {
                return;
            }
            // 商品类别下载失败不中断后续步骤
            if (GCFunc.isSelectSale()||GCFunc.isSelectScanSale()) {
                result = DownloadAllItemClass(mContext);
                // Shares the 80 percent mark with the company step.
                postProgress(handler, listener, result, "获取商品类别" + (result ? "成功" : "失败"), 80, errMessage);
            }
            // The package name decides which payment-id lookup runs and whether its failure stops
            // the chain. The plain package needs the ZFB2 lookup and the wx-suffixed package needs
            // the WeChat lookup. Any other package runs both and ignores their results.
            String currPackageName=mContext.getApplicationInfo().packageName;
            if (currPackageName.equalsIgnoreCase("com.sylalin.sspos")) {
                result = getAliIsvPID();
                postProgress(handler, listener, result, "获取支付宝ISV PID/MCH PID" + (result ? "成功" : "失败"), 85, errMessage);
                if (!result) {
                    return;
                }
            }else if(currPackageName.equalsIgnoreCase("com.sylalin.ssposwx"))
            {
                result = getWxAppId(mContext);
                postProgress(handler, listener, result, "获取微信APPID" + (result ? "成功" : "失败"), 85, errMessage);
                if (!result) {
                    return;
                }
            }else
            {
                // Return values are discarded, so in this branch neither lookup can stop the
                // chain.
                getAliIsvPID();
                getWxAppId(mContext);
            }
            // getImage treats a 404 as success, so a branch without a logo on the server still
            // passes this step.
            result = getImage(mContext, "GetUserLogo", 220, 30, "shopLogo.png");
            postProgress(handler, listener, result, "获取公司logo" + (result ? "成功" : "失败"), 90, errMessage);
            if (!result) {
                return;
            }
            // Both print images are requested with the current branch number in the query string.
            // Their results are posted but never stop the chain.
            String branchNoPrintLogo=GCFunc.getBranchNo();
            if(GCFunc.IsPrintTicketHeaderLogo())
            {
                result = getImage(mContext, "GetPrintLogo?branchNo="+branchNoPrintLogo+"&fileName=TicketHeader", 220, 32, "TicketHeader.png");
                postProgress(handler, listener, result, "获取头部打印图" + (result ? "成功" : "失败"), 90, errMessage);
            }
            if(GCFunc.IsPrintTicketFooterLogo())
            {
                result = getImage(mContext, "GetPrintLogo?branchNo="+branchNoPrintLogo+"&fileName=TicketFooter", 220, 32, "TicketFooter.png");
                postProgress(handler, listener, result, "获取尾部打印logo图" + (result ? "成功" : "失败"), 90, errMessage);

            }
            // The QR image is the last step and the only one reported at 100 percent;
            // onCompleteSuccess is posted only if it succeeds.
            result = getImage(mContext, "GetWshopQRcode", 280, 280, "shopQRcode.png");
            postProgress(handler, listener, result, "获取微商城注册码" + (result ? "成功" : "失败"), 100, errMessage);
            if (!result) {
                return;
            }
            handler.post(() -> listener.onCompleteSuccess(appList));
        });
    }

    // Posts a progress callback with the values given at the time of the call.
    private static void postProgress(Handler handler, Listener listener, boolean ok, String updateType, int percent, String message) {
        handler.post(() -> listener.onProgress(ok, updateType, percent, message));
    }
   /**
    * Posts the POS id under the key Temp and replaces t_bd_item_class with the parsed Data array.
    * Class pictures are fetched only in scan-sale mode. Any exception, such as a missing Data
    * array or a failed cast of responseData, returns false with its message in errMessage.
    */
   public  static boolean DownloadAllItemClass(Context mContext)
    {
        try {
            JSONObject data = new JSONObject();
            data.put("Temp", GCFunc.getPosID());
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/Download/DownloadItemClass"), data, true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONArray dataJsonArray = responseJson.getJSONArray("Data");
            Gson gson = new Gson();
            ArrayList<ItemClass> list= new ArrayList<ItemClass>(gson.fromJson(dataJsonArray.toString(), new TypeToken<List<ItemClass>>(){}.getType()));
            // The old rows are deleted only after the response has parsed, so a malformed reply
            // leaves the existing classes in place.
            DbDao.delete_t_bd_item_class();
            DbDao.insert_t_bd_item_class(list);
            if(GCFunc.isSelectScanSale())
            {
                // Picture downloads catch their own errors and their results are ignored, so a
                // missing picture never makes this method return false.
                downClssPic(mContext,list);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            errMessage=e.getLocalizedMessage();
            return false;
        }

        return true;

    }
   /**
    * For each class whose trimmed item_clspic is non-empty and a plain file name, requests that
    * picture at 80 by 90 dp and saves it under the same trimmed name.
    */
   private static  void downClssPic(Context mContext, ArrayList<ItemClass> list) {

       if(list!=null) {
           if(list.size()>0)
           {
               for (int i=0;i<list.size();i++)
               {
                   ItemClass obj=list.get(i);
                   if(!TextUtils.isEmpty(obj.item_clspic)) {
                       if (!TextUtils.isEmpty(obj.item_clspic.trim()) && isPlainFileName(obj.item_clspic.trim())) {
                           getImage(mContext, "GetItemClsPic?filename=" + obj.item_clspic.trim(), 80, 90, obj.item_clspic.trim());

                       }
                   }
               }
           }
       }
    }

    /**
     * Accepts only a bare name with no directory part. For example, "a/b.png" gives getName
     * "b.png", which differs, so it is rejected; "logo.png" is accepted; "." and ".." are rejected
     * explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    /**
     * Downloads an image from the given controller path and saves it under imgName. A 404 counts
     * as success after deleting any old copy. Any other HTTP failure or an exception returns false
     * with errMessage set.
     */
    private static boolean getImage(Context mContext, String controller, int imgWidth, int imgHeight, String imgName) {
        try {
            HttpSyncResult result = Http.syncGet( WebApi.fullApi(controller));
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                // The test is a substring match on the error text: any message containing "404"
                // takes this branch and deletes a file with this name under the external storage
                // root.
                if (errMessage.contains("404")) {
                    File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), imgName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    return true;
                }
                return false;
            }
            ByteArrayOutputStream bos = (ByteArrayOutputStream) result.responseData;
            Bitmap bitmap;
            try {
                byte[] bitmapByte = bos.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Outside the ult-suffixed package, images are shrunk to the requested size after
                // ExtFunc.dip2px converts it from dp to px. Scaling happens only when either side
                // exceeds its limit: with limits of 440 by 64 px, a 500 by 40 image is scaled and
                // a 400 by 60 image is kept.
                if (!mContext.getPackageName().equalsIgnoreCase("com.sylalin.ssposult")) {
                    int width = ExtFunc.dip2px(mContext, imgWidth);
                    int height = ExtFunc.dip2px(mContext, imgHeight);
                    if (bitmapWidth > width || bitmapHeight > height) {
                        bitmap = ExtFunc.scaleBitmap(bitmap, width, height);
                    }
                }
                if (bitmap != null) {
                    ExtFunc.saveBitmapToDataDir(imgName, bitmap);
                }
            } catch (Exception e) {
            }
            // Decode and save errors are swallowed by the inner catch, so any successful HTTP
            // response returns true even if nothing was saved.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
        }
        return false;
    }
  //设备登记
    private static boolean deviceCheck(Context mContext,LibUtil mLibUtilBase) {
        // Registers the device by posting a product label, picked from the package name, under
        // Temp. The branch, branch name, POS and operator ids from the server then replace the
        // stored ones. kDeviceCheckErrorMessage holds the failure text and is reset to empty only
        // after a full success.
        try {
            String prodConfig;
            String packageName = mContext.getPackageName();
            if (packageName.equalsIgnoreCase("com.sylalin.sspos")) {
                prodConfig = "支付宝安卓";
            } else if (packageName.equalsIgnoreCase("com.sylalin.ssposwx")) {
                prodConfig = "微信安卓";
            }else if (packageName.equalsIgnoreCase("com.sylalin.ssposult")) {
                prodConfig = "示例安卓";
            } else {
                prodConfig = "产品未定义";
            }
            JSONObject data = new JSONObject();
            data.put("Temp", prodConfig);
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/DeviceCheck/GetDeviceCheck"), data, true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                DbDao.setSysParam("kDeviceCheckErrorMessage", errMessage);
                return false;
            }
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONObject dataJson = responseJson.getJSONObject("Data");
            String currProductVersion = dataJson.optString("ProductVer", "").trim();
            String currBranchNo = dataJson.optString("BranchNo", "").trim();
            String currBranchName = dataJson.optString("BranchName", "").trim();
            String currPosId = dataJson.optString("PosId", "").trim();
            String currOperId = dataJson.optString("operId", "").trim();
            DbDao.setSysParam("branchNo", currBranchNo);
            DbDao.setSysParam("branchName", currBranchName);
            DbDao.setSysParam("posID", currPosId);
            DbDao.setSysParam("operID", currOperId);

            //产品、门店、POS机号或服务地址发生变化后，清空本地数据
            String dbProductVersion = DbDao.getSysParam("productVersion", "15");
            String dbBranchNo = DbDao.getSysParam("branchNobk");
            String dbPosId = DbDao.getSysParam("posIDbk");
            String dbServerIp = DbDao.getSysParam("serverIp");
            String dbServerBkIp = DbDao.getSysParam("serverIpbk");
            if (!dbProductVersion.equalsIgnoreCase(currProductVersion) || !currBranchNo.equalsIgnoreCase(dbBranchNo) || !currPosId.equalsIgnoreCase(dbPosId) || !dbServerIp.equalsIgnoreCase(dbServerBkIp)) {
                DbLog.writeLog("清空数据", "", "由于更改产品或者门店或者POS机号或者服务地址");
                Log.debug("Clear data");
                // billNo and serverFlowNoMaxNum are reset here, before getMaxFlowNo runs next in
                // start.
                DbDao.setSysParam("billNo", "");
                DbDao.setSysParam("serverFlowNoMaxNum", "0");
                PayViewModel.shareInstance().clearPayAmt();
                DbDao.clearSaleFlow();
                DbDao.clearPayFlow();
                DbDao.clearExceptionBill();
                DbDao.setVipInfo(null);
                // The new product version is written only on this clearing path.
                DbDao.setSysParam("productVersion", currProductVersion);
            }
            try {
                // Re-initialised with the ids the server returned; a failure is logged and does
                // not fail the registration.
                mLibUtilBase.Init(currBranchNo, currPosId);
            } catch (Exception e) {
                DbLog.writeLog("Download", BillNoUtil.getBillNo(), "初始化异常:" + e.getLocalizedMessage());
            }
            DbDao.setSysParam("kDeviceCheckErrorMessage", "");
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            DbDao.setSysParam("kDeviceCheckErrorMessage", errMessage);
            return false;
        }
        return true;
    }
   //获取服务器最大单号
    public static boolean getMaxFlowNo(Context mContext) {
        // Posts with no body and passes the server's date and highest flow number to
        // BillNoUtil.checkDateAndMaxNum. The stored maximum is logged before the call and the raw
        // response after it.
        try {
            String billNo = BillNoUtil.getBillNo();
            DbLog.writeLog( "获取服务端最大单号begin", billNo, "当前最大单号：" + DbDao.getSysParam("serverFlowNoMaxNum", ""));
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GetFlowNo/GetMaxFlowNo"), null, true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }

            DbLog.writeLog("获取服务端最大单号end", billNo, "服务端最大单号：" + ((JSONObject) result.responseData).toString());
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONObject dataJson = responseJson.getJSONObject("Data");
            String serverDate = dataJson.optString("today", "").trim();
            String serverFowNo = dataJson.optString("flowNo", "").trim();
            // A date shorter than eight characters gets "20" prepended, so a six-character value
            // becomes eight characters. A seven-character value would become nine.
            if (serverDate.length() < 8) {
                serverDate = "20" + serverDate;
            }
            BillNoUtil.checkDateAndMaxNum(serverDate, serverFowNo);
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }
        //获取系统参数
    private static boolean getSystemParams(Context mContext) {
        // Sends the SystemParamQuery request for this POS id and stores each returned row's
        // trimmed id and setValue as a system parameter.
        try {
            GeneralQueryParam param = new GeneralQueryParam("PosId", GCFunc.getPosID());
            GeneralQueryRequest request = new GeneralQueryRequest("SystemParamQuery", param);
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            DbDao.setSysParam("calculatePromotion", "N");
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONArray dataJsonArray = responseJson.getJSONArray("Data");
            ArrayList<SysParam> list = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject dataJson = dataJsonArray.getJSONObject(i);
                list.add(new SysParam(dataJson.optString("id", "").trim(), dataJson.optString("setValue", "").trim()));
            }
            // These keys, like calculatePromotion above, are reset before addSysParams runs. A key
            // the server no longer sends therefore does not keep its value from an earlier
            // download.
            DbDao.setSysParam("isNotShowInputVip", "");
            DbDao.setSysParam("isNotSelfPrintBill", ""); //是否不进行自助打印
            DbDao.setSysParam("SaleMan", ""); //营业员
            DbDao.setSysParam("LoginSaleMan", "");
            DbDao.setSysParam("random_flowno", "");//随机单号
            DbDao.setSysParam("SelfPosNotPrintFlowNo", "");
            DbDao.setSysParam("access_token", "");
            DbDao.setSysParam("SelfPosSupDupSubNo", "");
            DbDao.addSysParams(list);
            // SaleMan from the server is copied to LoginSaleMan unless it is empty or "9999". For
            // example, "0012" becomes the login salesman, while "9999" leaves LoginSaleMan at the
            // empty value set above.
            String saleManSp = DbDao.getSysParam("SaleMan");
            if (!TextUtils.isEmpty(saleManSp) && !TextUtils.equals("9999", saleManSp)) {
                DbDao.setSysParam("LoginSaleMan", saleManSp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }
    //获移动支付参数
    private static boolean getMobilePaymentParams(Context mContext) {
        // Fetches every mobile payment parameter and stores the list. Before storing, the WeChat
        // rows are rewritten in a way that depends on the package.
        try {
            GeneralQueryRequest request = new GeneralQueryRequest("MobilePaymentParamQuery");
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            // The table is cleared before the Data array is parsed, so a parse failure returns
            // false with the table left empty.
            DbDao.clearMobilePaymentParam();
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONArray dataJsonArray = responseJson.getJSONArray("Data");
            Gson gson = new Gson();
            List<MobilePaymentParam> tempList = gson.fromJson(dataJsonArray.toString(), new TypeToken<List<MobilePaymentParam>>() {
            }.getType());
            ArrayList<MobilePaymentParam> list = new ArrayList<>(tempList);
            // In the wx-suffixed package, the first WXSelfPos row takes over the WXZF code after
            // the first WXZF row is removed. For example, WXZF, WXSelfPos, ZFB2 becomes WXZF (the
            // former WXSelfPos), ZFB2. getWxAppId then looks up WXZF in this package.
            if (mContext.getPackageName().equalsIgnoreCase("com.sylalin.ssposwx")) {
                MobilePaymentParam weixinPay = null;
                for (MobilePaymentParam param : list) {
                    if (param.Code.equalsIgnoreCase("WXZF")) {
                        weixinPay = param;
                        break;
                    }
                }
                if (weixinPay != null) {
                    list.remove(weixinPay);
                }
                for (MobilePaymentParam param : list) {
                    if (param.Code.equalsIgnoreCase("WXSelfPos")) {
                        param.Code = "WXZF";
                        // When P5 holds the WX_APP_ID_PLACEHOLDER literal, P3, P4 and P6 are set
                        // to fixed literals and P5 is emptied. getWxAppId tests wzf_appid against
                        // the same literal to skip its server call.
                        if (TextUtils.equals(param.P5, "WX_APP_ID_PLACEHOLDER")) {
                            param.P3 = "WX_APP_ID_PLACEHOLDER";
                            param.P4 = "WX_MCH_ID_PLACEHOLDER";
                            param.P5 = "";
                            param.P6 = "WX_API_KEY_PLACEHOLDER";
                        }
                        break;
                    }
                }
            }else if (mContext.getPackageName().equalsIgnoreCase("com.sylalin.ssposult")) {
                // The ult-suffixed package gets the same literal rewrite on its first WXSelfPos
                // row, but that row keeps its code and any WXZF row stays in the list.
                for (MobilePaymentParam param:list)
                {
                    if (param.Code.equalsIgnoreCase("WXSelfPos")) {

                        if (TextUtils.equals(param.P5, "WX_APP_ID_PLACEHOLDER")) {
                            param.P3 = "WX_APP_ID_PLACEHOLDER";
                            param.P4 = "WX_MCH_ID_PLACEHOLDER";
                            param.P5 = "";
                            param.P6 = "WX_API_KEY_PLACEHOLDER";
                        }
                        break;
                    }

                }

            }
            DbDao.addMobilePaymentParams(list);
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }
    //获取支付方式
    private static boolean getPayments(Context mContext) {
        // Replaces the local payment methods with the PaymentQuery result. The table is cleared
        // before parsing, so a malformed reply returns false and leaves the table empty.
        try {
            GeneralQueryRequest request = new GeneralQueryRequest("PaymentQuery");
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            DbDao.clearPayments();
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONArray dataJsonArray = responseJson.getJSONArray("Data");
            Gson gson = new Gson();
            ArrayList<Payment> list = new ArrayList<Payment>(gson.fromJson(dataJsonArray.toString(), new TypeToken<List<Payment>>() {
            }.getType()));
            DbDao.addPayments(list);

        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }
    //获取预设商品
    private static boolean getItemInfos(Context mContext) {
        // Replaces the locally stored preset items with the SelfQueryPluItemInfo result. The table
        // is cleared before parsing, so a failure leaves it empty.
        try {
            GeneralQueryRequest request = new GeneralQueryRequest("SelfQueryPluItemInfo");
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            DbDao.clearItemInfo();
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONArray dataJsonArray = responseJson.getJSONArray("Data");
            Gson gson = new Gson();
            ArrayList<ItemInfo> list = new ArrayList<ItemInfo>(gson.fromJson(dataJsonArray.toString(), new TypeToken<List<ItemInfo>>() {
            }.getType()));
            DbDao.addItemInfos(list);
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }
    //获取公司名称
    private static boolean getCompanyInfo(Context mContext) {
        // Stores comName as companyName and branchName as printBranchName, and a missing key is
        // stored as an empty string. A missing Data object throws and fails the step.
        try {
            GeneralQueryRequest request = new GeneralQueryRequest("comanyName");
            HttpSyncResult result = Http.syncPostWithEncryption(mContext, WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            JSONObject responseJson = (JSONObject) result.responseData;
            JSONObject dataJson = responseJson.getJSONObject("Data");
            DbDao.setSysParam("companyName", dataJson.optString("comName", ""));
            DbDao.setSysParam("printBranchName", dataJson.optString("branchName", ""));
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }

    /**
     * Uses the ZFB2 row stored by getMobilePaymentParams; when there is no such row, the method
     * succeeds without fetching anything. It posts app_id over plain HTTP to the serverip from
     * that row. Only a code of 10000 counts as success, and then isv_pid and mch_pid are stored as
     * kISVPID and kMCHPID.
     */
    private static boolean getAliIsvPID() {
        try {
            MobilePaymentParam aliPayParam = DbDao.getMobilePaymentParam("ZFB2");
            if (aliPayParam == null) {
                return true;
            }
            AlipayParamV2 alipayParamV2 = aliPayParam.mapToAlipayParamV2();
            String mUrl = "http://" + alipayParamV2.serverip + "/PayServer/AlipayV2isvpid";
            JSONObject requestJson = new JSONObject();
            requestJson.put("app_id", alipayParamV2.appid);
            HttpSyncResult result = Http.syncPost(mUrl, requestJson, true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            JSONObject responseJson = (JSONObject) result.responseData;
            // Any other code fails the step with the server's msg, or with the fixed text when msg
            // is absent.
            if (!responseJson.optString("code", "").equalsIgnoreCase("10000")) {
                errMessage = responseJson.optString("msg", "获取商户PID/ISV PID失败");
                return false;
            }
            DbDao.setSysParam("kISVPID", responseJson.optString("isv_pid", ""));
            DbDao.setSysParam("kMCHPID", responseJson.optString("mch_pid", ""));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
        }
        return false;
    }

    /**
     * The row code matches what getMobilePaymentParams left for this package: WXZF in the
     * wx-suffixed package, WXSelfPos elsewhere.
     */
    private static boolean getWxAppId(Context mContext) {
        try {
            String mPayType = mContext.getPackageName().equalsIgnoreCase("com.sylalin.ssposwx") ? "WXZF" : "WXSelfPos";
            MobilePaymentParam wxPayParam = DbDao.getMobilePaymentParam(mPayType);
            if (wxPayParam == null) {
                return true;
            }
            WxPayParam wxPayParamItem = wxPayParam.mapToWxPayParam();
            if (wxPayParamItem == null) {
                errMessage = "后台未正确设置微信支付参数";
                return false;
            }
            // Three cases count as success without any request: no row, an app id equal to the
            // literal, or an empty sub-merchant id. Only a row that fails to map is an error.
            if (wxPayParamItem.wzf_appid.equalsIgnoreCase("WX_APP_ID_PLACEHOLDER")) {
                return true;
            }
            if (TextUtils.isEmpty(wxPayParamItem.wzf_sub_mch_id)) {
                return true;
            }
            String mUrl = "http://" + wxPayParamItem.wzf_wxpay_serverip + "/wxpay/getmchid";
            JSONObject requestJson = new JSONObject();
            requestJson.put("sub_mch_id", wxPayParamItem.wzf_sub_mch_id);
            HttpSyncResult result = Http.syncPost(mUrl, requestJson, true);
            if (result.resultCode != HttpResultCode.SUCCESS) {
                errMessage = result.errMessage;
                return false;
            }
            JSONObject responseJson = (JSONObject) result.responseData;
            if (!responseJson.optString("return_code", "").equalsIgnoreCase("SUCCESS")) {
                errMessage = responseJson.optString("return_msg", "未知错误");
                return false;
            }
            // Only P3 and P4 are overwritten, with the returned appid and mch_id, and the row is
            // then written back through updateMobilePaymentParam.
            wxPayParam.P3 = responseJson.optString("appid", "");
            wxPayParam.P4 = responseJson.optString("mch_id", "");
            DbDao.updateMobilePaymentParam(wxPayParam);
        } catch (Exception e) {
            e.printStackTrace();
            errMessage = e.getLocalizedMessage();
            return false;
        }
        return true;
    }

    /**
     * start calls all of these on the main thread. onProgress comes once per step, onFail only
     * when device registration fails, onSystemSuccess once after system parameters are stored, and
     * onCompleteSuccess only after the last image step succeeds.
     */
    public interface Listener {
        void onProgress(boolean result, String updateType, int percent, String errMessage);

        void onCompleteSuccess(ArrayList<AutoUpdateInfo> appList);

        void onFail(String errMessage);

        void onSystemSuccess();
    }
}

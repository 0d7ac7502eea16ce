/*
 * Sends a finished checkout (sale lines, payments, gift certificates and member data) to the
 * server's settle endpoint, and can also ask the server whether a bill already exists there.
 * uploadTransactionData does its work on a background thread. On a retry, it first calls
 * queryTransactionData so an already-settled bill is not submitted twice, and it resubmits only
 * when the server answers that the bill does not exist. queryTransactionData blocks until the
 * server answers. It reports failure by writing a one-character flag followed by the message into
 * the caller's StringBuilder. Results from the retry check are posted to the main looper, while
 * doUploadTransactionData calls the callback straight from the HTTP callback.
 */
package com.sylalin.sspos.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.http.HttpSyncResult;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.SettleAccountRequest;
import com.sylalin.sspos.core.pojo.VipAccInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Transaction {

    /**
     * success is true only when the settle request succeeded. accountQueryResponse is non-null
     * only when the retry check found the bill already on the server, and success is false in that
     * case.
     */
    public interface CompleteBlock {
        void onComplete(boolean success, AccountQueryResponse accountQueryResponse, boolean isNoRetry, String errMessage);
    }

    /**
     * Callers must read both success and accountQueryResponse, because a bill that already exists
     * comes back as success false with a filled response and the message "订单已存在".
     */
    public static void uploadTransactionData(Context applicationContext, String billNo, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, ArrayList<GiftCertificate> listGift, PRandInfo pRandInfo, String vipNo, String isOCTVip, boolean isRetry,String wOrderNo,String isOrderHX, CompleteBlock complete) {
        // The handler is bound to the main looper, so callbacks from the retry path reach the
        // caller on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        GCD.dispatch_async_in_thread(() -> {
            if (isRetry) {
                try {
                    DbLog.writeLog("结账", billNo, "重试提交数据前确认数据是否已经存在");
                } catch (Exception e) {
                }
                try {
                    StringBuilder checkRet = new StringBuilder();
                    // The lookup key comes from the first sale line, so saleFlowList must not be
                    // empty. An empty list makes get(0) throw, and the outer catch reports that as
                    // a failure with isNoRetry false.
                    AccountQueryResponse acr = Transaction.queryTransactionData(applicationContext, saleFlowList.get(0).branch_no, saleFlowList.get(0).flow_no, checkRet);
                    if (acr != null) {
                        try {
                            DbLog.writeLog("结账", billNo, "重试提交数据前确认数据是否已经存在，数据已存在，返回成功");
                        } catch (Exception e) {
                        }
                        handler.post(() -> complete.onComplete(false, acr, false, "订单已存在"));
                        return;
                    }
                    // the first character of checkRet is the status flag, the rest is the message
                    String errMsg = checkRet.toString().substring(1);
                    // Only a "bill not found" answer leads to resubmission. Any other failure is
                    // passed back to the caller without resubmitting.
                    if (errMsg.contains("单据不存在")) {
                        try {
                            DbLog.writeLog("结账", billNo, "重试提交数据前确认数据是否已经存在，单据不存在，开始重新提交数据");
                        } catch (Exception e) {
                        }
                        // doUploadTransactionData runs on this worker thread, and its callback is
                        // not routed through the handler.
                        doUploadTransactionData(applicationContext, billNo, saleFlowList, payFlowList, listGift, pRandInfo, vipNo, isOCTVip,wOrderNo,isOrderHX, complete);
                    } else {
                        try {
                            DbLog.writeLog("结账", billNo, "重试提交数据前确认数据是否已经存在，发生异常，未能确认结果");
                        } catch (Exception e) {
                        }
                        // For example, a checkRet of "1timeout" gives isNoRetry true and errMsg
                        // "timeout". A flag of '0' (a FAILED server result) gives isNoRetry false.
                        boolean isNoRetry = checkRet.charAt(0) == '1';
                        handler.post(() -> complete.onComplete(false, null, isNoRetry, errMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The callback is posted before the log write, so a failing log write
                        // cannot stop the caller from being told.
                        handler.post(() -> complete.onComplete(false, null, false, "提交失败，抛出异常：" + e.getLocalizedMessage()));
                        DbLog.writeLog("结账", billNo, "重试提交数据前确认数据是否已经存在，发生异常:" + e.getLocalizedMessage());
                    } catch (Exception e2) {
                    }
                }
            } else {
                doUploadTransactionData(applicationContext, billNo, saleFlowList, payFlowList, listGift, pRandInfo, vipNo, isOCTVip,wOrderNo,isOrderHX, complete);
            }
        });
    }


    /**
     * Makes a blocking network call, so it must not be called on the main thread. It returns a
     * filled model on success and null otherwise. errMessage should be passed in empty, since
     * callers read the flag at index 0: '0' means FAILED, '1' means another result code or an
     * exception.
     */
    public static AccountQueryResponse queryTransactionData(Context applicationContext, String branchNo, String flowNo, StringBuilder errMessage) {
        String billNo = BillNoUtil.getBillNo();

        try {
            VipInfo vipInfo = DbDao.getVipInfo();
            JSONObject jobj = new JSONObject();
            jobj.put("branch_no", branchNo);
            jobj.put("flow_no", flowNo);
            // The stored isGift flag is sent as ExistsGift and then reset to "0" on every query,
            // so a set flag is sent only once.
            if ("1".equals(DbDao.getSysParam("isGift", "0"))){
                jobj.put("ExistsGift", "1");
            }else {
                jobj.put("ExistsGift", "0");
            }
            DbDao.setSysParam("isGift","0");
            // The member flag comes from the stored VipInfo, not from any caller argument.
            jobj.put("isOCTVip", vipInfo != null && vipInfo.isOneCard ? "1" : "0");
            // The tax fields are added only when e-invoicing and tax printing are both on.
            // TaxCodeDays is sent as an int, not a string.
            if (GCFunc.IsEInvoice()){
                if (GCFunc.IsTaxPosPrn()){
                    jobj.put("EnableTax", "1");
                    jobj.put("TaxMerchantNo", DbDao.getSysParam("TaxMerchantNo", ""));
                    jobj.put("TaxCodeDays", ExtFunc.parseInt(DbDao.getSysParam("TaxCodeDays", "0")));
                }
            }
            try {
                DbLog.writeLog("结账", billNo, "查询账单信息：" + jobj.toString());
            } catch (Exception e) {
            }
            HttpSyncResult result = Http.syncPostWithEncryption(applicationContext, WebApi.fullApi("call/Acount/QueryRequest"), jobj, true);
            try {
                // If responseData is not a JSONObject, the cast throws inside this try, so the
                // failure only skips the log line.
                DbLog.writeLog("结账", billNo, "查询账单信息，返回结果：" + ((JSONObject) result.responseData).toString());
            } catch (Exception e) {
            }
            if (result.resultCode == HttpResultCode.SUCCESS) {
                try {
                    DbLog.writeLog("结账", billNo, "查询账单信息，返回结果-成功");
                } catch (Exception e) {
                }
                // Data, Items and Paies are required. If any is missing, a JSONException goes to
                // the outer catch and the result is reported with flag '1'.
                JSONObject dataj = ((JSONObject) result.responseData).getJSONObject("Data");
                Gson gson = new Gson();
                AccountQueryResponse model = new AccountQueryResponse();
                JSONArray jarr = dataj.getJSONArray("Items");
                ArrayList<SaleFlow> items = new ArrayList<>(gson.fromJson(jarr.toString(), new TypeToken<List<SaleFlow>>() {
                }.getType()));
                model.mSaleFlows = items;

                jarr = dataj.getJSONArray("Paies");
                ArrayList<PayFlow> paies = new ArrayList<>(gson.fromJson(jarr.toString(), new TypeToken<List<PayFlow>>() {
                }.getType()));
                model.mPayFlows = paies;

                VipAccInfo point = null;
                JSONObject jobjPoint = null;
                // Point, Savs and listGift are optional. When one is absent or null, point stays
                // null, savs stays an empty list and giftCertificates is left unset.
                if (!dataj.isNull("Point")) {
                    jobjPoint = dataj.getJSONObject("Point");
                }
                JSONArray jarrSavs = null;
                if (!dataj.isNull("Savs")) {
                    jarrSavs = dataj.getJSONArray("Savs");
                }
                ArrayList<VipAccInfo> savs = new ArrayList<>();
                if (jarrSavs != null) {
                    savs = new ArrayList<>(gson.fromJson(jarrSavs.toString(), new TypeToken<List<VipAccInfo>>() {
                    }.getType()));
                }
                if (jobjPoint != null) {
                    point = gson.fromJson(jobjPoint.toString(), VipAccInfo.class);
                }
                JSONArray listGift;
                if (!dataj.isNull("listGift")){
                    listGift = dataj.getJSONArray("listGift");
                    ArrayList<GiftCertificate> Gifts = new ArrayList<>(gson.fromJson(listGift.toString(), new TypeToken<List<GiftCertificate>>() {
                    }.getType()));
                    model.giftCertificates = Gifts;
                }
                model.mPoint = point;
                model.mSavs = savs;
                // An absent imagebase64 becomes an empty string. An explicit JSON null still
                // passes the check and becomes the text "null".
                model.imagebase64 = dataj.opt("imagebase64") != null ? dataj.opt("imagebase64").toString() : "";
                Log.debug("model.imagebase64 = " + model.imagebase64);
                return model;

            } else if (result.resultCode == HttpResultCode.FAILED) {
                try {
                    DbLog.writeLog("结账", billNo, "查询账单信息，返回结果-失败:" + result.errMessage);
                } catch (Exception e) {
                }
                // A FAILED result is flagged '0'. The else branch and the catch below flag '1',
                // which the caller turns into isNoRetry true.
                errMessage.append("0");
                errMessage.append(result.errMessage);
            } else {
                try {
                    DbLog.writeLog("结账", billNo, "查询账单信息，返回结果-异常:" + result.errMessage);
                } catch (Exception e) {
                }
                errMessage.append("1");
                errMessage.append(result.errMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMessage.append("1");
            errMessage.append(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Builds the settle request from the caller's lists and posts it without waiting. The outcome
     * is reported through complete on the HTTP library's callback thread.
     */
    private static void doUploadTransactionData(Context applicationContext, String billNo, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, ArrayList<GiftCertificate> listGift, PRandInfo pRandInfo, String vipNo, String isOCTVip,String wOrderNo,String isOrderHX, CompleteBlock complete) {
        SettleAccountRequest sar = new SettleAccountRequest();
        sar.Items = saleFlowList;
        sar.Paies = payFlowList;
        sar.listGift = listGift;
        sar.pRandInfo = pRandInfo;
        sar.VipNo = vipNo;
        sar.isOCTVip = isOCTVip;
        sar.wOrderNo = wOrderNo;
        sar.IsOrderHX = isOrderHX;

        // Renumbers flow_id from 1 in list order and overwrites the caller's own objects. For
        // example, three payments get 1, 2 and 3. Each payment also gets the request's VipNo, and
        // sale lines are then numbered from 1 on their own.
        int flow_id = 1;
        for (PayFlow payFlow : sar.Paies) {
            payFlow.flow_id = flow_id++;
            payFlow.vip_no = sar.VipNo;
        }

        flow_id = 1;
        for (SaleFlow saleFlow : sar.Items) {
            saleFlow.flow_id = flow_id++;
        }

        try {
            DbLog.writeLog("结账", billNo, "提交结账数据到服务端:" + sar.toJson());
        } catch (Exception e) {
        }
        // toJson is called again here, so the body sent matches what was logged only if the
        // request is not changed in between.
        Http.asyncPostWithEncryption(applicationContext, WebApi.fullApi("call/Acount/SettleRequest"), sar.toJson(), false, (resultCode, e, errMessage) -> {
            try {
                // If the response object e is null, toString throws and the catch below skips only
                // this log line.
                DbLog.writeLog("结账", billNo, "提交结账数据到服务端，返回结果:" + e.toString());
            } catch (Exception ex) {
            }

            if (resultCode == HttpResultCode.SUCCESS) {
                try {
                    DbLog.writeLog("结账", billNo, "提交结账数据到服务端，返回结果-成功");
                } catch (Exception ex) {
                }
                complete.onComplete(true, null, false, null);
            } else {
                try {
                    // For the special product build, a failure whose Data.Temp equals
                    // "SpecSavFail" has its message replaced with the specific stored-value
                    // deduction error.
                    if (ExtFunc.isSpecialProduct()) {
                        if (e.has("Data")) {
                            JSONObject Data = e.getJSONObject("Data");
                            if (Data.has("Temp")) {
                                if (TextUtils.equals("SpecSavFail", Data.optString("Temp"))) {
                                    errMessage = "扣除专项储值失败！";
                                }
                            }
                        }
                    }
                    DbLog.writeLog("结账", billNo, "提交结账数据到服务端，返回结果-" + (resultCode == HttpResultCode.FAILED ? "失败:" + errMessage : "异常:" + errMessage));
                } catch (Exception ex) {
                }
                // isNoRetry is true for every failing code other than FAILED, which matches the
                // '1' flag used in queryTransactionData.
                complete.onComplete(false, null, resultCode != HttpResultCode.FAILED, errMessage);
            }
        });
    }

}

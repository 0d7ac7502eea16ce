/*
 * Runs a dialog that collects a member-card recharge amount, asks the server what it will charge,
 * and then hands off to scan-code, Alipay face or WeChat face payment. Confirming the amount
 * builds mRechargeModel from the Rect.getRechargeAmt reply, and every payment route depends on
 * that model. The face routes end by launching RechargeWithBarcodeActivity, and onActivityResult
 * reports success through mCompleteBlock. The close and scan-code routes call mCompleteBlock
 * directly. The base class's wait timer is stopped while a payment step is in progress and
 * restarted on each failure or cancel path, so every new branch needs the same stop/start pairing.
 */
package com.sylalin.ssposult.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.RechargeQueryRequest;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.RechargeWithBarcodeActivity;
import com.sylalin.ssposult.util.Rect;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment holding the amount-entry and payment-choice views; its result goes back to the
 * caller only through the parcelable completion block passed to getInstance.
 */
public class RechargeAmtDialog extends BaseDialogFragment {
    @BindView(R.id.theFaceTextView)
    TextView theFaceTextView;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theExtraWxFaceTextView)
    TextView theExtraWxFaceTextView;
    @BindView(R.id.theInputAmtLayout)
    LinearLayout theInputAmtLayout;
    @BindView(R.id.theChangeLayout)
    LinearLayout theChangeLayout;
    @BindView(R.id.theSelectWayLayout)
    LinearLayout theSelectWayLayout;
    @BindView(R.id.theScanCodeLayout)
    LinearLayout theScanCodeLayout;
    @BindView(R.id.theScanFaceLayout)
    LinearLayout theScanFaceLayout;
    @BindView(R.id.theExtraWxFaceLayout)
    LinearLayout theExtraWxFaceLayout;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    Unbinder unbinder;
    /**
     * Read from the "hide_face_button" argument, which getInstance does not put, so
     * Bundle.getBoolean returns its default false unless a caller adds the key.
     */
    private boolean mHideFace = true; //隐藏刷脸按钮
    private String mCardId = "";
    private String card_type = "";
    /**
     * Caller's callback, taken from the arguments; invoked as (false, null, null) on close, (true,
     * model, null) for scan-code payment, and (true, null, "success") after a face payment
     * returns.
     */
    private AsyncCompleteBlockWithParcelable<RechargeRequest> mCompleteBlock;
    /**
     * Null until the recharge query succeeds, and set back to null when its reply can't be parsed;
     * the face-pay click handlers refuse to continue while it is null.
     */
    private RechargeRequest mRechargeModel;
    /**
     * Counts Alipay init retries; smilePay(false) resets it to 0 and smilePay(true) increments it
     * before the next attempt.
     */
    private int mSmilePayTryCount = 0;
    /**
     * Generated once per view creation; used as the key for every DbLog entry, for the WeChat bill
     * total, and as the prefix of the WeChat out_trade_no.
     */
    private String billNo;
    /**
     * Success code compared case-insensitively against the "code" entry returned by both
     * zolozGetMetaInfo and zolozVerify.
     */
    static final String CODE_SUCCESS = "1000";
    /**
     * Map key under which smile passes the server's zimInitClientData to zolozVerify.
     */
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";
    /**
     * Packs the card id, card type and completion block into the arguments Bundle so that
     * onCreateView can restore them. The block must be Parcelable for this reason.
     */
    public static RechargeAmtDialog getInstance(String card_id,String card_type,
                                                AsyncCompleteBlockWithParcelable<RechargeRequest> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        args.putString("card_id",card_id);
        args.putString("card_type",card_type);
        RechargeAmtDialog dialog = new RechargeAmtDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        // The view is inflated and bound before any field access below, because every @BindView
        // field is null until ButterKnife.bind runs.
        View v = inflater.inflate(R.layout.dialog_recharge_amt, container, false);
        unbinder = ButterKnife.bind(this, v);

        GCFuncWx.initWxFace(getActivity());

        Bundle arguments = getArguments();

        // Arguments are restored here rather than in getInstance, so the values come back if the
        // system rebuilds the fragment from its saved arguments.
        if (arguments != null) {
            mCompleteBlock = (AsyncCompleteBlockWithParcelable<RechargeRequest>) arguments.getParcelable("completeBlock");
            mHideFace = arguments.getBoolean("hide_face_button");
            mCardId = arguments.getString("card_id");
            card_type = arguments.getString("card_type");
        }

        // A new bill number is taken every time the view is created, so the log entries and WeChat
        // order numbers of one dialog session share one prefix.
        billNo = BillNoUtil.getBillNo();

        // Runs before the face-type check, which sets visibility again for types 1, 2 and 3. This
        // hiding therefore lasts only when the face type is 0 or an unlisted value.
        if (mHideFace) {
            theScanFaceLayout.setVisibility(View.GONE);
            theExtraWxFaceLayout.setVisibility(View.GONE);
        }

        // Face type picks the buttons shown: 0 hides both, 1 shows only the Alipay face button, 2
        // shows only the extra WeChat button, and 3 shows both. The click handler below routes 1
        // and 3 to Alipay.
        int faceType = GCFunc.getFaceType();
        if(faceType == 0) {
            theScanFaceLayout.setVisibility(View.GONE);
            theExtraWxFaceLayout.setVisibility(View.GONE);
        }
        else if(faceType == 2) { //微信
            theExtraWxFaceLayout.setVisibility(View.VISIBLE);
            theScanFaceLayout.setVisibility(View.GONE);
        }
        else if(faceType == 1) { //支付宝
            theExtraWxFaceLayout.setVisibility(View.GONE);
            theScanFaceLayout.setVisibility(View.VISIBLE);
        }
        else if(faceType == 3) {
            theScanFaceLayout.setVisibility(View.VISIBLE);
            theExtraWxFaceLayout.setVisibility(View.VISIBLE);
        }
        //判断是否隐藏扫码支付
        if(!GCFunc.isShowScanPay()){
            // Hides the scan-code option independently of the face options, so a terminal can end
            // up offering only face payment.
            theScanCodeLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the change link's space in the layout, so the layout
        // does not jump when it appears after confirmation.
        theChangeLayout.setVisibility(View.INVISIBLE);
        theConfirmButton.setText("选择支付方式");
        // The system soft keyboard is suppressed and the field disabled so that input comes only
        // from the on-screen GeneralKeyboardControl installed next.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setEnabled(false);
        GeneralKeyboardControl gkc = GeneralKeyboardControl.install(theInputEditText, v, 11);
        // Every keystroke sets mWaitSecond back to MAX_WAIT_SECOND, so the base-class timer
        // counter stays at its maximum while the operator types.
        gkc.setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dialog size is applied in onResume, after the window exists; the timer is also started
        // here, so returning from RechargeWithBarcodeActivity restarts it.
        setWh(0.7963, 0.7333, 0.7291, 0.8842);
        startWaitTimer();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stopping the timer in onStop pairs with starting it in onResume, so it is not left
        // running while the dialog is hidden behind another activity.
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the view fields must not be touched after this point.
        unbinder.unbind();
    }

    @OnClick(R.id.theCloseImageView)
    public void onTheCloseImageViewClicked() {
        // The dialog is dismissed first, then the caller is told with success false and no model.
        dismiss();
        mCompleteBlock.onComplete(false,null,null);
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // ExtFunc.parseDouble converts the typed text; an entry such as 0 or a negative value
        // fails the check below and keeps the dialog on the input step.
        double amt = ExtFunc.parseDouble(theInputEditText.getText().toString());
        if(amt <= 0){
            theMessageTextView.setVisibility(View.VISIBLE);
            theMessageTextView.setText("请输入正确充值金额");
            return;
        }
        // Switches from the input step to the payment step before the query returns, so the
        // payment buttons are visible while mRechargeModel may still be null; the face handlers
        // check for that.
        theInputAmtLayout.setVisibility(View.GONE);
        theChangeLayout.setVisibility(View.VISIBLE);
        theSelectWayLayout.setVisibility(View.VISIBLE);
        theAmtTextView.setText("￥" + theInputEditText.getText().toString());
        // The query carries the card id, the typed amount and the card type, so the server can
        // work out what the customer actually pays for this amount.
        RechargeQueryRequest rechargeQueryRequest = new RechargeQueryRequest();
        rechargeQueryRequest.as_vipNo = mCardId;
        rechargeQueryRequest.amount = amt;
        rechargeQueryRequest.vipType = card_type;
        // The success flag only reports the transport result; the reply must still contain a
        // "Data" object, or the catch below resets the model.
        Rect.getRechargeAmt(getActivity(), rechargeQueryRequest, (success, data, errorMessage) -> {
            if(success){
                try {
                    JSONObject res = data.getJSONObject("Data");
                    mRechargeModel = new RechargeRequest();
                    mRechargeModel.as_vipNo = mCardId;
                    // The server amount wins when present. For example, typed 100 with a reply
                    // holding "amount" null keeps 100, while a reply of 110 replaces it;
                    // real_amount has no fallback and must be present.
                    mRechargeModel.amount = !res.isNull("amount") ? res.getDouble("amount") : amt;
                    mRechargeModel.real_amount = res.getDouble("real_amount");
                } catch (Exception e) {
                    // Clearing the model here makes a later face-pay click show the "amount not
                    // obtained" notice instead of using a half-filled model.
                    mRechargeModel = null;
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "获取充值金额失败:" + e.getLocalizedMessage());
                }
            }else {
                SylalinAlertDialog.show(getActivity(),getString(R.string.notice),errorMessage);
            }
        });
    }

    @OnClick(R.id.theChangeLayout)
    public void onTheChangeLayoutClicked() {
        // Returns to the input step; mRechargeModel is kept, but the payment buttons stay hidden
        // until confirm runs a fresh query.
        theInputAmtLayout.setVisibility(View.VISIBLE);
        theChangeLayout.setVisibility(View.INVISIBLE);
        theSelectWayLayout.setVisibility(View.GONE);
        theAmtTextView.setText("");
    }

    @OnClick(R.id.theScanCodeLayout)
    public void onTheScanCodeLayoutClicked() {
        // Hands the current model to the caller for scan-code payment; the model is null if the
        // query has not returned or failed, and the caller receives that null.
        dismiss();
        mCompleteBlock.onComplete(true,mRechargeModel,null);
    }

    @OnClick(R.id.theScanFaceLayout)
    public void onTheScanFaceLayoutClicked() {
        // Guard shared with the WeChat handler: every face route reads as_vipNo, amount and
        // real_amount from mRechargeModel when it launches the payment activity.
        if (mRechargeModel == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "未获取到充值金额，请重新确认");
            return;
        }
        // The timer is stopped before routing; each face route restarts it on its own failure or
        // cancel paths.
        stopWaitTimer();

        // Types 1 and 3 both start the Alipay flow from this button, because type 3 shows the
        // extra WeChat button for WeChat payment.
        int faceType = GCFunc.getFaceType();
        switch (faceType) {
            case 1:
            case 3:
                onAliFacePay();
                break;
            case 2:
                onWxFacePay();
                break;
            case 0:
                SylalinAlertDialog.show(getActivity(), "未设置刷脸技术提供商，不支持刷脸", null);
                break;
        }
    }


    @OnClick(R.id.theExtraWxFaceLayout)
    public void onTheExtraWxFaceLayoutClicked() {
        // Same precondition as the Alipay button; type-3 terminals reach WeChat face payment only
        // through this button.
        if (mRechargeModel == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "未获取到充值金额，请重新确认");
            return;
        }
        stopWaitTimer();
        onWxFacePay();
    }
    /**
     * Entry point for the Alipay face flow; calling smilePay with false resets the retry counter
     * for a fresh attempt.
     */
    public void onAliFacePay() {
        smilePay(false);
    }

    /**
     * Alipay face flow: read device meta info from mZoloz, post it to the pay server's smile-pay
     * init endpoint, then pass the returned zimId and client data to smile for verification. Init
     * failures retry through this method with retry true, and every other failure shows an alert
     * and restarts the wait timer.
     */
    private void smilePay(boolean retry) {
        stopWaitTimer();

        // Retry trace: the first call sets the count to 0. Each failure with the count below 3
        // retries and adds one (1, 2, 3). A failure at count 3 alerts, so at most four init
        // requests are sent.
        if (retry) {
            mSmilePayTryCount++;
        }
        else {
            mSmilePayTryCount = 0;
        }
        // 获取设备信息
        try {
            DbLog.writeLog("结账", billNo, "刷脸支付，获取设备信息");
        } catch (Exception e) {

        }
        // Both the merchant info and mZoloz must be set on the application before any device call;
        // the same notice is shown for either missing value.
        ApplicationEx application = (ApplicationEx) getActivity().getApplication();
        if (application.mMerchantInfo == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "发起刷脸支付请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            startWaitTimer();
            return;
        }

        if (application.mZoloz == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "发起刷脸支付请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            startWaitTimer();
            return;
        }

        try {
            Gson gson = new Gson();
            DbLog.writeLog("结账", billNo, "获取刷脸设备信息，参数:" + gson.toJson(application.mMerchantInfo));
        } catch (Exception e) {

        }

        // One progress dialog covers both the meta-info call and the HTTP request. It is dismissed
        // on each failure path and inside the HTTP callback.
        ProgressFragment dialog = ProgressFragment.newInstance(getString(R.string.please_waiting));
        dialog.show(getFragmentManager(), null);

        application.mZoloz.zolozGetMetaInfo(application.mMerchantInfo, result-> {
            // A null result means the device SDK returned nothing; this path alerts and restarts
            // the timer without sending any request.
            if (result == null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "获取刷脸设备信息失败");
                try {
                    DbLog.writeLog("结账", billNo, "刷脸支付，获取刷脸设备信息失败");
                } catch (Exception e) {

                }
                startWaitTimer();
            } else {
                String code = result.get("code");
                String metainfo = result.get("metainfo");

                // Both conditions must hold: the code must equal CODE_SUCCESS and metainfo must be
                // non-null, since metainfo is the payload sent to the server next.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && metainfo != null) {

                    Log.debug("刷脸支付metanfo:" + metainfo);

                    // 1：获取参数
                    try {
                        // Payment parameters are stored under the "ZFB2" key; without them, or
                        // without a kISVPID system parameter, the flow returns early.
                        MobilePaymentParam mobilePaymentParam = DbDao.getMobilePaymentParam("ZFB2");
                        if (mobilePaymentParam == null) {
                            return;
                        }
                        String isv_pid = DbDao.getSysParam("kISVPID");
                        if (TextUtils.isEmpty(isv_pid)) {

                            return;
                        }

                        // The stored parameters are converted to AlipayParamV2 to obtain the
                        // server address and app id for the init request.
                        AlipayParamV2 alipayParamV2 = mobilePaymentParam.mapToAlipayParamV2();

                        // 2：请求地址和各项参数
                        String url = "http://" + alipayParamV2.serverip + "/PayServer/AlipayV2SmilepayInit";
                        // The request targets the AlipayV2SmilepayInit path on the configured
                        // serverip and carries the app id and the device meta info as zimmetainfo.
                        JSONObject param = new JSONObject();
                        param.put("app_id", alipayParamV2.appid);
                        param.put("zimmetainfo", metainfo);

                        // 3：发送请求
                        Http.asyncPost(url, param, true, (code1, document, errorMessage) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A transport failure is retried through smilePay(true), which also
                            // re-reads the device meta info rather than reposting the old one.
                            if (code1 != HttpResultCode.SUCCESS) {
                                // 重试3次
                                try {
                                    DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + errorMessage);
                                } catch (Exception e) {

                                }
                                if (mSmilePayTryCount < 3) {
                                    smilePay(true);
                                }
                                else {
                                    SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", errorMessage);
                                    startWaitTimer();
                                }

                            } else {
                                try {
                                    // The server relays the gateway reply under this fixed key; a
                                    // missing key throws JSONException, which the outer catch
                                    // reports.
                                    JSONObject responseObject = document.getJSONObject("zoloz_authentication_customer_smilepay_initialize_response");
                                    String responseCode = responseObject.optString("code", "");
                                    // Gateway code "10000" is the success value checked here; any
                                    // other code goes to the branch that logs msg and sub_msg.
                                    if (responseCode.equalsIgnoreCase("10000")) {
                                        try {
                                            DbLog.writeLog("结账", billNo, "发起刷脸支付请求成功");
                                        } catch (Exception e) {

                                        }
                                        // 4：调用支付宝智能刷脸接口
                                        try {
                                            // The result field is itself a JSON string. It is
                                            // parsed with fastjson, and a JSONException from
                                            // getString is caught just below; fastjson parse
                                            // errors reach the outer catch instead.
                                            String resultJson = responseObject.getString("result");
                                            com.alibaba.fastjson.JSONObject resultObject = JSON.parseObject(resultJson);
                                            String zimId = resultObject.getString("zimId");
                                            String zimInitClientData = resultObject.getString("zimInitClientData");
                                            smile(zimId, zimInitClientData);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                                            } catch (Exception et) {

                                            }
                                            SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                                            startWaitTimer();
                                        }

                                    } else {
                                        try {
                                            DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + responseObject.optString("msg", "") + responseObject.optString("sub_msg", ""));
                                        } catch (Exception e) {

                                        }
                                        // Only sub_code SYSTEM_ERROR is retried, under the same
                                        // limit of 3 retries as transport failures; every other
                                        // business error alerts at once.
                                        if (responseObject.optString("sub_code", "").equalsIgnoreCase("SYSTEM_ERROR")) {
                                            // 重试3次
                                            if (mSmilePayTryCount < 3) {
                                                smilePay(true);
                                            }
                                            else {
                                                SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", responseObject.optString("msg", "") + responseObject.optString("sub_msg", ""));
                                                startWaitTimer();
                                            }
                                        }
                                        else{
                                            SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", responseObject.optString("msg", "") + responseObject.optString("sub_msg", ""));
                                            startWaitTimer();
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                                    } catch (Exception ex) {

                                    }
                                    SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                                    startWaitTimer();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                        } catch (Exception ex) {

                        }
                        SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                        startWaitTimer();
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败");
                    } catch (Exception e) {

                    }
                    SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", "获取刷脸设备信息，zolozGetMetaInfo调用失败，返回结果code:" + code);
                    startWaitTimer();
                }
            }
        });
    }

    /**
     * Runs face verification with the zimId from the init reply and launches
     * RechargeWithBarcodeActivity with the ftoken on success. mRechargeModel must be non-null,
     * which both face click handlers check.
     */
    private void smile(String zimId, String resp) {
        ApplicationEx application = (ApplicationEx) getActivity().getApplication();
        // A raw HashMap is used because the client data is passed under the single
        // KEY_INIT_RESP_NAME entry.
        Map initInfo = new HashMap();
        initInfo.put(KEY_INIT_RESP_NAME, resp);

        application.mZoloz.zolozVerify(zimId, initInfo, result->{
            // The verify result is posted to mHandler, so alerts and the activity launch run from
            // that handler instead of directly inside the SDK callback.
            mHandler.post(() -> {
                if (result == null) {
                    Log.debug("刷脸返回结果为空");
                    return;
                }
                String code = result.get("code");
                String ftoken = result.get("ftoken");
                String alipayUid = result.get("alipayUid");

                // Success needs both code CODE_SUCCESS and a non-null ftoken, because the ftoken
                // is passed on as the security code for the payment.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                    // 跳转充值页面
                    try {
                        DbLog.writeLog("结账", billNo, "刷脸成功，开始支付，fToken:" + ftoken + "  alipayUid:" + alipayUid);
                    } catch (Exception e) {

                    }
                    // facePay "ZFB" tells the payment activity which face route produced the
                    // credentials; the recharge and pay amounts come from the server-confirmed
                    // model.
                    Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                    intent.putExtra("facePay", "ZFB");
                    intent.putExtra("card_id", mRechargeModel.as_vipNo);
                    intent.putExtra("recharge_amt", mRechargeModel.amount);
                    intent.putExtra("pay_amt", mRechargeModel.real_amount);
                    intent.putExtra("security_code", ftoken);
                    intent.putExtra("alipayUid", alipayUid);
                    // Masking the class hash to its low 16 bits keeps the request code in 0 to
                    // 65535, which fragment startActivityForResult requires; onActivityResult
                    // compares against the same masked value.
                    startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                    stopWaitTimer();

                } else {
                    // Code "1004" gets a network-timeout message; other failure codes restart the
                    // timer with no alert.
                    if ("1004".equalsIgnoreCase(code)) {
                        SylalinAlertDialog.show(getActivity(), "支付失败", "连接超时，请检查网络");
                    }
                    startWaitTimer();
                }
            });
        });

    }

    /**
     * WeChat face flow with two variants chosen by GCFunc.useSPayForFace. Each variant gets device
     * auth info, builds the order map, opens the WeChat face screen, and then launches the payment
     * activity, falls back to scan-code, or restarts the timer, depending on return_code.
     */
    public void onWxFacePay() {
        // The amount checked and charged here is the bill total stored for billNo, rounded to two
        // decimals, not the amount typed in the dialog.
        double amount = DbDao.getBillTotalAmount(billNo);
        amount = ExtFunc.round(amount, 2);
        // The notice states a 1000 upper limit per WeChat face payment; for example, 1000.00
        // passes and 1000.01 is refused before any device call.
        if (amount > 1000.0) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice),
                    "微信刷脸每笔最高上限为1000。\n请选择其他支付方式进行支付！");
            startWaitTimer();
            return;
        }

        stopWaitTimer();

        ProgressFragment dialog = ProgressFragment.newInstance(getString(R.string.please_waiting));
        dialog.show(getFragmentManager(), null);

        // The SPay variant fills the order map from system parameters (appid, sub_appid, mch_id,
        // sub_mch_id). The plain variant uses the WxPayParam account fields.
        if (GCFunc.useSPayForFace()) {
            GCFuncWx.getSpayfaceAuthinfo((success, data, errorMessage) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!success) {
                    SylalinAlertDialog.show(getActivity(), "支付失败", errorMessage);
                    startWaitTimer();
                } else {
                    try {
                        // Payment stops here when no SylaLinPayParam account is configured,
                        // although the account object is not read again afterwards.
                        final SylaLinPayParam fSylaLinPayParam = SylaLinPayParam.getInstance();
                        if (fSylaLinPayParam == null) {
                            SylalinAlertDialog.show(getActivity(), "未配置思迅pay帐号", null);
                            startWaitTimer();
                            return;
                        }

                        double amount1 = DbDao.getBillTotalAmount(billNo);
                        amount1 = ExtFunc.round(amount1, 2);
                        // Converts yuan to the fen unit that total_fee uses; for example, 12.35
                        // becomes 1235, which formatDoubleValue turns into the string.
                        amount1 = amount1 * 100;
                        String authCode = data;

                        //向SDK提供的商户订单号(单号后补随机数字至30位,保证订单不重复)
                        int countNo = 30 - billNo.length();
                        // Pads billNo with random digits up to 30 characters, so a billNo of
                        // length 18 gets 12 digits; a billNo of 30 characters or more gets none.
                        StringBuilder orderNoAppend = new StringBuilder();
                        Random random = new Random();
                        for (int i = 0; i < countNo; i++) {
                            String rand = String.valueOf(random.nextInt(10));
                            orderNoAppend.append(rand);
                        }
                        String fOutTradeNo = billNo + orderNoAppend.toString();

                        //组装请求参数
                        Map<String, String> map = new HashMap<String, String>();
                        // Every value here except store_id and the fixed flags is read from DbDao
                        // system parameters at payment time, so a missing parameter goes into the
                        // map as whatever getSysParam returns.
                        map.put("appid",DbDao.getSysParam("appid"));
                        map.put("sub_appid",DbDao.getSysParam("sub_appid"));
                        map.put("mch_id",DbDao.getSysParam("mch_id"));
                        map.put("sub_mch_id", DbDao.getSysParam("sub_mch_id"));
                        map.put("store_id", GCFunc.getBranchNo());  //门店编号
                        map.put("face_authtype", "FACEPAY");  //刷脸设备认证方式
                        map.put("authinfo", authCode);  //刷脸设备认证信息
                        map.put("out_trade_no", fOutTradeNo); //商户订单号
                        map.put("total_fee", ExtFunc.formatDoubleValue(amount1));  //金额,单位分
                        // These two keys appear only in the SPay variant; the plain WeChat map
                        // omits them.
                        map.put("face_code_type", "1");
                        map.put("ignore_update_pay_result", "1"); //忽略WxPayFace自行调用结果上报接口(updateWxpayfacePayResult)

                        DbLog.writeLog("刷脸支付-跳转到刷脸界面", billNo, "调用参数:" + map.toString());

                        // The SDK shows its own face screen and reports through the callback,
                        // which may arrive after this method has returned.
                        WxPayFace.getInstance().getWxpayfaceCode(
                                map, new IWxPayfaceCallback() {
                                    @Override
                                    public void response(final Map returnMap) {
                                        //请勿修改任何关于本函数回调后的线程与逻辑
                                        mHandler.post(() -> {
                                            try {
                                                DbLog.writeLog("刷脸支付-从刷脸界面返回", billNo, "返回结果:" + returnMap.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // return_code must be present in the reply; its value
                                            // selects between success, user cancel, a switch to
                                            // scan-code, and a generic failure.
                                            if (returnMap.get("return_code").equals("SUCCESS")) {
                                                String face_code = (String) returnMap.get("face_code");
                                                String openid = (String) returnMap.get("openid");

                                                java.util.Map data1 = new HashMap();
                                                // Sends an empty result map to
                                                // updateWxpayfacePayResult and ignores the response;
                                                // the payment outcome is handled by the launched
                                                // activity.
                                                WxPayFace.getInstance().updateWxpayfacePayResult(data1, new IWxPayfaceCallback() {
                                                    @Override
                                                    public void response(Map map) {

                                                    }
                                                });

                                                // sub_openid defaults to an empty string when the
                                                // reply lacks it or holds an empty value, so the
                                                // extra is never null.
                                                String sub_openid = "";
                                                if (!TextUtils.isEmpty((String) returnMap.get("sub_openid"))) {
                                                    sub_openid = (String) returnMap.get("sub_openid");
                                                }
                                                // 跳转充值页面
                                                Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                                                intent.putExtra("facePay", "SWX");
                                                intent.putExtra("face_code", face_code);
                                                intent.putExtra("openid", openid);
                                                intent.putExtra("subOpenId", sub_openid);
                                                intent.putExtra("outTradeNo", fOutTradeNo);
                                                intent.putExtra("card_id", mRechargeModel.as_vipNo);
                                                intent.putExtra("recharge_amt", mRechargeModel.amount);
                                                intent.putExtra("pay_amt", mRechargeModel.real_amount);
                                                Log.debug("face_code: " + face_code + " openid: " + openid + " subOpenId: " + sub_openid);
                                                startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                                                stopWaitTimer();
                                            } else if (returnMap.get("return_code").equals("USER_CANCEL")) {
                                                // A user cancel only restarts the timer, which
                                                // leaves the dialog on the payment-choice step for
                                                // another attempt.
                                                startWaitTimer();
                                            } else if (returnMap.get("return_code").equals("SCAN_PAYMENT")) {
                                                // SCAN_PAYMENT ends like the scan-code button: the
                                                // dialog closes and the caller receives the model
                                                // for a code-based payment.
                                                dismiss();
                                                mCompleteBlock.onComplete(true,mRechargeModel,null);
                                            } else {
                                                // Any other return code shows return_msg and keeps
                                                // the dialog open with the timer running again.
                                                SylalinAlertDialog.show(getActivity(), "支付失败", (String) returnMap.get("return_msg"));
                                                startWaitTimer();
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        // Any exception while building the request is only printed and restarts
                        // the timer; no alert is shown for this branch.
                        e.printStackTrace();
                        startWaitTimer();
                    }
                }
            });
        } else {
            // Plain WeChat variant; the auth-info request carries argument 1, and the progress
            // dialog is dismissed before the success flag is checked.
            GCFuncWx.getWxpayfaceAuthinfo(1, (success, data, errorMessage) -> {
                dialog.dismiss();
                if (!success) {
                    SylalinAlertDialog.show(getActivity(), "支付失败", errorMessage);
                    startWaitTimer();
                } else {
                    try {
                        // An unconfigured WeChat face account stops the flow; its wzf_appid and
                        // wzf_mch_id feed the order map below.
                        final WxPayParam fWxPayParam = WxPayParam.getInstance(true);
                        if (fWxPayParam == null) {
                            SylalinAlertDialog.show(getActivity(), "未配置微信刷脸帐号", null);
                            startWaitTimer();
                            return;
                        }

                        // The same bill-total and order-number steps as the SPay branch; the two
                        // copies must be kept in step when either changes.
                        double amount1 = DbDao.getBillTotalAmount(billNo);
                        amount1 = ExtFunc.round(amount1, 2);
                        amount1 = amount1 * 100;
                        String authCode = data;

                        //向SDK提供的商户订单号(单号后补随机数字至30位,保证订单不重复)
                        int countNo = 30 - billNo.length();
                        StringBuilder orderNoAppend = new StringBuilder();
                        Random random = new Random();
                        for (int i = 0; i < countNo; i++) {
                            String rand = String.valueOf(random.nextInt(10));
                            orderNoAppend.append(rand);
                        }
                        String fOutTradeNo = billNo + orderNoAppend.toString();

                        //组装请求参数
                        Map<String, String> map = new HashMap<String, String>();
                        // This map holds only the core fields and, unlike the SPay map, has no
                        // sub-merchant or code-type entries.
                        map.put("face_authtype", "FACEPAY");  //刷脸设备认证方式
                        map.put("appid", fWxPayParam.wzf_appid);
                        map.put("mch_id", fWxPayParam.wzf_mch_id);
                        map.put("store_id", GCFunc.getBranchNo());  //门店编号
                        map.put("out_trade_no", fOutTradeNo); //商户订单号
                        map.put("total_fee", ExtFunc.formatDoubleValue(amount1));  //金额,单位分
                        map.put("authinfo", authCode);  //刷脸设备认证信息

                        DbLog.writeLog("刷脸支付-跳转到刷脸界面", billNo, "调用参数:" + map.toString());

                        // Callback handling matches the SPay branch, except that facePay is "WX"
                        // instead of "SWX".
                        WxPayFace.getInstance().getWxpayfaceCode(
                                map, new IWxPayfaceCallback() {
                                    @Override
                                    public void response(final Map returnMap) {
                                        //请勿修改任何关于本函数回调后的线程与逻辑
                                        mHandler.post(() -> {
                                            try {
                                                DbLog.writeLog("刷脸支付-从刷脸界面返回", billNo, "返回结果:" + returnMap.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Same return_code dispatch as the SPay branch; a
                                            // missing return_code fails here as well.
                                            if (returnMap.get("return_code").equals("SUCCESS")) {
                                                String face_code = (String) returnMap.get("face_code");
                                                String openid = (String) returnMap.get("openid");

                                                java.util.Map data1 = new HashMap();
                                                WxPayFace.getInstance().updateWxpayfacePayResult(data1, new IWxPayfaceCallback() {
                                                    @Override
                                                    public void response(Map map) {

                                                    }
                                                });

                                                String sub_openid = "";
                                                if (!TextUtils.isEmpty((String) returnMap.get("sub_openid"))) {
                                                    sub_openid = (String) returnMap.get("sub_openid");
                                                }
                                                // 跳转充值页面
                                                Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                                                // "WX" is the marker the payment activity receives
                                                // for this branch, as opposed to "SWX" for SPay and
                                                // "ZFB" for Alipay.
                                                intent.putExtra("facePay", "WX");
                                                intent.putExtra("face_code", face_code);
                                                intent.putExtra("openid", openid);
                                                intent.putExtra("subOpenId", sub_openid);
                                                intent.putExtra("outTradeNo", fOutTradeNo);
                                                intent.putExtra("card_id", mRechargeModel.as_vipNo);
                                                intent.putExtra("recharge_amt", mRechargeModel.amount);
                                                intent.putExtra("pay_amt", mRechargeModel.real_amount);
                                                Log.debug("face_code: " + face_code + " openid: " + openid + " subOpenId: " + sub_openid);
                                                startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                                                stopWaitTimer();
                                            } else if (returnMap.get("return_code").equals("USER_CANCEL")) {
                                                startWaitTimer();
                                            } else if (returnMap.get("return_code").equals("SCAN_PAYMENT")) {
                                                // Falls back to the caller's scan-code handling with
                                                // the current model, as the scan-code button does.
                                                dismiss();
                                                mCompleteBlock.onComplete(true,mRechargeModel,null);
                                            } else {
                                                SylalinAlertDialog.show(getActivity(), "支付失败", (String) returnMap.get("return_msg"));
                                                startWaitTimer();
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        // As in the SPay branch, a build failure only logs the stack trace and
                        // restarts the timer.
                        e.printStackTrace();
                        startWaitTimer();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success requires both the request code and the result code to equal the masked class
        // hash, so the payment activity must set that value as its result code; any other result
        // leaves the dialog open.
        if (requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff)
                && resultCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff)) {

            // The completion block is checked for null only here; the other call sites invoke it
            // directly.
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(true, null, "success");
            }
            // The state-loss variant lets the dismiss go through even when it runs after the host
            // has saved its state.
            dismissAllowingStateLoss();

        }
    }
}

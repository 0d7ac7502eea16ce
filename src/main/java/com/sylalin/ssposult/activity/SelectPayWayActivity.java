/*
 * Builds the pay-way buttons from static checks on the downloaded payment rows and settings. It
 * may add a random-reduction (GIF) pay flow, and then the cashier adds more flows through pay
 * screens or dialogs. Every way back, whether onActivityResult, onSubPayFinished or removing a
 * flow, calls updatePayState. That method redraws the amounts and starts PayCommitActivity once
 * nothing is due and at least one flow exists. A countdown runs from onResume to onStop, and
 * dialogs stop or reset it and restart it when they finish. cancel() removes the reduction flow
 * and the coupon flows, and returns the coupons, before closing. Face payments first obtain device
 * or auth data, then hand the resulting token to PayWithBarcodeActivity.
 */
package com.sylalin.ssposult.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.GetOfflineCouponInfoRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.AlreadyPayDialogFrag;
import com.sylalin.ssposult.fragment.InputGiftPayDialogFragment;
import com.sylalin.ssposult.fragment.InputSaveCardDialogFragment;
import com.sylalin.ssposult.fragment.OrderDetailFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.QuotaPayDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.Rect;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 选择付款方式: shows the amount due and one button per pay way that the downloaded t_bd_payment
 * rows allow, and starts the matching pay screen. Cancel (or timeout) returns RESULT_CANCELED so
 * the sale screen restores its cart; a finished payment goes on to PayCommitActivity.
 */
public class SelectPayWayActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Countdown length in seconds. When it expires, didRemainSecondChanged cancels the whole
     * payment.
     */
    private static final int MAX_WAIT_SEC = 120;
    /**
     * Compared case-insensitively with the code in each Zoloz result map.
     */
    private static final String CODE_SUCCESS = "1000";

    Button theCancelButton;
    LinearLayout theScanCodeLayout;
    LinearLayout theCCbLayout;
    LinearLayout theAliFaceLayout;
    LinearLayout theWxFaceLayout;
    LinearLayout theSaveCardLayout;
    LinearLayout theGiftLayout;
    LinearLayout theMoreWayLayout;
    LinearLayout theQuotaLayout;
    ImageView theShopLogoImageView;
    ImageView theTitleImageView;
    TextView theAmtTextView;
    TextView thePromotionTextView;
    TextView theSrcPriceTextView;
    TextView theShouldPayTextView;
    TextView theGiftAmtTextView;
    TextView yhcName;
    TextView theGiftLTv;
    TextView theAlreadyPayAmtTextView;

    /**
     * Reloaded in updatePayState, so logs written after a refresh use the current bill number.
     */
    private String billNo;
    // 本界面写入的随机立减流水，取消时删除
    private PayFlow mRandPayFlow;

    /**
     * Starts the pay-way screen for a result. With scan-code pay as the only pay way, the scan pay
     * screen is started directly and takes the random reduction itself.
     */
    public static void toSelectPayWay(Activity activity, PRandInfo pRandInfo) {
        // Request codes are the class hash masked to its low 16 bits, which gives a value from 0
        // to 65535. Results are told apart by rebuilding the same expression.
        if (isOnlyOnePayWay()) {
            Intent intent = new Intent(activity, PayWithBarcodeActivity.class);
            intent.putExtra("pPrandInfo", pRandInfo);
            activity.startActivityForResult(intent, PayWithBarcodeActivity.class.hashCode() & 0xFFFF);
        } else {
            Intent intent = new Intent(activity, SelectPayWayActivity.class);
            intent.putExtra("pPrandInfo", pRandInfo);
            activity.startActivityForResult(intent, SelectPayWayActivity.class.hashCode() & 0xFFFF);
        }
    }

    /**
     * True when scan-code pay is the only pay way offered.
     */
    public static boolean isOnlyOnePayWay() {
        // Scan-code pay must exist and every other check must fail. For example, a valid payment
        // list with an SHP row makes this false, and the selection screen is shown.
        return isScanCodePay() && !isAliFacePay() && !isWxFacePay() && !isSaveCardPay()
                && !isGiftPay() && !isStaffPay() && !isQuotaPayWay();
    }

    private static boolean isScanCodePay() {
        ArrayList<Payment> payments = DbDao.getValidPayments();
        // Scan-code pay counts as available when there is any valid payment row at all; a null
        // list counts as none.
        return payments != null && !payments.isEmpty();
    }

    private static boolean isAliFacePay() {
        int faceType = GCFunc.getFaceType();
        // Needs an Alipay-capable face type and a ZFB or SZF payment row; isWxFacePay does the
        // same for WeChat with WXZ or SWX.
        return (faceType == GCFunc.FaceType.ALI || faceType == GCFunc.FaceType.ALI_WX)
                && (DbDao.existPayment("ZFB") || DbDao.existPayment("SZF"));
    }

    private static boolean isWxFacePay() {
        int faceType = GCFunc.getFaceType();
        return (faceType == GCFunc.FaceType.WX || faceType == GCFunc.FaceType.ALI_WX)
                && (DbDao.existPayment("WXZ") || DbDao.existPayment("SWX"));
    }

    private static boolean isSaveCardPay() {
        return DbDao.existPayment("SAV") || DbDao.existPayment("OCT");
    }

    private static boolean isGiftPay() {
        return DbDao.existPayment("SHP");
    }

    private static boolean isStaffPay() {
        // Staff-card pay also depends on the product version, not only on a CMS payment row.
        return DbDao.existPayment("CMS") && GCFunc.isStaffCardPay(ApplicationEx.productVersion);
    }

    private static boolean isQuotaPayWay() {
        return GCFunc.isQuotaPay() && DbDao.existPayment("YHC");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay_way);
        ButterKnife.bind(this);

        billNo = BillNoUtil.getBillNo();
        setLogImg(theShopLogoImageView);
        if (ExtFunc.isHp(this)) {
            theTitleImageView.setVisibility(View.VISIBLE);
        }

        // Each layout's visibility mirrors its static check. These run once in onCreate, so
        // changed settings take effect only when the screen is reopened.
        theScanCodeLayout.setVisibility(isScanCodePay() ? View.VISIBLE : View.GONE);
        theAliFaceLayout.setVisibility(isAliFacePay() ? View.VISIBLE : View.GONE);
        theWxFaceLayout.setVisibility(isWxFacePay() ? View.VISIBLE : View.GONE);
        theSaveCardLayout.setVisibility(isSaveCardPay() ? View.VISIBLE : View.GONE);
        theGiftLayout.setVisibility(isGiftPay() ? View.VISIBLE : View.GONE);
        theCCbLayout.setVisibility(isStaffPay() ? View.VISIBLE : View.GONE);
        theQuotaLayout.setVisibility(isQuotaPayWay() ? View.VISIBLE : View.GONE);
        // The more-ways area is shown if any one of gift, staff or quota pay is available.
        theMoreWayLayout.setVisibility(isGiftPay() || isStaffPay() || isQuotaPayWay() ? View.VISIBLE : View.GONE);
        if (isGiftPay()) {
            theGiftLTv.setText(DbDao.getPayName("SHP"));
        }
        if (isQuotaPayWay()) {
            yhcName.setText(DbDao.getPayName("YHC"));
        }

        // 随机立减：多种付款方式时在这里写入立减流水
        PRandInfo pRandInfo = getIntent().getParcelableExtra("pPrandInfo");
        // Skipped when a GIF flow already exists, so the reduction is never booked twice for one
        // bill.
        if (pRandInfo != null && !hasPayFlow("GIF")) {
            // The reduction is capped at the amount still due. A specAmt of 5 with 3.2 due books
            // 3.2, and 0 due books nothing.
            double ranAmt = Math.min(pRandInfo.specAmt, PayViewModel.shareInstance().getCurrentNeedPayAmt());
            if (ranAmt > 0) {
                PayViewModel.shareInstance().addPayFlow("GIF", "", ranAmt,
                        "随机立减促销单据号：" + pRandInfo.plan_no + " 立减金额" + ranAmt + "元",
                        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                ArrayList<PayFlow> flows = PayViewModel.shareInstance().getPayFlows();
                // The new flow is taken to be the last in the list and is remembered, so cancel()
                // can remove exactly this flow.
                mRandPayFlow = flows.get(flows.size() - 1);
                DbLog.writeLog("结账", billNo, "选择付款方式，新增立减促销支付流水：" + ranAmt);
            }
        }
        updatePayState();
    }

    private boolean hasPayFlow(String payWay) {
        for (PayFlow payFlow : PayViewModel.shareInstance().getPayFlows()) {
            // The argument is the receiver of equalsIgnoreCase, so a flow with a null pay_way
            // simply does not match.
            if (payWay.equalsIgnoreCase(payFlow.pay_way)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the prompt plays again after
        // returning from a pay screen.
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_select_payway);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    /**
     * Shows what is still due; once nothing is due the bill goes to the commit screen.
     */
    private boolean updatePayState() {
        billNo = BillNoUtil.getBillNo();
        PayViewModel payViewModel = PayViewModel.shareInstance();
        double needPay = payViewModel.getCurrentNeedPayAmt();
        // Quantity is rounded to two decimals, so 2.5 plus 1 shows as 3.5 items.
        double qty = ExtFunc.round(DbDao.getBillItemQty(billNo), 2);
        theShouldPayTextView.setText("应付(共" + qty + "件)");
        theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(needPay));

        double promotionAmt = DbDao.getBillPromotionAmount(billNo);
        // Rounding first keeps a tiny remainder such as 0.004 from showing the promotion labels.
        if (ExtFunc.round(promotionAmt, 2) > 0) {
            theSrcPriceTextView.setText(String.format("原价￥%s", ExtFunc.formatDoubleValueEx(DbDao.getBillSrcTotalAmount(billNo))));
            // OR-ing the flag keeps the paint's existing flags and adds strikethrough.
            theSrcPriceTextView.getPaint().setFlags(theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            theSrcPriceTextView.setVisibility(View.VISIBLE);
            thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx(promotionAmt)));
            thePromotionTextView.setVisibility(View.VISIBLE);
        } else {
            theSrcPriceTextView.setVisibility(View.GONE);
            thePromotionTextView.setVisibility(View.GONE);
        }

        double giftAmt = 0;
        for (PayFlow payFlow : payViewModel.getPayFlows()) {
            // Only coupon pay ways are summed into the "already used coupons" label.
            if (GCFunc.isShpPayWay(payFlow.pay_way)) {
                giftAmt += payFlow.pay_amount;
            }
        }
        if (giftAmt > 0) {
            theGiftAmtTextView.setText(String.format("已用券：￥%s", ExtFunc.formatDoubleValueEx(giftAmt)));
            theGiftAmtTextView.setVisibility(View.VISIBLE);
        } else {
            theGiftAmtTextView.setVisibility(View.GONE);
        }

        if (payViewModel.getPayFlows().isEmpty()) {
            theAlreadyPayAmtTextView.setVisibility(View.GONE);
        } else {
            theAlreadyPayAmtTextView.setText(String.format("已付￥%s", ExtFunc.formatDoubleValueEx(payViewModel.getAlreadyPayAmt())));
            theAlreadyPayAmtTextView.setVisibility(View.VISIBLE);
        }

        // An amount due of zero alone is not enough, because a flow must also exist. The method
        // returns true so callers skip restarting the countdown, and this screen itself stays
        // open.
        if (needPay <= 0 && !payViewModel.getPayFlows().isEmpty()) {
            DbLog.writeLog("结账", billNo, "选择付款方式：已全部付款，提交数据");
            stopWaitTimer();
            startActivity(new Intent(this, PayCommitActivity.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从各付款界面返回：刷新待付金额（部分付款后继续选择其他付款方式）
        updatePayState();
    }

    void onCancel() {
        // A second cancel within 500 ms of the last click is ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        cancel();
    }

    private void cancel() {
        DbLog.writeLog("结账", billNo, "选择付款方式：取消");
        // The reduction flow is removed first, so the amount due returns to its value before this
        // screen opened.
        if (mRandPayFlow != null) {
            PayViewModel.shareInstance().removePayFlow(mRandPayFlow);
            mRandPayFlow = null;
        }
        // 已用的券退回（同核销界面的 ReturnCoupon），本单不再带着它们
        for (PayFlow payFlow : new ArrayList<>(PayViewModel.shareInstance().getPayFlows())) {
            if (GCFunc.isShpPayWay(payFlow.pay_way)) {
                GetOfflineCouponInfoRequest request = new GetOfflineCouponInfoRequest();
                request.CouponInfoNo = payFlow.card_no;
                request.FlowNo = billNo;
                request.OperId = GCFunc.getOperID();
                Rect.returnWxStoreCouponOffine(this, request, WebApi.returnOfflineCouponPay,
                        (ok, payload, note) -> DbLog.writeLog("结账", billNo, "退券" + payFlow.card_no + (ok ? "成功" : "失败：" + note)));
                PayViewModel.shareInstance().removePayFlow(payFlow);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    void onScanCodePayClick() {
        // The countdown is stopped here. onResume starts it again from the full length when this
        // screen returns.
        stopWaitTimer();
        startActivityForResult(new Intent(this, PayWithBarcodeActivity.class), PayWithBarcodeActivity.class.hashCode() & 0xFFFF);
    }

    void ontheCCbPayClick() {
        stopWaitTimer();
        startActivityForResult(new Intent(this, PayWithStaffActivity.class), PayWithStaffActivity.class.hashCode() & 0xFFFF);
    }

    void onSaveCardPayClick() {
        // The card dialog does not report its own timeout, so the countdown keeps running from a
        // fresh start instead of being stopped.
        resetWaitTimer();
        InputSaveCardDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<VipInfo>() {
            @Override
            public void onComplete(boolean isSuccess, VipInfo vipInfo, String info) {
                // A failed or empty card lookup only restarts the countdown from the full length.
                if (!isSuccess || vipInfo == null) {
                    resetWaitTimer();
                    return;
                }
                // The countdown is not stopped before starting the saving screen; onStop stops it
                // once this screen is hidden.
                Intent intent = new Intent(SelectPayWayActivity.this, PayWithSavingActivity.class);
                intent.putExtra("saving_no", vipInfo.card_id);
                intent.putExtra("card_type", vipInfo.card_type);
                intent.putExtra("password", vipInfo.password);
                intent.putExtra("residual_amt", vipInfo.residual_amt);
                intent.putExtra("rebateBalance", vipInfo.rebateBalance);
                intent.putExtra("rechargeBalance", vipInfo.rechargeBalance);
                intent.putExtra("reserved_balance", vipInfo.reserved_balance);
                // The one-card flag travels as 1 or 0 rather than as a boolean.
                intent.putExtra("isOneCard", vipInfo.isOneCard ? 1 : 0);
                intent.putExtra("as_flow_No", ExtFunc.getNum());
                startActivityForResult(intent, PayWithSavingActivity.class.hashCode() & 0xFFFF);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    void onGiftPay() {
        resetWaitTimer();
        // Two completion paths exist. Platform coupons are booked through addPayFlowShp with the
        // shop id and the member card, and plain gift certificates are booked as SHP flows.
        InputGiftPayDialogFragment.newInstance(new InputGiftPayDialogFragment.SHPPayCompleteBlock() {
            @Override
            public void onComplete(String couponId, String voucherId, double couponUseAmount, String memo, String pay_way, String platform) {
                VipInfo vipInfo = DbDao.getVipInfo();
                PayViewModel.shareInstance().addPayFlowShp(pay_way, couponId, couponUseAmount, memo,
                        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), DbDao.getSysParam("wx_pay_shopid"),
                        vipInfo == null ? "" : vipInfo.card_id, voucherId, platform);
                onSubPayFinished();
            }

            @Override
            public void onComplete(boolean isSuccess, double couponUseAmount, String couponCode, long couponId, String memo, String giftTypeId) {
                if (isSuccess) {
                    PayViewModel.shareInstance().addPayFlow("SHP", couponCode, couponUseAmount, "礼券:" + couponCode,
                            ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), giftTypeId);
                    onSubPayFinished();
                } else if (!TextUtils.isEmpty(memo)) {
                    SylalinAlertDialog.show(SelectPayWayActivity.this, getString(R.string.notice), memo);
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    void quotaPay() {
        // The countdown stays stopped while the quota dialog is open. Success recomputes what is
        // due, and failure restarts the full countdown.
        stopWaitTimer();
        QuotaPayDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
            @Override
            public void onComplete(boolean isSuccess, Double amount, String info) {
                if (isSuccess) {
                    onSubPayFinished();
                } else {
                    startWaitTimer(MAX_WAIT_SEC, SelectPayWayActivity.this);
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    private void onSubPayFinished() {
        // The countdown restarts only if something is still due. After handing over to the commit
        // screen, it stays stopped.
        if (!updatePayState()) {
            startWaitTimer(MAX_WAIT_SEC, this);
        }
    }

    void onShowPromotion() {
        stopWaitTimer();
        OrderDetailFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean isSuccess, Object object, String info) {
                // The countdown restarts whatever the detail dialog reports.
                startWaitTimer(MAX_WAIT_SEC, SelectPayWayActivity.this);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    void onTheAlreadyPayAmtClick() {
        // The countdown is left running. Removing a flow raises the amount due again, and
        // updatePayState redraws it.
        AlreadyPayDialogFrag.newInstance(new AsyncCompleteBlockWithParcelable<PayFlow>() {
            @Override
            public void onComplete(boolean isSuccess, PayFlow payFlow, String info) {
                // 取消选中的付款流水
                if (isSuccess && payFlow != null) {
                    DbLog.writeLog("结账", billNo, "取消付款流水：" + payFlow.pay_way + " " + payFlow.pay_amount);
                    PayViewModel.shareInstance().removePayFlow(payFlow);
                    updatePayState();
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    void onAliFacePayClick() {
        ApplicationEx application = (ApplicationEx) getApplication();
        // Both the merchant info and the Zoloz client are required. Without them, the countdown
        // keeps running and only a notice is shown.
        if (application.mMerchantInfo == null || application.mZoloz == null) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "发起刷脸支付请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            return;
        }
        stopWaitTimer();
        ProgressFragment dialog = ProgressFragment.newInstance(getString(R.string.please_waiting));
        dialog.show(getFragmentManager(), null);
        application.mZoloz.zolozGetMetaInfo(application.mMerchantInfo, result -> {
            String code = result == null ? null : result.get("code");
            String metainfo = result == null ? null : result.get("metainfo");
            MobilePaymentParam mobilePaymentParam = DbDao.getMobilePaymentParam("ZFB2");
            // A failed code, missing metainfo or no ZFB2 payment parameters all end in the same
            // failure dialog.
            if (!CODE_SUCCESS.equalsIgnoreCase(code) || metainfo == null || mobilePaymentParam == null) {
                dialog.dismiss();
                onFacePayFailure("获取刷脸设备信息失败");
                return;
            }
            try {
                AlipayParamV2 alipayParamV2 = mobilePaymentParam.mapToAlipayParamV2();
                JSONObject param = new JSONObject();
                param.put("app_id", alipayParamV2.appid);
                param.put("zimmetainfo", metainfo);
                // The app id and metainfo are posted to the payment server at serverip. Its
                // initialize response must carry code "10000", and its result string supplies
                // zimId and zimInitClientData for smile().
                Http.asyncPost("http://" + alipayParamV2.serverip + "/PayServer/AlipayV2SmilepayInit", param, true, (code1, document, errorMessage) -> {
                    // The waiting dialog is dismissed before the response is checked, so it closes
                    // on every outcome.
                    dialog.dismiss();
                    try {
                        if (code1 != HttpResultCode.SUCCESS) {
                            onFacePayFailure(errorMessage);
                            return;
                        }
                        JSONObject responseObject = document.getJSONObject("zoloz_authentication_customer_smilepay_initialize_response");
                        if (!responseObject.optString("code", "").equalsIgnoreCase("10000")) {
                            onFacePayFailure(responseObject.optString("msg", "") + responseObject.optString("sub_msg", ""));
                            return;
                        }
                        com.alibaba.fastjson.JSONObject resultObject = JSON.parseObject(responseObject.getString("result"));
                        smile(resultObject.getString("zimId"), resultObject.getString("zimInitClientData"));
                    } catch (Exception e) {
                        // Any error while reading the response goes through the same failure path,
                        // which also restarts the countdown.
                        onFacePayFailure(e.getLocalizedMessage());
                    }
                });
            } catch (Exception e) {
                dialog.dismiss();
                onFacePayFailure(e.getLocalizedMessage());
            }
        });
    }

    private void smile(String zimId, String resp) {
        ApplicationEx application = (ApplicationEx) getApplication();
        Map initInfo = new HashMap();
        initInfo.put("zim.init.resp", resp);
        // The verify result is posted to mHandler before any view or activity call. Success with
        // an ftoken opens the barcode pay screen with facePay ZFB and the token as security_code.
        application.mZoloz.zolozVerify(zimId, initInfo, result -> mHandler.post(() -> {
            String code = result == null ? null : result.get("code");
            String ftoken = result == null ? null : result.get("ftoken");
            if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                DbLog.writeLog("结账", billNo, "刷脸成功，开始支付，fToken:" + ftoken);
                Intent intent = new Intent(this, PayWithBarcodeActivity.class);
                intent.putExtra("facePay", "ZFB");
                intent.putExtra("security_code", ftoken);
                intent.putExtra("alipayUid", result.get("alipayUid"));
                startActivityForResult(intent, PayWithBarcodeActivity.class.hashCode() & 0xFFFF);
            } else {
                // Failed or cancelled verification only restarts the countdown and shows no
                // message.
                startWaitTimer(MAX_WAIT_SEC, this);
            }
        }));
    }

    void onWxFacePayClick() {
        double amount = PayViewModel.shareInstance().getCurrentNeedPayAmt();
        // Amounts above 1000 are refused before anything starts, while exactly 1000 is allowed.
        if (amount > 1000.0) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "微信刷脸每笔最高上限为1000。\n请选择其他支付方式进行支付！");
            return;
        }
        stopWaitTimer();
        ProgressFragment dialog = ProgressFragment.newInstance(getString(R.string.please_waiting));
        dialog.show(getFragmentManager(), null);
        // Chooses both the source of the auth info and the set of account parameters sent to the
        // face SDK.
        boolean sPay = GCFunc.useSPayForFace();
        com.sylalin.sspos.core.http.AsyncCompleteBlock<String> onAuthInfo = (success, authInfo, errorMessage) -> {
            dialog.dismiss();
            if (!success) {
                onFacePayFailure(errorMessage);
                return;
            }
            // 商户订单号：单号后补随机数字至30位
            StringBuilder outTradeNo = new StringBuilder(billNo);
            Random random = new Random();
            // Random digits are appended to billNo until it is 30 characters long, so an
            // 18-character bill number gains 12 digits. A bill number of 30 or more characters is
            // used as it is.
            while (outTradeNo.length() < 30) {
                outTradeNo.append(random.nextInt(10));
            }
            Map<String, String> map = new HashMap<>();
            if (sPay) {
                if (SylaLinPayParam.getInstance() == null) {
                    onFacePayFailure("未配置思迅pay帐号");
                    return;
                }
                map.put("appid", DbDao.getSysParam("appid"));
                map.put("sub_appid", DbDao.getSysParam("sub_appid"));
                map.put("mch_id", DbDao.getSysParam("mch_id"));
                map.put("sub_mch_id", DbDao.getSysParam("sub_mch_id"));
                map.put("face_code_type", "1");
                map.put("ignore_update_pay_result", "1");
            } else {
                WxPayParam wxPayParam = WxPayParam.getInstance(true);
                if (wxPayParam == null) {
                    onFacePayFailure("未配置微信刷脸帐号");
                    return;
                }
                map.put("appid", wxPayParam.wzf_appid);
                map.put("mch_id", wxPayParam.wzf_mch_id);
            }
            map.put("face_authtype", "FACEPAY");
            map.put("store_id", GCFunc.getBranchNo());
            map.put("authinfo", authInfo);
            map.put("out_trade_no", outTradeNo.toString());
            // The amount is rounded to two decimals, then multiplied by 100 to give cents, so 25.5
            // becomes 2550.
            map.put("total_fee", ExtFunc.formatDoubleValue(ExtFunc.round(amount, 2) * 100));
            DbLog.writeLog("刷脸支付-跳转到刷脸界面", billNo, "调用参数:" + map);
            WxPayFace.getInstance().getWxpayfaceCode(map, new IWxPayfaceCallback() {
                @Override
                public void response(final Map returnMap) {
                    mHandler.post(() -> {
                        Object returnCode = returnMap.get("return_code");
                        // SUCCESS reports a pay result with an empty map and ignores the reply,
                        // then passes the face code and out trade number to the pay screen.
                        // SCAN_PAYMENT falls back to scan-code pay, and USER_CANCEL only restarts
                        // the countdown.
                        if ("SUCCESS".equals(returnCode)) {
                            WxPayFace.getInstance().updateWxpayfacePayResult(new HashMap(), new IWxPayfaceCallback() {
                                @Override
                                public void response(Map map) {
                                }
                            });
                            String subOpenId = (String) returnMap.get("sub_openid");
                            Intent intent = new Intent(SelectPayWayActivity.this, PayWithBarcodeActivity.class);
                            // The facePay value is SWX for the sPay account and WX otherwise.
                            intent.putExtra("facePay", sPay ? "SWX" : "WX");
                            intent.putExtra("face_code", (String) returnMap.get("face_code"));
                            intent.putExtra("openid", (String) returnMap.get("openid"));
                            intent.putExtra("subOpenId", subOpenId == null ? "" : subOpenId);
                            intent.putExtra("outTradeNo", outTradeNo.toString());
                            startActivityForResult(intent, PayWithBarcodeActivity.class.hashCode() & 0xFFFF);
                        } else if ("SCAN_PAYMENT".equals(returnCode)) {
                            onScanCodePayClick();
                        } else if ("USER_CANCEL".equals(returnCode)) {
                            startWaitTimer(MAX_WAIT_SEC, SelectPayWayActivity.this);
                        } else {
                            onFacePayFailure((String) returnMap.get("return_msg"));
                        }
                    });
                }
            });
        };
        // Both sources deliver to onAuthInfo, which dismisses the waiting dialog before doing
        // anything else.
        if (sPay) {
            GCFuncWx.getSpayfaceAuthinfo(onAuthInfo);
        } else {
            GCFuncWx.getWxpayfaceAuthinfo(GCFuncWx.PAY, onAuthInfo);
        }
    }

    /**
     * Every face-pay failure is logged, shown to the user and followed by a fresh countdown.
     */
    private void onFacePayFailure(String message) {
        DbLog.writeLog("结账", billNo, "刷脸支付失败:" + message);
        SylalinAlertDialog.show(this, "支付失败", message);
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // At 1 second or below the timer is stopped and cancel() runs directly, so the 500 ms
        // click guard in onCancel does not apply.
        if (remainSecond > 1) {
            theCancelButton.setText(String.format("取消支付(%ds)", remainSecond));
        } else {
            stopWaitTimer();
            cancel();
        }
    }
}

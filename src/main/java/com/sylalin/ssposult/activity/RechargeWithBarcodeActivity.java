/*
 * Runs the payment step of a stored-value card recharge: it reads the card, recharge amount and
 * discounted pay amount from the intent, then takes payment either from a barcode typed in by a
 * key-event scanner or from a face-pay credential passed in the intent. The barcode prefix and the
 * SylaLin-pay setting choose WeChat, Alipay or the SylaLinPayViewModel gateway, and each gateway
 * gets a create call and, while payment is pending, a poll every three seconds. On payment success
 * the recharge goes to the backend through one of two request shapes, a receipt is printed and the
 * bill number is rotated before the screen finishes. The flags mBeganPay and isQuery, shared by
 * every path, block new scans, the cancel button and the idle timeout while a transaction is being
 * created or queried.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.utils.DetectionIotSystem;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.RechargePayFlow;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.service.AliPayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.SylaLinPayViewModel;
import com.sylalin.sspos.core.service.WxPayViewModel;
import com.sylalin.sspos.core.service.https.AesUtil;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.service.https.PayDecodeInfo;
import com.sylalin.sspos.core.service.https.QueryDecodeInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.util.Rect;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RechargeWithBarcodeActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Seconds given to startWaitTimer in onResume; didRemainSecondChanged closes the screen when
     * this countdown reaches zero and no transaction has begun, and setBeganPay restarts it.
     */
    private static final int MAX_WAIT_SEC = 120;

    /**
     * Holds one of "WXZ", "ZFB", "SWX", "SUP", "SZF" or "TES"; queryTransResult routes on it, and
     * it is sent to the backend as the recharge pay_way.
     */
    private String mPayWay;   //本次支付是什么操作
    private String mCardId;
    /**
     * mRechargeAmt is the amount credited to the card, mPayAmt the amount charged, and
     * mDiscountAmt their difference, e.g. recharge 100 and pay 90 give a discount of 10.
     */
    private double mRechargeAmt;
    private double mPayAmt;
    private double mDiscountAmt;

    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theSrcPriceTextView)
    TextView theSrcPriceTextView;
    @BindView(R.id.thePromotionTextView)
    TextView thePromotionTextView;
    @BindView(R.id.theTitleImageView)
    ImageView theTitleImageView;

    /**
     * The createTrans method for the current mPayWay fills the matching field of these three, and
     * the matching query method passes that same object back to its gateway on every poll.
     */
    private WxPayInfo mWxPayInfo; //微信交易 正在处理中的交易信息
    private AlipayInfoV2 mAlipayInfoV2; //支付宝交易 正在处理中的交易信息
    private Params mSylaLinPayRequestParam; // 思迅支付 正在处理中的交易信息

    /**
     * True from the moment a transaction is being created; while set, scans are refused, cancel is
     * ignored and the timeout does not close the screen.
     */
    private boolean mBeganPay = false;
    /**
     * Poll counter, set to 1 before each polling run and raised by the posted UI update of each
     * query; a run stops once it passes 10.
     */
    private int mQueryTimes = 0;

    /**
     * Alipay face token from the intent, passed to createTransZFB as the auth token.
     */
    private String mFToken;
    /**
     * WeChat face code from the intent; for "SWX" it is the auth code sent to the SylaLin gateway.
     */
    private String mFace_code;
    /**
     * Sub openid from the intent, used as the face id when a face is linked to a member after
     * payment.
     */
    private String mSubOpenId;
    /**
     * Local bill number taken once in onCreate; it is the WeChat trade number for scans, the key
     * of every log line here, and is replaced by rechargeSuccess.
     */
    private String billNo;
    /**
     * Empty or missing means barcode mode; otherwise "ZFB", "WX" or "SWX" selects a face-pay path
     * that starts in onCreate.
     */
    private String facePay;

    /**
     * Receives every key event from dispatchKeyEvent and calls settleCode with each barcode it
     * assembles.
     */
    private ScannerKeyEventHelper mScannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
    /**
     * Read once in onCreate; when true, every scanned barcode goes to the SylaLin gateway instead
     * of WeChat or Alipay.
     */
    private boolean mSylaLinPayEnable = false;

    /**
     * True while a polling run is active; blocks cancel and new scans, and is cleared by
     * onPaySuccess and onPayFailure.
     */
    private boolean isQuery = false;
    /**
     * Set only for Alipay face pay; used as the face id in establishRelation.
     */
    private String alipayUid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind so that the bound views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_with_barcode);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mCardId = intent.getStringExtra("card_id");
        // Missing extras give 0; both amounts are rounded to two places before the discount is
        // derived, e.g. recharge 100.00 and pay 88.50 show a discount of 11.50.
        double tmpDouble = intent.getDoubleExtra("recharge_amt", 0);
        mRechargeAmt = mPayAmt = ExtFunc.round(tmpDouble, 2);
        double tmpDouble1 = intent.getDoubleExtra("pay_amt", 0);
        mPayAmt = ExtFunc.round(tmpDouble1, 2);
        mDiscountAmt = ExtFunc.round(mRechargeAmt - mPayAmt, 2);

        theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mPayAmt));

        theSrcPriceTextView.setVisibility(View.VISIBLE);
        thePromotionTextView.setVisibility(View.VISIBLE);

        theSrcPriceTextView.setText(String.format("充值金额￥%s", ExtFunc.formatDoubleValueEx(mRechargeAmt)));
        // ORs the strike-through flag into the existing paint flags so the original recharge price
        // is shown crossed out without clearing other flags.
        theSrcPriceTextView.getPaint().setFlags(theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx(mDiscountAmt)));

        // Read once per screen; changing the setting later does not affect a screen already open.
        mSylaLinPayEnable = DbDao.sylaLinPayEnable();
        setLogImg(theShopLogoImageView);
        billNo = BillNoUtil.getBillNo();

        // This image is shown only when ExtFunc.isHp is true; tapping it runs
        // onTestRechargeClicked.
        if (ExtFunc.isHp(this)) {
            theTitleImageView.setVisibility(View.VISIBLE);
        }


        // In face-pay mode the transaction starts here with the credential from the intent and no
        // scan is awaited.
        facePay = intent.getStringExtra("facePay");
        if (TextUtils.isEmpty(facePay)) {
            //正常支付

        } else {
            //人脸支付
            if (facePay.equalsIgnoreCase("ZFB")) {
                alipayUid = intent.getStringExtra("alipayUid");
                mFToken = intent.getStringExtra("security_code");
                mPayWay = "ZFB";
                // The non-empty faceFlag "security_code" makes createTransZFB try to sign the face
                // token before creating the trade.
                createTransZFB(mFToken, "security_code");
            } else if (facePay.equalsIgnoreCase("WX")) {
                mFace_code = intent.getStringExtra("face_code");
                String openid = intent.getStringExtra("openid");
                mSubOpenId = intent.getStringExtra("subOpenId");
                String outTradeNo = intent.getStringExtra("outTradeNo");

                mPayWay = "WXZ";
                // The intent's outTradeNo is used as the trade number instead of billNo, and the
                // barcode auth code is passed empty because the face code carries the payment.
                createTransWX(outTradeNo, "", mFace_code, openid, mSubOpenId);
            } else if (facePay.equalsIgnoreCase("SWX")) {
                mFace_code = intent.getStringExtra("face_code");
                String openid = intent.getStringExtra("openid");
                mSubOpenId = intent.getStringExtra("subOpenId");
                String outTradeNo = intent.getStringExtra("outTradeNo");

                mPayWay = "SWX";
                // Only the face code is passed; the gateway infers its type from the first digit
                // in createTransSylalinPay.
                createTransSylalinPay(mFace_code);
            }
        }

        // In barcode mode mPayWay is still null here; it is set once a barcode arrives.
        DbLog.writeLog("储值卡充值", billNo, "进入扫码支付界面，PayWay：" + mPayWay);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch within 500 ms of the last one is passed on without replaying the prompt sound.
        if (LimitClickUtil.isFastClick(500L)) //限制点击速度500毫秒
            return super.onTouchEvent(event);

        // The prompt to show a pay code is replayed on touch only in barcode mode.
        if (TextUtils.isEmpty(facePay)) {
            PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_pay_token1);
        }
        return super.onTouchEvent(event);
    }

    private void settleTouchCode(String facePayID) {
        settleCode(facePayID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays the prompt each time the screen becomes visible, again only in barcode mode.
        if (TextUtils.isEmpty(facePay)) {
            PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_pay_token1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown restarts on every resume, such as when returning from the failure screen,
        // and onStop halts it while the screen is hidden.
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    /**
     * Every change of the pay flag restarts the countdown, so the timeout is measured from the
     * last state change.
     */
    public void setBeganPay(boolean beganPay) {
        mBeganPay = beganPay;
        resetWaitTimer();
    }

    //返回
    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500L)) //限制点击速度500毫秒
            return;

        // Once a transaction has begun, cancel does nothing, so the screen cannot close with a
        // payment in flight.
        if (mBeganPay) {
            return;
        }
        DbLog.writeLog("储值卡充值", billNo, "点击了返回：isQuery" + isQuery);
        // While a polling run is active the user is told to wait instead of leaving.
        if (isQuery) {
            Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in onPayFailure, built from the failure screen's class
        // hash masked to its low 16 bits.
        if (requestCode == (PayWithBarcodeFailureActivity.class.hashCode() & 0xffff)) {
            DbLog.writeLog("储值卡充值", billNo, "从扫码支付失败界面返回");
            // If the failure screen asks to keep querying, polling restarts from count 1 against
            // the same stored transaction; any other return cancels this screen.
            if (data != null
                    && data.hasExtra("continueQuery")
                    && data.getBooleanExtra("continueQuery", false)) {
                mQueryTimes = 1;
                queryTransResult();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 付款成功
     *
     * @param tradeNo
     * @param payExtra
     */
    private void onPaySuccess(String tradeNo, String outTradeNo, String payExtra) {
        // Polling is over once payment succeeds, so the query lock is released before the recharge
        // is sent.
        isQuery = false;
        gotoRecharge(tradeNo, outTradeNo, payExtra);

        // The face is linked to the member only for face pay with a member loaded, an empty WeChat
        // sub_appid and GCFunc.useSPayForFace false; the request is sent while the recharge call
        // is still pending.
        if (facePay != null && DbDao.getVipInfo() != null && TextUtils.isEmpty(Objects.requireNonNull(WxPayParam.getInstance(true)).sub_appid)) {
            if (!GCFunc.useSPayForFace()) {
                // For "ZFB" the Alipay user id is the face id and type "zfb"; "WX" and "SWX" both
                // use the sub openid with type "wx".
                String faceid = facePay.equalsIgnoreCase("ZFB") ? alipayUid : mSubOpenId;
                String vipCard = DbDao.getVipInfo() == null ? "" : DbDao.getVipInfo().card_id;
                establishRelation(faceid, vipCard, facePay.equalsIgnoreCase("ZFB") ? "zfb" : "wx");
            }
        }
    }

    /**
     * 支付完成，跳转去充值
     *
     * @param tradeNo     交易号
     * @param voucherNo   外部单号
     * @param payExtra
     */
    private void gotoRecharge(String tradeNo, String voucherNo, String payExtra) {
        // Only exceptions thrown while building or sending the request land here; backend refusals
        // come back through the callbacks in submitRecharge.
        try {
            submitRecharge(voucherNo);
        } catch (Exception e) {
            // The payment has already been taken, so the pay flag is cleared and the customer is
            // told to ask staff instead of being sent to the failure screen.
            setBeganPay(false);
            SylalinAlertDialog dialog = SylalinAlertDialog.newInstance(0);
            dialog.setTitle(getString(R.string.notice));
            dialog.setMessage("扣款已成功，但充值失败，请联系店员核实情况。\n返回结果：" + e.getLocalizedMessage());
            dialog.setConfirmTitle("返回首页");
            dialog.show(this);
        }
    }

    private void establishRelation(String faceId, String cardId, String faceType) {
        // Nothing is sent unless BaseDialogFragment reports the face as registered.
        if (!BaseDialogFragment.isFaceRegister()) {
            //脸没有注册成功
            return;
        }

        String url = WebApi.fullApi("call/GeneralQuery/Request");
        // Sends a GeneralQuery named "MemberUpdateForVipFace" with the face id as searchtext plus
        // the card number, face type and operator id.
        GeneralQueryRequest mRequest = new GeneralQueryRequest("MemberUpdateForVipFace", new GeneralQueryParam("searchtext", faceId));
        mRequest.addParam(new GeneralQueryParam("card_no", cardId));
        mRequest.addParam(new GeneralQueryParam("face_type", faceType));
        mRequest.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));
        // The outcome is only logged, and only on failure; the payment and recharge flow does not
        // wait for it.
        Http.asyncPostWithEncryption(this, url, mRequest.toJson(), true, (code, data, message) -> {
            if (isDestroyed()) return;
            if (code != HttpResultCode.SUCCESS) {
                try {
                    //绑定会员脸
                    DbLog.writeLog("绑定会员脸码", cardId, "绑定失败，errMessage: " + message);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 按isYvip()选择新或旧的充值方法
     */
    private void submitRecharge(String voucherNo) {
        // The new path sends pay_amount as the credited amount, rechargeAmount as the charged
        // amount and rebateAmount as the difference, e.g. 100, 90 and 10; it identifies the flow
        // by billNo, while voucherNo is used only by the old path.
        if (isYvip()) {
            //--------------------------- （新）充值方法【思迅】 ---------------------------
            SavPayForSxposflagRequest mRequest = new SavPayForSxposflagRequest();
            mRequest.as_branchNo = GCFunc.getBranchNo();
            mRequest.as_flow_No = billNo;
            mRequest.flowNo = billNo;
            mRequest.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            mRequest.as_operId = GCFunc.getOperID();
            mRequest.as_vipNo = mCardId;
            mRequest.pay_amount = mRechargeAmt;
            mRequest.sav_type = "SAVADDAMT";
            mRequest.pay_way = mPayWay;
            mRequest.rebateAmount = mDiscountAmt;
            mRequest.rechargeAmount = mPayAmt;

            Rect.SavPayForSposflagRequest(this, mRequest, "call/VipInfo/SavPayForSxposflag10", (responseCode, responseObj, responseText) -> {
                // The spinner is hidden on both outcomes before the result is checked.
                theProgressBar.setVisibility(View.GONE);

                // On a refused recharge the screen stays open with the reason in the title and an
                // alert stating that the deduction went through.
                if (responseCode != HttpResultCode.SUCCESS) {
                    setBeganPay(false);
                    theTitleTextView.setText(String.format("充值失败：%s", responseText));
                    SylalinAlertDialog dialog = SylalinAlertDialog.newInstance(0);
                    dialog.setTitle(getString(R.string.notice));
                    dialog.setMessage("扣款已成功，但充值失败，请联系店员核实情况。\n返回结果：" + responseText);
                    dialog.setConfirmTitle("返回首页");
                    dialog.show(this);
                    return;
                }

                //打印小票需要用到这个参数
                doPrinter(mRequest);
                // doPrinter only queues the print, so the screen finishes without waiting for the
                // receipt.
                rechargeSuccess();
            });
        } else {
            //--------------------------- （旧）充值方法 ---------------------------
            RechargeRequest mRequest = new RechargeRequest();
            RechargePayFlow paymentFlow = new RechargePayFlow();
            paymentFlow.paymentCode = mPayWay;
            paymentFlow.localTransNo = billNo; //单号
            paymentFlow.voucherNo = voucherNo;  //外部单号
            mRequest.as_vipNo = mCardId;
            mRequest.oper_id = GCFunc.getOperID();
            mRequest.amount = mRechargeAmt;
            mRequest.real_amount = mPayAmt;
            mRequest.flow_no = billNo;
            mRequest.pay_way = mPayWay;
            mRequest.paymentFlow = paymentFlow;

            Rect.recharge(this, mRequest, (success, result, message) -> {
                if (success) {
                    //打印小票需要用到这个参数
                    doPrinter(mRequest);
                    rechargeSuccess();
                } else {
                    // The pay flag is cleared so the screen can be cancelled or time out after a
                    // refused recharge.
                    setBeganPay(false);
                    SylalinAlertDialog dialog = SylalinAlertDialog.newInstance(0);
                    dialog.setTitle(getString(R.string.notice));
                    dialog.setMessage("扣款已成功，但充值失败，请联系店员核实情况。\n返回结果：" + message);
                    dialog.setConfirmTitle("返回首页");
                    dialog.show(this);
                }
            });
        }
    }

    /**
     * Generic so that either recharge request type can be handed to printRechargeBill together
     * with the discount.
     */
    private <T> void doPrinter(T mRequest) {
        PrinterUtils.getPrinter(this, (success, printer, message) -> {
            if (success) {
                // A successful lookup that yields no printer prints nothing.
                if (null == printer) {
                    return;
                }

                try {
                    DbLog.writeLog("充值", billNo, "开始打印小票");
                } catch (Exception e) {
                }

                try {
                    // Printing runs on a background thread and the printer is closed in finally
                    // even when printing throws; the completion log line below is written once the
                    // job is queued.
                    GCD.dispatch_async_in_thread(() -> {
                        try {
                            printer.printRechargeBill(mRequest, mDiscountAmt);
                        } finally {
                            printer.Close();
                        }
                    });
                    DbLog.writeLog("充值", billNo, "小票打印完成");
                } catch (Exception ee) {
                    DbLog.writeLog("充值", billNo, "小票打印异常" + ee.getMessage());
                }
            }
        });
    }

    /**
     * Marks this bill as done: sale flows and back-sale flows stored under the old bill number are
     * moved to a fresh one and the shared sale model is reset for the next order.
     */
    private void rechargeSuccess() {
        //这个单子 已完成
        String oldBillNo = billNo;
        String newBillNo = BillNoUtil.getNewBillNo();

        DbDao.updateBackSaleFlows(oldBillNo, newBillNo);
        DbDao.updateSaleFlows(oldBillNo, newBillNo);

        //清空之前的没点完的商品，进入一单新流程
        SaleViewModel.shareInstance().init();
        Log.debug("充值完成，开始新的一单商品列表:" + DbDao.getSaleFlows(newBillNo).size());

        try {
            DbLog.writeLog("充值完成，开始新的一单", newBillNo, "单号由[" + oldBillNo + "]变更为[" + newBillNo + "]");
        } catch (Exception ignored) {
        }

        // The caller tells a completed recharge from a cancel by this code, the class hash masked
        // to its low 16 bits, instead of RESULT_CANCELED.
        setResult(RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
        finish();
    }

    /**
     * 付款失败
     */
    private void onPayFailure(String message) {
        isQuery = false;
        // Opens the failure screen with the pay way, charged amount and reason; its answer is
        // handled in onActivityResult.
        Intent intent = new Intent(this, PayWithBarcodeFailureActivity.class);
        intent.putExtra("PAY_WAY", mPayWay);
        intent.putExtra("PAY_AMT", mPayAmt); //Amt
        intent.putExtra("MESSAGE", message);
        startActivityForResult(intent, PayWithBarcodeFailureActivity.class.hashCode() & 0xffff);
    }

    /**
     * 获取条码，判断支付方式，发起支付
     *
     * @param barcode
     */
    private void createTrans(String barcode) {
        Log.debug(barcode);

        DbLog.writeLog("储值卡充值", billNo, "选择了扫码支付，token：" + barcode);

        // With SylaLin pay on, a code starting with 1 gives "SWX", one starting with 6 gives
        // "SUP", and all others give "SZF", e.g. "28..." and "62..." map to "SZF" and "SUP"; with
        // it off, 1 gives "WXZ" and anything else "ZFB".
        if (mSylaLinPayEnable) {
            if (barcode.startsWith("1")) {
                mPayWay = "SWX";
            } else if (!barcode.startsWith("2") && !barcode.startsWith("3")) {
                if (barcode.startsWith("6")) {
                    mPayWay = "SUP"; // 银联
                } else {
                    mPayWay = "SZF";
                }
            } else {
                mPayWay = "SZF";
            }
        } else {
            if (barcode.startsWith("1")) {
                mPayWay = "WXZ";
            } else {
                mPayWay = "ZFB";
            }
        }

        DbLog.writeLog("储值卡充值", billNo, "选择了扫码支付，PayWay：" + mPayWay);

        // "SWX", "SUP" and "SZF" all go to the SylaLin gateway; the WeChat scan path uses billNo
        // as its trade number.
        switch (mPayWay) {
            case "WXZ":
                createTransWX(billNo, barcode, "", "", "");
                break;
            case "ZFB":
                createTransZFB(barcode, "");
                break;
            default:
                createTransSylalinPay(barcode);
                break;
        }

    }

    @OnClick(R.id.theTitleImageView)
    public void onTestRechargeClicked() {
        // Stops the countdown and goes straight to the recharge with pay way "TES" and a credited
        // amount of 100, without taking any payment; mPayAmt keeps its intent value.
        stopWaitTimer();
        mPayWay = "TES";
        mRechargeAmt = 100;
        gotoRecharge("", "", ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 创建交易单（支付宝）
     *
     * @param faceToken
     * @param faceFlag
     */
    private void createTransZFB(String faceToken, String faceFlag) {
        try {
            // Set before any request so that scans and cancel are blocked while the trade is
            // created.
            setBeganPay(true);

            theTitleTextView.setText("正在创建交易单...");

            String signString = "";
            //刷脸支付时需要签名
            if (!TextUtils.isEmpty(faceFlag)) {
                try {
                    if (DetectionIotSystem.getInstance().ifInstallIotService(this) == 0
                            && DetectionIotSystem.getInstance().ifInstallIotMaster(this) == 0) {
                        //是支付宝认证过设备
                        signString = APIManager.getInstance().getPaymentAPI().signWithFaceToken(faceToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DbLog.writeLog("刷脸 APIManager.sign失败", billNo, e.getLocalizedMessage());
                }
            }

            mAlipayInfoV2 = AliPayViewModel.makePayRequestModel(this,
                    billNo, mRechargeAmt, mDiscountAmt, mPayAmt, "",
                    faceToken, faceFlag, signString);

            // A null model is treated as missing Alipay configuration, and the pay flag is cleared
            // so the user can leave.
            if (null == mAlipayInfoV2) {
                theTitleTextView.setText("交易单创建失败，后台未正确配置支付宝参数");
                setBeganPay(false);
                return;
            }

            DbLog.writeLog("支付宝", billNo, "创建交易，参数：" + mAlipayInfoV2.toJson());

            theProgressBar.setVisibility(View.VISIBLE);

            // FAILED goes to the failure screen, SUCCESS to the recharge, and any other code
            // starts polling from count 1; queryTransResultZFB sets isQuery itself.
            AliPayViewModel.createTrans(mAlipayInfoV2, (responseCode, responseModel, message) -> {
                if (isDestroyed()) return;

                theProgressBar.setVisibility(View.GONE);
                if (responseCode == AliPayViewModel.ResultCode.FAILED) {
                    DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + message);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    onPayFailure(message);
                } else if (responseCode == AliPayViewModel.ResultCode.SUCCESS) {
                    DbLog.writeLog("支付宝", billNo, "交易成功，out_trade_no：" + responseModel.out_trade_no + " trade_no:" + responseModel.trade_no);
                    theTitleTextView.setText("支付成功");
                    onPaySuccess(responseModel.trade_no, responseModel.out_trade_no, "");
                } else {
                    DbLog.writeLog("支付宝", billNo, "等待用户支付：" + message);
                    // 开始挂起交易查询
                    mQueryTimes = 1;
                    queryTransResult();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while setting up the trade reach here; the pay flag is
            // cleared so the screen can be cancelled or time out.
            e.printStackTrace();
            setBeganPay(false);
            theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
        }
    }

    /**
     * 创建交易单（微信）
     *
     * @param authCode
     */
    private void createTransWX(String billNo, String authCode, String face_authcode, String openid, String subOpenId) {

        try {
            // A non-positive charge goes straight to the failure screen, before the pay flag is
            // set or any trade is created.
            if (mPayAmt <= 0) {
                DbLog.writeLog("微信", billNo, "交易失败，原因：实付金额小于等于0");
                theTitleTextView.setText(String.format("交易失败，原因：%s", "实付金额小于等于0"));
                onPayFailure("实付金额小于等于0");
                return;
            }

            theTitleTextView.setText("正在创建交易单...");
            setBeganPay(true);
            // The billNo parameter here is the field for scans but the intent's outTradeNo for
            // face pay, and it is the one used in this method's logs.
            mWxPayInfo = WxPayViewModel.makePayRequestModel(this, billNo, mPayAmt,
                    authCode, face_authcode, openid, subOpenId, "");

            if (null == mWxPayInfo) {
                theTitleTextView.setText("交易单创建失败，后台未正确配置微信支付参数");
                setBeganPay(false);
                return;
            }

            DbLog.writeLog("微信支付", billNo, "创建交易，参数：" + mWxPayInfo.toJson());
            theProgressBar.setVisibility(View.VISIBLE);
            WxPayViewModel.createTrans(mWxPayInfo, (responseCode, responseModel, message) -> {
                if (isDestroyed()) return;

                theProgressBar.setVisibility(View.GONE);
                if (responseCode == WxPayViewModel.ResultCode.FAILED) {
                    DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + message);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    onPayFailure(message);
                } else if (responseCode == WxPayViewModel.ResultCode.SUCCESS) {
                    DbLog.writeLog("微信支付", billNo, "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + responseModel.transaction_id);
                    theTitleTextView.setText("支付成功");

                    // The order is reported to the WeChat face SDK before the recharge starts; the
                    // report's outcome is only logged.
                    reportOrder(responseModel.transaction_id, mWxPayInfo.out_trade_no);
                    onPaySuccess(responseModel.transaction_id, mWxPayInfo.out_trade_no, mWxPayInfo.auth_code);
                } else {
                    DbLog.writeLog("微信支付", billNo, "等待用户支付：" + message);
                    theTitleTextView.setText("等待用户支付,请勿做其他操作");
                    // Unlike the Alipay path, the query lock is set here as soon as the trade is
                    // pending.
                    isQuery = true;
                    mQueryTimes = 1;
                    queryTransResult();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            setBeganPay(false);
            theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
        }
    }

    //应答通知，使用reportOrder接口来应答微信侧
    public void reportOrder(String orderNo, String mOutTradeNo) {
        // Builds the parameter map for WxPayFace.reportOrder from the transaction id and the outer
        // trade number.
        Map<String, String> param = new HashMap<>();
        param.put("mch_id", orderNo);
        param.put("out_trade_no", mOutTradeNo);
        WxPayFace.getInstance().reportOrder(param, new IWxPayfaceCallback() {

            @Override
            public void response(Map info) throws RemoteException {

                // A null reply or any return_code other than "SUCCESS" only prints a stack trace;
                // nothing is thrown back into the SDK.
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }

                String rc = (String) info.get("return_code");
                String rm = (String) info.get("return_msg");

                android.util.Log.d("WxPayFace", "response info :: " + rc + " | " + rm);

                // 返回成功
                if (rc != null && rc.equals("SUCCESS")) {
                    android.util.Log.d("WxPayFace", "调用返回成功");
                } else {
                    new RuntimeException("调用返回非成功信息: " + rm).printStackTrace();
                }
            }
        });
    }

    /**
     * 创建交易（思迅支付）
     *
     * @param face_authcode
     */
    private void createTransSylalinPay(String face_authcode) {
        try {
            setBeganPay(true);
            theTitleTextView.setText("正在创建交易单...");
            // The gateway type follows the first digit, e.g. "13..." gives "WX", "62..." gives
            // "UNIONPAY" and "28..." gives "ALI".
            String authTypeCode = face_authcode.startsWith("1") ? "WX" : face_authcode.startsWith("6") ? "UNIONPAY" : "ALI";

            mSylaLinPayRequestParam = SylaLinPayViewModel.makePayRequestParam(this, billNo, mPayAmt,
                    authTypeCode, "", face_authcode);

            if (null == mSylaLinPayRequestParam) {
                theTitleTextView.setText("交易单创建失败，后台未正确配置思迅支付参数");
                setBeganPay(false);
                return;
            }

            DbLog.writeLog("思迅Pay", billNo, "创建交易，参数：" + mSylaLinPayRequestParam.toJson());

            theProgressBar.setVisibility(View.VISIBLE);

            // On SUCCESS the reply is AES-decrypted with the key and vector held in the request
            // parameter; the decrypted code then decides success, polling or failure.
            SylaLinPayViewModel.createTrans(mSylaLinPayRequestParam, (responseCode, responseModel, message) -> {
                if (isDestroyed()) return;

                theProgressBar.setVisibility(View.GONE);
                if (responseCode == SylaLinPayViewModel.ResultCode.FAILED) {
                    DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + message);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    onPayFailure(message);
                } else if (responseCode == SylaLinPayViewModel.ResultCode.SUCCESS) {
                    //解密IOT返回参数
                    PayDecodeInfo mPayDecodeInfo = new Gson().fromJson(
                            AesUtil.decrypt(responseModel.rsp_aes_data, mSylaLinPayRequestParam.ylcRsa.k, mSylaLinPayRequestParam.ylcRsa.v),
                            PayDecodeInfo.class);
                    DbLog.writeLog("思迅Pay", "", "请求的Response：" + mPayDecodeInfo.toString());

                    if ("SUCCESS".equalsIgnoreCase(mPayDecodeInfo.code)){
                        DbLog.writeLog("思迅Pay", billNo, "交易成功，out_trade_no：" + mPayDecodeInfo.out_trade_no + " trade_no:" + mPayDecodeInfo.trade_no);
                        theTitleTextView.setText("支付成功");
                        onPaySuccess(mPayDecodeInfo.trade_no, mPayDecodeInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    } else if ("WAIT_BUYER_PAY".equalsIgnoreCase(mPayDecodeInfo.code)){
                        DbLog.writeLog("思迅Pay", billNo, "等待用户支付：" + message);
                        mQueryTimes = 1;
                        theTitleTextView.setText("等待用户支付,请勿做其他操作");
                        isQuery = true;
                        queryTransResult();
                    } else {
                        // Any other decrypted code is a failure whose message carries the code in
                        // brackets, e.g. code X gives "message[X]".
                        onPayFailure(TextUtils.isEmpty(mPayDecodeInfo.code) ? message : message + "[" + mPayDecodeInfo.code + "]");
                    }

                } else {
                    // A response code other than FAILED or SUCCESS is treated as still pending and
                    // starts polling.
                    DbLog.writeLog("思迅Pay", billNo, "等待用户支付：" + message);
                    mQueryTimes = 1;
                    theTitleTextView.setText("等待用户支付,请勿做其他操作");
                    isQuery = true;
                    queryTransResult();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            setBeganPay(false);
            theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
        }
    }

    /**
     * 挂起，开始持续查询结果
     */
    private void queryTransResult() {
        //开始查询
        switch (mPayWay) {
            case "WXZ":
                queryTransResultWX();
                break;
            case "ZFB":
                queryTransResultZFB();
                break;
            default:
                queryTransResultSylalinPay();
                break;
        }
    }

    /**
     * 查询结果3秒一次
     */
    private void queryTransResultZFB() {
        isQuery = true;

        // The UI update is posted to mHandler because later rounds are started from a background
        // thread; it shows the count and then raises it by one.
        mHandler.post(() -> {
            theProgressBar.setVisibility(View.VISIBLE);
            theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
            DbLog.writeLog("支付宝", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
        });

        AliPayViewModel.queryTransState(mAlipayInfoV2, (responseCode, responseModel, message) -> {
            if (isDestroyed()) return;
            try {
                if (responseCode == AliPayViewModel.ResultCode.FAILED) {
                    DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + message);
                    theProgressBar.setVisibility(View.GONE);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    onPayFailure(message);
                } else if (responseCode == AliPayViewModel.ResultCode.SUCCESS) {
                    theProgressBar.setVisibility(View.GONE);
                    theTitleTextView.setText("支付成功");
                    DbLog.writeLog("支付宝", billNo, "交易成功，out_trade_no：" + responseModel.out_trade_no + " trade_no:" + responseModel.trade_no);
                    onPaySuccess(responseModel.trade_no, responseModel.out_trade_no, "");
                } else {
                    // Assuming each posted update has run before its callback, query k leaves the
                    // count at k+1, so the run ends with the failure screen after the tenth query,
                    // about 30 seconds.
                    if (mQueryTimes > 10) {
                        onPayFailure("未能查询到支付结果");
                    } else {
                        // Waits three seconds on a background thread and then starts the next
                        // round by calling this method again.
                        GCD.dispatch_async_in_thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + message);
                            queryTransResultZFB();
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception while handling a reply ends polling with the failure screen.
                e.printStackTrace();
                try {
                    DbLog.writeLog("支付宝", billNo, "交易失败，原因：" + e.getLocalizedMessage());
                } catch (Exception ignored) {
                }

                theProgressBar.setVisibility(View.GONE);
                theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
                onPayFailure("程序异常");
            }
        });
    }

    /**
     * 查询结果 3秒一次
     */
    private void queryTransResultWX() {
        isQuery = true;

        mHandler.post(() -> {
            theProgressBar.setVisibility(View.VISIBLE);
            theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
            DbLog.writeLog("微信支付", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
        });

        WxPayViewModel.queryTransState(mWxPayInfo, (responseCode, responseModel, message) -> {
            // A destroyed screen releases the query lock and stops polling without showing
            // anything.
            if (isDestroyed()) {
                isQuery = false;
                return;
            }
            try {
                if (responseCode == WxPayViewModel.ResultCode.FAILED) {
                    DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + message);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    theProgressBar.setVisibility(View.GONE);
                    onPayFailure(message);
                } else if (responseCode == WxPayViewModel.ResultCode.SUCCESS) {
                    DbLog.writeLog("微信支付", billNo, "交易成功，out_trade_no：" + mWxPayInfo.out_trade_no + " trade_no:" + responseModel.transaction_id);
                    theTitleTextView.setText("支付成功");
                    theProgressBar.setVisibility(View.GONE);
                    onPaySuccess(responseModel.transaction_id, mWxPayInfo.out_trade_no, mWxPayInfo.auth_code);
                } else {
                    // 继续轮询
                    if (mQueryTimes++ > 10) {
                        theProgressBar.setVisibility(View.GONE);
                        onPayFailure("查询超时，未能查询到支付结果");
                        DbLog.writeLog("微信支付", billNo, "查询超时，未能查询到支付结果");
                    } else {
                        // Same three-second background wait followed by a recursive call as the
                        // other pollers.
                        GCD.dispatch_async_in_thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + message);
                            queryTransResultWX();
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DbLog.writeLog("微信支付", billNo, "交易失败，原因：" + e.getLocalizedMessage());
                theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
                theProgressBar.setVisibility(View.GONE);
                onPayFailure("程序异常：" + e.getLocalizedMessage());
            }
        });
    }

    /**
     * 查询结果3秒一次
     */
    private void queryTransResultSylalinPay() {
        isQuery = true;

        mHandler.post(() -> {
            theProgressBar.setVisibility(View.VISIBLE);
            theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", mQueryTimes++));
            DbLog.writeLog("思迅Pay", billNo, String.format("正在查询支付结果，第%d次查询", mQueryTimes));
        });

        SylaLinPayViewModel.queryTransState(mSylaLinPayRequestParam, (responseCode, responseModel, message) -> {
            if (isDestroyed()) {
                isQuery = false;
                return;
            }

            try {
                // A FAILED reply is final only from the second query on: after the first query's
                // posted update the count is 2, 2 minus 1 is not above 1, so that reply falls
                // through to another round.
                if (responseCode == SylaLinPayViewModel.ResultCode.FAILED && (mQueryTimes - 1) > 1) {
                    DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + message);
                    theProgressBar.setVisibility(View.GONE);
                    theTitleTextView.setText(String.format("交易失败，原因：%s", message));
                    onPayFailure(message);
                } else if (responseCode == SylaLinPayViewModel.ResultCode.SUCCESS) {
                    //解密IOT返回参数
                    QueryDecodeInfo mQueryDecodeInfo = new Gson().fromJson(
                            AesUtil.decrypt(responseModel.rsp_aes_data, mSylaLinPayRequestParam.ylcRsa.k, mSylaLinPayRequestParam.ylcRsa.v),
                            QueryDecodeInfo.class);
                    theProgressBar.setVisibility(View.GONE);
                    theTitleTextView.setText("支付成功");

                    DbLog.writeLog("思迅Pay", billNo, "交易成功，out_trade_no：" + mQueryDecodeInfo.out_trade_no + " trade_no:" + mQueryDecodeInfo.trade_no);
                    onPaySuccess(mQueryDecodeInfo.trade_no, mQueryDecodeInfo.out_trade_no, ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    // Same limit as the Alipay poller: after the tenth query the run ends with the
                    // failure screen.
                    if (mQueryTimes > 10) {
                        onPayFailure("未能查询到支付结果");
                    } else {
                        GCD.dispatch_async_in_thread(() -> {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + message);
                            queryTransResultSylalinPay();
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    DbLog.writeLog("思迅Pay", billNo, "交易失败，原因：" + e.getLocalizedMessage());
                } catch (Exception ignored) {
                }

                theProgressBar.setVisibility(View.GONE);
                theTitleTextView.setText(String.format("交易失败，原因：%s", e.getLocalizedMessage()));
                onPayFailure("程序异常");
            }
        });
    }


    /**
     * 监听键盘输入码
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event passes through the scanner helper first and is then dispatched normally.
        mScannerKeyEventHelper.analysisKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    /**
     * 扫码回调
     *
     * @param barcode
     */
    @Override
    public void settleCode(String barcode) {
        //正在支付中，提醒
        if (mBeganPay) {
            Toast.makeText(this, "正在创建交易,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isQuery){
            Toast.makeText(this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty input is ignored, and spaces are removed before the prefix is read.
        if (!mBeganPay && barcode.length() > 0) {
            barcode = barcode.replace(" ", "");
            createTrans(barcode);
        }
    }

    //倒计时返回结果
    @Override
    public void didRemainSecondChanged(int remainSecond) {
        try {
            // The screen closes on timeout only when no transaction has begun; a pending payment
            // keeps it open.
            if (!mBeganPay && remainSecond <= 0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

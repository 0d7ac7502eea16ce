/*
 * Runs a stored-value card recharge as a three-step dialog, and mCurrentIndex records the step: 0
 * is card entry, 1 is amount entry, 2 is choosing a payment method. A card number can be typed,
 * scanned through key events, or found by a face lookup, and every path ends in returnSaveCard,
 * which moves the dialog to step 1. theSelectPayWayClick moves to step 2 and asks the server for
 * the recharge model, which every payment path reads afterwards. Scan-code payment hands that
 * model back through mCompleteBlock. Alipay face pay (smilePay then smile) and WeChat face pay
 * (onWxFacePay) instead launch RechargeWithBarcodeActivity, and onActivityResult closes the dialog
 * when that activity succeeds. The wait timer is stopped while a face flow runs and restarted on
 * most failure or cancel branches.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.RechargeQueryRequest;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.RechargeWithBarcodeActivity;
import com.sylalin.ssposult.util.FaceQueryUtil;
import com.sylalin.ssposult.util.Rect;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogInterface.OnKeyListener so that hardware key events sent to the dialog, such as
 * those from a barcode scanner, reach scannerKeyEventHelper before the focused view handles them.
 */
public class SavingRechargeDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Key under which the zimInitClientData string from the server is passed to zolozVerify in
     * smile.
     */
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";
    /**
     * Success code compared, ignoring case, with the "code" entry returned by both
     * zolozGetMetaInfo and zolozVerify.
     */
    static final String CODE_SUCCESS = "1000";
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.theChangeLayout)
    LinearLayout theChangeLayout;
    @BindView(R.id.theInputAmtLayout)
    LinearLayout theInputAmtLayout;
    @BindView(R.id.theScanFaceLayout)
    LinearLayout theScanFaceLayout;
    @BindView(R.id.theExtraFaceLayout)
    LinearLayout theExtraFaceLayout;
    @BindView(R.id.theExtraWxFaceLayout)
    LinearLayout theExtraWxFaceLayout;
    @BindView(R.id.theFaceLayout)
    LinearLayout theFaceLayout;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theSelectWayLayout)
    LinearLayout theSelectWayLayout;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theScanCodeLayout)
    LinearLayout theScanCodeLayout;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theBottomButtonLayout)
    LinearLayout theBottomButtonLayout;
    @BindView(R.id.theTipView)
    TextView theTipView;
    @BindView(R.id.theFaceTextView)
    TextView theFaceTextView;
    @BindView(R.id.theExtraWxFaceTextView)
    TextView theExtraWxFaceTextView;
    @BindView(R.id.theFaceRoot)
    LinearLayout theFaceRoot;
    Unbinder unbinder;
    /**
     * Callback taken from the arguments. It receives onComplete(false, null, null) on close,
     * (true, mRechargeModel, null) on scan-code payment, and (true, null, null) when the WeChat
     * face SDK returns SCAN_PAYMENT.
     */
    private AsyncCompleteBlockWithParcelable<RechargeRequest> mCompleteBlock;
    /**
     * Fetched once per onCreateView. It is the key for every DbLog entry here and the prefix of
     * the WeChat out_trade_no.
     */
    private String billNo;
    /**
     * The true default is overwritten in onCreateView by args.getBoolean("hide_face_button"). That
     * call gives false when the key is absent, which is the case for arguments built only by
     * newInstance.
     */
    private boolean mHideFace = true;
    /**
     * Built in theSelectPayWayClick from the server reply. It stays null until that call succeeds
     * and is set back to null if the reply cannot be parsed; both face payment paths check it
     * before use.
     */
    private RechargeRequest mRechargeModel;
    /**
     * 0：输入或扫描卡号，1：输入充值或扫描金额，2：显示充值方式，支付宝微信扫描
     */
    private int mCurrentIndex = 0;
    /**
     * Card id and type of the last card accepted by returnSaveCard. mCardId is put back into the
     * input when the user goes back to edit the card number.
     */
    private String mCardId = "";
    private String card_type = "";

    /**
     * Retry counter for smilePay. A first call resets it to 0 and each retry adds one, and retries
     * happen only while it is below 3. So 3 retries follow the first attempt: 0, 1, 2 each pass
     * the check, and at 3 the error is shown.
     */
    private int mSmilePayTryCount = 0;

    /**
     * Only the callback is stored in the arguments, so it must be Parcelable. Every other setting
     * is read in onCreateView with its default.
     */
    public static SavingRechargeDialog newInstance(AsyncCompleteBlockWithParcelable<RechargeRequest> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        SavingRechargeDialog fragment = new SavingRechargeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme setup and view binding come before any use of the @BindView fields, since those
        // fields are null until ButterKnife.bind returns.
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_saving_recharge, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            mCompleteBlock = args.getParcelable("completeBlock");
            mHideFace = args.getBoolean("hide_face_button");
        }
        billNo = BillNoUtil.getBillNo();
        GCFuncWx.initWxFace(getActivity());

        // The faceType branches below set these two layouts again, so for faceType 2 or 3 their
        // visibility overrides this mHideFace hiding.
        if (mHideFace) {
            theScanFaceLayout.setVisibility(View.GONE);
            theExtraWxFaceLayout.setVisibility(View.GONE);
        }
        // faceType selects the face entries. 0 hides all of them. 1 shows the Alipay lookup and
        // the Alipay-pay button. 2 shows the WeChat lookup and the WeChat-pay button. 3 shows all
        // four. This matches onTheScanFaceLayoutClicked, which sends 1 and 3 to Alipay and 2 to
        // WeChat.
        int faceType = GCFunc.getFaceType();
        if (faceType == 0) {
            theScanFaceLayout.setVisibility(View.GONE);
            theExtraWxFaceLayout.setVisibility(View.GONE);
            theFaceRoot.setVisibility(View.GONE);
        } else if (faceType == 2) {
            theFaceLayout.setVisibility(View.VISIBLE);
            theExtraFaceLayout.setVisibility(View.GONE);
            theExtraWxFaceLayout.setVisibility(View.VISIBLE);
            theScanFaceLayout.setVisibility(View.GONE);
        } else if (faceType == 1) {
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.VISIBLE);
            theExtraWxFaceLayout.setVisibility(View.GONE);
            theScanFaceLayout.setVisibility(View.VISIBLE);
        } else if (faceType == 3) {
            theFaceLayout.setVisibility(View.VISIBLE);
            theExtraFaceLayout.setVisibility(View.VISIBLE);
            theExtraWxFaceLayout.setVisibility(View.VISIBLE);
            theScanFaceLayout.setVisibility(View.VISIBLE);
        }

        // The system parameter defaults to "0" when unset. The face lookup row is hidden unless it
        // equals "1" and isFaceRegister() is true, whatever faceType chose above.
        if (!DbDao.getSysParam("SelfPosFaceButton", "0").equals("1")) {
            // 未开启人脸识别按钮
            theFaceRoot.setVisibility(View.GONE);
        } else if (!isFaceRegister()) {
            theFaceRoot.setVisibility(View.GONE);
        }

        // The scan-code payment entry is shown only when GCFunc.isShowScanPay() allows it.
        if (!GCFunc.isShowScanPay()) {
            theScanCodeLayout.setVisibility(View.GONE);
        }


        theConfirmButton.setText("输入充值金额");


        // The system soft keyboard is suppressed and input goes through GeneralKeyboardControl.
        // The 18 passed here is also the length cap used when inserting a decimal point in
        // onTheClearButtonClicked.
        ExtFunc.disableShowSoftInput(theInputEditText);
        GeneralKeyboardControl gk = GeneralKeyboardControl.install(theInputEditText, view, 18);   //聚焦键盘事件
        // Every text change resets mWaitSecond to MAX_WAIT_SECOND, so typing counts as activity in
        // the same way as button clicks.
        gk.setTextChangedListener(s -> {
            mWaitSecond = MAX_WAIT_SECOND;
        });

        // Registered on the Dialog rather than the view so that onKey sees scanner key events even
        // when the EditText does not consume them.
        getDialog().setOnKeyListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.7963);
        int height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.7333);
        if (theFaceRoot.getVisibility() == View.VISIBLE) {
            height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.75);
        }

        if (ExtFunc.isHp(getActivity())) {
            width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.7291);
            height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.7578);
            if (theFaceRoot.getVisibility() == View.VISIBLE) {
                height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.8398);
            }
        }
        getDialog().getWindow().setLayout(width, height);
        // Starts the wait timer on each resume; onStop stops it, so the two always come in pairs
        // across the fragment's life.
        startWaitTimer();

        // These listeners are set again on every resume, replacing the previous ones. Both face
        // lookups, WeChat here and Alipay below, pass the captured picture and key to queryOpenid,
        // which resolves the card.
        theFaceLayout.setOnClickListener(view1 -> FaceQueryUtil.getInstance().queryFaceForWX(getActivity(), this, theMessageTextView, new FaceQueryUtil.AsyncCompleteBlock() {
            @Override
            public void query(String facePic, String capkey) {
                queryOpenid(facePic, capkey);
            }
        }));

        theExtraFaceLayout.setOnClickListener(view1 -> FaceQueryUtil.getInstance().queryFaceForALI(getActivity(), this, theMessageTextView, new FaceQueryUtil.AsyncCompleteBlock() {
            @Override
            public void query(String facePic, String capkey) {
                queryOpenid(facePic, capkey);
            }
        }));

    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; the bound views must not be
        // touched after this.
        unbinder.unbind();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        theMessageTextView.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        if (theInputEditText.getText().toString().replace(" ", "").length() == 0) {
            if (mCurrentIndex == 0) {
                theMessageTextView.setText("请输入储值卡号");
            } else if (mCurrentIndex == 1) {
                theMessageTextView.setText("请输入充值金额");
            }
            return;
        }
        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (mCurrentIndex == 0) {
            theInputEditText.setText("");
        } else if (mCurrentIndex == 1) {
            int index = 0;
            try {
                index = theInputEditText.getSelectionStart();
                String mAmountStr = theInputEditText.getText().toString();
                StringBuilder sb = new StringBuilder(mAmountStr);
                // Refuses to insert when the result would pass 18 characters, the same limit given
                // to GeneralKeyboardControl.
                if (sb.length() + 1 > 18) {
                    return;
                }
                sb.insert(index, ".");
                index++;
                theInputEditText.setText(sb.toString());
                try {
                    // If the computed cursor position is out of range, the cursor falls back to
                    // the end of the text.
                    theInputEditText.setSelection(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    theInputEditText.setSelection(theInputEditText.getText().length());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.theCloseImageView)
    public void onTheCloseImageViewClicked() {
        // Dismisses first and then reports a cancelled result, with no model, to the caller.
        dismiss();
        mCompleteBlock.onComplete(false, null, null);
    }

    private void query(String code) {
        // Builds a MemberQuery with searchText and searchType "2". When isYvip() is true the
        // request is replaced by MemberQueryForSxposflag10, which carries only searchText.
        GeneralQueryRequest request = new GeneralQueryRequest("MemberQuery", new GeneralQueryParam("searchText", code));
        request.addParam(new GeneralQueryParam("searchType", "2"));
        if (isYvip()) {
            request = new GeneralQueryRequest("MemberQueryForSxposflag10", new GeneralQueryParam("searchText", code));
        }
        theProgressBar.setVisibility(View.VISIBLE);
        Rect.queryVipInfo(getActivity(), request, "储值卡查询", 2, code, (isSuccess, data, message) -> {
            // The reply may arrive after the dialog has closed. It is dropped then, so the views
            // below are not touched.
            if (!isVisible()) {
                return;
            }
            theProgressBar.setVisibility(View.GONE);
            try {
                // Re-enables the input that settleCode disabled before the lookup, and moves the
                // cursor to the end.
                theInputEditText.setEnabled(true);
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSuccess) {
                theMessageTextView.setText(message);
            } else {
                try {
                    // A failure while handling a card is shown as a message, not thrown, so the
                    // dialog stays usable.
                    returnSaveCard(data);
                    startWaitTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                    theMessageTextView.setText(String.format("储值卡查询发生异常：%s", e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * 校验储值卡信息，通过后切换到充值金额输入
     */
    private void returnSaveCard(VipInfo data) {
        try {
            if (!TextUtils.isEmpty(data.sav_end_date) && !TextUtils.isEmpty(data.datenow_formserver)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date currDate = new Date(System.currentTimeMillis());
                String compareDate = data.datenow_formserver;
                if (TextUtils.isEmpty(compareDate)) {
                    compareDate = sdf.format(currDate);
                }
                if (data.sav_end_date.compareTo(compareDate) < 0) {
                    // An expired card raises an alert and returns before the status and
                    // saving_flag checks, so mCurrentIndex stays at 0.
                    SylalinAlertDialog.show(getActivity(), "当前会员储值卡已过有效期[" + data.sav_end_date + "]，不能登录", null);
                    return;
                }
            }

            if (data.card_status != null && !data.card_status.contains("正常")) {
                theMessageTextView.setText("当前储值卡状态异常:" + data.card_status);
            } else {
                if (data.saving_flag != null && data.saving_flag.equalsIgnoreCase("1")) {
                    mCardId = data.card_id;
                    card_type = data.card_type;
                    mCurrentIndex = 1;
                    theTipView.setText("请输入充值金额");
                    theConfirmButton.setVisibility(View.GONE);
                    theBottomButtonLayout.setVisibility(View.VISIBLE);
                    btnClear.setText(".");
                    theInputEditText.setText("");
                    theInputEditText.setHint("请输入充值金额");
                } else {
                    theMessageTextView.setText(String.format("该卡[%s]非储值卡，无法充值", data.card_id));
                }
            }
        } catch (Exception e) {
            theMessageTextView.setText("储值卡信息解析发生异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @OnClick({R.id.theModifyCardNum, R.id.theSelectPayWay})
    public void onViewClicked(View view) {
        mWaitSecond = MAX_WAIT_SECOND;
        switch (view.getId()) {
            case R.id.theModifyCardNum:
                // Returns to step 0. The last accepted card id is restored into the input with the
                // cursor at its end, and the clear button is labelled "清空" again.
                mCurrentIndex = 0;
                theTipView.setText("请输入或扫描储值卡号");
                theConfirmButton.setVisibility(View.VISIBLE);
                theBottomButtonLayout.setVisibility(View.GONE);
                btnClear.setText("清空");
                theInputEditText.setText(mCardId);
                if (!theInputEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    theInputEditText.setSelection(theInputEditText.getText().toString().length());
                }
                theInputEditText.setHint("请输入或扫描储值卡号");
                break;
            case R.id.theSelectPayWay:
                theSelectPayWayClick();
                break;
        }
    }

    /**
     * 输入充值金额后点击【充值方式】
     */
    private void theSelectPayWayClick() {
        // Amounts that parse to zero or less are rejected with a message, and the step does not
        // change.
        double amount = ExtFunc.parseDouble(theInputEditText.getText().toString());
        if (amount <= 0) {
            theMessageTextView.setVisibility(View.VISIBLE);
            theMessageTextView.setText("请输入正确充值金额");
            return;
        }

        // The UI switches to step 2 before the server answers. If that request fails, the step-2
        // layout stays on screen with mRechargeModel unset or left from an earlier query.
        mCurrentIndex = 2;
        theTipView.setText("请选择充值方式");
        theInputAmtLayout.setVisibility(View.GONE);
        theChangeLayout.setVisibility(View.VISIBLE);
        theSelectWayLayout.setVisibility(View.VISIBLE);
        theAmtTextView.setText("￥" + theInputEditText.getText().toString());

        RechargeQueryRequest req = new RechargeQueryRequest();
        req.as_vipNo = mCardId;
        req.amount = amount;
        req.vipType = card_type;
        // Asks the server what the entered amount maps to. "amount" falls back to the entered
        // amount when the reply holds null, and "real_amount" is required. The face paths later
        // send these as recharge_amt and pay_amt.
        Rect.getRechargeAmt(getActivity(), req, (result, data, message) -> {
            if (result) {
                try {
                    JSONObject jo = data.getJSONObject("Data");
                    mRechargeModel = new RechargeRequest();
                    mRechargeModel.as_vipNo = mCardId;
                    mRechargeModel.amount = jo.isNull("amount") ? amount : jo.getDouble("amount");
                    mRechargeModel.real_amount = jo.getDouble("real_amount");
                } catch (Exception e) {
                    // A parse failure sets mRechargeModel to null, so the face paths refuse to pay
                    // until a method is chosen again.
                    mRechargeModel = null;
                    SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "充值金额查询发生异常：" + e.getLocalizedMessage());
                }
            } else {
                SylalinAlertDialog.show(getActivity(), getString(R.string.notice), message);
            }
        });
    }

    @OnClick(R.id.theChangeLayout)
    public void onTheChangeLayoutClicked() {
        // Goes back to step 1 and keeps the amount text in the input for editing. The change
        // layout is made INVISIBLE, not GONE, so it still takes up its space.
        mCurrentIndex = 1;
        theInputAmtLayout.setVisibility(View.VISIBLE);
        theChangeLayout.setVisibility(View.INVISIBLE);
        theSelectWayLayout.setVisibility(View.GONE);
        theAmtTextView.setText("");
        theBottomButtonLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.theScanCodeLayout)
    public void onTheScanCodeLayoutClicked() {
        // Closes the dialog and hands the current mRechargeModel to the caller with success true.
        // The model may be null if the amount query did not succeed.
        dismiss();
        mCompleteBlock.onComplete(true, mRechargeModel, null);
    }

    @OnClick(R.id.theScanFaceLayout)
    public void onTheScanFaceLayoutClicked() {
        // The timer is stopped before dispatching. Each branch that fails inside onAliFacePay or
        // onWxFacePay restarts it.
        stopWaitTimer();
        int faceType = GCFunc.getFaceType();
        if (faceType == 0) {
            SylalinAlertDialog.show(getActivity(), "未设置刷脸技术提供商，不支持刷脸", null);
        } else if (faceType == 1 || faceType == 3) {
            onAliFacePay();
        } else if (faceType == 2) {
            onWxFacePay();
        }
    }

    @OnClick(R.id.theExtraWxFaceLayout)
    public void onTheExtraWxFaceLayoutClicked() {
        // This button always goes to WeChat face pay, whatever faceType is set.
        stopWaitTimer();
        onWxFacePay();
    }

    public void onAliFacePay() {
        smilePay(false);
    }

    /**
     * Alipay face pay, first step. After checking mMerchantInfo and mZoloz, it reads device meta
     * info through zolozGetMetaInfo and posts it to the payment server's AlipayV2SmilepayInit. On
     * code "10000" it passes zimId and zimInitClientData from the result to smile. Every failure
     * closes the progress dialog and restarts the timer.
     */
    private void smilePay(boolean isTryAgain) {
        stopWaitTimer();
        // A retry adds one to the counter; any other call resets it, so each user click starts
        // with a full set of retries.
        if (isTryAgain) {
            mSmilePayTryCount++;
        } else {
            mSmilePayTryCount = 0;
        }
        // 获取设备信息
        try {
            // Log writes are wrapped so that a logging failure never stops the payment flow.
            DbLog.writeLog("结账", billNo, "刷脸支付，获取设备信息");
        } catch (Exception e) {
        }
        ApplicationEx mApplication = (ApplicationEx) getActivity().getApplication();
        if (mApplication.mMerchantInfo == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "发起刷脸支付请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            startWaitTimer();
            return;
        }
        if (mApplication.mZoloz == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "发起刷脸支付请求失败:未能正确获取到商户信息，请确认商户信息已正确设置");
            startWaitTimer();
            return;
        }
        try {
            DbLog.writeLog("结账", billNo, "获取刷脸设备信息，参数:" + new Gson().toJson(mApplication.mMerchantInfo));
        } catch (Exception e) {
        }
        // 调用zolozGetMetaInfo 获取设备信息
        ProgressFragment fg = ProgressFragment.newInstance(getString(R.string.please_waiting));
        fg.show(getFragmentManager(), null);
        mApplication.mZoloz.zolozGetMetaInfo(mApplication.mMerchantInfo, results -> {
            if (results == null) {
                if (fg != null) fg.dismiss();
                SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "获取刷脸设备信息失败");
                try {
                    DbLog.writeLog("结账", billNo, "刷脸支付，获取刷脸设备信息失败");
                } catch (Exception e) {
                }
                startWaitTimer();
            } else {
                String code = results.get("code");
                String metaInfo = results.get("metainfo");
                // Continues only when the code equals CODE_SUCCESS and metainfo is present; any
                // other code is shown in the error alert.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && metaInfo != null) {
                    Log.debug("刷脸支付metanfo:" + metaInfo);
                    try {
                        // The "ZFB2" payment parameters and kISVPID must both exist. If either is
                        // missing, the flow ends quietly, with the progress dialog dismissed and
                        // no alert.
                        MobilePaymentParam mobilePaymentParam = DbDao.getMobilePaymentParam("ZFB2");
                        if (mobilePaymentParam == null) {
                            if (fg != null) fg.dismiss();
                            startWaitTimer();
                            return;
                        }
                        String kISVPID = DbDao.getSysParam("kISVPID");
                        if (TextUtils.isEmpty(kISVPID)) {
                            if (fg != null) fg.dismiss();
                            startWaitTimer();
                            return;
                        }
                        AlipayParamV2 params = mobilePaymentParam.mapToAlipayParamV2();
                        // The server address comes from the stored Alipay parameters, and the
                        // request body carries only app_id and zimmetainfo.
                        String url = "http://" + params.serverip + "/PayServer/AlipayV2SmilepayInit";

                        JSONObject body = new JSONObject();
                        body.put("app_id", params.appid);
                        body.put("zimmetainfo", metaInfo);
                        Http.asyncPost(
                                url,
                                body,
                                true,
                                (httpResultCode, object, message) -> {
                                    if (fg != null) {
                                        fg.dismiss();
                                    }
                                    if (httpResultCode == HttpResultCode.SUCCESS) {
                                        try {
                                            JSONObject msg = object.getJSONObject("zoloz_authentication_customer_smilepay_initialize_response");
                                            if (msg.optString("code", "").equalsIgnoreCase("10000")) {
                                                try {
                                                    DbLog.writeLog("结账", billNo, "发起刷脸支付请求成功");
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    // The nested "result" field is itself a JSON string,
                                                    // so it is parsed a second time, with fastjson, to
                                                    // read zimId and zimInitClientData.
                                                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg.getString("result"));
                                                    smile(jsonObject.getString("zimId"), jsonObject.getString("zimInitClientData"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    try {
                                                        DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                                                    } catch (Exception e1) {
                                                    }
                                                    SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                                                    startWaitTimer();
                                                }

                                            } else {
                                                try {
                                                    DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + msg.optString("msg", "") + msg.optString("sub_msg", ""));
                                                } catch (Exception e) {
                                                }

                                                // Only a SYSTEM_ERROR sub_code is retried. Every
                                                // other business error goes straight to the alert.
                                                if (msg.optString("sub_code", "").equalsIgnoreCase("SYSTEM_ERROR")) {
                                                    // 再尝试一次
                                                    if (mSmilePayTryCount < 3) {
                                                        smilePay(true);
                                                        return;
                                                    }
                                                }
                                                SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", msg.optString("msg", "") + msg.optString("sub_msg", ""));
                                                startWaitTimer();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                                            } catch (Exception e1) {
                                            }
                                            SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                                            startWaitTimer();
                                        }
                                    } else {
                                        try {
                                            DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + message);
                                        } catch (Exception e) {
                                        }
                                        // 再尝试一次
                                        if (mSmilePayTryCount < 3) {
                                            smilePay(true);
                                        } else {
                                            SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", message);
                                            startWaitTimer();
                                        }
                                    }
                                }
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (fg != null) {
                            fg.dismiss();
                        }
                        try {
                            DbLog.writeLog("结账", billNo, "发起刷脸支付请求失败:" + e.getLocalizedMessage());
                        } catch (Exception e1) {
                        }
                        SylalinAlertDialog.show(getActivity(), "发起刷脸支付请求失败", e.getLocalizedMessage());
                        startWaitTimer();
                    }
                } else {
                    if (fg != null) {
                        fg.dismiss();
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
     * Second step of Alipay face pay. It runs the Zoloz verification with the server's init data
     * stored under KEY_INIT_RESP_NAME, then handles the result on mHandler. Success needs code
     * CODE_SUCCESS and a non-null ftoken, which is passed to RechargeWithBarcodeActivity as
     * security_code together with the recharge and pay amounts.
     */
    private void smile(String zimId, String zimInitClientData) {
        ApplicationEx mApplication = (ApplicationEx) getActivity().getApplication();
        Map<String, String> params = new HashMap();
        params.put(KEY_INIT_RESP_NAME, zimInitClientData);
        mApplication.mZoloz.zolozVerify(zimId, params, results -> mHandler.post(() -> {
            if (results == null) {
                // A null result is only logged; this branch does not restart the timer.
                Log.debug("刷脸返回结果为空");
            } else {
                String code = results.get("code");

                String fToken = results.get("ftoken");//Fast Token，可以换取支付宝买家账号的秘钥，跟支付码一样发起付款动作
                String alipayUid = results.get("alipayUid");  //本次交易的支付宝买家账号

                if (CODE_SUCCESS.equalsIgnoreCase(code) && fToken != null) {
                    if (mRechargeModel == null) {
                        SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "未获取到充值金额，请重新选择充值方式");
                        startWaitTimer();
                        return;
                    }
                    try {
                        DbLog.writeLog("结账", billNo, "刷脸成功，开始支付，alipayUid:" + alipayUid);
                    } catch (Exception e1) {
                    }
                    Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                    intent.putExtra("facePay", "ZFB");
                    intent.putExtra("card_id", mRechargeModel.as_vipNo);
                    intent.putExtra("recharge_amt", mRechargeModel.amount);
                    intent.putExtra("pay_amt", mRechargeModel.real_amount);
                    intent.putExtra("security_code", fToken);
                    intent.putExtra("alipayUid", alipayUid);
                    // The request code is the activity class hash masked to its low 16 bits, since
                    // fragments accept only request codes that fit in 16 bits. onActivityResult
                    // compares against the same masked value.
                    startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                    stopWaitTimer();

                } else {
                    // Code "1004" gets a network-timeout alert. Any other failed verification just
                    // restarts the timer with no message.
                    if ("1004".equalsIgnoreCase(code)) {
                        SylalinAlertDialog.show(getActivity(), "支付失败", "连接超时，请检查网络");
                    }
                    startWaitTimer();
                }


            }
        }));
    }


    /**
     * WeChat face pay. It needs a recharge model and a pay amount of at most 1000. It gets auth
     * info from SPay or from WeChat depending on GCFunc.useSPayForFace(), then opens the WeChat
     * face SDK with an order number and the amount in cents. A SUCCESS reply launches
     * RechargeWithBarcodeActivity with the face code and openid.
     */
    public void onWxFacePay() {
        if (mRechargeModel == null) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "未获取到充值金额，请重新选择充值方式");
            startWaitTimer();
            return;
        }
        // real_amount, the amount actually paid, is checked against the cap, not the recharge
        // amount. For example, a real_amount of 1000 passes and 1000.01 is refused.
        if (mRechargeModel.real_amount > 1000) {
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "微信刷脸每笔最高上限为1000。\n请选择其他支付方式进行支付！");
            startWaitTimer();
            return;
        }
        stopWaitTimer();

        ProgressFragment fg = ProgressFragment.newInstance(getString(R.string.please_waiting));
        fg.show(getFragmentManager(), null);
        if (GCFunc.useSPayForFace()) {// 支付方式为SPay刷脸
            GCFuncWx.getSpayfaceAuthinfo((result, authcode, message) -> {
                if (fg != null) {
                    fg.dismiss();
                }
                if (!result) {
                    SylalinAlertDialog.show(getActivity(), "支付失败", message);
                    startWaitTimer();
                } else {
                    try {
                        SylaLinPayParam params = SylaLinPayParam.getInstance();
                        if (params == null) {
                            SylalinAlertDialog.show(getActivity(), "未配置思迅pay帐号", null);
                            startWaitTimer();
                            return;
                        }
                        // Converted to cents for total_fee. For example, 12.5 becomes 1250.0,
                        // which is then formatted by ExtFunc.formatDoubleValue.
                        double total_amount = mRechargeModel.real_amount * 100;

                        String outTradeNo = billNo;
                        // Pads billNo with random digits up to 30 characters. For example, a
                        // 20-character billNo gets 10 digits. A billNo of 30 or more characters
                        // makes the loop run zero times, leaving it unchanged.
                        int length = 30 - outTradeNo.length();
                        StringBuilder s = new StringBuilder();
                        for (int i = 0; i < length; i++) {
                            s.append(String.valueOf((new Random()).nextInt(10)));
                        }
                        outTradeNo += s.toString();
                        final String fOutTradeNo = outTradeNo;

                        // The SPay branch takes appid, mch_id and sub_mch_id from system
                        // parameters and sets ignore_update_pay_result. The WeChat branch below
                        // reads its ids from WxPayParam instead.
                        Map<String, String> reqData = new HashMap<>();
                        reqData.put("appid", DbDao.getSysParam("appid"));
                        reqData.put("mch_id", DbDao.getSysParam("mch_id"));
                        reqData.put("sub_mch_id", DbDao.getSysParam("sub_mch_id"));
                        reqData.put("store_id", GCFunc.getBranchNo());
                        reqData.put("face_authtype", "FACEPAY");
                        reqData.put("authinfo", authcode);
                        reqData.put("out_trade_no", fOutTradeNo);
                        reqData.put("total_fee", ExtFunc.formatDoubleValue(total_amount));
                        reqData.put("face_code_type", "1");
                        reqData.put("ignore_update_pay_result", "1");

                        DbLog.writeLog("刷脸支付-跳转到刷脸界面", billNo, "调用参数:" + reqData.toString());
                        WxPayFace.getInstance().getWxpayfaceCode(reqData, new IWxPayfaceCallback() {

                            @Override
                            public void response(Map info) {
                                // The SDK callback is re-posted through mHandler before any
                                // fragment or view work is done.
                                mHandler.post(() -> {
                                    try {
                                        DbLog.writeLog("刷脸支付-从刷脸界面返回", billNo, "返回结果:" + info.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (((String) info.get("return_code")).equals("SUCCESS")) {
                                        // Reports back to the SDK with an empty map and ignores
                                        // the reply, before handing the face code on to the
                                        // payment activity.
                                        WxPayFace.getInstance().updateWxpayfacePayResult(new HashMap<String, String>(),
                                                new IWxPayfaceCallback() {

                                                    @Override
                                                    public void response(Map info) {
                                                    }
                                                });
                                        // sub_openid is passed on as "" when the SDK gives an
                                        // empty or absent value.
                                        final String fSubOpenId = TextUtils.isEmpty((String) info.get("sub_openid")) ? "" : (String) info.get("sub_openid");

                                        Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                                        intent.putExtra("facePay", "SWX");
                                        intent.putExtra("face_code", (String) info.get("face_code"));
                                        intent.putExtra("openid", (String) info.get("openid"));
                                        intent.putExtra("subOpenId", fSubOpenId);
                                        intent.putExtra("outTradeNo", fOutTradeNo);
                                        intent.putExtra("card_id", mRechargeModel.as_vipNo);
                                        intent.putExtra("recharge_amt", mRechargeModel.amount);
                                        intent.putExtra("pay_amt", mRechargeModel.real_amount);
                                        Log.debug("face_code: " + (String) info.get("face_code") + " openid: " + (String) info.get("openid") + " subOpenId: " + fSubOpenId);
                                        startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                                        stopWaitTimer();
                                    } else if (((String) info.get("return_code")).equals("USER_CANCEL")) {
                                        //用户取消支付
                                        startWaitTimer();
                                    } else if (((String) info.get("return_code")).equals("SCAN_PAYMENT")) {
                                        // SCAN_PAYMENT from the SDK closes this dialog and reports
                                        // success with no model to the caller.
                                        dismiss();
                                        mCompleteBlock.onComplete(true, null, null);
                                    } else {
                                        SylalinAlertDialog.show(getActivity(), "支付失败", (String) info.get("return_msg"));
                                        startWaitTimer();
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        startWaitTimer();
                    }
                }
            });
        } else {// 微信刷脸支付
            // Plain WeChat face pay. An auth-info failure dismisses the progress dialog, shows the
            // message and restarts the timer before returning.
            GCFuncWx.getWxpayfaceAuthinfo(1, (isSuc, authinfo, message) -> {
                if (fg != null) {
                    fg.dismiss();
                }
                if (!isSuc) {
                    SylalinAlertDialog.show(getActivity(), "支付失败", message);
                    startWaitTimer();
                    return;
                }

                try {
                    // Without WeChat face account parameters, an alert is shown and the flow stops
                    // before the SDK is called.
                    WxPayParam params = WxPayParam.getInstance(true);
                    if (params == null) {
                        SylalinAlertDialog.show(getActivity(), "未配置微信刷脸帐号", null);
                        startWaitTimer();
                        return;
                    }

                    // Same cents conversion and 30-character order number as the SPay branch; only
                    // the request fields and the "WX" facePay tag differ.
                    double total_amount = mRechargeModel.real_amount * 100;

                    String outTradeNo = billNo;
                    int length = 30 - outTradeNo.length();
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < length; i++) {
                        s.append(String.valueOf((new Random()).nextInt(10)));
                    }
                    outTradeNo += s.toString();
                    final String fOutTradeNo = outTradeNo;

                    Map<String, String> reqData = new HashMap<>();
                    reqData.put("face_authtype", "FACEPAY");
                    reqData.put("appid", params.wzf_appid);
                    reqData.put("sub_appid", params.sub_appid);
                    reqData.put("mch_id", params.wzf_mch_id);
                    reqData.put("store_id", GCFunc.getBranchNo());
                    reqData.put("out_trade_no", fOutTradeNo);
                    reqData.put("total_fee", ExtFunc.formatDoubleValue(total_amount));
                    reqData.put("authinfo", authinfo);

                    DbLog.writeLog("刷脸支付-跳转到刷脸界面", billNo, "调用参数:" + reqData.toString());
                    WxPayFace.getInstance().getWxpayfaceCode(reqData, new IWxPayfaceCallback() {

                        @Override
                        public void response(Map info) {
                            mHandler.post(() -> {
                                try {
                                    DbLog.writeLog("刷脸支付-从刷脸界面返回", billNo, "返回结果:" + info.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A missing return_code would throw here inside the posted task,
                                // since the value is cast and compared without a null check.
                                if (((String) info.get("return_code")).equals("SUCCESS")) {
                                    WxPayFace.getInstance().updateWxpayfacePayResult(new HashMap<String, String>(),
                                            new IWxPayfaceCallback() {

                                                @Override
                                                public void response(Map info) {
                                                }
                                            });
                                    final String fSubOpenId = TextUtils.isEmpty((String) info.get("sub_openid")) ? "" : (String) info.get("sub_openid");
                                    Intent intent = new Intent(getActivity(), RechargeWithBarcodeActivity.class);
                                    intent.putExtra("facePay", "WX");
                                    intent.putExtra("face_code", (String) info.get("face_code"));
                                    intent.putExtra("openid", (String) info.get("openid"));
                                    intent.putExtra("subOpenId", fSubOpenId);
                                    intent.putExtra("outTradeNo", fOutTradeNo);
                                    intent.putExtra("card_id", mRechargeModel.as_vipNo);
                                    intent.putExtra("recharge_amt", mRechargeModel.amount);
                                    intent.putExtra("pay_amt", mRechargeModel.real_amount);
                                    Log.debug("face_code: " + (String) info.get("face_code") + " openid: " + (String) info.get("openid") + " subOpenId: " + fSubOpenId);
                                    startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
                                    stopWaitTimer();
                                } else if (((String) info.get("return_code")).equals("USER_CANCEL")) {
                                    //用户取消支付
                                    startWaitTimer();
                                } else if (((String) info.get("return_code")).equals("SCAN_PAYMENT")) {
                                    // As in the SPay branch, a switch to scan payment closes the
                                    // dialog with a success result and no model.
                                    dismiss();
                                    mCompleteBlock.onComplete(true, null, null);
                                } else {
                                    SylalinAlertDialog.show(getActivity(), "支付失败", (String) info.get("return_msg"));
                                    startWaitTimer();
                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    startWaitTimer();
                }

            });
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false so the event is never consumed. The scanner helper watches the keys while
        // the dialog still delivers them to the focused view.
        scannerKeyEventHelper.analysisKeyEvent(event);
        return false;
    }

    /**
     * Created with the fragment. The helper passes each code it assembles from key events to
     * settleCode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    @Override
    public void settleCode(String code) {
        // 在填入方法之前先讲控件设置为不可编辑状态，否则调用setText时，在控件被强制聚焦的情况下，按键盘事件会混入
        theInputEditText.setEnabled(false);
        if (isYimin()) {
            theInputEditText.setText("");
        } else {
            theInputEditText.setText(code);
        }
        // A second scan within 1000 ms re-enables the input and stops without a lookup. Otherwise
        // the input stays disabled until query's callback re-enables it.
        if (LimitClickUtil.isFastClick(1000)) {
            theInputEditText.setEnabled(true);
            return;
        }
        if (!TextUtils.isEmpty(code)) {
            theMessageTextView.setVisibility(View.VISIBLE);
            query(code);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff) && resultCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff)) {
            // Uses dismissAllowingStateLoss because this callback can run before the fragment
            // state is restored, when a plain dismiss could throw.
            dismissAllowingStateLoss();
            SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "充值成功！");
        }
    }

    /**
     * 查询对应openid/userid
     */
    private void queryOpenid(final String faceUrl, final String captureKey) {
        // The progress bar is checked for null because this runs from a face lookup callback that
        // may come after the views were unbound.
        if (theProgressBar != null) {
            theProgressBar.setVisibility(View.VISIBLE);
        }

        // The lookup result follows the same path as a typed card number: a success goes through
        // returnSaveCard, and a failure shows the message.
        FaceQueryUtil.getInstance().queryOpenid(faceUrl, captureKey, false, (result, data, message) -> {
            if (!isVisible()) {
                return;
            }
            theProgressBar.setVisibility(View.GONE);
            try {
                // Unlike query, the input is re-enabled only when GCFunc.isCanInputSav() allows
                // manual card entry.
                if (GCFunc.isCanInputSav()) {
                    theInputEditText.setEnabled(true);
                }
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result) {
                returnSaveCard(data);
                startWaitTimer();
            } else {
                theMessageTextView.setText(message);
            }
        });
    }
}

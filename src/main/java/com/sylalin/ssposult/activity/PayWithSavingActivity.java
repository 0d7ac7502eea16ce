/*
 * Pays the current bill, or what is still due on it, from a stored-value card whose number and
 * balances come in the launching Intent. onCreate reads the bill's quantity, total and
 * already-paid amount, fills the summary views, and then either looks up special-purpose balances
 * (thePaySpecialButton, then toUse and the server confirmation) or, when selfPaySaving is "1",
 * starts the card payment at once. onPayNowButtonClicked splits the charge into a paid-in part and
 * a gift part, toPay may ask for the password, and createTransSAV records or sends the charge,
 * with queryTransResult as the fallback when the outcome is unclear. onPaySuccess adds the pay
 * flow to PayViewModel and either opens PayCommitActivity or returns RESULT_OK to the caller.
 * mBeganPay keeps payment attempts from overlapping, and the idle timer closes the screen after
 * MAX_WAIT_SEC.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GetSpecSavResponse;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.InputPassWordDialogFragment;
import com.sylalin.ssposult.fragment.OrderDetailFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.RechargeAmtDialog;
import com.sylalin.ssposult.fragment.SavingNotEnoughDialog;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.fragment.SpecialDetailDialog;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.ThrottledButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class PayWithSavingActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Idle limit in seconds (120) passed to startWaitTimer; when it runs out,
     * didRemainSecondChanged drops the special-purpose pay flows and closes the screen.
     */
    private static final int MAX_WAIT_SEC = 2 * 60;
    /**
     * Progress dialog for the current network step; each step reassigns it and dismisses it in its
     * own callback.
     */
    ProgressFragment createProgressFragment;
    @BindView(R.id.theTitleImageView)
    ImageView theTitleImageView;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.thePromotionTextView)
    TextView thePromotionTextView;
    @BindView(R.id.theShouldPayTextView)
    TextView theShouldPayTextView;
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.theGiftAmtTextView)
    TextView theGiftAmtTextView;
    @BindView(R.id.theNoTextView)
    TextView theNoTextView;
    @BindView(R.id.theResidualAmtTextView)
    TextView theResidualAmtTextView;
    @BindView(R.id.theRechargeButton)
    Button theRechargeButton;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.thePayNowButton)
    ThrottledButton thePayNowButton;
    @BindView(R.id.theChangeActivityTextView)
    TextView theChangeActivityTextView;
    @BindView(R.id.theSrcPriceTextView)
    TextView theSrcPriceTextView;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theSpecialAmt)
    TextView theSpecialAmt;
    @BindView(R.id.theSpecialDetail)
    TextView theSpecialDetail;
    @BindView(R.id.rlSpecial)
    LinearLayout rlSpecial;
    /**
     * Card number from the "saving_no" extra; it is displayed, sent in every server lookup and
     * charge, and stored on the pay flows.
     */
    private String mSavingNo;
    private String card_type;
    /**
     * Password from the Intent; when it is null or empty, toPay charges the card without showing
     * the password dialog.
     */
    private String mPassWord;
    /**
     * "OCT" when isOneCard is 1, otherwise "SAV"; set once in onCreate and written on every pay
     * flow this screen adds.
     */
    private String mPayWay;
    /**
     * Amount still due, rounded to 2 decimals; replaced by PayViewModel's current need-pay amount
     * after special-purpose balances are applied.
     */
    private double mPayAmt;
    /**
     * Card total balance; rebateBalance and rechargeBalance are the parts used for the split, and
     * reserved_balance must stay on the card. refreshData overwrites all four after a recharge.
     */
    private double residual_amt;
    private double rebateBalance;
    private double rechargeBalance;
    private double reserved_balance;
    private String billNo;
    /**
     * Server transaction number from the launching Intent; the same value is reused for retries,
     * result queries and removal of local records.
     */
    private String as_flow_No;
    /**
     * True when the selfPaySaving parameter is "1"; the payment then starts on its own instead of
     * waiting for the pay button.
     */
    private boolean isSelfPaySaving;
    private boolean isSpecialProduct;
    /**
     * Sum actually covered by special-purpose balances, set by toUse; onPayNowButtonClicked uses
     * it to skip or cut short the card charge.
     */
    private double specialAmt = 0;
    /**
     * 1 marks a one-card account: the recharge button is hidden, the pay way is "OCT" and
     * createTransSAV makes no server call.
     */
    private int isOneCard = 0;
    /**
     * Split set by onPayNowButtonClicked: rechargeAmount comes from the paid-in balance and
     * rebateAmount from the gift balance. Their sum is the amount charged and recorded.
     */
    double rechargeAmount = 0;
    double rebateAmount = 0;

    /**
     * True while a payment step is running. Change it only through setBeganPay so the pay button
     * state follows. Pay, cancel and the special-detail link all check it.
     */
    private volatile boolean mBeganPay = false;
    /**
     * specSavResponses holds every special-purpose balance the server returned; select holds the
     * ones toUse keeps, which the detail dialog shows; specialPayFlows holds the pay flows written
     * for them, removed on cancel or timeout.
     */
    private ArrayList<GetSpecSavResponse> specSavResponses = new ArrayList<>();
    private ArrayList<GetSpecSavResponse> select = new ArrayList<>();
    private ArrayList<PayFlow> specialPayFlows = new ArrayList<>();
    /**
     * Set when the user backs out, so a toPay that is still pending, for example behind the
     * confirm dialog, no longer charges.
     */
    private boolean isBack = false;

    /**
     * Cleared in onPause and set again in onResume or when the window regains focus; toPay will
     * not charge while it is false.
     */
    private boolean mIsVisible = true;

    /**
     * Due amount = stored bill total minus the amount PayViewModel already records as paid. For
     * example, a total of 100.00 with 30.00 already paid gives mPayAmt 70.00. The order of the
     * final steps matters: special products first fetch special-purpose balances, and any
     * automatic payment then starts from inside that chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_saving);
        ButterKnife.bind(this);

        this.isSpecialProduct = ExtFunc.isSpecialProduct();
        Log.e("PayWithSavingActivity", "" + isSpecialProduct);

        //数据库实际存储的整单的金额
        double mTotalAmtSrc;
        double mPayQty = ExtFunc.round(DbDao.getBillItemQty(BillNoUtil.getBillNo()), 2);
        mTotalAmtSrc = ExtFunc.round(DbDao.getBillTotalAmount(BillNoUtil.getBillNo()), 2);
        mPayAmt = mTotalAmtSrc - PayViewModel.shareInstance().getAlreadyPayAmt();
        mPayAmt = ExtFunc.round(mPayAmt, 2);

        Intent intent = getIntent();
        as_flow_No = intent.getStringExtra("as_flow_No");
        mSavingNo = intent.getStringExtra("saving_no");
        card_type = intent.getStringExtra("card_type");
        mPassWord = intent.getStringExtra("password");
        residual_amt = intent.getDoubleExtra("residual_amt", 0);
        rebateBalance = intent.getDoubleExtra("rebateBalance", 0);
        rechargeBalance = intent.getDoubleExtra("rechargeBalance", 0);
        reserved_balance = intent.getDoubleExtra("reserved_balance", 0);
        isOneCard = intent.getIntExtra("isOneCard", 0);

        billNo = BillNoUtil.getBillNo();

        // If formatting throws, the error is logged and the raw amount is shown, so the screen
        // still shows the figures.
        try {
            DbLog.writeLog("结账", billNo, "进入储值卡支付界面，mPayQty：" + mPayQty + "   " +
                    "mPayAmt : " + mPayAmt);
            theShouldPayTextView.setText("应付(共" + mPayQty + "件)");
            theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mPayAmt));
        } catch (Exception e) {
            DbLog.writeLog("结账", "", "设置金额和数量异常：" + e.getLocalizedMessage());
            theShouldPayTextView.setText("应付(共" + mPayQty + "件)");
            theAmtTextView.setText("￥" + mPayAmt);
        }

        // Online coupon total is the SHP pay way, plus SHD, SHK, SHM and SHW when
        // isShowOtherShpPayWay is on; the line is hidden when the total is not above zero.
        double count = DbDao.getPayWayTotalAmount(billNo, "SHP");

        if (GCFunc.isShowOtherShpPayWay()) {
            count = count
                    + DbDao.getPayWayTotalAmount(billNo, "SHD")
                    + DbDao.getPayWayTotalAmount(billNo, "SHK")
                    + DbDao.getPayWayTotalAmount(billNo, "SHM")
                    + DbDao.getPayWayTotalAmount(billNo, "SHW");
        }

        if (count > 0) {
            theGiftAmtTextView.setText(String.format("线上电子券：%s", ExtFunc.formatDoubleValueEx(count)));
        } else {
            theGiftAmtTextView.setVisibility(View.GONE);
        }

        double promotionAmtSrc = DbDao.getBillPromotionAmount(billNo);
        // The struck-through original price and the discount line are shown only when the
        // promotion amount rounds to more than zero.
        if (ExtFunc.round(promotionAmtSrc, 2) > 0) {
            double srcPrice = DbDao.getBillSrcTotalAmount(billNo);
            theSrcPriceTextView.setText(String.format("原价￥%s", ExtFunc.formatDoubleValueEx
                    (srcPrice)));
            // The strike-through flag is ORed in, so the paint flags already set on the view are
            // kept.
            theSrcPriceTextView.getPaint().setFlags(theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            theSrcPriceTextView.setVisibility(View.VISIBLE);
            thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx
                    (promotionAmtSrc)));
            thePromotionTextView.setVisibility(View.VISIBLE);
        } else {
            theSrcPriceTextView.setVisibility(View.GONE);
            thePromotionTextView.setVisibility(View.GONE);
        }

        // 未开启自助充值或一卡通时不显示充值按钮
        if (!DbDao.getSysParam("SelfPosVipRecharge").equalsIgnoreCase("1") || isOneCard == 1) {
            theRechargeButton.setVisibility(View.GONE);
        }

        setLogImg(theShopLogoImageView);
        if (ExtFunc.isHp(this)) {
            theTitleImageView.setVisibility(View.VISIBLE);
        }

        // The card number goes through flatStrCenter2Start before display; the balance is shown
        // with two decimals.
        theNoTextView.setText(ExtFunc.flatStrCenter2Start(mSavingNo));
        theResidualAmtTextView.setText(String.format("￥%.2f", ExtFunc.round(residual_amt, 2)));

        if (isOneCard == 1) {
            mPayWay = "OCT";
        } else {
            mPayWay = "SAV";
        }
        DbLog.writeLog("结账", billNo, "进入储值卡支付界面，PayWay：" + mPayWay);
        isSelfPaySaving = TextUtils.equals(DbDao.getSysParam("selfPaySaving"), "1");
        if (isSpecialProduct) {
            thePaySpecialButton();
            theSpecialDetail.setOnClickListener(v -> {
                showSpecialDetailDialog();
            });
        } else {
            // For non-special products this is the only automatic entry into payment; otherwise
            // the user must press pay.
            if (isSelfPaySaving) {
                onPayNowButtonClicked();
            }
        }

    }

    /**
     * The idle timer restarts each time the screen returns to the foreground. onStop stops it, so
     * time spent in the recharge screen does not count against the limit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    /**
     * Marking the screen not visible stops toPay from starting a charge while another window
     * covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    /**
     * Recharge results arrive with a request code equal to the class hash masked to 16 bits, the
     * same value gotoRecharge uses. Only when the result code carries that same value is the
     * recharge shown as successful and the balances reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //充值返回处理
        if (requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF) &&
                resultCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF)) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "充值成功！");
            refreshData();
        }
    }

    /**
     * The pay button is enabled exactly when no payment is running, and it changes only on a real
     * transition. Every call, even one that changes nothing, resets the idle timer, so each
     * payment step pushes back the timeout.
     */
    public void setBeganPay(boolean mBeganPay) {
        if (this.mBeganPay != mBeganPay) {
            this.mBeganPay = mBeganPay;
            thePayNowButton.setEnabled(!this.mBeganPay);
        }
        resetWaitTimer();
    }

    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        // Taps less than 500 ms after the previous one are ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        DbLog.writeLog("储值卡支付", billNo, "点击了返回：mBeganPay : " + mBeganPay);
        if (mBeganPay) {
            Toast.makeText(this, "正在交易中,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Special-purpose flows this screen wrote are removed before returning, so the bill keeps
        // no deductions from a card the customer backed out of.
        removeSpecialPayFlows();
        isBack = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    private void removeSpecialPayFlows() {
        // A null or empty list means nothing was written for special-purpose balances, so there is
        // nothing to remove.
        if (specialPayFlows == null || specialPayFlows.isEmpty()) {
            return;
        }
        for (int i = 0; i < specialPayFlows.size(); i++) {
            // Only flows that carry a specsav_id are removed; other entries in the list are left
            // in PayViewModel.
            if (!TextUtils.isEmpty(specialPayFlows.get(i).specsav_id)) {
                DbLog.writeLog("储值卡支付", billNo, "删除专项储值扣款流水 specsav_id = " + specialPayFlows.get(i).specsav_id);
                PayViewModel.shareInstance().removePayFlow(specialPayFlows.get(i));
            }
        }
    }

    /**
     * Fetches the special-purpose balances for the card. It does nothing while a payment runs or
     * when nothing is due. The timer is stopped and mBeganPay set during the request. An empty
     * list or a failed request unlocks the screen and falls back to the plain card payment:
     * automatic when selfPaySaving is on, otherwise the timer restarts. A non-empty list goes on
     * to toUse.
     */
    public void thePaySpecialButton() {
        if (mBeganPay) {
            return;
        }
        if (mPayAmt <= 0) {
            return;
        }
        stopWaitTimer();
        setBeganPay(true);
        createProgressFragment = ProgressFragment.show(this, "正在获取专项储值列表...");
        Rect.getSpecSav(this, mSavingNo, (result, specSavResponses, message) -> {
            if (createProgressFragment != null) {
                createProgressFragment.dismissAllowingStateLoss();
            }
            if (result) {
                // The list is kept on the activity because toUse reads it from the field, not from
                // the callback.
                PayWithSavingActivity.this.specSavResponses = specSavResponses;
                if (specSavResponses.isEmpty()) {
                    setBeganPay(false);
                    startWaitTimer(MAX_WAIT_SEC, this);
                    if (isSelfPaySaving) {
                        onPayNowButtonClicked();
                    } else {
                        startWaitTimer(MAX_WAIT_SEC, this);
                    }
                } else {
                    toUse();
                }
            } else {
                setBeganPay(false);
                if (isSelfPaySaving) {
                    onPayNowButtonClicked();
                } else {
                    startWaitTimer(MAX_WAIT_SEC, this);
                }
            }
        });
    }


    /**
     * Shows the balances toUse kept, with the isSelect flag and pay_amt filled in from the server
     * confirmation.
     */
    private void showSpecialDetailDialog() {
        if (mBeganPay) {
            Toast.makeText(this, "正在交易中,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (select == null || select.isEmpty()) {
            Toast.makeText(this, "该会员暂无使用的专项储值列表数据！", Toast.LENGTH_SHORT).show();
            return;
        }

        SpecialDetailDialog specialDetailDialog = new SpecialDetailDialog();
        specialDetailDialog.setSpecSavResponses(select);
        specialDetailDialog.show(getFragmentManager(), null);
    }

    /**
     * Keeps a balance unless its specsav_id, trimmed, already appears on a pay flow of this bill
     * in PayViewModel. For same_limit_flag "1", it also skips a balance when an earlier kept entry
     * has the same recharge_type_id. For example, with two flagged balances A and B of type T, A
     * is kept and B is skipped. The kept ids are then confirmed by the server and applied to
     * mPayAmt.
     */
    private void toUse() {
        StringBuffer specSavIds = new StringBuffer();
        select = new ArrayList<>();
        if (specSavResponses != null) {
            main:
            for (int i = 0; i < specSavResponses.size(); i++) {
                GetSpecSavResponse controlled = specSavResponses.get(i);
                boolean controlledHasPayed = false;
                //当前已经匹配过的特殊储值
                for (int k = 0; k < PayViewModel.shareInstance().getPayFlows().size(); k++) {
                    PayFlow current = PayViewModel.shareInstance().getPayFlows().get(k);
                    if (TextUtils.isEmpty(current.specsav_id)) {
                        continue;
                    }
                    if (TextUtils.equals(current.specsav_id.trim(), controlled.specsav_id.trim())) {
                        controlledHasPayed = true;
                        break;
                    }
                }

                if (controlledHasPayed) {
                    DbLog.writeLog("专项", billNo, "该专项储值之前已使用! continue   specsav_id" +
                            controlled.specsav_id);
                    continue;
                }

                //确定是否有同方案
                if (TextUtils.equals(controlled.same_limit_flag, "1")) {
                    boolean hasSameRecharge = false;
                    for (int j = 0; j < select.size(); j++) {
                        GetSpecSavResponse selected = select.get(j);
                        if (TextUtils.equals(selected.recharge_type_id, controlled.recharge_type_id)) {
                            hasSameRecharge = true;
                            break;
                        }
                    }
                    if (hasSameRecharge) {
                        DbLog.writeLog("专项", billNo, "同一单内同方案不能同时使用! continue" + " response.same_limit_flag:" + controlled.same_limit_flag + " response.recharge_type_id " + controlled.recharge_type_id);
                        continue;
                    }
                }
                select.add(specSavResponses.get(i));
                specSavIds.append(specSavResponses.get(i).specsav_id).append(",");
                DbLog.writeLog("专项", billNo, "添加专项储值 response:" + controlled);
            }
        }

        // When no balance is kept, the screen unlocks and the normal card payment follows, as for
        // an empty list.
        if (TextUtils.isEmpty(specSavIds.toString())) {
            setBeganPay(false);
            DbLog.writeLog("专项", billNo, "可使用的专项储值为空！");
            if (isSelfPaySaving) {
                onPayNowButtonClicked();
            } else {
                startWaitTimer(MAX_WAIT_SEC, this);
            }
            return;
        }

        rlSpecial.setVisibility(View.VISIBLE);
        // Drops the trailing comma, so "a,b," becomes "a,b".
        String specSavIdList = specSavIds.toString().substring(0, specSavIds.length() - 1);

        createProgressFragment = ProgressFragment.show(this, "正在确认专项储值...");
        Rect.payCheckSpecSav(this, mSavingNo, specSavIdList, (result, response,
                                                          message) -> {
            if (createProgressFragment != null) {
                createProgressFragment.dismiss();
            }
            setBeganPay(false);
            // Confirmed amounts are applied in order until mPayAmt is reached, each rounded down
            // to cents. The entry that would overshoot gets only the remainder. For example, with
            // mPayAmt 50.00 and amounts 30.00 and 25.00, the first gives 30.00, the second is
            // capped at 20.00, and specialPay is 50.00.
            if (result && response != null && !response.isEmpty()) {
                double specialPay = 0;
                double payamt = mPayAmt;
                for (int s = 0; s < response.size(); s++) {
                    if (specialPay > payamt) {
                        break;
                    }

                    double roundSpecialAmt;
                    if (specialPay + response.get(s).pay_amt <= payamt) {
                        roundSpecialAmt = ExtFunc.roundDown(response.get(s).pay_amt, 2);
                    } else {
                        double leave = payamt - specialPay;
                        roundSpecialAmt = ExtFunc.roundDown(leave, 2);
                        // The capped amount is written back into the response, so the pay flows
                        // written below use it.
                        response.get(s).pay_amt = roundSpecialAmt;
                    }

                    specialPay += roundSpecialAmt;

                    //标记已使用的专项储值
                    for (int j = 0; j < select.size(); j++) {
                        if (TextUtils.equals(select.get(j).specsav_id, response.get(s).specsav_id)) {
                            select.get(j).isSelect = true;
                            select.get(j).pay_amt = roundSpecialAmt;
                        }
                    }
                }
                PayWithSavingActivity.this.specialAmt = specialPay;
                theSpecialAmt.setText("" + specialPay);

                // The two branches write the same flows and refresh mPayAmt. They differ only
                // afterwards: full coverage goes straight to PayCommitActivity when nothing is
                // left and selfPaySaving is on.
                if (PayWithSavingActivity.this.mPayAmt == specialPay) {
                    // Flows are written only while something is due; when mPayAmt is zero or less,
                    // none are written, so the flows are not duplicated.
                    if (PayWithSavingActivity.this.mPayAmt > 0) {
                        DbLog.writeLog("专项储值付款", PayWithSavingActivity.this.billNo, "待付金额 = " + PayWithSavingActivity.this.mPayAmt + "写付款流水");
                        specialPayFlows = PayViewModel.shareInstance().addPayFlow(PayWithSavingActivity.this.mPayWay, PayWithSavingActivity.this.mSavingNo, "专项储值付款", "", response);
                    } else {
                        DbLog.writeLog("专项储值付款", PayWithSavingActivity.this.billNo, "待付金额 = " + PayWithSavingActivity.this.mPayAmt + "不写流水，避免流水重复");
                    }
                    // The refreshed need-pay amount already includes the special-purpose flows
                    // just added.
                    PayWithSavingActivity.this.mPayAmt = PayViewModel.shareInstance().getCurrentNeedPayAmt();
                    theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(PayWithSavingActivity.this.mPayAmt));
                    if (PayWithSavingActivity.this.mPayAmt <= 0 && isSelfPaySaving) {
                        Intent payCommitIntent = new Intent(this, PayCommitActivity.class);
                        payCommitIntent.putExtra("tradeNo", "");
                        payCommitIntent.putExtra("outTradeNo", "");
                        startActivity(payCommitIntent);
                        DbLog.writeLog("专项储值付款", mSavingNo, "扣款成功 提交数据...");
                    }
                } else {

                    // With partial coverage the card pays the remainder: automatically when
                    // selfPaySaving is on, otherwise after the user presses pay.
                    if (PayWithSavingActivity.this.mPayAmt > 0) {
                        DbLog.writeLog("专项储值付款", PayWithSavingActivity.this.billNo, "待付金额 = " + PayWithSavingActivity.this.mPayAmt + "写付款流水");
                        specialPayFlows = PayViewModel.shareInstance().addPayFlow(PayWithSavingActivity.this.mPayWay, PayWithSavingActivity.this.mSavingNo, "专项储值付款", "", response);
                    } else {
                        DbLog.writeLog("专项储值付款", PayWithSavingActivity.this.billNo, "待付金额 = " + PayWithSavingActivity.this.mPayAmt + "不写流水，避免流水重复");
                    }
                    PayWithSavingActivity.this.mPayAmt = PayViewModel.shareInstance().getCurrentNeedPayAmt();
                    theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(PayWithSavingActivity.this.mPayAmt));
                    if (isSelfPaySaving) {
                        onPayNowButtonClicked();
                    } else {
                        startWaitTimer(MAX_WAIT_SEC, this);
                    }
                }
            } else {
                // When confirmation fails or returns nothing, the special-purpose balances are
                // ignored and the card pays the whole amount.
                if (isSelfPaySaving) {
                    onPayNowButtonClicked();
                } else {
                    startWaitTimer(MAX_WAIT_SEC, this);
                }
            }
        });

    }

    /**
     * Works out rechargeAmount and rebateAmount and then starts the charge through toPay.
     * mBeganPay is set first, and each early exit that shows a message clears it again.
     */
    @OnClick(R.id.thePayNowButton)
    public void onPayNowButtonClicked() {
        if (mBeganPay) {
            return;
        }

        setBeganPay(true);
        DbLog.writeLog("储值卡结算", "", "onPayNowButtonClicked:--mPayAmt:" + mPayAmt);
        // Special-purpose balances covered everything, so the bill is committed without charging
        // the card.
        if (isSpecialProduct && mPayAmt == 0 && specialAmt > 0) {
            Intent payCommitIntent = new Intent(this, PayCommitActivity.class);
            payCommitIntent.putExtra("tradeNo", "");
            payCommitIntent.putExtra("outTradeNo", "");
            startActivity(payCommitIntent);
            DbLog.writeLog("专项储值付款", mSavingNo, "扣款成功 提交数据...");
            return;
        }

        // The card has no balance left, but special-purpose balances paid part, so RESULT_OK hands
        // the remainder back to the caller.
        if (isSpecialProduct && (residual_amt <= 0) && specialAmt > 0) {
            setResult(RESULT_OK);
            finish();
            DbLog.writeLog("储值卡结算", mSavingNo, "点击了立即支付，当前余额为：" + residual_amt + "  专项扣款金额为：" + specialAmt);
            setBeganPay(false);
            return;
        }

        if (residual_amt <= 0) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "当前储值卡余额为" + residual_amt +
                    ",不足消费！\n如在其他设备端已充值，请返回重新查询储值卡以便刷新余额.");
            setBeganPay(false);
            DbLog.writeLog("储值卡支付", "", "当前储值卡余额为" + residual_amt +
                    ",不足消费！如在其他设备端已充值，请返回重新查询储值卡以便刷新余额.");
            return;
        }

        //留底金额大于储值卡金额
        if (reserved_balance >= residual_amt) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "当前储值卡余额为" + residual_amt +
                    ",不足消费！\n如在其他设备端已充值，请返回重新查询储值卡以便刷新余额.\n注：当前储值卡留底金额为" +
                    reserved_balance);
            setBeganPay(false);
            return;
        }

        // For isYvip() cards with a gift balance, part of the charge may come from the gift
        // balance, worked out as a percentage.
        if (isYvip() && rebateBalance > 0) {
            rechargeAmount = 0;
            rebateAmount = 0;

            // total is the due amount capped at the usable balance. For example, a due of 80, a
            // balance of 100 and a reserve of 30 give total 70.
            double total = mPayAmt;
            if (total > ExtFunc.round(residual_amt - reserved_balance, 2))
                total = ExtFunc.round(residual_amt - reserved_balance, 2);

            // gift_percent_amt is the smallest total that earns a gift share, and gift_percent is
            // that share in percent; both default to "0".
            double giftPercentAmt = Double.valueOf(DbDao.getSysParam("gift_percent_amt", "0"));
            double giftPercent = Double.valueOf(DbDao.getSysParam("gift_percent", "0")) / 100.0;
            if (total >= giftPercentAmt && giftPercent > 0) {
                // For example, total 70 at 10 percent gives a gift of 7.00, rounded down to cents
                // and capped at rebateBalance.
                double gift = total * giftPercent;

                gift = ExtFunc.roundDown(gift, 2);
                if (gift > rebateBalance)
                    gift = rebateBalance;

                // When the gift alone covers the due amount, all of it is charged to the gift
                // part.
                if (gift >= mPayAmt) {
                    rebateAmount = mPayAmt;
                    rechargeAmount = 0;
                } else {
                    // If the gift plus the paid-in balance cannot cover the due amount, all usable
                    // paid-in balance is taken. For example, a due of 80, a gift of 7,
                    // rechargeBalance 50 and no reserve give recharge 50 and rebate 7, a charge of
                    // 57.
                    if (ExtFunc.round(gift + rechargeBalance, 2) < mPayAmt) {
                        rebateAmount = gift;
                        rechargeAmount = ExtFunc.round(rechargeBalance - reserved_balance, 2);
                    } else {
                        // Otherwise the paid-in part covers the rest of the due amount, capped at
                        // the usable paid-in balance.
                        rechargeAmount = ExtFunc.round(mPayAmt - gift, 2);
                        rebateAmount = gift;

                        if (ExtFunc.round(rechargeBalance - reserved_balance, 2) < rechargeAmount) {
                            rechargeAmount = ExtFunc.round(rechargeBalance - reserved_balance, 2);
                        }
                    }
                }
            } else {
                // Below the threshold, or with no percentage, only the paid-in balance is used;
                // when it is zero, the user is offered a recharge.
                if (rechargeBalance == 0) {
                    setBeganPay(false);
                    showSavingNotEnougDialog("储值卡充值余额为0,是否充值？");
                    return;
                }

                rebateAmount = 0;
                if (ExtFunc.round(rechargeBalance - reserved_balance, 2) < total) {
                    rechargeAmount = ExtFunc.round(rechargeBalance - reserved_balance, 2);
                } else {
                    rechargeAmount = total;
                }
            }
        } else {
            // Other cards charge the smaller of the usable balance and the due amount. For
            // example, a balance of 40, a reserve of 10 and a due of 50 charge 30.
            double total = ExtFunc.round(residual_amt - reserved_balance, 2);
            rechargeAmount = (total < mPayAmt) ? total : ExtFunc.round(mPayAmt, 2);
            rebateAmount = 0;
        }
        // A charge of zero or less, or one above the due amount, stops here and unlocks the
        // screen.
        if (ExtFunc.round(rechargeAmount + rebateAmount, 2) <= 0) {
            theTitleTextView.setText("支付金额不能小于等于零！");
            setBeganPay(false);
        } else if (ExtFunc.round(rechargeAmount + rebateAmount, 2) > mPayAmt) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "支付金额计算错误，不能进行支付！");
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "支付金额计算错误，不能进行支付：rebateAmount : " +
                    rebateAmount + "" +
                    " " +
                    "rechargeAmount : " + rechargeAmount);
            setBeganPay(false);
        } else {
            // Paying the full due amount would cut into the reserve, so the user is asked whether
            // to pay with what is left; "yes" runs toPay and "no" unlocks.
            if (reserved_balance > 0 && ExtFunc.round(reserved_balance + mPayAmt, 2) > residual_amt && ExtFunc.round(rechargeAmount + rebateAmount, 2) > 0) {

                SylalinAlertDialog.choice(this, getString(R.string.notice), "当前储值卡余额为" + residual_amt +
                        ",不足消费！\n如在其他设备端已充值，请返回重新查询储值卡以便刷新余额。\n注：当前储值卡留底金额为" + reserved_balance
                        + ",是否使用储值卡剩下余额付款？", "否", () -> setBeganPay(false), "是", this::toPay);
            } else {
                toPay();
            }
        }
    }

    /**
     * Returns the value rounded half-up to 2 decimals. Null, empty or unparsable text returns 0.
     * For example, "12.345" gives 12.35.
     */
    public static double parseDouble2(String val) {
        if (val == null || TextUtils.isEmpty(val)) {
            return 0;
        }
        try {
            double total = parseDouble(val);
            return round(total, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0.00;
        }
    }

    /**
     * Converts through Double.toString first, so the decimal digits as printed are rounded rather
     * than the binary value. For example, 2.675 becomes 2.68. NaN or infinity cannot become a
     * BigDecimal, so they return 0.
     */
    public static double round(double value, int newScale) {
        try {
            BigDecimal b = new BigDecimal(Double.toString(value));
            return b.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Unparsable text is caught by the inner handler and returns 0.
     */
    public static double parseDouble(String val) {
        if (val == null || TextUtils.isEmpty(val)) {
            return 0;
        }
        try {
            double d = 0;
            try {
                d = Double.parseDouble(val);
            } catch (Exception ex) {

            }
            return d;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus marks the screen visible again even when onResume was not called.
        super.onWindowFocusChanged(hasFocus);
        // toPay refuses to start a charge while this screen is paused.
        if (hasFocus) {
            mIsVisible = true;
        }
    }

    /**
     * These are the last checks before a charge: it aborts and unlocks if the screen is not
     * visible, the user has backed out, or the activity is destroyed. Whether a password is asked
     * for depends on mPassWord and the productVersion parameter.
     */
    private void toPay() {
        Log.e("rebateAmount = " + rebateAmount, "rechargeAmount = " + rechargeAmount);
        if (!mIsVisible) {
            DbLog.writeLog("储值卡结算", "", "toPay:界面不可见mIsVisible:" + mIsVisible);
            setBeganPay(false);
            return;
        }
        if (isBack) {
            DbLog.writeLog("储值卡结算", "", "toPay:返回值 isBack:" + isBack);
            setBeganPay(false);
            return;
        }
        if (isDestroyed()) {
            DbLog.writeLog("储值卡结算", "", "toPay:界面已被销毁 isDestroyed");
            setBeganPay(false);
            return;
        }
        if (mPassWord != null && !mPassWord.isEmpty()) {
            // With productVersion "20", pos_need_pwd holds "flag/limit", for example "1/100.00".
            // Flag 1 with a due amount of 100.00 or less charges without a password, while a
            // higher amount shows the dialog. Any other flag always shows the dialog.
            if (DbDao.getSysParam("productVersion", "").equals("20")) {
                try {
                    String pwdInfo = DbDao.getSysParam("pos_need_pwd", "0/0.00");
                    if (pwdInfo.contains("/")) {
                        String[] split = pwdInfo.split("/");
                        if (split.length >= 2) {
                            boolean needpwd = TextUtils.equals(split[0], "1");
                            double pwd_amt = parseDouble2(split[1]);
                            if (needpwd) {
                                if (mPayAmt <= pwd_amt) {
                                    createTransSAV(mSavingNo);
                                } else {
                                    // The dialog checks the entered password. Success goes on to
                                    // createTransSAV, and failure or cancel unlocks the screen.
                                    InputPassWordDialogFragment.newInstance(mSavingNo, mPassWord, isOneCard, new AsyncCompleteBlockWithParcelable<String>() {
                                        @Override
                                        public void onComplete(boolean result, String value, String message) {
                                            if (result) {
                                                createTransSAV(mSavingNo);
                                            } else {
                                                setBeganPay(false);
                                            }
                                        }

                                        @Override
                                        public int describeContents() {
                                            return 0;
                                        }

                                        @Override
                                        public void writeToParcel(Parcel parcel, int i) {

                                        }
                                    }).show(getFragmentManager(), null);
                                }
                            } else {
                                InputPassWordDialogFragment.newInstance(mSavingNo, mPassWord, isOneCard, new AsyncCompleteBlockWithParcelable<String>() {
                                    @Override
                                    public void onComplete(boolean result, String value, String message) {
                                        if (result) {
                                            createTransSAV(mSavingNo);
                                        } else {
                                            setBeganPay(false);
                                        }
                                    }

                                    @Override
                                    public int describeContents() {
                                        return 0;
                                    }

                                    @Override
                                    public void writeToParcel(Parcel parcel, int i) {

                                    }
                                }).show(getFragmentManager(), null);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                InputPassWordDialogFragment.newInstance(mSavingNo, mPassWord, isOneCard, new AsyncCompleteBlockWithParcelable<String>() {
                    @Override
                    public void onComplete(boolean result, String value, String message) {
                        if (result) {
                            createTransSAV(mSavingNo);
                        } else {
                            setBeganPay(false);
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }
                }).show(getFragmentManager(), null);
            }
        } else {
            // With no stored password, the card is charged without a prompt.
            createTransSAV(mSavingNo);
        }
    }

    /**
     * A positive answer opens the recharge dialog. A negative one closes the screen with
     * RESULT_CANCELED.
     */
    private void showSavingNotEnougDialog(String message) {
        SavingNotEnoughDialog.newInstance(message, new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean result, Boolean value, String message) {
                if (result) {
                    gotoRechargeDialog();
                } else {
                    DbLog.writeLog("云会员储值卡", "", "储值卡余额不足，返回");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        }).show(getFragmentManager(), null);
    }

    @OnClick(R.id.theRechargeButton)
    public void onTheRechargeButtonClicked() {
        // Taps less than 500 ms after the previous one are ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        gotoRechargeDialog();
    }

    /**
     * A result carrying a RechargeRequest opens the barcode recharge screen for its amount and
     * real_amount. A message of "success" means the recharge finished inside the dialog, so the
     * balances are reloaded right away.
     */
    private void gotoRechargeDialog() {
        RechargeAmtDialog.getInstance(mSavingNo, card_type, new AsyncCompleteBlockWithParcelable<RechargeRequest>() {
            @Override
            public void onComplete(boolean result, RechargeRequest value, String msg) {
                if (result && value != null) {
                    gotoRecharge(value.amount, value.real_amount);
                }
                if (result && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("success")) {
                    SylalinAlertDialog.show(PayWithSavingActivity.this, getString(R.string.notice),
                            "充值成功！");
                    refreshData();
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        }).show(getFragmentManager(), null);
    }

    //充值
    private void gotoRecharge(double amount, double pay_amt) {
        // The face button is hidden when the face type is 0. The timer is stopped while the
        // recharge screen is open and restarts in onResume; the result is handled in
        // onActivityResult.
        Intent intent = new Intent(this, RechargeWithBarcodeActivity.class);
        intent.putExtra("card_id", mSavingNo);
        intent.putExtra("recharge_amt", amount);
        intent.putExtra("pay_amt", pay_amt);
        if (GCFunc.getFaceType() == 0) {
            intent.putExtra("hide_face_button", true);
        }
        startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF);
        stopWaitTimer();
    }

    /**
     * isYvip() cards are looked up with MemberQueryForSxposflag10, other cards with MemberQuery
     * and searchType "2". On success the four balances onPayNowButtonClicked uses are replaced; on
     * failure the old values stay.
     */
    private void refreshData() {
        GeneralQueryRequest request = new GeneralQueryRequest("MemberQuery", new GeneralQueryParam("searchText", mSavingNo));
        if (isYvip()) {
            request = new GeneralQueryRequest("MemberQueryForSxposflag10", new GeneralQueryParam("searchText", mSavingNo));
        } else {
            request.addParam(new GeneralQueryParam("searchType", "2"));
        }
        theProgressBar.setVisibility(View.VISIBLE);
        Rect.queryVipInfo(this, request, "储值卡查询", 2, mSavingNo, (result, response, message) -> {
            theProgressBar.setVisibility(View.GONE);
            if (result) {
                try {
                    theResidualAmtTextView.setText(String.format("￥ %.2f", ExtFunc.round(response.residual_amt, 2)));
                    residual_amt = response.residual_amt;
                    reserved_balance = response.reserved_balance;
                    rebateBalance = response.rebateBalance;
                    rechargeBalance = response.rechargeBalance;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Charges the card. Non-isYvip() or one-card accounts make no server call and are recorded as
     * paid right away. Otherwise a verify-bill record is written first, then SavPayForSxposflag10
     * is called. Success goes to onPaySuccess. A FAILED reply saying the order number already
     * exists, or any code other than SUCCESS or FAILED, leads to a result query. Any other FAILED
     * reply offers a retry or abandoning.
     */
    private void createTransSAV(String as_vipNo) {

        try {
            if (isDestroyed()) {
                DbLog.writeLog("储值卡结算", "", "createTransSAV:界面已被销毁 isDestroyed");
                setBeganPay(false);
                return;
            }
            theTitleTextView.setText("正在创建交易单,请勿做其他操作");

            createProgressFragment = ProgressFragment.show(this, "正在创建交易单...");

            // 非云会员或一卡通不创建交易单，直接记为支付成功
            if (!isYvip() || isOneCard == 1) {

                theProgressBar.setVisibility(View.GONE);
                if (createProgressFragment != null) {
                    createProgressFragment.dismissAllowingStateLoss();
                }
                onPaySuccess(as_vipNo, "自助收银储值卡支付");
                return;
            }

            SavPayForSxposflagRequest request;
            request = new SavPayForSxposflagRequest();
            request.as_branchNo = GCFunc.getBranchNo();
            request.as_flow_No = as_flow_No;
            request.flowNo = BillNoUtil.getBillNo();
            request.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            request.as_operId = GCFunc.getOperID();
            request.as_vipNo = as_vipNo;
            // The amount charged is rebate plus recharge, rounded; the rebate part is sent as 0
            // unless the card is isYvip() with a gift balance.
            request.pay_amount = ExtFunc.round(rebateAmount + rechargeAmount, 2);
            request.sav_type = "SAVPAY";
            if (isYvip() && rebateBalance > 0) {
                request.rechargeAmount = rechargeAmount;
                request.rebateAmount = rebateAmount;
            } else {
                request.rechargeAmount = rechargeAmount;
                request.rebateAmount = 0.00;
            }
            // The local verify-bill record is written before the network call; deletePlayErrorLogs
            // removes it if the user gives up.
            DbDao.writeVerifyBill(this, BillNoUtil.getBillNo(), "SAV", request.pay_amount, "",
                    request.as_flow_No, "", request.as_oper_Date, as_vipNo, request.rechargeAmount,
                    request.rebateAmount);
            DbLog.writeLog("云会员储值卡", request.flowNo, "储值卡扣款信息：" + request.toJson());

            Rect.SavPayForSposflagRequest(this, request, "call/VipInfo/SavPayForSxposflag10", (result, object,
                                                                                               message) -> {
                theProgressBar.setVisibility(View.GONE);
                if (createProgressFragment != null) {
                    createProgressFragment.dismissAllowingStateLoss();
                }
                if (result != HttpResultCode.SUCCESS) {
                    theTitleTextView.setText(String.format("创建交易单失败：%s", message));
                    DbLog.writeLog("储值卡支付", "", String.format("创建交易单失败：%s", message));
                    if (result == HttpResultCode.FAILED) {
                        // The server already holds this flow number, so the outcome is queried
                        // instead of charging again.
                        if (!TextUtils.isEmpty(message) && message.contains(request.as_flow_No) &&
                                message.contains("订单号已存在")) {
                            DbLog.writeLog("云会员储值卡", request.as_vipNo, "订单号已存在,这样的情况下，查询一下，如果成功，就当成功处 ");
                            queryTransResult(request.as_flow_No, request.as_vipNo, request.pay_amount);
                        } else {
                            SylalinAlertDialog.ask(this, "温馨提示",
                                    String.format("创建交易单失败：%s,是否重新支付？", message), "否", () -> {
                                        deletePlayErrorLogs(request);
                                        setBeganPay(false);
                                    }, "是", () -> {
                                        // A retry reuses the same as_flow_No and writes another
                                        // verify-bill record.
                                        createTransSAV(as_vipNo);
                                    });
                        }
                    } else {
                        theTitleTextView.setText("交易结果查询中,请勿做其他操作");
                        queryTransResult(request.as_flow_No, request.as_vipNo, request.pay_amount);
                    }
                    return;
                }
                Log.i("tag", "创建交易成功.......");
                DbLog.writeLog("云会员储值卡", request.flowNo, "储值卡扣款成功：" + request.toJson());

                onPaySuccess(as_vipNo, request.as_flow_No);
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (createProgressFragment != null) {
                createProgressFragment.dismissAllowingStateLoss();
            }
            theTitleTextView.setText(String.format("创建交易单失败：%s", e.getLocalizedMessage()));
            setBeganPay(false);
        }
    }

    /**
     * Asks QuerySavPayForSxposflag10 for the outcome of the given flow number. Success is treated
     * as a completed charge; failure offers a new query or abandoning. onPaySuccess records
     * rebateAmount plus rechargeAmount, not the pay_amount passed here.
     */
    private void queryTransResult(String as_flow_No, String as_vipNo, double pay_amount) {
        resetWaitTimer();
        SavPayForSxposflagRequest request = new SavPayForSxposflagRequest();
        request.as_branchNo = GCFunc.getBranchNo();
        request.as_flow_No = as_flow_No;
        request.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        request.as_operId = GCFunc.getOperID();
        request.as_vipNo = as_vipNo;
        request.pay_amount = pay_amount;
        ProgressFragment progress = ProgressFragment.show(this, "正在查询支付结果，清稍后....");

        DbLog.writeLog("云会员储值卡", request.as_flow_No, "正在查询支付结果");
        Rect.SavPayForSposflagRequest(this, request, "call/VipInfo/QuerySavPayForSxposflag10",
                (code, response, message) -> {
                    // If the screen is already destroyed, it only unlocks and shows nothing.
                    if (isDestroyed()) {
                        setBeganPay(false);
                        return;
                    }
                    if (progress != null) {
                        progress.dismiss();
                    }
                    if (code != HttpResultCode.SUCCESS) {
                        DbLog.writeLog("储值卡付款", "", String.format("储值卡结算查询失败：%s", message));
                        SylalinAlertDialog.ask(this, "温馨提示", String.format("储值卡结算查询失败：%s,是否重新查询？",
                                message), "否", () -> {
                            deletePlayErrorLogs(request);
                            setBeganPay(false);
                        }, "是", () -> {
                            queryTransResult(request.as_flow_No, request.as_vipNo, request.pay_amount);
                        });
                        return;
                    }

                    onPaySuccess(as_vipNo, request.as_flow_No);
                });
    }

    /**
     * Undoes local verify records after a failed charge. If the exception bill has more than one
     * flow, only this flow is removed, matched by flow number, "SAV" and amount; otherwise the
     * whole exception bill is removed.
     */
    private void deletePlayErrorLogs(SavPayForSxposflagRequest request) {
        String billNo = BillNoUtil.getBillNo();
        ArrayList<PayFlow> exceptionBillPayFlows = DbDao.getExceptionBillPayFlows(billNo);
        if (exceptionBillPayFlows != null && exceptionBillPayFlows.size() > 1) {
            DbLog.writeLog("销售", billNo, "云会员支付失败时，多余一笔核销流水，直接删除这笔核销流水");
            DbDao.removeExceptionBillFlow(request.as_flow_No, "SAV", request.pay_amount);
        } else {
            DbLog.writeLog("销售", billNo, "云会员支付失败时，只有一笔核销流水，直接删除核销单");
            DbDao.removeExceptionBill(billNo, false);
        }
    }

    /**
     * Adds the card pay flow with its rebate and recharge parts and the server flow number. If
     * nothing is left due, the bill is committed; otherwise it returns RESULT_OK (-1) so the
     * caller can collect the rest.
     */
    private void onPaySuccess(String as_vipNo, String flowNo) {
        PayViewModel.shareInstance().addPayFlow(mPayWay, as_vipNo, rebateAmount + rechargeAmount,
                flowNo, "", rebateAmount, rechargeAmount, flowNo);
        if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0) {
            Intent payCommitIntent = new Intent(this, PayCommitActivity.class);
            payCommitIntent.putExtra("tradeNo", "");
            payCommitIntent.putExtra("outTradeNo", "");
            startActivity(payCommitIntent);

            DbLog.writeLog("储值卡结算", as_vipNo, "扣款成功1...");
        } else {
            setResult(-1);
            finish();
            DbLog.writeLog("储值卡结算", as_vipNo, "扣款成功2...");
        }
        setBeganPay(false);
    }

    /**
     * The idle timer stops while the order detail is open and restarts when it closes.
     */
    @OnClick(R.id.thePromotionTextView)
    public void onPromotionTextViewClicked() {
        OrderDetailFragment fragment = OrderDetailFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean result, Object value, String msg) {
                startWaitTimer(MAX_WAIT_SEC, PayWithSavingActivity.this);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
        stopWaitTimer();
        fragment.show(getFragmentManager(), null);
    }

    /**
     * When time runs out, the special-purpose flows are removed, hasErrorBill is called and the
     * screen returns RESULT_CANCELED (0). If any of these steps throws, the exception is printed
     * and the screen stays open.
     */
    @Override
    public void didRemainSecondChanged(int remainSec) {
        if (remainSec <= 0) {
            try {
                removeSpecialPayFlows();
                SaleViewModel.shareInstance().hasErrorBill();
                DbLog.writeLog("云会员储值卡", "", "储值卡扣款信息：finish--didRemainSecondChanged");
                setResult(0);
                finish();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }
}

/*
 * Runs a pay-by-scanned-code screen: on creation it reads the current bill, works out the amount
 * still owed and shows the amounts, then waits for a scanner to deliver a code through key events.
 * A scanned code starts a payment request through Rect.staffPay. An immediate result opens either
 * a commit screen or a failure screen, while a "U" result starts a status-query loop with a capped
 * number of tries. Two flags, mBeganPay and isQuery, are shared by the scan handler, the countdown
 * callback and the cancel button to block new scans, timeout exits and cancelling while a request
 * is pending. A wait timer, started on resume, closes the screen with RESULT_CANCELED when it runs
 * out and nothing is pending.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper1;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.bean.StaffPayResult;
import com.sylalin.ssposult.fragment.OrderDetailFragment;
import com.sylalin.ssposult.util.Rect;

/**
 * Implements TimeCountDownListener to receive the countdown ticks of the timer started through
 * startWaitTimer.
 */
public class PayWithStaffActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Seconds passed to startWaitTimer on each resume and after the order-detail dialog completes.
     */
    private static final int MAX_WAIT_SEC = 120;
    /**
     * settleCode sets mQueryTimes to 1 and query increments it before each request, so this value
     * allows two status queries: the first makes it 2, 2 >= 3 fails and the second makes it 3,
     * then 3 >= 3 stops.
     */
    private static final int MAX_QUERY_TIMES = 3;

    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.thePromotionTextView)
    TextView thePromotionTextView;
    @BindView(R.id.theSrcPriceTextView)
    TextView theSrcPriceTextView;
    @BindView(R.id.theShouldPayTextView)
    TextView theShouldPayTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theTitleImageView)
    ImageView theTitleImageView;
    @BindView(R.id.thePlsTextView)
    TextView thePlsTextView;


    private int mQueryTimes = 1;

    private double mUnDiscountAbleAmt;
    private double mDiscountAbleAmt;
    /**
     * Bill total minus the amount already paid, both rounded to two places; this is the amount
     * sent to staffPay and passed to the failure screen.
     */
    private double mPayAmt;
    private String mPayWay = "CMS";
    /**
     * Last scanned code; onActivityResult resumes querying only when it is non-empty.
     */
    private String mBarCode;
    private PayViewModel payViewModel;
    private String billNo;
    private PRandInfo pRandInfo;
    private boolean isOnlyOnePayWay;

    /**
     * True from the moment a pay request is sent until its callback runs; it blocks scans, timeout
     * exits and cancelling.
     */
    private boolean mBeganPay = false;

    /**
     * The helper assembles key events into a code and hands complete codes to settleCode;
     * per-character callbacks are ignored.
     */
    private ScannerKeyEventHelper1 mScannerKeyEventHelper = new ScannerKeyEventHelper1(new ScannerKeyEventHelper1.ScanListener() {
        @Override
        public void onScanSuccess(String code) {
            settleCode(code);
        }

        @Override
        public void onScanChar(StringBuffer sb, String s) {
        }


    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_with_staff_activity);
        ButterKnife.bind(this);

        // The only difference between the two branches is the colour of the highlighted word.
        if (ExtFunc.isHp(this)) {
            thePlsTextView.setText(Html.fromHtml("请打开<font color= '#00afff'>二维码</font>对准扫码口进行扫描"));
        } else {
            thePlsTextView.setText(Html.fromHtml("请打开<font color= '#00A9F0'>二维码</font>对准扫码口进行扫描"));
        }
        billNo = BillNoUtil.getBillNo();
        payViewModel = PayViewModel.shareInstance();
        double tempItemQty = ExtFunc.round(DbDao.getBillItemQty(billNo), 2);

        mPayAmt = DbDao.getBillTotalAmount(billNo);

        // Example: a total of 100.00 with 30.00 already paid gives 70.00 for both fields.
        mDiscountAbleAmt = mPayAmt = ExtFunc.round(mPayAmt, 2) - ExtFunc.round(payViewModel.getAlreadyPayAmt(), 2);
        mUnDiscountAbleAmt = 0;

        // If any display step throws, the catch still shows the quantity and the amount, but the
        // amount is unformatted.
        try {
            double tempPromotionAmount = DbDao.getBillPromotionAmount(billNo);
            // A discount that rounds to zero, such as 0.004, hides both the original price and the
            // discount line.
            if (ExtFunc.round(tempPromotionAmount, 2) > 0) {
                double tempSrcTotalAmount = DbDao.getBillSrcTotalAmount(billNo);
                theSrcPriceTextView.setText(String.format("原价￥%s", ExtFunc.formatDoubleValueEx(tempSrcTotalAmount)));
                // OR-ing keeps the paint's existing flags while adding strike-through.
                theSrcPriceTextView.getPaint().setFlags(theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                theSrcPriceTextView.setVisibility(View.VISIBLE);
                thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx(tempPromotionAmount)));
                thePromotionTextView.setVisibility(View.VISIBLE);
            } else {
                theSrcPriceTextView.setVisibility(View.GONE);
                thePromotionTextView.setVisibility(View.GONE);
            }

            DbLog.writeLog("扫码付款", billNo, "商品总件数：" + tempItemQty + ", 获取付款金额：" + mPayAmt);

            // 应付
            theShouldPayTextView.setText("应付(共" + tempItemQty + "件)");
            DbLog.writeLog("扫码付款", billNo, "theShouldPayTextView.getText：" + theShouldPayTextView.getText());

            DbLog.writeLog("扫码付款", billNo, "获取付款金额(formatDoubleValueEx)：" + ExtFunc.formatDoubleValueEx(mPayAmt));
            theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mPayAmt));
            DbLog.writeLog("扫码付款", billNo, "theAmtTextView.getText：" + theAmtTextView.getText().toString());
        } catch (Exception e) {
            DbLog.writeLog("结账", billNo, "设置金额和数量异常：" + e.getLocalizedMessage());
            theShouldPayTextView.setText("应付(共" + tempItemQty + "件)");
            theAmtTextView.setText("￥" + mPayAmt);
        }

        setLogImg(theShopLogoImageView);

        if (ExtFunc.isHp(this)) {
            theTitleImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer starts on every resume and stops in onStop.
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    public void setBeganPay(boolean flag) {
        mBeganPay = flag;
        // Every change of the flag also calls resetWaitTimer, both when a request starts and when
        // it ends.
        resetWaitTimer();
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        try {
            // 正在结账中，不让用户返回
            if (mBeganPay || isQuery) {
                return;
            }

            if (remainSecond <= 0) {
                // 抓取条码超时，退出
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Because super is not called, key events, back included, never reach the views or the
        // activity's default key handling. Leaving is left to the cancel button and the timeout.
        mScannerKeyEventHelper.analysisKeyEvent(event);
        return false;
    }

    boolean chgExists = false;

    @Override
    public void settleCode(String barCode) {

        if (mBeganPay || isQuery) {
            return;
        }
        mBarCode = barCode;
        mQueryTimes = 1;

        pay(barCode);
    }

    /**
     * 职工卡付款
     *
     * @param barCode 条码
     */
    private void pay(String barCode) {
        // Missing device code or post id stops here with a toast, before any flag or progress
        // state is touched.
        String code = ApplicationEx.sCode;
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "设备未绑定，请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }
        String postId = ApplicationEx.sPostId;
        if (TextUtils.isEmpty(postId)) {
            Toast.makeText(this, "柜台号为空，请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }
        theProgressBar.setVisibility(View.VISIBLE);
        // The busy flag is set before the request so that scans, cancel and timeout are blocked
        // while it is in flight.
        setBeganPay(true);
        Rect.staffPay(postId, code, barCode, mPayAmt, (isSuccess, response, errMsg) -> {
            setBeganPay(false);
            theProgressBar.setVisibility(View.GONE);
            if (isSuccess) {

                DbLog.writeLog("职工卡", billNo, "支付请求成功:" + response.toString());
                // Non-null data means the payment completed. Null data with TRAN_RESULT "U"
                // schedules a status query after 3 seconds. Any other result is a failure.
                if (response.data != null) {
                    // 支付成功
                    theTitleTextView.setText(String.format("支付成功"));
                    onPaySuccess(response, barCode);
                } else {
                    // 未知交易，进入处理结果查询
                    String transResult = response.TRAN_RESULT;
                    if ("U".equalsIgnoreCase(transResult)) {
                        // isQuery is set before the 3 s delay so the gap before the first query
                        // still counts as busy.
                        isQuery = true;
                        mHandler.postDelayed(() -> query(barCode), 3000L);
                    } else {
                        String failMsg = "交易失败，交易结果：" + transResult;
                        DbLog.writeLog("职工卡", billNo, failMsg);
                        theTitleTextView.setText(failMsg);
                        onPayFailure(failMsg);
                    }
                }
            } else {
                DbLog.writeLog("职工卡", billNo, "交易失败，原因：" + errMsg);
                theTitleTextView.setText(String.format("交易失败，原因：%s", errMsg));
                // 支付失败处理
                onPayFailure(errMsg);
            }
        });
    }

    boolean isQuery = false;

    /**
     * 查询支付结果
     *
     * @param barCode 条码
     */
    public void query(String barCode) {
        isQuery = true;
        // The pre-incremented count is captured in a local for the posted message, so the first
        // query shows 2.
        int queryTimes = ++mQueryTimes;
        mHandler.post(() -> {
            theProgressBar.setVisibility(View.VISIBLE);
            theTitleTextView.setText(String.format("正在查询支付结果，第%d次查询", queryTimes));
            DbLog.writeLog("职工卡", billNo, String.format("正在查询支付结果，第%d次查询", queryTimes));
        });
        Rect.staffPayQuery(ApplicationEx.sCode, ApplicationEx.sPostId, barCode, (isSuccess, response, errMsg) -> {
            // Cleared on every response; retryQueryIfNeed sets it again when it schedules another
            // query.
            isQuery = false;
            if (isSuccess && response != null && response.data != null) {
                // PAY_STATUS "1" means paid and "-1" means failed; any other status, or a failed
                // or empty response, goes to the retry check.
                String payStatus = response.data.PAY_STATUS;
                // 支付成功
                if ("1".equals(payStatus)) {
                    mHandler.post(() -> {
                        theProgressBar.setVisibility(View.GONE);
                        theTitleTextView.setText("支付成功");
                    });
                    // A pay flow is added only while money is still owed, the verify bill is
                    // always written, and the commit screen opens once nothing is owed, with 0 for
                    // both balance extras.
                    if (PayViewModel.shareInstance().getCurrentNeedPayAmt() > 0) {
                        PayViewModel.shareInstance().addPayFlow("CMS", response.data.ACC_NO, response.data.ACTUALPAY, "", response.data.PAYTIME);
                    }
                    DbDao.writeVerifyBill(PayWithStaffActivity.this, BillNoUtil.getBillNo(), "CMS", response.data.ACTUALPAY, "", barCode);
                    if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0) {
                        Intent intent = new Intent(this, PayCommitActivity.class);
                        intent.putExtra("CUST_NAME", response.data.CUST_NAME);
                        intent.putExtra("ACC_BAL", 0);
                        intent.putExtra("REMAIN_BAL", 0);
                        startActivity(intent);
                    }
                } else if ("-1".equals(payStatus)) {
                    // Falls back to a fixed message when the query gave no error text.
                    String failMsg = TextUtils.isEmpty(errMsg) ? "查询结果：支付状态为失败" : errMsg;
                    DbLog.writeLog("职工卡", billNo, "交易失败，原因：" + failMsg);
                    mHandler.post(() -> theTitleTextView.setText(String.format("交易失败，原因：%s", failMsg)));
                    // 支付失败处理
                    onPayFailure(failMsg);
                } else {
                    retryQueryIfNeed(barCode);
                }
            } else {
                retryQueryIfNeed(barCode);
            }
        });
    }

    private void retryQueryIfNeed(String barCode) {
        // Once the cap is reached, the unknown state is treated as a failure and the failure
        // screen opens.
        if (mQueryTimes >= MAX_QUERY_TIMES) {
            mHandler.post(() -> {
                theProgressBar.setVisibility(View.GONE);
                theTitleTextView.setText("支付失败");
            });
            onPayFailure("状态未知，达到最大查询次数,支付失败");
            DbLog.writeLog("职工卡", billNo, "状态未知，达到最大查询次数");
        } else {
            isQuery = true;
            // Retries wait 2 s, shorter than the 3 s before the first query.
            mHandler.postDelayed(() -> query(barCode), 2000L);
        }
    }

    private void onPaySuccess(StaffPayResult response, String barCode) {
        // A pay flow is recorded only if money is still owed; the verify bill is written either
        // way.
        if (PayViewModel.shareInstance().getCurrentNeedPayAmt() > 0) {
            PayViewModel.shareInstance().addPayFlow("CMS", response.data.CUST_ID, response.data.ACTUALPAY, "", response.data.PAYTIME);
        }
        DbDao.writeVerifyBill(PayWithStaffActivity.this, BillNoUtil.getBillNo(), "CMS", response.data.ACTUALPAY, "", barCode);
        updatePayState(response);
        isQuery = false;
    }

    private void updatePayState(StaffPayResult result) {
        // Despite its name, this holds the amount still owed: a partial payment leaving 20.00
        // keeps this screen open, while zero or less opens the commit screen with the balances
        // from the response.
        double allPayedAmt = PayViewModel.shareInstance().getCurrentNeedPayAmt();

        if (allPayedAmt <= 0) {
            Intent intent = new Intent(this, PayCommitActivity.class);
            intent.putExtra("CUST_NAME", result.data.CUST_NAME);
            intent.putExtra("ACC_BAL", result.data.ACC_BAL);
            intent.putExtra("REMAIN_BAL", result.data.REMAIN_BAL);
            startActivity(intent);
        }
    }

    private String errorMessage = "";

    /**
     * Clears isQuery so the cancel button works on return, then opens the failure screen with the
     * way, amount and message.
     */
    private void onPayFailure(String message) {
        theTitleTextView.setText("");
        errorMessage = message;
        isQuery = false;

        Intent intent = new Intent(this, PayWithBarcodeFailureActivity.class);
        intent.putExtra("PAY_WAY", mPayWay);
        intent.putExtra("PAY_AMT", mPayAmt);
        intent.putExtra("MESSAGE", errorMessage);
        // Masking the class hash keeps the request code in 0..65535; onActivityResult computes the
        // same value to match the result.
        startActivityForResult(intent, PayWithBarcodeFailureActivity.class.hashCode() & 0xFFFF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retry needs a matching request code, an earlier scan and a true continueQuery extra;
        // it resets the counter so the retried queries get a full budget.
        if (requestCode == (PayWithBarcodeFailureActivity.class.hashCode() & 0xFFFF) && !TextUtils.isEmpty(mBarCode)) {
            // 点击了重试
            if (data != null && data.hasExtra("continueQuery") && data.getBooleanExtra("continueQuery", false)) {
                DbLog.writeLog("结账", billNo, "从扫码支付失败界面返回点击再试一次");
                mQueryTimes = 1;
                // 重新推送至查询
                theTitleTextView.setText("支付查询中,请勿做其他操作");
                isQuery = true;
                query(mBarCode);
            }
        }
    }


    @OnClick(R.id.thePromotionTextView)
    public void onPromotionTextViewClicked() {
        // The dialog's completion callback restarts the wait timer; its Parcelable methods write
        // nothing, so the callback carries no state when parceled.
        OrderDetailFragment fragment = OrderDetailFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean isSuccess, Object parcelable, String msg) {
                startWaitTimer(MAX_WAIT_SEC, PayWithStaffActivity.this);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        // The timer is stopped before the dialog shows, so the screen cannot time out while the
        // details are open.
        stopWaitTimer();
        fragment.show(getFragmentManager(), null);
    }

    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        // Clicks within 500 ms of the previous one are ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        DbLog.writeLog("职工卡", billNo, "点击了返回：isQuery : " + isQuery + " mBeganPay : " + mBeganPay);
        // Cancelling is refused with a toast while a request or a query is pending.
        if (mBeganPay) {
            Toast.makeText(PayWithStaffActivity.this, "正在创建交易,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isQuery) {
            Toast.makeText(PayWithStaffActivity.this, "正在查询交易,请耐心等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When chgExists is set, only the first pay flow whose way is CHG, case-insensitively, is
        // removed. The break ends the loop right after the removal, so the list is not iterated
        // after being changed.
        if (chgExists) {
            if (payViewModel != null && payViewModel.getPayFlows().size() > 0) {
                for (PayFlow payFlow : payViewModel.getPayFlows()) {
                    if (payFlow.pay_way.equalsIgnoreCase("CHG")) {
                        payViewModel.removePayFlow(payFlow);
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Handles a bill that is fully paid. onCreate stores the gateway trade numbers and calls
 * upload(false). A successful upload leads to print(), which fetches the server's copy of the bill
 * on a worker thread and then prints on the main thread. Every print path ends in finishBill(),
 * which resets the shared PayViewModel and SaleViewModel singletons for the next sale. The retry
 * and finish buttons appear only after a failure, and mUploaded decides what each one does.
 * Results from the upload and the query come back through mHandler and are ignored once the
 * activity is destroyed.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.printer.PrinterUtils;

import java.util.ArrayList;

/**
 * 支付完成: uploads the fully paid bill (Transaction), prints the receipt and the kitchen ticket,
 * clears the sale and goes back to MainActivity. A failed upload can be retried; giving up keeps
 * the bill as an exception bill for later verification.
 */
public class PayCommitActivity extends BaseActivity {
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theRetryButton)
    Button theRetryButton;
    @BindView(R.id.theFinishButton)
    Button theFinishButton;

    /**
     * Read once in onCreate and used for every upload, query, exception-bill call and log entry on
     * this screen.
     */
    private String billNo;
    /**
     * Only copied onto the printed response, together with storePromotion; a missing extra gives
     * 0.
     */
    private double aliPromotion;
    private double storePromotion;
    /**
     * Becomes true only after an upload succeeds. Retry then repeats only the printing, and finish
     * no longer saves the bill as an exception bill.
     */
    private boolean mUploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_commit);
        ButterKnife.bind(this);
        setLogImg(theShopLogoImageView);

        billNo = BillNoUtil.getBillNo();
        Intent intent = getIntent();
        aliPromotion = intent.getDoubleExtra("aliPromotion", 0);
        storePromotion = intent.getDoubleExtra("storePromotion", 0);
        // Kept until the bill is finished, so an exception bill (SaleViewModel.addEBill) carries them.
        DbDao.setSysParam("tradeNo", TextUtils.isEmpty(intent.getStringExtra("tradeNo")) ? "" : intent.getStringExtra("tradeNo"));
        DbDao.setSysParam("outTradeNo", TextUtils.isEmpty(intent.getStringExtra("outTradeNo")) ? "" : intent.getStringExtra("outTradeNo"));

        // A non-empty CUST_NAME is the only case that shows a balance line; other payments leave
        // the message view as it is.
        String custName = intent.getStringExtra("CUST_NAME");
        if (!TextUtils.isEmpty(custName)) {
            // 员工卡支付：ACC_BAL / REMAIN_BAL arrive as double or int
            theMessageTextView.setText(String.format("%s 本次支付后余额：￥%s", custName,
                    ExtFunc.formatDoubleValueEx(numberExtra(intent, "REMAIN_BAL"))));
        }
        DbLog.writeLog("结账", billNo, "支付完成，进入提交数据界面 payWay:" + intent.getStringExtra("payWay")
                + " tradeNo:" + intent.getStringExtra("tradeNo") + " outTradeNo:" + intent.getStringExtra("outTradeNo"));
        upload(false);
    }

    /**
     * Bundle.get returns the boxed value whatever its numeric type, so an Integer 88 becomes 88.0
     * and a Double 12.5 stays 12.5. Missing extras, a null bundle or a non-numeric value all give
     * 0.
     */
    private static double numberExtra(Intent intent, String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private void upload(boolean isRetry) {
        // Both buttons are hidden while a request is running, so neither can start a second action
        // in the middle of it.
        theRetryButton.setVisibility(View.GONE);
        theFinishButton.setVisibility(View.GONE);
        theProgressBar.setVisibility(View.VISIBLE);
        theTitleTextView.setText("支付成功，正在提交数据...");

        VipInfo vip = DbDao.getVipInfo();
        ArrayList<PayFlow> payFlows = PayViewModel.shareInstance().getPayFlows();
        boolean isShpPay = false;
        // A single coupon pay way among the flows is enough to set isShpPay.
        for (PayFlow payFlow : payFlows) {
            if (GCFunc.isShpPayWay(payFlow.pay_way)) {
                isShpPay = true;
                break;
            }
        }
        // When a coupon pay way was used and GCFunc.isShpPayNoGift() is set, an empty list is
        // uploaded in place of the bill's stored gifts.
        ArrayList<GiftCertificate> gifts = (isShpPay && GCFunc.isShpPayNoGift()) ? new ArrayList<>() : DbDao.getBillGifts(billNo);
        Transaction.uploadTransactionData(this, billNo, SaleViewModel.shareInstance().getSaleFlows(), payFlows,
                gifts, DbDao.getPRandInfo(billNo), vip == null ? "" : vip.card_id, vip != null && vip.isOneCard ? "1" : "0",
                isRetry, "", "0", (success, response, isNoRetry, errMessage) -> mHandler.post(() -> {
                    // A result that arrives after the screen is destroyed is dropped, so no views
                    // are touched.
                    if (isDestroyed()) {
                        return;
                    }
                    theProgressBar.setVisibility(View.GONE);
                    // A non-null response counts as uploaded even when success is false.
                    if (success || response != null) {
                        mUploaded = true;
                        // Once the bill is on the server, any exception-bill record for it is
                        // removed, so it is not verified later as a failed bill.
                        DbDao.removeExceptionBill(billNo);
                        print();
                    } else {
                        DbLog.writeLog("结账", billNo, "提交数据失败：" + errMessage);
                        theTitleTextView.setText("数据提交失败：" + errMessage);
                        theRetryButton.setVisibility(View.VISIBLE);
                        theFinishButton.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @OnClick(R.id.theRetryButton)
    public void onRetryButtonClicked() {
        if (mUploaded) {
            print();
        } else {
            upload(true);
        }
    }

    /**
     * Upload given up: the bill is kept as an exception bill, to be verified later, and a new one
     * starts.
     */
    @OnClick(R.id.theFinishButton)
    public void onFinishButtonClicked() {
        // If the upload succeeded, or an exception bill already exists for billNo, the bill is
        // closed normally rather than saved a second time.
        if (mUploaded || !DbDao.getExceptionBill(billNo).isEmpty()) {
            // a bill paid through a gateway was kept as an exception bill when the payment was sent
            finishBill();
        } else {
            DbLog.writeLog("结账", billNo, "提交数据失败，保存为异常单");
            // Only addEBill runs here, not finishBill, so the trade numbers in the system params
            // and the shared sale state are not reset on this path.
            SaleViewModel.shareInstance().addEBill();
            backToMain();
        }
    }

    private void print() {
        theTitleTextView.setText("数据提交成功，正在打印小票...");
        theProgressBar.setVisibility(View.VISIBLE);
        // The query runs on a worker thread. Its outcome is posted back through mHandler before
        // any view changes.
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder errorMsg = new StringBuilder();
            AccountQueryResponse response = Transaction.queryTransactionData(this, GCFunc.getBranchNo(), billNo, errorMsg);
            mHandler.post(() -> {
                if (isDestroyed()) {
                    return;
                }
                theProgressBar.setVisibility(View.GONE);
                if (response == null) {
                    // errorMsg loses its first character when it is longer than one character, so
                    // a five-character message shows its last four.
                    theTitleTextView.setText("查询打印数据失败：" + (errorMsg.length() > 1 ? errorMsg.substring(1) : errorMsg.toString()));
                    theRetryButton.setVisibility(View.VISIBLE);
                    theFinishButton.setVisibility(View.VISIBLE);
                    return;
                }
                // These totals come from the local PayViewModel and replace whatever the queried
                // response held.
                response.mPayNo = billNo;
                response.mCostAmt = PayViewModel.shareInstance().getSrcTotalAmount();
                response.mDiscountAmt = PayViewModel.shareInstance().getPromotionAmount();
                response.mPayAmt = PayViewModel.shareInstance().getTotalAmount();
                response.aliPromotion = aliPromotion;
                response.storePromotion = storePromotion;
                // printCd always runs first. When the receipt is not printed by this device, the
                // bill is finished right after it.
                PrinterUtils.printCd(this, response, false);
                if (GCFunc.isNotSelfPrintBill()) {
                    finishBill();
                    return;
                }
                // finishBill runs in every branch of the callback, so a printer failure never
                // blocks the bill. When ok is true but no printer is returned, nothing is printed
                // or logged.
                PrinterUtils.getPrinter(this, (ok, printer, msg) -> {
                    if (ok && printer != null) {
                        printer.printAccountBill(response);
                        printer.Close();
                    } else if (!ok) {
                        DbLog.writeLog("结账", billNo, "小票打印失败：" + msg);
                    }
                    finishBill();
                });
            });
        });
    }

    private void finishBill() {
        DbLog.writeLog("结账", billNo, "结账完成");
        // The trade numbers saved in onCreate are cleared only here, once the bill is complete.
        DbDao.setSysParam("tradeNo", "");
        DbDao.setSysParam("outTradeNo", "");
        SaleViewModel.shareInstance().clearGifts();
        SaleViewModel.shareInstance().clearPRandInfo();
        PayViewModel.shareInstance().startNewBill();
        backToMain();
    }

    private void backToMain() {
        setResult(RESULT_OK);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward and closes the
        // screens above it, instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

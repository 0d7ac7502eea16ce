/*
 * Checks whether the current bill has been paid. onCreateView fixes the amount due and shows it
 * with the bill number, and each query asks YHCPayViewModel whether that bill was paid. mInQuery
 * allows only one query at a time and keeps the dialog open while it runs. On success the payment
 * is recorded in PayViewModel before the dialog closes; on any other result the reason is shown
 * and the customer can query again.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.YHCPayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

import java.util.Date;

/**
 * 额度支付 (YHC): the customer pays the amount due against the bill number (the YHC pay_id) and the
 * result is queried here, by the button or by any scan. A paid result is written as a YHC pay
 * flow and reported to the block with the amount.
 */
public class QuotaPayDialogFragment extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theAmtTextView)
    TextView theAmtTextView;
    @BindView(R.id.thePayNoTextView)
    TextView thePayNoTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    private Unbinder unbinder;
    /**
     * The same object as the base class's mCompleteBlock, typed for the Double amount passed on
     * success.
     */
    private AsyncCompleteBlockWithParcelable<Double> mPayCompleteBlock;
    /**
     * The amount due when the dialog was created. The amount shown, logged, recorded and reported
     * is always this value, even if the due amount changes later.
     */
    private double mPayAmt;
    /**
     * True from the start of a query until its callback runs; it blocks both a second query and
     * the close button.
     */
    private boolean mInQuery = false;

    public static QuotaPayDialogFragment newInstance(AsyncCompleteBlockWithParcelable<Double> block) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", block);
        QuotaPayDialogFragment fragment = new QuotaPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_quota_pay, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            super.mCompleteBlock = mPayCompleteBlock = args.getParcelable("completeBlock");
        }
        mPayAmt = PayViewModel.shareInstance().getCurrentNeedPayAmt();
        theAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mPayAmt));
        thePayNoTextView.setText("订单号：" + BillNoUtil.getBillNo());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.5333, 0.7291, 0.5409);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        // Closing during a query is refused. The callback returns early once the dialog is no
        // longer visible, so a payment confirmed after closing would never be recorded.
        if (mInQuery) {
            return;
        }
        dismissAllowingStateLoss();
        if (mPayCompleteBlock != null) {
            mPayCompleteBlock.onComplete(false, null, null);
        }
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // Taps within 1000 ms of the last one are dropped, on top of the binding's debounce.
        if (LimitClickUtil.isFastClick(1000)) {
            return;
        }
        query();
    }

    @Override
    public void settleCode(String code) {
        // The scanned content is not used; any scan just starts a query for the current bill.
        query();
    }

    private void query() {
        if (mInQuery) {
            return;
        }
        mInQuery = true;
        // Gives the dialog its full wait time again, so starting a query counts as activity.
        mWaitSecond = MAX_WAIT_SECOND;
        // Read for each query and kept in a local, so the log and the pay flow use the same id
        // that was queried.
        String payId = BillNoUtil.getBillNo();
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setText("正在查询支付结果...");
        YHCPayViewModel.payResultQuery(payId, (code, response, message) -> {
            // Cleared before the visibility check so the flag never stays set after a callback,
            // even when the dialog has already closed.
            mInQuery = false;
            // The views may already be unbound after the dialog closed, so nothing on screen is
            // touched then.
            if (!isVisible()) {
                return;
            }
            theProgressBar.setVisibility(View.GONE);
            if (code == YHCPayViewModel.ResultCode.SUCCESS) {
                DbLog.writeLog("额度支付", payId, "支付成功，金额：" + mPayAmt);
                // Records a YHC pay flow with an empty second field, the fixed amount, the pay id
                // and the current time as yyyy-MM-dd HH:mm:ss. This runs before the dismiss, so
                // the flow already exists when the block is called.
                PayViewModel.shareInstance().addPayFlow("YHC", "", mPayAmt, payId,
                        ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dismissAllowingStateLoss();
                if (mPayCompleteBlock != null) {
                    mPayCompleteBlock.onComplete(true, mPayAmt, null);
                }
            } else {
                // A null message shows just the prefix. The progress bar is already hidden, so the
                // customer may query again.
                theMessageTextView.setText("未查询到支付成功：" + (message == null ? "" : message));
            }
        });
    }
}

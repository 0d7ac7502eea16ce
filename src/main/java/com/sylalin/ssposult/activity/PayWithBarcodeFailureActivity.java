/*
 * Builds its labels once in onCreate from the PAY_WAY, PAY_AMT and MESSAGE extras. Every way out
 * goes through back(), which stops the countdown and returns RESULT_OK with the continueQuery
 * flag. The countdown starts in onResume and stops in onStop, so it begins again from the full 60
 * seconds each time the screen comes back to the front.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

/**
 * 支付失败: shows the pay way, amount and reason of a failed payment. "再试一次" returns
 * continueQuery=true so the caller queries the trade again; back or timeout returns false.
 */
public class PayWithBarcodeFailureActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Countdown length in seconds. When it runs out, the screen closes as a cancel.
     */
    private static final int MAX_WAIT_SEC = 60;

    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.thePayWayTextView)
    TextView thePayWayTextView;
    @BindView(R.id.thePayAmtTextView)
    TextView thePayAmtTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_barcode_failure);
        ButterKnife.bind(this);
        setLogImg(theShopLogoImageView);

        Intent intent = getIntent();
        String payWay = intent.getStringExtra("PAY_WAY");
        // An empty code skips the name lookup. The label shows the pay way's name if one is found,
        // otherwise the raw code, and an empty string for null.
        String payName = TextUtils.isEmpty(payWay) ? "" : DbDao.getPayName(payWay);
        thePayWayTextView.setText("付款方式：" + (TextUtils.isEmpty(payName) ? (payWay == null ? "" : payWay) : payName));
        // A missing amount shows as 0.
        thePayAmtTextView.setText("付款金额：￥" + ExtFunc.formatDoubleValueEx(intent.getDoubleExtra("PAY_AMT", 0)));
        String message = intent.getStringExtra("MESSAGE");
        theMessageTextView.setText("失败原因：" + (message == null ? "" : message));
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

    @OnClick(R.id.theRetryButton)
    public void onRetryButtonClicked() {
        back(true);
    }

    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        back(false);
    }

    private void back(boolean continueQuery) {
        // The timer is stopped before finishing, so a late tick cannot call back() a second time.
        stopWaitTimer();
        // The result code is always RESULT_OK, so the caller must read continueQuery to tell retry
        // from cancel.
        setResult(RESULT_OK, new Intent().putExtra("continueQuery", continueQuery));
        finish();
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // Values above 1 only update the label. At 1 or below the screen closes as if cancel had
        // been pressed.
        if (remainSecond > 1) {
            theCancelButton.setText(String.format("返回(%ds)", remainSecond));
        } else {
            back(false);
        }
    }
}

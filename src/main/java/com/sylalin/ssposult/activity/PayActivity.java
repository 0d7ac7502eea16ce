/*
 * Lists the payment ways a bill can be paid with, shows the bill total and any promotion amount,
 * and runs a wait timer that cancels the screen when it runs out. Payment ways are loaded from
 * DbDao and filtered down to one online set, depending on whether SylaLin pay is enabled. Choosing
 * a way opens PayWithBarcodeActivity for a result. A successful result is recorded in PayViewModel
 * as a pay flow and the list is refreshed; once nothing is left to pay, PayCommitActivity is
 * started. The timer runs from onResume to onStop and is paused while the order detail dialog is
 * open.
 */
package com.sylalin.ssposult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.PayFlowAdapter;
import com.sylalin.ssposult.fragment.OrderDetailFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements PayFlowAdapter.ActionBlock,
        BaseActivity.TimeCountDownListener {
    /**
     * Seconds the screen waits for a choice before didRemainSecondChanged cancels it.
     */
    private static final int MAX_WAIT_SEC = 30;

    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    @BindView(R.id.thePromotionTextView)
    TextView thePromotionTextView;
    @BindView(R.id.theLogoImageView)
    ImageView theLogoImageView;
    @BindView(R.id.thePayFlowListView)
    ListView thePayFlowListView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;

    /**
     * Null when DbDao returns no payments, in which case no adapter is created either.
     */
    ArrayList<Payment> mPayments;
    PayFlowAdapter mPayFlowAdapter;
    private double mTotalAmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity);
        ButterKnife.bind(this);

        //载入支付列表
        mPayments = DbDao.getValidPayments();
        if (mPayments != null) {
            // Only one set of online pay ways is offered: with SylaLin pay enabled, ZFB and WXZ are
            // dropped, otherwise SZF and SWX. Matching ignores case.
            if(DbDao.sylaLinPayEnable()){
                for (int i=0; i < mPayments.size(); i++) {
                    if (mPayments.get(i).pay_way.equalsIgnoreCase("ZFB")
                            ||mPayments.get(i).pay_way.equalsIgnoreCase("WXZ")) {
                        // Removing shifts the later items left, so i is stepped back to recheck
                        // the same index; for example, [ZFB, WXZ, CASH] ends as [CASH].
                        mPayments.remove(i);
                        i--;
                    }
                }
            }else{
                for (int i=0; i < mPayments.size(); i++) {
                    if (mPayments.get(i).pay_way.equalsIgnoreCase("SZF")
                            ||mPayments.get(i).pay_way.equalsIgnoreCase("SWX")) {
                        mPayments.remove(i);
                        i--;
                    }
                }
            }
            mPayFlowAdapter = new PayFlowAdapter(this, mPayments);
            mPayFlowAdapter.setActionBlock(this);
            thePayFlowListView.setAdapter(mPayFlowAdapter);
        }

        // Both the total and the promotion amount are read for the bill number currently held by
        // BillNoUtil.
        mTotalAmt = DbDao.getBillTotalAmount(BillNoUtil.getBillNo());

        //显示优惠金额
        double billPromotionAmount = DbDao.getBillPromotionAmount(BillNoUtil.getBillNo());
        SpannableString ss = new SpannableString("￥"+ ExtFunc.formatDoubleValueEx(mTotalAmt));
        RelativeSizeSpan redSpan = new RelativeSizeSpan(1.2f);
        // The span starts at index 1, so only the digits after ￥ are drawn 1.2 times larger.
        ss.setSpan(redSpan, 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        theTotalAmtTextView.setText(ss);

        // The promotion line shows only when the amount, rounded with ExtFunc.round to two places,
        // is above zero; INVISIBLE keeps its space in the layout.
        if (ExtFunc.round(billPromotionAmount, 2) > 0) {
            thePromotionTextView.setText(String.format("已优惠￥%s", ExtFunc.formatDoubleValueEx(billPromotionAmount)));
            thePromotionTextView.setVisibility(View.VISIBLE);
        }
        else
            thePromotionTextView.setVisibility(View.INVISIBLE);

        setLogImg(theLogoImageView);
    }

    @Override
    public void onStart() {
        super.onStart();

        //播放选择支付
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_select_payway);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the timer at MAX_WAIT_SEC on every resume, including the return from the barcode
        // screen.
        startWaitTimer(MAX_WAIT_SEC, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer whenever the screen leaves the foreground, for example while
        // PayWithBarcodeActivity is open.
        stopWaitTimer();
    }

    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        // RESULT_CANCELED tells the caller that no payment was completed.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.thePromotionTextView)
    public void onPromotionTextViewClicked() {
        OrderDetailFragment orderDetailFragment = OrderDetailFragment
                .newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean success, Object object, String errorString) {
                startWaitTimer(MAX_WAIT_SEC, PayActivity.this);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
        // The timer stops while the detail dialog is open and restarts at MAX_WAIT_SEC from the
        // dialog's completion block.
        stopWaitTimer();
        orderDetailFragment.show(getFragmentManager(), null);
    }

    @Override
    public void onPayWaySelected(String payWay) {
        // Taps that LimitClickUtil.isFastClick(500) flags are dropped, so one tap opens one
        // barcode screen.
        if (LimitClickUtil.isFastClick(500)) return;

        JSONArray array = new JSONArray();
        for (SaleFlow saleFlow : SaleViewModel.shareInstance().getSaleFlows()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goods_id", TextUtils.isEmpty(saleFlow.item_no) ? "" : saleFlow.item_no.trim());
                jsonObject.put("goods_name", saleFlow.item_name);
                jsonObject.put("quantity", ExtFunc.round(saleFlow.sale_qnty, 2));
                jsonObject.put("price", ExtFunc.round(saleFlow.sale_price, 2));

                String subNo;
                if (GCFunc.pay_subno()) {
                    subNo = TextUtils.isEmpty(saleFlow.item_subno) ? "" : saleFlow.item_subno.trim();
                    jsonObject.put("item_subno", subNo);
                }

                array.put(jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, PayWithBarcodeActivity.class);
        // The request code is the class hash masked to its low 16 bits, so it falls in 0 to 65535;
        // for example, 0x1A2B3C4D gives 0x3C4D. onActivityResult recomputes it the same way so the
        // two match.
        startActivityForResult(intent, PayWithBarcodeActivity.class.hashCode() & 0xFFFF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int code = PayWithBarcodeActivity.class.hashCode() & 0xFFFF;
        if (requestCode == code && resultCode == RESULT_OK) {
            String payWay = data.getStringExtra("PAY_WAY");
            // PAY_AMT defaults to 0 when the extra is absent.
            double amt = data.getDoubleExtra("PAY_AMT", 0);
            String trade_no = data.getStringExtra("TRADE_NO");
            String out_trade_no = data.getStringExtra("OUT_TRADE_NO");
            String trade_time = data.getStringExtra("TRADE_TIME");
            PayViewModel.shareInstance().addPayFlow(payWay, "",
                    amt, payWay.equalsIgnoreCase("ZFB") ? trade_no : out_trade_no, trade_time);
            updatePayState();
        }
        // super runs for every result, so results for other request codes still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePayState() {
        // mPayFlowAdapter is created in onCreate only when payments were loaded.
        mPayFlowAdapter.notifyDataSetChanged();

        // A remaining amount of zero or below counts as fully paid; this activity stays open
        // beneath PayCommitActivity.
        if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0) {
            Intent intent = new Intent(this, PayCommitActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // Above 1 second the cancel button shows the countdown; at 1 or below, the screen cancels
        // itself just as the cancel button would.
        if (remainSecond > 1)
            theCancelButton.setText(String.format("取消支付(%ds)", mWaitSecond));
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}

/*
 * Dialog fragment that looks up a stored-value card by number and then settles a payment against
 * it, recording the business order number and splitting the payment into a recharge part and a
 * rebate part. The card number typed on the query panel goes to Rect.query10VipInfo, and the
 * result is shown on the info panel and kept in mVipInfo. The verify panel then collects the
 * amounts and the order number. Submitting runs a chain in which each step starts only after the
 * previous one succeeds: local checks on the order number, then the QuerySavPayForLocal call, then
 * the QuerySavPayForSxposflag10 call, and finally the SavPayForSxposflag10 call. When a check or
 * server call fails, a dialog appears whose cancel action restarts the base class wait timer; the
 * timer is stopped when a query starts, and mWaitSecond is reset on each keystroke.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.Rect;

import java.util.Date;

public class SavVerifyDialogFrag extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theReQueryButton)
    Button theReQueryButton;
    @BindView(R.id.theVerifyButton)
    Button theVerifyButton;
    @BindView(R.id.theBackButton)
    Button theBackButton;
    @BindView(R.id.theVerifyButton1)
    Button theVerifyButton1;
    @BindView(R.id.thePayAmtTextView)
    EditText thePayAmtTextView;
    @BindView(R.id.theVoucherNOTextView)
    EditText theVoucherNOTextView;
    @BindView(R.id.theRechargeAmountTextView)
    EditText theRechargeAmountTextView;
    @BindView(R.id.theRebateAmountTextView)
    EditText theRebateAmountTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theInfoLayout)
    RelativeLayout theInfoLayout;
    @BindView(R.id.theQueryLayout)
    LinearLayout theQueryLayout;
    @BindView(R.id.theVerifyInfoLayout)
    RelativeLayout theVerifyInfoLayout;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theVipNameTextView)
    TextView theVipNameTextView;
    @BindView(R.id.thePhoneTextView)
    TextView thePhoneTextView;
    @BindView(R.id.theAccTextView)
    TextView theAccTextView;
    @BindView(R.id.theDepositTextView)
    TextView theDepositTextView;
    @BindView(R.id.theVipNoTextView1)
    TextView theVipNoTextView1;

    /**
     * Holds the ButterKnife binding made in onCreateView so onDestroyView can release the bound
     * view references.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_sav_verify, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Replaces whatever label the layout gives the confirm button with the query label,
        // because this button starts the card lookup rather than confirming anything.
        theConfirmButton.setText("查询");

        // The system soft keyboard is suppressed so that only the GeneralKeyboardControl installed
        // on the next line feeds the card number field.
        ExtFunc.disableShowSoftInput(theInputEditText);
        final GeneralKeyboardControl gck = GeneralKeyboardControl.install(theInputEditText, view, 24);
        // Each text change sets mWaitSecond back to MAX_WAIT_SECOND, so the wait countdown
        // restarts while the operator is still typing.
        gck.setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);
        // Any failure to write the entry log is swallowed so that it cannot stop the dialog from
        // opening.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入储值卡核销界面");
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the @BindView fields must not be touched, which is why the query
        // callback checks isVisible() before updating views.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.7409);

        // The wait timer starts again on every resume, including after the dialog returns from
        // another screen.
        startWaitTimer();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // All spaces are removed, so a number typed in groups such as "6222 0001" is queried as
        // "62220001".
        String theVipNo = theInputEditText.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(theVipNo)) {
            // An empty number does not start a query; the field's hint text is shown as the prompt
            // instead.
            toastMessage(theInputEditText.getHint().toString());
            return;
        }

        // The timer is stopped before the isYvip() check, so it is also left stopped when that
        // check returns false.
        stopWaitTimer();
        if (!isYvip()) {
            return;
        }
        query10(theVipNo);
    }

    /**
     * The three panels (query, info, verify-info) act as one screen at a time; each of these three
     * handlers shows exactly one panel and hides the other two.
     */
    @OnClick(R.id.theReQueryButton)
    public void onTheReQueryButtonClicked() {
        theQueryLayout.setVisibility(View.VISIBLE);
        theInfoLayout.setVisibility(View.GONE);
        theVerifyInfoLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.theVerifyButton)
    public void onTheVerifyButtonClicked() {
        theQueryLayout.setVisibility(View.GONE);
        theInfoLayout.setVisibility(View.GONE);
        theVerifyInfoLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.theBackButton)
    public void onTheBackButtonClicked() {
        theQueryLayout.setVisibility(View.GONE);
        theInfoLayout.setVisibility(View.VISIBLE);
        theVerifyInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Set only by displayVipInfo after a successful lookup. Re-querying does not clear it, so the
     * previously found card stays the settlement target until a new lookup succeeds.
     */
    private VipInfo mVipInfo;

    @OnClick(R.id.theVerifyButton1)
    public void onTheVerifyButton1Clicked() {
        // With no card looked up yet, the button does nothing and shows no message.
        if (null != mVipInfo) {
            String as_vipNo = mVipInfo.card_id;
            double pay_amount = 0;
            if (TextUtils.isEmpty(thePayAmtTextView.getText()) ||
                    TextUtils.isEmpty(thePayAmtTextView.getText().toString().trim())) {
                toastMessage("请输入支付金额");
                return;
            }
            try {
                // Double.valueOf throws on text that is not a number, such as "12a", and the catch
                // turns that into a toast; a parsed value of zero or below is rejected separately.
                pay_amount = Double.valueOf(thePayAmtTextView.getText().toString().trim());
                if (pay_amount <= 0) {
                    toastMessage("支付金额不能为0");
                    return;
                }
            } catch (Exception e) {
                toastMessage("支付金额输入有误，请输入支付金额");
                return;
            }

            String as_flow_No;
            if (TextUtils.isEmpty(theVoucherNOTextView.getText())
                    || TextUtils.isEmpty(theVoucherNOTextView.getText().toString().trim())) {
                toastMessage("请输入业务单号");
                return;
            }
            as_flow_No = theVoucherNOTextView.getText().toString().trim();

            double rechargeAmount = 0;
            if (TextUtils.isEmpty(theRechargeAmountTextView.getText())
                    || TextUtils.isEmpty(theRechargeAmountTextView.getText().toString().trim())) {
                toastMessage("请输入充值实付金额");
                return;
            }
            try {
                // Unlike the payment amount, the recharge and rebate amounts only have to parse,
                // so a value of 0 is accepted here.
                rechargeAmount = Double.valueOf(theRechargeAmountTextView.getText().toString().trim());
            } catch (Exception e) {
                toastMessage("充值实付金额输入有误，请输入充值实付金额");
                return;
            }

            double rebateAmount = 0;
            if (TextUtils.isEmpty(theRebateAmountTextView.getText())
                    || TextUtils.isEmpty(theRebateAmountTextView.getText().toString().trim())) {
                toastMessage("请输入赠送金额");
                return;
            }
            try {
                rebateAmount = Double.valueOf(theRebateAmountTextView.getText().toString().trim());
            } catch (Exception e) {
                toastMessage("赠送金额输入有误，请输入赠送金额");
                return;
            }

            // Both sides are rounded with ExtFunc.round to 2 places so that the sum of two doubles
            // can match the typed total. For example, 80 + 20 against a payment of 100 passes,
            // while 80 + 19.99 gives 99.99 and is rejected.
            if (ExtFunc.round(rechargeAmount + rebateAmount, 2) != ExtFunc.round(pay_amount, 2)) {
                toastMessage("充值实付金额+增送金额 应该要等于支付金额！");
                return;
            }
            checkVerifyPay(as_vipNo, pay_amount, as_flow_No, rechargeAmount, rebateAmount);
        }
    }

    /**
     * Shows the progress bar, clears the old message, and asks Rect.query10VipInfo to look up the
     * card under the "储值卡" category. On failure the returned message is shown; on success the card
     * is displayed.
     */
    private void query10(String theVipNo) {
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        try {
            Rect.query10VipInfo(getActivity(), "储值卡", theVipNo, (result, tag, message) -> {
                // The answer arrives later, possibly after the dialog has been closed and its
                // views unbound, so the callback returns without touching any view unless the
                // dialog is still visible.
                if (!isVisible()) {
                    return;
                }
                theProgressBar.setVisibility(View.INVISIBLE);
                try {
                    theInputEditText.setEnabled(true);
                    theInputEditText.setSelection(theInputEditText.getText().length());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (!result) {
                    theMessageTextView.setText(message);
                } else {
                    displayVipInfo(tag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This branch covers only exceptions thrown while issuing the request. Failures
            // reported by the callback go through the message branch above.
            theMessageTextView.setText(String.format("%s发生异常2：%s", "储值卡", e.getMessage()));
        }
    }

    /**
     * Stores the card for the verify step and switches to the info panel. The card number is
     * written to both the info panel and the verify panel, so the verify panel also shows which
     * card will be charged.
     */
    private void displayVipInfo(VipInfo vipInfo) {
        mVipInfo = vipInfo;

        theQueryLayout.setVisibility(View.GONE);
        theInfoLayout.setVisibility(View.VISIBLE);
        theVerifyInfoLayout.setVisibility(View.GONE);
        theVipNoTextView.setText("卡    号：" + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
        theVipNoTextView1.setText("卡    号：" + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
        theVipNameTextView.setText("名    称：" + ExtFunc.flatStrCenter2Start1(vipInfo.vip_name));
        thePhoneTextView.setText("手机号：" + ExtFunc.flatStrCenter2Start(vipInfo.mobile));
        theAccTextView.setText("积    分：" + ExtFunc.formatDoubleValueEx(vipInfo.vip_accnum));
        theDepositTextView.setText("余    额：" + ExtFunc.formatDoubleValueEx(vipInfo.residual_amt));
    }

    /**
     * Second server check. It sends the same request fields as checkVerifyPay to
     * QuerySavPayForSxposflag10 and moves on to removeSAV only when the result code is SUCCESS.
     */
    private void verifyPay(String as_vipNo, double pay_amount, String as_flow_No, double rechargeAmount, double rebateAmount) {
        final SavPayForSxposflagRequest ppr = new SavPayForSxposflagRequest();
        ppr.as_branchNo = GCFunc.getBranchNo();
        ppr.as_flow_No = as_flow_No;
        ppr.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        ppr.as_operId = GCFunc.getOperID();
        ppr.as_vipNo = as_vipNo;
        ppr.pay_amount = pay_amount;

        final ProgressFragment waitingDlg = ProgressFragment.show(getActivity(), "查询中.....");

        Rect.SavPayForSposflagRequest(getActivity(), ppr, "call/VipInfo/QuerySavPayForSxposflag10", (code, appDrawInfo, strDD) -> {
            // The waiting dialog is closed before the result is handled, so it is also closed on
            // failure.
            if (waitingDlg != null)
                waitingDlg.dismiss();
            if (code != HttpResultCode.SUCCESS) {
                DbLog.writeLog("核销", ppr.as_flow_No, "云会员支付结果查询失败" + strDD);
                // The wait timer restarts only through the action passed with the cancel label;
                // the confirm label has no action attached.
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，未支付成功", getString(R.string.cancel), () -> {
                    startWaitTimer();
                }, getString(R.string.confirm), null);
            } else {
                removeSAV(as_vipNo, pay_amount, as_flow_No, rechargeAmount, rebateAmount);
            }
        });
    }

    /**
     * Local checks come first and need no network call. The order number must contain
     * GCFunc.getBranchNo1() and GCFunc.getPosID() as substrings, and it must have no entries in
     * DbDao.getExceptionBillPayFlows1. For example, if those values were "0012" and "03", an order
     * number containing both strings passes the first two checks.
     */
    private void checkVerifyPay(String as_vipNo, double pay_amount, String as_flow_No, double rechargeAmount, double rebateAmount) {
        //业务单号须属于本门店、本POS
        if (!as_flow_No.contains(GCFunc.getBranchNo1())) {
            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败:不允许跨门店储值卡核销！", getString(R.string.cancel),
                    () -> {
                        startWaitTimer();
                    }, getString(R.string.confirm), null);
            return;
        }
        if (!as_flow_No.contains(GCFunc.getPosID())) {
            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败:不允许跨POS储值卡核销！", getString(R.string.cancel),
                    () -> {
                        startWaitTimer();
                    }, getString(R.string.confirm), null);
            return;
        }
        //该单存在结算核销单时，须到单据核销中处理
        if (DbDao.getExceptionBillPayFlows1(as_flow_No).size() > 0) {
            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败:该单存在结算核销单，请到[单据核销]里核销该订单", getString(R.string.cancel),
                    () -> {
                        startWaitTimer();
                    }, getString(R.string.confirm), null);
            return;
        }
        // The request is built only after all local checks pass, and its fields match the ones
        // verifyPay sends.
        final SavPayForSxposflagRequest ppr = new SavPayForSxposflagRequest();
        ppr.as_branchNo = GCFunc.getBranchNo();
        ppr.as_flow_No = as_flow_No;
        ppr.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        ppr.as_operId = GCFunc.getOperID();
        ppr.as_vipNo = as_vipNo;
        ppr.pay_amount = pay_amount;

        final ProgressFragment waitingDlg = ProgressFragment.show(getActivity(), "校验中.....");

        Rect.SavPayForSposflagRequest(getActivity(), ppr, "call/VipInfo/QuerySavPayForLocal", (code, appDrawInfo, strDD) -> {
            if (waitingDlg != null)
                waitingDlg.dismiss();
            if (code != HttpResultCode.SUCCESS) {
                DbLog.writeLog("核销", ppr.as_flow_No, "云会员支付结果校验失败" + strDD);
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败:" + strDD, getString(R.string.cancel),
                        () -> {
                            startWaitTimer();
                        }, getString(R.string.confirm), null);
            } else {
                // Only when the local-validation call succeeds does the second server check run; a
                // failure stops the chain with the server's message.
                verifyPay(as_vipNo, pay_amount, as_flow_No, rechargeAmount, rebateAmount);
            }
        });
    }

    /**
     * Final write step. as_flow_No is filled from ExtFunc.getNum() and flowNo from
     * BillNoUtil.getBillNo(), while the operator's order number travels as voucher_no together
     * with the amount split, sav_type "SAVPAY" and sell_way "B".
     */
    private void removeSAV(String as_vipNo, double pay_amount, String voucher_no, double rechargeAmount, double rebateAmount) {
        try {
            final ProgressFragment waitingDlg = ProgressFragment.show(getActivity(), getString(R.string.cancel_savpay_waiting));
            final SavPayForSxposflagRequest ppr = new SavPayForSxposflagRequest();
            ppr.as_branchNo = GCFunc.getBranchNo();
            ppr.as_flow_No = ExtFunc.getNum();
            ppr.flowNo = BillNoUtil.getBillNo();
            ppr.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            ppr.as_operId = GCFunc.getOperID();
            ppr.as_vipNo = as_vipNo;
            ppr.pay_amount = pay_amount;
            ppr.sav_type = "SAVPAY";
            ppr.voucher_no = voucher_no;
            ppr.sell_way = "B";
            ppr.rechargeAmount = rechargeAmount;
            ppr.rebateAmount = rebateAmount;
            Rect.SavPayForSposflagRequest(getActivity(), ppr, "call/VipInfo/SavPayForSxposflag10", (code, appDrawInfo, strDD) -> {
                if (waitingDlg != null)
                    waitingDlg.dismiss();
                if (code != HttpResultCode.SUCCESS) {
                    // This log entry is written with an empty bill number, unlike the failure logs
                    // of the two check steps, which use the order number.
                    DbLog.writeLog("储值卡核销", "", "储值卡退款失败" + strDD);
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), strDD, getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                            }, getString(R.string.retry), () -> {
                                // Retry calls removeSAV again with the same arguments, which
                                // builds a new request and calls ExtFunc.getNum() and
                                // BillNoUtil.getBillNo() again.
                                removeSAV(as_vipNo, pay_amount, voucher_no, rechargeAmount, rebateAmount);
                            });
                } else {
                    SylalinAlertDialog.confirm(getActivity(), getString(R.string.notice), getString(R.string.retrun_success), getString(R.string.confirm), new SylalinAlertDialog.ActionListener() {
                        @Override
                        public void onClick() {
                            // On success, confirming the notice closes this whole dialog, which
                            // ends the settlement flow.
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request land here and are only
            // reported by toast and debug log; no retry dialog is shown.
            e.printStackTrace();
            toastMessage("云会员反充值失败" + e.getMessage());
            Log.debug("云会员反充值失败" + e.getMessage());
        }
    }
}

/*
 * Builds the order dialog from its arguments. For an order that has a flow number, it queries the
 * bill on a worker thread and fills the list and totals on the main thread. showBill keeps the
 * filled bill in mAccountBill, and the print button does nothing until that field is set, so
 * printing needs a finished query. The base class's wait timer runs from onResume to onStop, and a
 * print request sets the inherited mWaitSecond back to MAX_WAIT_SECOND.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.OrderBillWeiXin;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.WxOrderAdapter;
import com.sylalin.ssposult.bean.MpSaleFlow;
import com.sylalin.ssposult.printer.PrinterUtils;

import java.util.ArrayList;

/**
 * Shows the goods of a WeChat order found by ScanWxOrderDialog and prints its order slip. A paid
 * order carries the sale's flow number in order_no; its bill is read from the server by that
 * number. An unpaid order has no bill, so only its payment state is shown.
 */
public class WxOrderListDialog extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theSaleFlowListView)
    ListView theSaleFlowListView;
    @BindView(R.id.thePrintBill)
    Button thePrintBill;
    @BindView(R.id.theFlowNoTv)
    TextView theFlowNoTv;
    @BindView(R.id.theReturnCountTv)
    TextView theReturnCountTv;
    @BindView(R.id.theReturnPriceTv)
    TextView theReturnPriceTv;
    @BindView(R.id.ll)
    LinearLayout ll;
    Unbinder unbinder;

    /**
     * Comes from the "wOrder" argument. It is null when no order was passed, and then only the
     * barcode is shown.
     */
    private OrderBillWeiXin mOrder;
    /**
     * Set only by showBill. It stays null for an unpaid order or a failed query, which keeps
     * onPrintBillClicked doing nothing.
     */
    private AccountQueryResponse mAccountBill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_wx_order_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Defaults to empty so the log line and the heading still have text when the arguments or
        // the key are missing.
        String barcode = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            barcode = bundle.getString("barcode", "");
            mOrder = bundle.getParcelable("wOrder");
        }
        DbLog.writeLog("微信复扫", barcode, "订单:" + (mOrder == null ? "" : mOrder.sheet_no));

        theImageViewCancel.setOnClickListener(v -> dismissAllowingStateLoss());
        thePrintBill.setOnClickListener(v -> onPrintBillClicked());

        // INVISIBLE keeps the totals row's space while hiding it until showBill has numbers to put
        // there.
        ll.setVisibility(View.INVISIBLE);
        // Without order_no there is no bill to query. The heading then shows sheet_no and the
        // payment state, or the raw barcode when no order was passed.
        if (mOrder == null || TextUtils.isEmpty(mOrder.order_no)) {
            theFlowNoTv.setText(String.format("订单号: %s  %s", mOrder == null ? barcode : mOrder.sheet_no,
                    mOrder == null || mOrder.paystatusName == null ? "" : mOrder.paystatusName));
        } else {
            theFlowNoTv.setText("小票号: " + mOrder.order_no);
            query(mOrder.order_no);
        }
        return view;
    }

    /**
     * Runs Transaction.queryTransactionData off the main thread, because it blocks on the server.
     * It then hops back to the main thread to touch views, and errorMsg collects the failure text
     * from that call.
     */
    private void query(String flowNo) {
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder errorMsg = new StringBuilder();
            AccountQueryResponse bill = Transaction.queryTransactionData(getActivity(), GCFunc.getBranchNo(), flowNo, errorMsg);
            GCD.dispatch_async_in_main_thread(() -> {
                // The dialog may have been closed while the query ran, and onDestroyView has then
                // unbound the views. The result is dropped rather than written into them.
                if (!isVisible()) return;
                if (bill == null) {
                    // The first character is the failure kind set by queryTransactionData.
                    String msg = errorMsg.length() > 1 ? errorMsg.substring(1) : errorMsg.toString();
                    // A one-character errorMsg holds only the kind, so it is shown whole rather
                    // than as an empty text.
                    SylalinAlertDialog.show(getActivity(), "订单查询失败", msg);
                    return;
                }
                showBill(flowNo, bill);
            });
        });
    }

    /**
     * Copies each SaleFlow into an MpSaleFlow row for the adapter while summing quantity, pay and
     * cost. For example, lines of 3 × 1.20 (source 1.50) and 1 × 2.00 (source 2.00) give count 4,
     * pay 3.60 + 2.00 = 5.60, cost 4.50 + 2.00 = 6.50 and discount 0.90.
     */
    private void showBill(String flowNo, AccountQueryResponse bill) {
        ArrayList<MpSaleFlow> lines = new ArrayList<>();
        double count = 0;
        double payAmt = 0;
        double costAmt = 0;
        for (SaleFlow s : bill.mSaleFlows) {
            MpSaleFlow line = new MpSaleFlow();
            line.flow_no = s.flow_no;
            line.item_no = s.item_no;
            line.item_name = s.item_name;
            line.price = s.sale_price;
            line.real_qty = s.sale_qnty;
            line.source_price = s.source_price;
            lines.add(line);
            count += s.sale_qnty;
            // Each line amount is rounded to two places before it is added, so the total is a sum
            // of two-place amounts.
            payAmt += ExtFunc.round(s.sale_price * s.sale_qnty, 2);
            costAmt += ExtFunc.round(s.source_price * s.sale_qnty, 2);
        }
        // The flow number goes into the bill so the print log in onPrintBillClicked can name it.
        bill.mPayNo = flowNo;
        // Rounded again because adding doubles can leave tails beyond two places.
        bill.mPayAmt = ExtFunc.round(payAmt, 2);
        bill.mCostAmt = ExtFunc.round(costAmt, 2);
        // The discount is cost minus pay, so it turns negative when lines sell above their
        // source_price.
        bill.mDiscountAmt = ExtFunc.round(costAmt - payAmt, 2);
        mAccountBill = bill;

        theSaleFlowListView.setAdapter(new WxOrderAdapter(getActivity(), lines));
        theReturnCountTv.setText("共" + ExtFunc.formatDoubleValue(count) + "件");
        theReturnPriceTv.setText("￥" + ExtFunc.formatDoubleValueEx(bill.mPayAmt));
        ll.setVisibility(View.VISIBLE);
    }

    private void onPrintBillClicked() {
        // isFastClick(500) drops a repeated tap within 500 ms. A null bill means there is nothing
        // printable yet.
        if (LimitClickUtil.isFastClick(500) || mAccountBill == null) {
            return;
        }
        mWaitSecond = MAX_WAIT_SECOND;
        // The printer arrives in a callback. The dialog closes only after a successful print and
        // Close, while a failed printer start keeps it open behind an alert.
        PrinterUtils.getPrinter(getActivity(), (result, printer, msg) -> {
            if (result && printer != null) {
                DbLog.writeLog("微信复扫", mAccountBill.mPayNo, "打印微信订单");
                printer.printWorderAccountBill(mAccountBill, mOrder);
                printer.Close();
                dismissAllowingStateLoss();
            } else {
                SylalinAlertDialog.show(getActivity(), "打印失败", "打印机初始化失败");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.8112);
        // Paired with stopWaitTimer in onStop, so the timer runs only while the dialog is started.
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
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }
}

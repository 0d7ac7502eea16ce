/*
 * Drives the point-of-sale return dialog in two modes chosen by the funcName argument. In direct
 * return, items are scanned or typed into the shared SaleViewModel. In return by original bill, a
 * bill fetched through Rect.queryBillReturnData has its sale and pay flows kept in mSaleFlows and
 * mPayFlows. List plus and minus buttons change quantities, and updateReturnAmtDisplay recomputes
 * mRefundAmount and the rounding remainder mChgAmt. Each refund path ends in makeReturnPayFlow,
 * which books a pay flow in PayViewModel and calls settleRefund; once nothing is left to pay, the
 * bill is uploaded, queried, printed and the dialog closes.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.service.AliPayViewModel;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.service.SylaLinPayViewModel;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.sspos.core.service.WxPayViewModel;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.adapter.SaleFlowComAdapter;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;
import com.sylalin.ssposult.util.Md5Util;
import com.sylalin.ssposult.util.MyLinearLayoutManager;
import com.sylalin.ssposult.util.Rect;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：退货主界面
 */
public class ReturnDialog extends BaseDialogFragment
        implements SaleFlowComAdapter.ActionBlock, DialogInterface.OnKeyListener, CommonRecyclerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Loading overlay shown while an online refund or the upload runs; each of those callbacks
     * dismisses it before acting on the result.
     */
    private ProgressFragment mProgressFragment;
    //扫码枪
    private ScannerKeyEventHelper mScannerKeyEventHelper;

    /**
     * Dialog heading and mode selector: init compares it with "直接退货" to pick direct return, and
     * any other funcName argument selects return by original bill.
     */
    private String title = "直接退货";

    @BindView(R.id.theEmptyLayout)
    LinearLayout theEmptyLayout;
    @BindView(R.id.theNotEmptyLayout)
    LinearLayout theNotEmptyLayout;
    @BindView(R.id.theReturnPriceTv)
    TextView theReturnPriceTv;
    @BindView(R.id.theReturnCountTv)
    TextView theReturnCountTv;
    @BindView(R.id.theImageViewDelete)
    ImageView theImageViewDelete;
    @BindView(R.id.thePayTypeTextView)
    TextView thePayTypeTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theInputEditView)
    EditText theInputEditView;
    @BindView(R.id.theMemoEditText)
    EditText theMemoEditText;
    @BindView(R.id.theSearchTextView)
    TextView theSearchTextView;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theButtonReturnAll)
    Button theButtonReturnAll;
    @BindView(R.id.theButtonReturnPart)
    Button theButtonReturnPart;
    @BindView(R.id.theTotalCountTv)
    TextView theTotalCountTv;
    @BindView(R.id.theTotalPriceTv)
    TextView theTotalPriceTv;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.thePayTypeTv)
    TextView thePayTypeTv;
    @BindView(R.id.theTipTextView)
    TextView theTipTextView;
    @BindView(R.id.theSaleFlowListView)
    RecyclerView theSaleFlowListView;
    Unbinder unbinder;


    /**
     * Table-header views found by id only on the HP layout in init; on other layouts they stay
     * null, which is why later uses check them for null first.
     */
    TextView theItemNoTextView;
    TextView theUnitTextView;
    TextView theReQtyTextView;
    TextView theSaleQtyTextView;
    TextView theOperateTextView;
    TextView theSrcPriceTextView;
    LinearLayout theHeadLayout;
    TextView theSalePriceTextView;


    /**
     * Return mode; init overwrites this default from the title, and query, updateReturnAmtDisplay
     * and the list callbacks branch on it.
     */
    private int mFlag = RETURN_DIRECT;
    private static final int RETURN_DIRECT = 1;
    private static final int RETURN_BY_ORDER = 2;

    /**
     * The full-return worker sets this before each refund and then waits until it is false again.
     * makeReturnPayFlow clears it, and so do the online-refund error and cancel paths. A refund
     * path that ends without clearing it leaves the worker waiting.
     */
    private volatile boolean mInRefund = false; //是否在退货进行中

    /**
     * Built by saleFlowComAdapter.getAdapter; in direct mode it shows the view model's sale flows,
     * in bill mode mSaleFlows.
     */
    private CommonRecyclerAdapter<SaleFlow> mSaleFlowAdapter; //退货商品列表适配器
    private SaleFlowComAdapter saleFlowComAdapter;
    /**
     * queryBill replaces the contents; return_qty on each entry is what the plus and minus buttons
     * change, and re_qty is its upper limit.
     */
    private ArrayList<SaleFlow> mSaleFlows = new ArrayList<>();  //原单退货销售流水列表(都是从服务器返回的数据拿到的)
    /**
     * Pay flows of the original bill from queryBill; the full return walks them in list order, and
     * makeReturnPayFlow takes the original flow_no and operateOrderNo from the first entry.
     */
    private ArrayList<PayFlow> mPayFlows = new ArrayList<>(); //退货的支付流水

    /**
     * Set by updateReturnAmtDisplay and, in direct mode, recomputed by the partial-return button;
     * a partial refund pays back this amount, while a full return uses each payment's own
     * pay_amount.
     */
    private double mRefundAmount;//应退金额
    /**
     * Rounding remainder, source amount minus rounded refund to two decimals; a non-zero value is
     * booked as a CHG pay flow ahead of the main refund and then reset to 0. It is negative when
     * rounding goes up.
     */
    private double mChgAmt; //找零额

    private SaleViewModel mSaleViewModel; //记录直接退货，用户输入条码信息

    /**
     * Caller's callback taken from the arguments; cancelling reports false through it.
     */
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;


    //加载订单界面
    public static ReturnDialog newInstance(String strType, AsyncCompleteBlockWithParcelable<String> completeBlock) {
        // Both values travel in the arguments bundle and are read back in onCreateView, which is
        // why the callback has to be Parcelable.
        Bundle bundle = new Bundle();
        bundle.putString("funcName", strType);
        bundle.putParcelable("completeBlock", completeBlock);
        ReturnDialog dlg = new ReturnDialog();
        dlg.setArguments(bundle);
        return dlg;
    }

    /**
     * Reads the arguments, makes sure the current bill number is not already taken by leftover pay
     * flows or exception verify bills, resets the shared SaleViewModel, and posts init so the
     * views are configured on the main thread after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //设置主题颜色
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_return, container, false);

        unbinder = ButterKnife.bind(this, view);

        Bundle arg = getArguments();

        if (arg != null) {
            title = arg.getString("funcName");
            // Stored both here and in the base-class field so base dialog code works with the same
            // callback.
            super.mCompleteBlock = mCompleteBlock = arg.getParcelable("completeBlock");
        }

        //准备订单号
        String billNo = BillNoUtil.getBillNo();
        //查询本地是否有未完成支付流水
        ArrayList<PayFlow> payFlows = DbDao.getPayFlows(billNo);
        // A bill number counts as used when local pay flows or exception verify bills already
        // exist for it; then a new number is drawn, the leftovers are logged, a leftover pay flow
        // is removed and stale sale flows are cleared.
        List<VerifyPayBillInfo> exceptionVerifyPayBillInfos = DbDao.getExceptionBill(billNo);
        if ((exceptionVerifyPayBillInfos != null && exceptionVerifyPayBillInfos.size() > 0) || (payFlows != null && payFlows.size() > 0)) {
            //1、若查询单号已经被使用则新增单号
            BillNoUtil.getNewBillNo();
            //2、清除异常销售流水、支付流水
            if (payFlows != null && payFlows.size() > 0) {
                // The message calls getBillNo after getNewBillNo, so the log shows the new number
                // next to the old billNo.
                DbLog.writeLog("退款", billNo,
                        "还有异常支付流水" + (payFlows != null && payFlows.size() > 0
                                ? payFlows.size() : 0) + "，需要新增单号" + BillNoUtil.getBillNo());
                // Only the flow_no of the first leftover pay flow is handed to removePayFlow.
                DbDao.removePayFlow(payFlows.get(0).flow_no);
            }
            if (exceptionVerifyPayBillInfos != null && exceptionVerifyPayBillInfos.size() > 0) {
                DbLog.writeLog("退款", billNo, "核销单号"
                        + (exceptionVerifyPayBillInfos != null && exceptionVerifyPayBillInfos.size() > 0
                        ? exceptionVerifyPayBillInfos.get(0).billNo : billNo)
                        + "和当前单号" + billNo + "一样，需要新增单号" + BillNoUtil.getBillNo());
            }

            //清除异常销售流水
            DbDao.clearSaleFlow();
        }

        // The view model is initialised with sell way B, the same sell way makeReturnSaleFlows and
        // returnDirect give to return flows.
        mSaleViewModel = SaleViewModel.shareInstance();
        //直接退货，用户输入条码信息
        mSaleViewModel.init("B");
        // init touches bound views and the dialog, so it runs as a main-thread task; the input
        // field then takes focus so typed codes land there.
        GCD.dispatch_async_in_main_thread(() -> {
            init(view);
            theInputEditView.requestFocus();
        });
        //记录日志
        try {
            // A failure while logging is swallowed so it cannot stop the dialog from opening.
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入退货界面：" + title);
        } catch (Exception ex) {

        }
        Log.database("mFlag: " + mFlag);


        Rect.checkOnline(getActivity(), this);
        return view;
    }


    /**
     * Sets up the HP header columns, then picks mode-specific hints, buttons, column captions and
     * adapter data from the title, and finally wires the text watcher, the key listener and the
     * scanner helper.
     */
    private void init(View view) {
        theTitleTextView.setText(title);

        if (ExtFunc.isHp(getActivity())) {
            theItemNoTextView = view.findViewById(R.id.theItemNoTextView);
            theSrcPriceTextView = view.findViewById(R.id.theSrcPriceTextView);
            theUnitTextView = view.findViewById(R.id.theUnitTextView);
            theReQtyTextView = view.findViewById(R.id.theReQtyTextView);
            theSalePriceTextView = view.findViewById(R.id.theSalePriceTextView);
            theSaleQtyTextView = view.findViewById(R.id.theSaleQtyTextView);
            theOperateTextView = view.findViewById(R.id.theOperateTextView);
            theHeadLayout = view.findViewById(R.id.theHeadLayout);
            // The item-number column shows only when system parameter selfPos_DisplayItemNo is Y
            // in any case; the default N hides it.
            String theItemNoFlag = DbDao.getSysParam("selfPos_DisplayItemNo", "N");
            if ("Y".equalsIgnoreCase(theItemNoFlag)) {
                theItemNoTextView.setVisibility(View.VISIBLE);
            } else {
                theItemNoTextView.setVisibility(View.GONE);
            }
            theSrcPriceTextView.setVisibility(View.GONE);
            theUnitTextView.setVisibility(View.GONE);
            theSalePriceTextView.setText("单价");
            theHeadLayout.setBackgroundResource(R.drawable.shape_top_50c_11);
        }


        saleFlowComAdapter = new SaleFlowComAdapter();
        // Direct mode has no original bill, so pay type, totals and the full-return button are
        // hidden and the partial-return button is widened to fill the row: 413 dp on HP, 700 dp
        // otherwise.
        if (title.equalsIgnoreCase("直接退货")) {
            mFlag = RETURN_DIRECT;

            thePayTypeTv.setVisibility(View.GONE);
            thePayTypeTextView.setVisibility(View.GONE);

            theInputEditView.setHint("请输入货号或扫描商品进行商品添加");
            theTipTextView.setText("请输入货号或扫描商品进行商品添加");

            //直接退货：全退按钮隐藏
            theButtonReturnAll.setVisibility(View.GONE);

            theTotalCountTv.setVisibility(View.GONE);
            theTotalPriceTv.setVisibility(View.GONE);

            if (ExtFunc.isHp(getActivity())) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theButtonReturnPart.getLayoutParams();
                layoutParams.width = ExtFunc.dip2px(getActivity(), 413f);
                theButtonReturnPart.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theButtonReturnPart.getLayoutParams();
                layoutParams.width = ExtFunc.dip2px(getActivity(), 700f);
                theButtonReturnPart.setLayoutParams(layoutParams);
            }

            // The adapter is given the view model's list, so items added by queryItem appear once
            // addData refreshes it.
            mSaleFlowAdapter = saleFlowComAdapter.getAdapter(getActivity(), SaleFlowComAdapter.Type.RETURN_DIRECT, mSaleViewModel.getSaleFlows(), this);
            if (theSaleQtyTextView != null) {
                theSaleQtyTextView.setText("退货数量");
            }
            if (theReQtyTextView != null) {
                theReQtyTextView.setVisibility(View.GONE);
            }
            if (theOperateTextView != null) {
                theOperateTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        getActivity().getResources().getInteger(R.integer.theOperateWeight)));
            }
        } else {
            // Bill mode shows pay type, totals and the full-return button, and the quantity column
            // is captioned as the quantity still returnable.
            mFlag = RETURN_BY_ORDER;

            thePayTypeTv.setVisibility(View.VISIBLE);
            thePayTypeTextView.setVisibility(View.VISIBLE);

            theInputEditView.setHint("请输入单号进行搜索");
            theTipTextView.setText("请输入单号进行搜索");

            //原单退货：全退按钮显示
            theButtonReturnAll.setVisibility(View.VISIBLE);

            theTotalCountTv.setVisibility(View.VISIBLE);
            theTotalPriceTv.setVisibility(View.VISIBLE);

            // Bound to mSaleFlows, which stays empty until queryBill fills it.
            mSaleFlowAdapter = saleFlowComAdapter.getAdapter(getActivity(), SaleFlowComAdapter.Type.RETURN_BY_ORDER, mSaleFlows, this);
            if (theSaleQtyTextView != null) {
                theSaleQtyTextView.setText("可退数量");
            }
            if (theReQtyTextView != null) {
                theReQtyTextView.setVisibility(View.VISIBLE);
            }
            if (theOperateTextView != null) {
                theOperateTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        getActivity().getResources().getInteger(R.integer.theOperateWeight2)));
            }
        }
        // Selection starts on the first row; onItemClick moves it later.
        saleFlowComAdapter.setCurrentSelectIndex(0);


        theSaleFlowListView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        theSaleFlowListView.setAdapter(mSaleFlowAdapter);
        mSaleFlowAdapter.setOnRecyclerViewItemClickListener(this);

        theInputEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the input holds text.
                if (TextUtils.isEmpty(theInputEditView.getText())) {
                    theImageViewDelete.setVisibility(View.GONE);
                } else {
                    theImageViewDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        // Dialog key events reach onKey, which feeds the scanner helper; the helper passes each
        // completed code to settleCode.
        getDialog().setOnKeyListener(this);
        mScannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; callbacks that arrive later must not rely on bound
        // views, which is why queryBill checks isVisible before touching them.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base-class wait timer runs only while the dialog is resumed; onStop stops it again,
        // and query also stops it when a search starts.
        setWh(0.9444, 0.9083, 0.7291, 0.9127);
        startWaitTimer();

        // Both printer helpers are initialised on each resume so a receipt can be printed when the
        // return finishes.
        HisenseUtil.getInstance().initHistone0(getActivity());
        SedSdkUtil.getInstance().initSedSdk0(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Rect.checkDateTime(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }



    /**
     * 放弃交易：清除销售流水
     */
    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {
        // Clears the transaction, reports failure with an empty result to the caller, then closes
        // even if the fragment state is already saved.
        doCancelTransaction();
        mCompleteBlock.onComplete(false, "", null);
        dismissAllowingStateLoss();
    }

    /**
     * Drops in-progress sale and pay flows, both in memory and stored, clears the stored member
     * info and, unless SelfPosUpFlowSaleMan is 1, resets SaleMan to the login salesman, falling
     * back to 9999 when that is empty or already 9999.
     */
    private void doCancelTransaction() {
        try {
            DbLog.writeLog("退货：" + title, BillNoUtil.getBillNo(), "取消交易");
        } catch (Exception ex) {

        }

        mSaleViewModel.clearSaleFlows(9);
        mPayFlows.clear();

        DbDao.clearPayFlow();
        DbDao.setSysParam("vipInfo", null);

        String allow = DbDao.getSysParam("SelfPosUpFlowSaleMan");
        if (!allow.equalsIgnoreCase("1")) {
            String saleMan = DbDao.getSysParam("LoginSaleMan");
            if (TextUtils.isEmpty(saleMan) || TextUtils.equals("9999", saleMan)) {
                DbDao.setSysParam("SaleMan", "9999");
            } else {
                DbDao.setSysParam("SaleMan", saleMan);
            }
        }
    }


    /**
     * 清除输入
     */
    @OnClick(R.id.theImageViewDelete)
    public void onDeleteImageViewClicked() {
        theInputEditView.setText("");
    }

    @OnClick(R.id.theSearchTextView)
    public void onTextViewSearchClicked() {
        // Spaces are removed anywhere in the input, so "12 34" is searched as "1234".
        String input = theInputEditView.getText().toString().replace(" ", "");
        query(input);
    }

    /**
     * Common entry for the search button and the scanner: resets the base wait counter, ignores a
     * call within 500 ms of the last accepted one, stops the wait timer, shows progress, then
     * searches by bill or by item according to mFlag.
     */
    private void query(String code) {
        // The counter is reset ahead of the fast-click guard, so even an ignored repeat counts as
        // activity.
        mWaitSecond = MAX_WAIT_SECOND;

        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        stopWaitTimer();
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        if (mFlag == RETURN_BY_ORDER) {
            //按单退
            queryBill(code);
        } else {
            //直接退
            queryItem(code);
        }
    }


    /**
     * 按货退/按单退：部分退
     */
    @OnClick(R.id.theButtonReturnPart)
    public void onReutrnPartButtonClicked() {
        // A tap within 500 ms of the last accepted one is ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        //判断应退金额是否为：0，若为0：不能退货
        if (mRefundAmount == 0) {
            theMessageTextView.setText("应退金额为0，不能退货");
            return;
        }
        // Bill mode hands over to returnByOrder; direct mode recomputes the amount from the stored
        // bill total, applies the rounding rule and asks to confirm a cash refund before
        // returnDirect runs.
        if (mFlag == RETURN_BY_ORDER) {
            returnByOrder();
        } else {
            //是否开启尾数处理
            if (GCFunc.isRoundPrice()) {
                mRefundAmount = DbDao.getBillTotalAmount(BillNoUtil.getBillNo());
                double dSrcAmount = mRefundAmount;
                int decimal = ExtFunc.parseInt(DbDao.getSysParam("PosAmtEndDec", "0"));
                if (decimal == 1) {
                    //抹分
                    mRefundAmount = (int) (mRefundAmount * 10) / 10.0;

                } else if (decimal == 2) {
                    //抹角
                    mRefundAmount = (int) (mRefundAmount) * 100.0 / 100.0;
                } else if (decimal == 3) {
                    //四舍五入到元
                    mRefundAmount = ExtFunc.round(mRefundAmount, 0);
                } else if (decimal == 4) {
                    //四舍五入到角
                    mRefundAmount = ExtFunc.round(mRefundAmount, 1);
                }
                // With PosAmtEndDec 0 neither amount changes, so an earlier mChgAmt is kept.
                if (decimal != 0) {
                    mChgAmt = ExtFunc.round(dSrcAmount - mRefundAmount, 2);
                }
            }

            // Direct returns are paid back in cash; confirming runs returnDirect, cancelling does
            // nothing.
            SylalinAlertDialog.choice(getActivity(), "请以现金方式退款" + ExtFunc.formatDoubleValueEx(mRefundAmount) + "元", null, getString(R.string.cancel), null,
                    getString(R.string.confirm), this::returnDirect);
        }
    }

    /**
     * Books the rounding remainder first, then replaces mPayFlows with one new RMB flow of sell
     * way B; because the list is then non-empty, makeReturnPayFlow takes its original-bill branch
     * and uses this new flow's flow_no and operateOrderNo.
     */
    private void returnDirect() {
        DbLog.writeLog("直接退货", BillNoUtil.getBillNo(), "");
        // Double.compare treats -0.03 and 0.07 alike as non-zero; mChgAmt is cleared afterwards so
        // the remainder is booked once.
        if (Double.compare(mChgAmt, 0.0f) != 0) {
            makeReturnPayFlow("CHG", mChgAmt, "");
            mChgAmt = 0.0;
        }
        PayFlow payFlow = new PayFlow();
        payFlow.sell_way = "B";
        payFlow.pay_way = "RMB";
        mPayFlows.clear();
        mPayFlows.add(payFlow);

        makeReturnPayFlow(mPayFlows.get(0).pay_way, mRefundAmount, "");
    }

    /**
     * Partial return of an original bill: refuses bills with gift items or shop-coupon payments,
     * rebuilds return sale flows from the chosen return_qty values and recomputes the amount, then
     * refunds through the single original payment or, when the bill had several payments, only in
     * cash.
     */
    private void returnByOrder() {
        //如有赠送商品，不能使用部分退功能
        for (SaleFlow saleFlow : mSaleFlows) {
            if (saleFlow.sell_way.equalsIgnoreCase("C")) {
                theMessageTextView.setText("存在赠送商品，请使用全退功能");
                return;
            }
        }
        //如果存在商品礼券，不能走部分退流程
        for (PayFlow pf : mPayFlows) {
            if (GCFunc.isShpPayWay(pf.pay_way)) {
                theMessageTextView.setText(R.string.giftpay_to_windows);
                return;
            }
        }
        // Stored pay flows are cleared and the pay view model re-initialised before the return
        // sale flows are rebuilt and the amount recomputed.
        DbDao.clearPayFlow();
        PayViewModel.shareInstance().init();
        makeReturnSaleFlows();
        updateReturnAmtDisplay();
        // Single payment: its pay type must exist locally. For SUP, SZF, SWX and YLC an amount
        // below the flow's sale_amount is offered only as cash, and choosing cash rewrites pay_way
        // to RMB on both the flow and the Payment so refund takes its cash branch. Example: paid
        // 50.00 by SWX, returning 20.00 gives the cash prompt, returning 50.00 refunds by SWX.
        if (mPayFlows.size() == 1) {
            String pay_way_code = mPayFlows.get(0).pay_way;
            Payment payment = DbDao.getPayment(pay_way_code);
            if (payment == null) {
                theMessageTextView.setText("付款方式[" + pay_way_code + "]未下载到本地，不能退款");
                return;
            }
            PayFlow payFlow = mPayFlows.get(0);
            //只能选择现金退款
            if (mRefundAmount < payFlow.sale_amount &&
                    (payFlow.pay_way.equalsIgnoreCase("SUP") || payFlow.pay_way.equalsIgnoreCase("SZF")
                            || payFlow.pay_way.equalsIgnoreCase("SWX") || payFlow.pay_way.equalsIgnoreCase("YLC"))) {
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), payment.pay_name + "不支持部分退，可选择现金退款", getString(R.string.cancel),
                        null, "现金", () -> {
                            payFlow.pay_way = "RMB";
                            payment.pay_way = payFlow.pay_way;
                            refund(payment, payFlow, false);
                        });
            } else {
                refund(payment, payFlow, false);
            }

        } else if (mPayFlows.size() > 1) {
            // Several payments: no automatic refund. The first button books the rounding remainder
            // as CHG and the whole mRefundAmount as RMB; the second just closes the prompt. With
            // no original pay flows nothing follows the display update.
            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "检测到原单包含多种付款方式，部分退款时不支持自动退回，请选择全退或者自行协商处理!",
                    "现金退货", () -> {
                        Log.debug("部分退款存在抹零的情况下，mChgAmt ==" + mChgAmt);
                        if (Double.compare(mChgAmt, 0.0f) != 0) {
                            makeReturnPayFlow("CHG", mChgAmt, "");
                            mChgAmt = 0.0;
                        }
                        makeReturnPayFlow("RMB", mRefundAmount, "");
                    }, "取消退货", null);
        }

    }

    /**
     * 全退：按原单的每种付款方式依次退款
     */
    @OnClick(R.id.theButtonReturnAll)
    public void onReutrnAllButtonClicked() {
        // Full return: refuses if any line was already partly returned or has combine_sta 7, sets
        // every line's return_qty to its re_qty, checks each payment type, then refunds each
        // original payment in turn on a worker thread. A tap within 500 ms of the last accepted
        // one is ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // Disabled to stop a second start; the already-returned, coupon-package and payment checks
        // re-enable it when they refuse.
        theButtonReturnAll.setEnabled(false);
        theMessageTextView.setText("");
        double returnCount = 0;

        //设置可退数量，重要！！！
        for (SaleFlow saleFlow : mSaleFlows) {
            //已有退货记录
            if (saleFlow.already_re_qty > 0) {
                theMessageTextView.setText("已存在退货记录，不能使用全退功能");
                theButtonReturnAll.setEnabled(true);
                return;

            } else if (saleFlow.combine_sta != null &&
                    saleFlow.combine_sta.equalsIgnoreCase("7")) {
                theMessageTextView.setText("存在券包商品，不能使用全退功能");
                theButtonReturnAll.setEnabled(true);
                return;
            }
            // returnCount totals re_qty; a total of 0 or less means nothing is returnable, such as
            // a bill whose lines all have re_qty 0.
            returnCount += saleFlow.re_qty;
        }
        if (returnCount <= 0) {
            theMessageTextView.setText("可退数量校验失败，不能退货，请检查当前单据是否为销售单");
            return;
        }
        for (SaleFlow saleFlow : mSaleFlows) {
            saleFlow.return_qty = saleFlow.re_qty;
        }

        //校验原单的付款方式
        for (PayFlow pf : mPayFlows) {
            // CHG is accepted without a local Payment record because its amount is booked straight
            // back.
            Payment payment = DbDao.getPayment(pf.pay_way);
            if (payment == null && !TextUtils.equals(pf.pay_way, "CHG")) {
                theMessageTextView.setText("付款方式[" + pf.pay_way + "]未下载到本地，不能退款");
                theButtonReturnAll.setEnabled(true);
                return;
            }

            if (GCFunc.isShpPayWay(pf.pay_way)) {
                theMessageTextView.setText(R.string.giftpay_to_windows);
                theButtonReturnAll.setEnabled(true);
                return;
            }
        }
        DbDao.clearPayFlow();
        PayViewModel.shareInstance().init();
        makeReturnSaleFlows();

        // The loop runs off the main thread so it can wait; each iteration sets mInRefund, posts
        // its refund to the main thread and polls every 100 ms until the flag drops, so payments
        // are settled one at a time in bill order. Cancelling a prompt only drops the flag, so the
        // loop goes on with the next payment.
        GCD.dispatch_async_in_thread(() -> {
            //订单有多少支付款项，退货时依次退款，生成对应支付流水
            for (PayFlow pf : mPayFlows) {
                if (TextUtils.equals(pf.pay_way, "CHG")) {
                    //找零直接退回支付流水
                    mInRefund = true;
                    // CHG and GIF flows need no prompt: their original pay_amount is booked
                    // straight back.
                    GCD.dispatch_async_in_main_thread(() -> makeReturnPayFlow("CHG", pf.pay_amount, ""));
                } else if(TextUtils.equals(pf.pay_way, "GIF")){
                    mInRefund = true;
                    GCD.dispatch_async_in_main_thread(() -> makeReturnPayFlow("GIF", pf.pay_amount, ""));
                }else {
                    mInRefund = true;
                    Payment payment = DbDao.getPayment(pf.pay_way);
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GCD.dispatch_async_in_main_thread(() -> {
                        // isFullRefund true makes refund use this flow's pay_amount, and online
                        // failures then offer only retry or continue, so the worker moves on only
                        // after success or continue.
                        refund(payment, pf, true);
                    });
                }
                //等待本次退款结束
                while (mInRefund) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //组装销售流水：用作上传
    private void makeReturnSaleFlows() {
        //清除原先流水
        mSaleViewModel.clearSaleFlows(10);
        // Turns each line with a positive return_qty into a return sale flow in the shared view
        // model. flow_id is renumbered from 1 over the kept lines only, e.g. return_qty 2, 0, 1
        // gives flow_id 1 and 2, while the original number backed up in flow_id_temp goes into
        // ot_spec_sheet_no.
        int flowId = 1;
        //mSaleFlows的值是从服务器请求到的数据（列表的退货数量也改变了）可以放心改值
        for (SaleFlow saleFlow : mSaleFlows) {
            if (saleFlow.return_qty <= 0) {
                continue;
            }
            saleFlow.flow_id = flowId++;
            saleFlow.sale_qnty = saleFlow.return_qty;
            // Price times returned quantity rounded to two decimals, e.g. 3.35 x 2 gives 6.70.
            saleFlow.sale_money = ExtFunc.round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            saleFlow.flow_no = BillNoUtil.getBillNo();
            saleFlow.branch_no = GCFunc.getBranchNo();
            saleFlow.oper_id = GCFunc.getOperID();
            // Salesman and counter come from the first original pay flow; without one the SaleMan
            // parameter (default 9999) and counter 9999 are used.
            if (mPayFlows.size() > 0) {
                saleFlow.sale_man = mPayFlows.get(0).sale_man;
                saleFlow.counter_no = mPayFlows.get(0).counter_no;
            } else {
                saleFlow.sale_man = DbDao.getSysParam("SaleMan", "9999");
                saleFlow.counter_no = "9999";
            }
            saleFlow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            saleFlow.sell_way = "B";
            saleFlow.ot_spec_sheet_no = String.valueOf(saleFlow.flow_id_temp);
            saleFlow.posid = GCFunc.getPosID();
            mSaleViewModel.addSaleFlow(saleFlow);
        }
    }

    /**
     * Member number of the flow last passed to refund; uploadData sends it with the transaction.
     */
    private String vip_no;

    /**
     * Chooses how one payment is paid back: amount is the flow's pay_amount on a full return or
     * mRefundAmount on a partial one. Every branch shows a confirm prompt; confirming either books
     * the pay flow at once or starts an online refund, passing isFullRefund on as tryAgain.
     */
    private void refund(Payment payment, PayFlow payFlow, boolean isFullRefund) {
        Log.debug("refund---mChgAmt = " + mChgAmt);
        double amount = isFullRefund ? payFlow.pay_amount : mRefundAmount;
        String amountStr = ExtFunc.formatDoubleValue(amount);
        String card_no = payFlow.card_no;
        vip_no = payFlow.vip_no;
        //部分退货时先生成找零额流水
        if (!isFullRefund) {
            if (Double.compare(mChgAmt, 0.0f) != 0) {
                makeReturnPayFlow("CHG", mChgAmt, "");
                mChgAmt = 0.0;
            }
        }
        // Cancel in every branch re-enables the full-return button and clears mInRefund.
        switch (payment.pay_way) {
            // Cash, CRD and YLC are paid back in cash; confirming books a pay flow under the same
            // pay_way.
            case "RMB"://现金
            case "CRD":
            case "YLC":
                SylalinAlertDialog.choice(getActivity(), "请以现金方式退款" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                makeReturnPayFlow(payment.pay_way, amount, "");
                        });
                break;
            case "SUP":
            case "SZF":
            case "SWX":
                SylalinAlertDialog.choice(getActivity(), "将以" + payment.pay_name + "方式退款" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                sylalinPayRefund(payFlow, isFullRefund);
                        });
                break;
            case "ZFB": //支付宝退款
                SylalinAlertDialog.choice(getActivity(), "将以" + payment.pay_name + "方式退款" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                alipayRefund(payFlow, isFullRefund);
                        });
                break;
            case "WXZ": //微信退款
                // WXZ goes online only when the memo is non-empty and lacks "微订单"; otherwise it is
                // paid back in cash under WXZ.
                if (!TextUtils.isEmpty(payFlow.memo) && !payFlow.memo.contains("微订单")) {
                    SylalinAlertDialog.choice(getActivity(), "将以" + payment.pay_name + "方式退款" + amountStr + "元", null, getString(R.string.cancel),
                            () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                    wxRefund(payFlow, isFullRefund);
                            });
                } else {
                    SylalinAlertDialog.choice(getActivity(), "请以现金方式退款" + amountStr + "元", null, getString(R.string.cancel),
                            () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                    makeReturnPayFlow(payment.pay_way, amount, "");
                            });
                }
                break;
            // These card-type payments are booked back to the original card_no with no online
            // call.
            case "SHM":
            case "SAV":
            case "SHP":
            case "JFP":
            case "SHW":
            case "SHD":
            case "OCT":
            case "SHK":
                SylalinAlertDialog.choice(getActivity(), "将以" + payment.pay_name + "方式退款到[" + card_no + "]卡号" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                makeReturnPayFlow(payment.pay_way, amount, card_no);
                        });
                break;
            case "YHC":
                SylalinAlertDialog.choice(getActivity(), "将以" + payment.pay_name + "方式退款" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                yhc_pay_refund(payFlow, isFullRefund);
                        });
                break;
            // Unlisted pay types fall back to a cash prompt and are booked under their own
            // pay_way.
            default: //其他
                SylalinAlertDialog.choice(getActivity(), "请以现金方式退款" + amountStr + "元", null, getString(R.string.cancel),
                        () -> { theButtonReturnAll.setEnabled(true); mInRefund = false; }, getString(R.string.confirm), () -> {
                                makeReturnPayFlow(payment.pay_way, amount, "");
                        });
                break;
        }

    }

    /**
     * 生成退货支付流水
     */
    private void makeReturnPayFlow(String payWay, double money, String card_no) {
        // With original pay flows, an RMB amount of 0 becomes GIF when PosPrcZeroSale is 1 (RMB
        // 0.00 turns into GIF, RMB 5.00 stays RMB), and the flow is linked to the first original
        // flow's flow_no and operateOrderNo with a fresh number from ExtFunc.getNum. Without
        // original flows it is added with empty order references.
        if (mPayFlows.size() != 0) {
            payWay = money == 0 ? (TextUtils.equals(payWay, "RMB") &&
                    DbDao.getSysParam("PosPrcZeroSale", "").equalsIgnoreCase("1") ? "GIF" : payWay) : payWay;
            String billNo = ExtFunc.getNum();
            PayViewModel.shareInstance().addPayFlow(payWay, card_no, money,
                    theMemoEditText.getText().toString(), false, "", mPayFlows.get(0).flow_no, mPayFlows.get(0).operateOrderNo, billNo);
        } else {
            //没有原单支付流水，不带原单订单号
            PayViewModel.shareInstance().addPayFlowReturn(payWay, card_no, money,
                    theMemoEditText.getText().toString(), "", "");
        }
        // Clearing the flag here releases the full-return worker before settleRefund decides
        // whether the return is fully covered.
        mInRefund = false;//本次退款完成
        settleRefund();
    }

    /**
     * 结算
     */
    private void settleRefund() {
        // Upload starts only when PayViewModel's remaining amount is 0 or less; until then a
        // booked flow just adds to the total. Each pay flow is passed to Rect.uploadPayFlow before
        // the whole transaction is sent.
        if (PayViewModel.shareInstance().getCurrentNeedPayAmt() <= 0) {
            ArrayList<PayFlow> arrayList = PayViewModel.shareInstance().getPayFlows();
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Rect.uploadPayFlow(arrayList.get(i));
                }
            }
            uploadData();
        }
    }

    /**
     * 上传数据
     */
    private void uploadData() {
        // Uploads the current bill with its return sale flows, pay flows and vip_no. A failure
        // with no response offers retry, which repeats this method, or cancel, which closes the
        // dialog, when canRetry is set, and otherwise shows the error; any other outcome continues
        // to print.
        mProgressFragment = ProgressFragment.show(getActivity(), "退款已成功，正在提交数据...");
        Transaction.uploadTransactionData(getActivity(), BillNoUtil.getBillNo(), mSaleViewModel.getSaleFlows(), PayViewModel.shareInstance().getPayFlows(), null, null, vip_no, "0", false, "",
                "0", (result, response, canRetry, errorMsg) -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    if (!result && response == null) {
                        if (canRetry) {
                            SylalinAlertDialog.choice(getActivity(), "提交数据失败", errorMsg, getString(R.string.cancel), this::dismissAllowingStateLoss,
                                    "重试", this::uploadData);
                        } else {
                            theMessageTextView.setText("提交数据失败：" + errorMsg);
                        }
                    } else {
                        print();
                    }
                });
    }

    /**
     * 上传数据之后查询账单，目的是打印订单编号，以及总消费金额和总优惠金额
     */
    private void print() {
        // The bill query returns its result directly, so it runs on a worker thread and the answer
        // is handled on the main thread: null offers retry or closing, otherwise PayViewModel
        // totals are copied into the print model, the cost and paid amounts multiplied by -1, and
        // doPrint runs.
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder errorMsg = new StringBuilder();
            AccountQueryResponse accountQueryResponse = Transaction.queryTransactionData(getActivity(), GCFunc.getBranchNo(), BillNoUtil.getBillNo(), errorMsg);
            GCD.dispatch_async_in_main_thread(() -> {
                if (accountQueryResponse == null) {
                    SylalinAlertDialog.choice(getActivity(), "查询打印数据失败", errorMsg.toString(), getString(R.string.cancel),
                            this::dismissAllowingStateLoss, "重试", this::print);
                } else {
                    accountQueryResponse.mPayNo = BillNoUtil.getBillNo();
                    accountQueryResponse.mCostAmt = PayViewModel.shareInstance().getSrcTotalAmount() * -1;
                    accountQueryResponse.mDiscountAmt = PayViewModel.shareInstance().getPromotionAmount();
                    accountQueryResponse.mPayAmt = PayViewModel.shareInstance().getTotalAmount() * -1;
                    doPrint(accountQueryResponse);
                }
            });
        });
    }

    /**
     * 打印 退货完成
     *
     * @param accountQueryResponse
     */
    private void doPrint(AccountQueryResponse accountQueryResponse) {
        // A printed receipt, a missing printer and a false result all end in refoundSuccess, so
        // printing never holds up finishing; the printer is closed right after printing.
        PrinterUtils.getPrinter(getActivity(), (aBoolean, printer, msg) -> {
            if (aBoolean) {
                if (printer != null) {
                    printer.printAccountBill(accountQueryResponse);
                    printer.Close();
                    refoundSuccess();
                } else {
                    refoundSuccess();
                }
            } else {
                refoundSuccess();
            }
        });
    }

    //退款成功后，界面状态全部恢复
    private void refoundSuccess() {
        // The 500 ms guard drops a second completion arriving right after the first; startNewBill
        // readies the next bill before the success notice shows and the dialog closes.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        PayViewModel.shareInstance().startNewBill();
        SylalinAlertDialog.show(getActivity(), getString(R.string.notice), getString(R.string.retrun_success));
        dismissAllowingStateLoss();
    }

    //查询订单
    private void queryBill(String code) {
        // Fetches a bill for return. Empty input only shows a prompt. In the callback a dialog
        // that is no longer visible is left alone; a failure shows the empty view and disables
        // both buttons; success loads the bill's sale and pay flows, totals and pay name.
        theMessageTextView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(code)) {
            theMessageTextView.setText(R.string.input_query_billno);
            theProgressBar.setVisibility(View.GONE);
            return;
        }

        ExtFunc.hideKeyboard(theInputEditView);
        Rect.queryBillReturnData(getActivity(), code, (aBoolean, accountQueryResponse, errorMessage) -> {
            //界面移除
            if (!isVisible()) {
                return;
            }
            if (theProgressBar != null) {
                theProgressBar.setVisibility(View.GONE);
            }
            if (!aBoolean) {
                theEmptyLayout.setVisibility(View.VISIBLE);
                theNotEmptyLayout.setVisibility(View.GONE);
                theButtonReturnAll.setEnabled(false);
                theButtonReturnPart.setEnabled(false);
                theMessageTextView.setText(errorMessage);
            } else {
                theInputEditView.setText("");
                theEmptyLayout.setVisibility(View.GONE);
                theNotEmptyLayout.setVisibility(View.VISIBLE);
                theButtonReturnAll.setEnabled(true);
                theButtonReturnPart.setEnabled(true);
                double sumAmount = 0;
                mRefundAmount = 0;
                mSaleFlows.clear();
                mSaleFlows.addAll(accountQueryResponse.mSaleFlows);
                //备份flow_id
                for (int i = 0; i < mSaleFlows.size(); i++) {
                    // flow_id_temp keeps the original line number because makeReturnSaleFlows
                    // renumbers flow_id and writes the original into ot_spec_sheet_no.
                    mSaleFlows.get(i).flow_id_temp = mSaleFlows.get(i).flow_id;
                }
                // The adapter refresh is posted as its own main-thread task after the lists are
                // filled.
                GCD.dispatch_async_in_main_thread(() -> {
                    mSaleFlowAdapter.addData(mSaleFlows);
                    saleFlowComAdapter.setCurrentSelectIndex(0);
                });
                updateReturnAmtDisplay();

                double payAmt = 0.0;
                mPayFlows.clear();
                mPayFlows.addAll(accountQueryResponse.mPayFlows);
                for (int i = 0; i < mPayFlows.size(); i++) {
                    Log.database("pay_amount===" + mPayFlows.get(i).pay_amount);
                    // The shown total is the sum of the original pay_amount values; a shop-coupon
                    // payment also shows the coupon notice.
                    payAmt += mPayFlows.get(i).pay_amount;
                    if (GCFunc.isShpPayWay(mPayFlows.get(i).pay_way)) {
                        theMessageTextView.setText(R.string.giftpay_to_windows);
                    }
                }
                theTotalPriceTv.setText("" + ExtFunc.formatDoubleValueEx(payAmt));
                for (int i = 0; i < mSaleFlows.size(); i++) {
                    SaleFlow mSaleFlow = mSaleFlows.get(i);
                    Log.database("sale_qnty===" + mSaleFlow.sale_qnty);
                    // A fresh-code line (isFreshCodeFrag 1) counts as one piece whatever its
                    // quantity, e.g. a 0.53 fresh-code line plus a line of 3 gives 4.
                    sumAmount = sumAmount + ((!TextUtils.isEmpty(mSaleFlow.isFreshCodeFrag) && mSaleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) ? 1 : mSaleFlow.sale_qnty);
                }
                theTotalCountTv.setText(String.format(getString(R.string.all_num_goods), sumAmount));
                if (mPayFlows.size() > 0) {
                    // Only the first payment's name is shown, even when the bill had several.
                    thePayTypeTextView.setText(mPayFlows.get(0).pay_name);
                }
            }
        });
    }

    //查询商品信息
    private void queryItem(String itemNo) {
        // Looks up an item for direct return. On success the item joins the view model and the
        // list. On failure with an item returned and SelfPosZeroPrice Y, a price dialog opens and
        // the item is added with the entered value as both sale_price and input_price; other
        // failures show the error.
        theMessageTextView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(itemNo)) {
            theMessageTextView.setText(R.string.input_goods_code);
            theProgressBar.setVisibility(View.GONE);
            return;
        }

        ExtFunc.hideKeyboard(theInputEditView);
        Rect.queryItemInfo(getActivity(), itemNo, 1, false, (aBoolean, item, errorMessage) -> {
            theProgressBar.setVisibility(View.GONE);
            if (!aBoolean) {
                if (item != null) {
                    if (DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                        InputSaleMoneyDialog.
                                newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                    // This callback writes nothing to a Parcel; describeContents
                                    // and writeToParcel only satisfy the interface.
                                    @Override
                                    public int describeContents() {
                                        return 0;
                                    }

                                    @Override
                                    public void writeToParcel(Parcel dest, int flags) {

                                    }

                                    @Override
                                    public void onComplete(boolean success, Double result, String errorMessage) {
                                        if (success) {
                                            item.sale_price = result;
                                            item.input_price = result;

                                            theInputEditView.setText("");
                                            mSaleViewModel.addSaleFlow(item);
                                            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                                            saleFlowComAdapter.setCurrentSelectIndex(0);
                                            updateReturnAmtDisplay();
                                            refleshData();
                                        }
                                    }
                                })
                                .show(getActivity().getFragmentManager(), null);


                    } else {
                        theMessageTextView.setText(errorMessage);
                    }
                } else {
                    theMessageTextView.setText(errorMessage);
                }
            } else {
                theInputEditView.setText("");
                mSaleViewModel.addSaleFlow(item);
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                saleFlowComAdapter.setCurrentSelectIndex(0);
                updateReturnAmtDisplay();
            }
            // Runs after each lookup; on the price-dialog path it runs again once the item is
            // added, because this call happens before the price is entered.
            refleshData();
        });
    }

    /**
     * Shows the list and enables both buttons when the view model holds sale flows, otherwise the
     * empty view with both buttons disabled.
     */
    private void refleshData() {
        if (mSaleViewModel.getSaleFlows().size() != 0) {
            theEmptyLayout.setVisibility(View.GONE);
            theNotEmptyLayout.setVisibility(View.VISIBLE);
            theButtonReturnAll.setEnabled(true);
            theButtonReturnPart.setEnabled(true);
        } else {
            theEmptyLayout.setVisibility(View.VISIBLE);
            theNotEmptyLayout.setVisibility(View.GONE);
            theButtonReturnAll.setEnabled(false);
            theButtonReturnPart.setEnabled(false);
        }
    }

    //更新应退金额和总退货数量
    private void updateReturnAmtDisplay() {
        // Recomputes mRefundAmount and the shown count. Bill mode sums sale_price x return_qty
        // over lines being returned, rounds to two decimals and applies the PosAmtEndDec rule,
        // setting mChgAmt. Direct mode skips the sum, so an enabled non-zero rule sets mChgAmt to
        // 0, and the amount and count are then read from the stored current bill.
        double returnCount = 0;
        mRefundAmount = 0;
        Log.debug("updateReturnAmtDisplay----mFlag = " + mFlag);
        if (mFlag == RETURN_BY_ORDER) {
            for (int i = 0; i < mSaleFlows.size(); i++) {
                SaleFlow sif = mSaleFlows.get(i);
                if (sif.return_qty > 0) {
                    mRefundAmount += sif.sale_price * sif.return_qty;
                    // A fresh-code line adds 1 to the count, other lines their return_qty: a 0.53
                    // fresh-code line plus a plain line returning 2 gives 3.
                    returnCount = !TextUtils.isEmpty(sif.isFreshCodeFrag) && sif.isFreshCodeFrag.equalsIgnoreCase("1") ? (returnCount + 1) : (returnCount + sif.return_qty);
                }
            }
        }
        //四舍五入到2位小数
        mRefundAmount = ExtFunc.round(mRefundAmount, 2);
        Log.debug("updateReturnAmtDisplay----mRefundAmount = " + mRefundAmount);

        //是否开启尾数处理
        if (GCFunc.isRoundPrice()) {
            double dSrcAmount = mRefundAmount;
            int decimal = ExtFunc.parseInt(DbDao.getSysParam("PosAmtEndDec", "0"));
            if (decimal == 1) {
                //抹分
                mRefundAmount = (int) (mRefundAmount * 10) / 10.0;

            } else if (decimal == 2) {
                //抹角
                mRefundAmount = (int) (mRefundAmount) * 100.0 / 100.0;
            } else if (decimal == 3) {
                //四舍五入到元
                mRefundAmount = ExtFunc.round(mRefundAmount, 0);
            } else if (decimal == 4) {
                //四舍五入到角
                mRefundAmount = ExtFunc.round(mRefundAmount, 1);
            }
            if (decimal != 0) {
                mChgAmt = ExtFunc.round(dSrcAmount - mRefundAmount, 2);
            }
        }

        String itemQty = "";
        String billNo = BillNoUtil.getBillNo();
        if (mFlag == RETURN_DIRECT) {
            itemQty = ExtFunc.formatDoubleValue(DbDao.getBillItemQty(billNo));
            mRefundAmount = DbDao.getBillTotalAmount(billNo);
        } else {
            // Up to four decimals with trailing zeros dropped: 3.0 shows as 3, 2.125 as 2.125.
            itemQty = new DecimalFormat("0.####").format(returnCount);//小数点后保留4位
        }
        theReturnPriceTv.setText(ExtFunc.formatDoubleValueEx(mRefundAmount));
        theReturnCountTv.setText(String.format(getString(R.string.bill_all_num), itemQty));

        //直接退货：直接清空列表，显示空的页面
        if (mFlag == RETURN_DIRECT && mSaleViewModel.getSaleFlows().size() == 0) {
            theEmptyLayout.setVisibility(View.VISIBLE);
            theNotEmptyLayout.setVisibility(View.GONE);
            theMessageTextView.setText("");
            theButtonReturnAll.setEnabled(false);
            theButtonReturnPart.setEnabled(false);
        }
    }

    //点击：列表的“+”按钮
    @Override
    public void onAddLayoutClicked(int position, SaleFlow item) {
        // Plus button. Bill mode raises return_qty by 1 up to re_qty, while a fresh-code line
        // jumps to its whole sale_qnty in one step, e.g. 0.53. Direct mode raises sale_qnty by 1,
        // recomputes sale_money and saves it; the mRefundAmount set there is replaced by
        // updateReturnAmtDisplay with the stored bill total.
        mWaitSecond = MAX_WAIT_SECOND;
        if (mFlag == RETURN_BY_ORDER) {
            //订单退货：退货数量一定不能超过原售数量
            if (item != null && item.isFreshCodeFrag != null && item.isFreshCodeFrag.equalsIgnoreCase("1")
                    && item.return_qty < item.re_qty) {
                item.return_qty = item.sale_qnty;
            } else {
                //退货数量一定不能超过可退数量
                if (item.return_qty < item.re_qty) {
                    // Example: re_qty 3 and return_qty 2 becomes 3; further taps leave it at 3.
                    item.return_qty += 1.0f;
                }
            }

            // Selection, list refresh and totals are updated together in one posted main-thread
            // task.
            GCD.dispatch_async_in_main_thread(() -> {
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleFlows);
                updateReturnAmtDisplay();
            });
        } else {
            item.sale_qnty = item.sale_qnty + 1.0f;
            item.sale_money = ExtFunc.round(item.sale_price * item.sale_qnty, 2);
            mSaleViewModel.updateSaleFlow(item);
            mRefundAmount = item.sale_money;

            GCD.dispatch_async_in_main_thread(() -> {
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                updateReturnAmtDisplay();
            });
        }
    }

    //点击：列表的“-”按钮
    @Override
    public void onDecLayoutClicked(int position, SaleFlow item) {
        mWaitSecond = MAX_WAIT_SECOND;
        reduceItem(item, position);
    }

    /**
     * Minus button. Bill mode lowers return_qty by 1 but not below 0, and a fresh-code line drops
     * straight to 0. Direct mode lowers sale_qnty while it is above 1; at 1 the line goes to the
     * delete confirmation instead.
     */
    private void reduceItem(SaleFlow saleFlow, int position) {
        if (mFlag == RETURN_BY_ORDER) {
            //订单退货：退货数量
            if (saleFlow != null && saleFlow.isFreshCodeFrag != null && saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
                saleFlow.return_qty = 0;
            } else {
                if (saleFlow.return_qty > 0) {
                    saleFlow.return_qty = saleFlow.return_qty - 1.0f;
                }
            }

            GCD.dispatch_async_in_main_thread(() -> {
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleFlows);
                updateReturnAmtDisplay();
            });
        } else {
            if (saleFlow.sale_qnty > 1) {
                saleFlow.sale_qnty = saleFlow.sale_qnty - 1.0f;
                saleFlow.sale_money = ExtFunc.round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
                mSaleViewModel.updateSaleFlow(saleFlow);
                mRefundAmount = saleFlow.sale_money;

                GCD.dispatch_async_in_main_thread(() -> {
                    saleFlowComAdapter.setCurrentSelectIndex(position);
                    mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                    updateReturnAmtDisplay();
                });
            } else {
                removeItem(saleFlow);
            }
        }
    }

    //点击：列表删除按钮
    @Override
    public void onDelLayoutClicked(int position, SaleFlow item) {
        // Delete uses the same confirmation as reducing a direct-return line that has quantity 1.
        removeItem(item);
    }

    //输入：列表数量输入框
    @Override
    public void onQtyTextChanged(SaleFlow item, View addButton, View decButton) {
        // Only bill mode adjusts the buttons: minus is enabled while return_qty is above 0 and
        // plus while it is below re_qty, so re_qty 2 with return_qty 2 disables plus.
        if (mFlag == RETURN_BY_ORDER) {
            if (item.return_qty > 0) {
                decButton.setEnabled(true);
            } else {
                decButton.setEnabled(false);
            }

            if (item.return_qty >= item.re_qty) {
                addButton.setEnabled(false);
            } else {
                addButton.setEnabled(true);
            }
        }
    }

    private void removeItem(SaleFlow item) {
        // Opens a delete confirmation; only a success removes the line from the view model, resets
        // the selection to the first row and recomputes the totals.
        DeleteItemDialogFragment.newInstance(item, new AsyncCompleteBlockWithParcelable<SaleFlow>() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

            @Override
            public void onComplete(boolean success, SaleFlow result, String errorMessage) {
                if (success) {
                    mSaleViewModel.removeSaleFlow(result);

                    GCD.dispatch_async_in_main_thread(() -> {
                        saleFlowComAdapter.setCurrentSelectIndex(0);
                        mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                        updateReturnAmtDisplay();
                    });
                }
            }
        }).show(getFragmentManager(), null);
    }

    /**
     * 支付宝退款
     *
     * @param payFlow
     * @param tryAgain
     */
    private void alipayRefund(PayFlow payFlow, boolean tryAgain) {
        // A full return (tryAgain) gives back the whole payment, a partial one the amount returned.
        double amount = tryAgain ? payFlow.pay_amount : mRefundAmount;
        // A flow with an empty memo cannot be refunded online; the message is shown and mInRefund
        // cleared so a waiting full return moves on.
        if (TextUtils.isEmpty(payFlow.memo)) {
            theMessageTextView.setText(R.string.error_no_zfb_pay_number);
            //支付宝退款未成功
            mInRefund = false;
            return;
        }
        // The request uses the trimmed flow_no, the amount and the memo; a null request means the
        // pay way is not set up and ends the same way.
        AlipayInfoV2 refundRequestModel = AliPayViewModel.makeRefundRequestModel(getActivity(),
                payFlow.flow_no.trim(), amount, payFlow.memo);
        if (refundRequestModel == null) {
            theMessageTextView.setText(R.string.error_no_zfb_pay_way);
            mInRefund = false;
            return;
        }
        mProgressFragment = ProgressFragment.show(getActivity(), getString(R.string.zfb_returning));
        AliPayViewModel.refund(refundRequestModel, (resultCode, model, msg) -> {
            if (mProgressFragment != null) {
                mProgressFragment.dismiss();
            }
            // On failure a full return gets only retry or continue; a partial return also gets
            // cancel, which just clears mInRefund. Continue logs the failure and books the pay
            // flow anyway, so the bill can still be settled.
            if (resultCode != AliPayViewModel.ResultCode.SUCCESS) {
                if (tryAgain) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.fail_return_zfb),
                            msg + "\n\r" + getString(R.string.error_network_notice), getString(R.string.retry), () -> {
                                alipayRefund(payFlow,true);
                            }, getString(R.string.continue1),
                            () -> {
                                //支付宝退款失败了，点了继续
                                DbLog.writeLog("退款到支付宝失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
                            });
                } else {
                    SylalinAlertDialog.three(getActivity(), getString(R.string.fail_return_zfb), msg + "\n\r" + getString(R.string.error_network_notice),
                            getString(R.string.cancel), () -> mInRefund = false, getString(R.string.retry), () -> {
                                alipayRefund(payFlow,false);
                            }, getString(R.string.continue1),
                            () -> {
                                //支付宝退款失败了，点了继续，此时记录日志
                                DbLog.writeLog("退款到支付宝失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
                            });
                }


            } else {
                //退款成功，生成退款流水
                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
            }
        });
    }

    /**
     * 微信退款
     *
     * @param payFlow
     * @param tryAgain
     */
    private void wxRefund(PayFlow payFlow, boolean tryAgain) {
        // A full return (tryAgain) gives back the whole payment, a partial one the amount returned.
        double amount = tryAgain ? payFlow.pay_amount : mRefundAmount;
        // Same course as alipayRefund through WxPayViewModel: an empty memo or a null request
        // clears mInRefund and stops, failures offer retry and continue (plus cancel on partial
        // returns), and success or continue books the pay flow.
        if (TextUtils.isEmpty(payFlow.memo)) {
            theMessageTextView.setText(R.string.error_no_wx_pay_number);
            //微信退款未成功
            mInRefund = false;
            return;
        }
        WxPayInfo refundRequestModel = WxPayViewModel.makeRefundRequestModel(getActivity(),
                payFlow.flow_no.trim(), amount, payFlow.memo);
        if (refundRequestModel == null) {
            theMessageTextView.setText(R.string.error_no_wx_pay_way);
            mInRefund = false;
            return;
        }
        mProgressFragment = ProgressFragment.show(getActivity(), getString(R.string.wx_returning));
        WxPayViewModel.refund(refundRequestModel, (resultCode, model, msg) -> {
            if (mProgressFragment != null) {
                mProgressFragment.dismiss();
            }
            if (resultCode != WxPayViewModel.ResultCode.SUCCESS) {
                if (tryAgain) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.fail_return_wx),
                            msg + "\n\r" + getString(R.string.error_network_notice), getString(R.string.retry), () -> {
                                wxRefund(payFlow,true);
                            }, getString(R.string.continue1),
                            () -> {
                                //微信退款失败了，点了继续，此时记录日志
                                DbLog.writeLog("退款到微信失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
                            });
                } else {
                    SylalinAlertDialog.three(getActivity(), getString(R.string.fail_return_wx), msg + "\n\r" + getString(R.string.error_network_notice),
                            getString(R.string.cancel), () -> mInRefund = false, getString(R.string.retry), () -> {
                                wxRefund(payFlow,false);
                            }, getString(R.string.continue1),
                            () -> {
                                //微信退款失败了，点了继续，此时记录日志
                                DbLog.writeLog("退款到微信失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
                            });
                }

            } else {

                //退款成功，生成退款流水
                makeReturnPayFlow(payFlow.pay_way, amount, payFlow.card_no);
            }
        });
    }

    /**
     * SylaLinPay接口的退款逻辑
     *
     * @param payFlow
     * @param tryAgain 是否重试，退款多次失败时，作不同的操作
     */
    private void sylalinPayRefund(PayFlow payFlow, boolean tryAgain) {
        // Same course as alipayRefund, but both the requested refund and the booked amount are the
        // flow's pay_amount. returnByOrder sends SUP, SZF and SWX returns below the flow's
        // sale_amount to cash, so for them this method runs only when the return covers that
        // amount.
        if (TextUtils.isEmpty(payFlow.memo)) {
            theMessageTextView.setText(R.string.error_no_sylalin_pay_number);
            //退款未成功
            mInRefund = false;
            return;
        }
        // Channel by pay way: SZF gives ALI, SWX gives WX, SUP gives UNIONPAY, any other leaves it
        // empty.
        String channel = "";
        if (payFlow.pay_way.equalsIgnoreCase("SZF")) {
            channel = "ALI";
        } else if (payFlow.pay_way.equalsIgnoreCase("SWX")) {
            channel = "WX";
        } else if (payFlow.pay_way.equalsIgnoreCase("SUP")) {
            channel = "UNIONPAY";
        }
        // The trade time sent is TradeTime when set, else the flow's oper_date.
        Params refundParams = SylaLinPayViewModel.makeRefundRequestParam(getActivity(),
                payFlow.flow_no.trim(), payFlow.pay_amount, payFlow.pay_amount, channel, payFlow.memo,
                TextUtils.isEmpty(payFlow.TradeTime) ? payFlow.oper_date : payFlow.TradeTime);
        if (refundParams == null) {
            theMessageTextView.setText(R.string.error_no_sylalin_pay_way);
            mInRefund = false;
            return;
        }
        mProgressFragment = ProgressFragment.show(getActivity(), getString(R.string.returning));
        SylaLinPayViewModel.refund(refundParams, (resultCode, model, msg) -> {
            if (mProgressFragment != null) {
                mProgressFragment.dismiss();
            }
            if (resultCode != SylaLinPayViewModel.ResultCode.SUCCESS) {
                if (tryAgain) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.fail_return),
                            msg + "\n\r" + getString(R.string.error_network_notice), getString(R.string.retry), () -> {
                                sylalinPayRefund(payFlow,true);
                            }, getString(R.string.continue1),
                            () -> {
                                //退款失败了，点了继续，此时记录日志
                                DbLog.writeLog("退款到思迅pay失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
                            });
                } else {
                    SylalinAlertDialog.three(getActivity(), getString(R.string.fail_return), msg + "\n\r" + getString(R.string.error_network_notice),
                            getString(R.string.cancel), () -> mInRefund = false, getString(R.string.retry), () -> {
                                sylalinPayRefund(payFlow,false);
                            }, getString(R.string.continue1),
                            () -> {
                                //退款失败了，点了继续，此时记录日志
                                DbLog.writeLog("退款到思迅pay失败", "", msg + "  但是客户还是选择了继续");
                                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
                            });
                }

            } else {

                //退款成功，生成退款流水
                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
            }
        });
    }

    /**
     * YHC付款方式退款
     * @param payFlow
     * @param tryAgain
     */
    private void yhc_pay_refund(PayFlow payFlow,boolean tryAgain){
        // Posts a JSON refund request to the refund path under the eshopHost system parameter: a
        // timestamp in seconds, the pay_id and an MD5 signature over "pay_id=" plus the trimmed
        // flow_no plus "&token=" and the token. Results are handled like the other online refunds,
        // always with the flow's pay_amount.
        long timestamp = System.currentTimeMillis() / 1000;
        String token = "YOUR_API_TOKEN";
        String signUrl="pay_id="+payFlow.flow_no.trim()+"&token=" + token;
        String signature = Md5Util.md5(signUrl);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("timestamp", timestamp);
            requestJson.put("signature", signature);
            requestJson.put("pay_id",payFlow.flow_no);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        mProgressFragment = ProgressFragment.show(getActivity(), getString(R.string.returning));
        Http.asyncPost(DbDao.getSysParam("eshopHost", "https://eshop.example") + "/wxc/pub/return/refund", requestJson,false,(code,responseBody,msg) ->{
            if (mProgressFragment != null) {
                mProgressFragment.dismiss();
            }
            // Any code other than HttpResultCode.SUCCESS counts as failure; the response body is
            // not read.
            if (code != HttpResultCode.SUCCESS) {
                if (tryAgain) {
                    SylalinAlertDialog.choice(getActivity(),"退款到"+payFlow.pay_name+"失败",
                            msg + "\n\r" + getString(R.string.error_network_notice), getString(R.string.retry), () -> {
                                yhc_pay_refund(payFlow,true);
                            }, getString(R.string.continue1),
                            () -> {
                                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
                            });
                } else {
                    SylalinAlertDialog.three(getActivity(), "退款到"+payFlow.pay_name+" 失败", msg + "\n\r" + getString(R.string.error_network_notice),
                            getString(R.string.cancel), () -> mInRefund = false, getString(R.string.retry), () -> {
                                yhc_pay_refund(payFlow,false);
                            }, getString(R.string.continue1),
                            () -> {
                                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
                            });
                }
            }else{
                makeReturnPayFlow(payFlow.pay_way, payFlow.pay_amount, payFlow.card_no);
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
        // Each key event is fed to the scanner helper; returning false leaves it unconsumed, so
        // the dialog and the focused field still handle it.
        mScannerKeyEventHelper.analysisKeyEvent(event);
        return false;
    }

    @Override
    public void settleCode(String code) {
        // When isYimin() is true the field is cleared instead of showing the scanned code; in both
        // cases a non-empty code is searched.
        if (isYimin()) {
            theInputEditView.setText("");
        } else {
            theInputEditView.setText(code);
        }
        if (!TextUtils.isEmpty(code)) {
            query(code);
        }
    }

    /**
     * Row last marked as selected; starts at 0, matching the selection init sets.
     */
    private int oldPosition = 0;

    @Override
    public void onItemClick(View view, int position) {
        //更换选中状态
        GCD.dispatch_async_in_main_thread(() -> {
            // Tapping the selected row does nothing. The old and new rows are redrawn only when
            // inside both the current data list (the view model in direct mode, mSaleFlows in bill
            // mode) and the adapter's count, so an index left over after removals is skipped.
            if (oldPosition != position) {
                int size = (mFlag == RETURN_DIRECT ? mSaleViewModel.getSaleFlows() : mSaleFlows).size();
                //更改之前的index
                if (oldPosition >= 0 && oldPosition < size && oldPosition < mSaleFlowAdapter.getItemCount()) {
                    mSaleFlowAdapter.notifyItemChanged(oldPosition);//刷新选中显示
                }

                //更换index
                oldPosition = position;
                if (position >= 0 && position < size && position < mSaleFlowAdapter.getItemCount()) {
                    saleFlowComAdapter.setCurrentSelectIndex(position);
                    mSaleFlowAdapter.notifyItemChanged(position);//刷新选中显示
                }
            }
        });

    }
}

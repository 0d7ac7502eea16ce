/*
 * Lists the sales bills that DbDao holds as exceptions, lets the operator search, sort and inspect
 * their sale and pay flows, and then verify or delete the selected bill. Verifying first asks the
 * server, through Transaction, whether the bill is already recorded. If it is not, each local pay
 * flow is checked with its payment service, the confirmed amounts are summed in verifyAmt, and
 * once the bill is covered its flows are uploaded and a receipt is printed. Deleting a bill the
 * server lacks first returns its coupon and stored-value payments one at a time, driven by
 * mCancelHandler and position, before removeBillData purges the bill. Multi-flow verification
 * walks mPayFlows with queryPosition and advances through mProceduresHandler, so these fields
 * carry state between asynchronous callbacks.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.AlipayInfoV2;
import com.sylalin.sspos.core.pojo.GetOfflineCouponInfoRequest;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.pojo.WxPayInfo;
import com.sylalin.sspos.core.service.AliPayViewModel;
import com.sylalin.sspos.core.service.SylaLinPayViewModel;
import com.sylalin.sspos.core.service.Transaction;
import com.sylalin.sspos.core.service.WxPayViewModel;
import com.sylalin.sspos.core.service.YHCPayViewModel;
import com.sylalin.sspos.core.service.https.AesUtil;
import com.sylalin.sspos.core.service.https.Params;
import com.sylalin.sspos.core.service.https.QueryDecodeInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.adapter.VerifyPayBillAdapter;
import com.sylalin.ssposult.adapter.VerifyPaySaleFlowAdapter;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the bill list's item-click listener, so tapping a row swaps in that bill's sale
 * and pay flows.
 */
public class PayVerifyDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Message codes for the two handlers: cancel_msg_next drives the refund chain in
     * mCancelHandler, and msg_next drives the verification walk in mProceduresHandler.
     */
    public final int cancel_msg_next = 4;
    public final int msg_next = 2;
    /**
     * Index into mPayFlows of the flow being checked during a multi-flow verification; verify
     * resets it to 0 before verifyPayMore starts.
     */
    public int queryPosition = 0;
    /**
     * Latest server transaction, from queryTransactionData or the upload response; doPrint fills
     * in the totals and prints it.
     */
    private AccountQueryResponse mAccountQueryResponse;
    private VerifyPayBillAdapter mVerifyPayBillAdapter;
    private VerifyPaySaleFlowAdapter mVerifyPaySaleFlowAdapter;
    private ProgressFragment mProgressFragment;
    /**
     * Completion block read from the arguments; closing with the cancel icon reports false through
     * it.
     */
    private AsyncCompleteBlockWithParcelable<Boolean> mCompleteBlock;
    /**
     * cancelBillInfo is the bill whose payments are being returned; mCancelHandler reads it
     * together with CancelPayFlows and position.
     */
    private VerifyPayBillInfo cancelBillInfo;
    /**
     * mPayFlows and mBillInfo hold the bill being walked by verifyPayMore. mPayFlows keeps its
     * value after the walk ends, so upload checks that it holds the flow before using it.
     */
    private ArrayList<PayFlow> mPayFlows;
    private VerifyPayBillInfo mBillInfo;
    /**
     * Main-looper handler that brings results from background server queries back to the UI thread
     * before any dialog is shown.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cached GCFunc.isShpPayNoGift(); when true, upload sends an empty gift list for any bill that
     * has a coupon pay flow.
     */
    private boolean isShpPayNoGift;

    /**
     * Flows still to be returned while deleting a bill; removeBill replaces this list and position
     * indexes into it.
     */
    ArrayList<PayFlow> CancelPayFlows = new ArrayList<PayFlow>();

    /**
     * mOlderVerifyPayBillInfoList is the full set of exception bills from DbDao, and
     * mVerifyPayBillInfoList is the searched and sorted copy the list shows. Every search
     * therefore starts from the full set.
     */
    private ArrayList<VerifyPayBillInfo> mOlderVerifyPayBillInfoList = new ArrayList<>();
    private ArrayList<VerifyPayBillInfo> mVerifyPayBillInfoList = new ArrayList<>();
    /**
     * Sale flows of the selected bill; doPrint also totals this list for the receipt.
     */
    private ArrayList<SaleFlow> mSaleFlowList = new ArrayList<>();

    /**
     * Index into CancelPayFlows of the refund in progress; it is volatile because payment
     * callbacks advance it.
     */
    private volatile int position = 0;
    /**
     * Handler(Callback) with no looper binds to the thread that constructs the dialog. On
     * cancel_msg_next it refunds the flow at position and passes isLast when position is the final
     * index. The bounds check drops the message if position no longer fits the current list.
     */
    private Handler mCancelHandler = new Handler(message -> {
        if (message.what == cancel_msg_next && cancelBillInfo != null && CancelPayFlows != null && position >= 0 && position < CancelPayFlows.size()) {
            refund(cancelBillInfo, CancelPayFlows.get(position), position == CancelPayFlows.size() - 1);
        }
        return false;
    });

    /**
     * verifyAmt is the running sum of confirmed pay amounts in the current verification, compared
     * against the bill's payAmt; upload resets it to 0.
     */
    private volatile boolean mInRefund = false;
    private volatile double verifyAmt = 0;

    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.search_code)
    EditText searchCode;
    @BindView(R.id.sp_list)
    Spinner spList;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theBillListView)
    ListView theBillListView;
    @BindView(R.id.theSaleFlowListView)
    ListView theSaleFlowListView;
    @BindView(R.id.flow_list)
    RecyclerView flowList;
    @BindView(R.id.theRemoveButton)
    Button theRemoveButton;
    @BindView(R.id.theVerifyButton)
    Button theVerifyButton;
    /**
     * Released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Recycler adapter that shows the selected bill's pay flows, one row per flow.
     */
    private CommonRecyclerAdapter<PayFlow> adapter;

    /**
     * Packs the completion block into the fragment arguments under "completeBlock" as a
     * Parcelable; onCreateView reads it back under the same key.
     */
    public static PayVerifyDialog newInstance(AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        PayVerifyDialog fragment = new PayVerifyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_pay_verify, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The block is stored both in the base-class field and here, cast to a Boolean block;
            // onCancelImageViewClicked calls it with false.
            mCompleteBlock = (AsyncCompleteBlockWithParcelable<Boolean>) (super.mCompleteBlock = bundle.getParcelable("completeBlock"));
        }

        // Exception bills are loaded once here; the displayed list starts as a full copy of them.
        mOlderVerifyPayBillInfoList = DbDao.getExceptionBills();
        mVerifyPayBillInfoList.addAll(mOlderVerifyPayBillInfoList);
        mVerifyPayBillAdapter = new VerifyPayBillAdapter(getActivity(), mVerifyPayBillInfoList);
        theBillListView.setAdapter(mVerifyPayBillAdapter);
        theBillListView.setOnItemClickListener(this);

        flowList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new CommonRecyclerAdapter<PayFlow>(this.getActivity(), R.layout.item_pay_flow) {

            @Override
            protected void convert(ViewHolder holder, PayFlow payFlow, int pos) {
                ((TextView) holder.getView(R.id.position)).setText((pos + 1) + "");
                ((TextView) holder.getView(R.id.pay_way)).setText("支付方式：" + getPayName(payFlow.pay_way));
                ((TextView) holder.getView(R.id.amt)).setText("￥" + ExtFunc.formatDoubleValue(payFlow.pay_amount));
                // The order-number line depends on the pay way. CHG shows nothing and GIF shows
                // the memo as is. SAV labels the memo as a business order number, and coupon ways
                // prefer card_no, falling back to memo. Every other way labels the memo as the
                // merchant order number.
                switch (payFlow.pay_way) {
                    case "CHG":
                        ((TextView) holder.getView(R.id.order_no)).setText("");
                        break;
                    case "GIF":
                        ((TextView) holder.getView(R.id.order_no)).setText(payFlow.memo);
                        break;
                    case "SAV":
                        ((TextView) holder.getView(R.id.order_no)).setText("业务订单号：" + payFlow.memo);
                        break;
                    case "SHP":
                    case "SHM":
                    case "SHD":
                    case "SHK":
                    case "SHW":
                        ((TextView) holder.getView(R.id.order_no)).setText("券号：" + (TextUtils.isEmpty(payFlow.card_no) ? payFlow.memo : payFlow.card_no));
                        break;
                    default:
                        ((TextView) holder.getView(R.id.order_no)).setText("商户订单号：" + payFlow.memo);
                        break;
                }
            }
        };
        flowList.setAdapter(adapter);
        // With at least one bill, the first one is preselected and its sale and pay flows are
        // loaded, so the detail panes are filled on open.
        if (mVerifyPayBillInfoList.size() > 0) {
            mVerifyPayBillAdapter.setSelectIndex(0);
            mVerifyPayBillAdapter.notifyDataSetChanged();
            mSaleFlowList.addAll(DbDao.getExceptionBillSaleFlows(mVerifyPayBillInfoList.get(0).billNo));
            adapter.addData(DbDao.getExceptionBillPayFlows(mVerifyPayBillInfoList.get(0).billNo));
        }
        mVerifyPaySaleFlowAdapter = new VerifyPaySaleFlowAdapter(getActivity(), mSaleFlowList);
        theSaleFlowListView.setAdapter(mVerifyPaySaleFlowAdapter);

        // Logging errors are swallowed so that they cannot stop the dialog from opening.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入核销界面");
        } catch (Exception ex) {
        }

        Rect.checkOnline(getActivity(), this);
        // Touching either list resets mWaitSecond to MAX_WAIT_SECOND. Returning false leaves the
        // touch unconsumed, so scrolling and item clicks still work.
        theBillListView.setOnTouchListener((view1, motionEvent) -> {
            mWaitSecond = MAX_WAIT_SECOND;
            return false;
        });
        theSaleFlowListView.setOnTouchListener((view1, motionEvent) -> {
            mWaitSecond = MAX_WAIT_SECOND;
            return false;
        });
        setSp();
        // The search runs after every edit of the search field, not only when the search button is
        // pressed.
        searchCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mWaitSecond = MAX_WAIT_SECOND;
                searchBillInfo();
            }
        });
        isShpPayNoGift = GCFunc.isShpPayNoGift();
        return view;
    }

    /**
     * Maps a pay way code to its display label. CRD and YLC share a label, as do WZF and WXF, and
     * an unknown code gives an empty string.
     */
    public String getPayName(String payWay){
        String payName="";
        switch (payWay) {
            case "RMB":
                payName = "人民币";
                break;
            case "CRD":
            case "YLC":
                payName = "银联卡";
                break;
            case "OCT":
                payName = "一卡通";
                break;
            case "WZF":
            case "WXF":
                payName = "线上微信";
                break;
            case "SWX":
                payName = "聚付-微信";
                break;
            case "SUP":
                payName = "聚付-云闪付";
                break;
            case "SZF":
                payName = "聚付-支付宝";
                break;
            case "WXZ":
                payName = "微信";
                break;
            case "ZFB":
                payName = "支付宝";
                break;
            case "YHC":
                payName = "额度支付";
                break;
            case "JFP":
                payName = "积分付款";
                break;
            case "SAV":
                payName = "储值卡";
                break;
            case "SHK":
                payName = "快手券";
                break;
            case "SHM":
                payName = "美团券";
                break;
            case "SHD":
                payName = "抖音券";
                break;
            case "SHP":
                payName = "优惠券";
                break;
            case "SHW":
                payName = "微商店券";
                break;
            case "GIF":
                payName = "赠送";
                break;
            case "CHG":
                payName = "抹零";
                break;
            default:
                break;
        }
        return payName;
    }

    /**
     * The spinner entries are ascending and descending, in that order; sortList relies on index 0
     * meaning ascending.
     */
    private void setSp() {
        List<String> list = new ArrayList<String>();
        list.add("升序");
        list.add("降序");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, list);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_checked_text_view);
        spList.setAdapter(arrayAdapter);
        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sortList(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sorts the displayed bills by tradeTime's compareTo, ascending for index 0 and descending
     * otherwise, then selects the first bill and reloads its flows. With zero or one bill it only
     * resets mWaitSecond. Only the displayed copy is sorted, so an empty search later restores
     * DbDao's order.
     */
    private void sortList(int position) {
        mWaitSecond = MAX_WAIT_SECOND;
        if (mVerifyPayBillInfoList == null || mVerifyPayBillInfoList.size() <= 1) {
            return;
        }
        if (position == 0) {
            Collections.sort(mVerifyPayBillInfoList, (o1, o2) -> o1.tradeTime.compareTo(o2.tradeTime));
        } else {
            Collections.sort(mVerifyPayBillInfoList, (o1, o2) -> o2.tradeTime.compareTo(o1.tradeTime));
        }
        mVerifyPayBillAdapter.setSelectIndex(0);
        mVerifyPayBillAdapter.notifyDataSetChanged();
        mSaleFlowList.clear();
        mSaleFlowList.addAll(DbDao.getExceptionBillSaleFlows(mVerifyPayBillInfoList.get(0).billNo));
        adapter.addData(DbDao.getExceptionBillPayFlows(mVerifyPayBillInfoList.get(0).billNo));
        mVerifyPaySaleFlowAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the dialog window from the screen size; for example, a 1080 by 1920 screen gives
        // 1019 by 1732, because the cast truncates 1019.95 and 1732.99.
        int width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.9444);
        int height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.9026);
        getDialog().getWindow().setLayout(width, height);

        startWaitTimer();

        //初始化打印服务(海信)
        HisenseUtil.getInstance().initHistone0(getActivity());

        //初始化打印服务(SedSdk)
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
        // Stopping the timer here pairs with startWaitTimer in onResume.
        stopWaitTimer();
    }

    /**
     * Positions outside the displayed list are ignored. Otherwise the tapped bill becomes the
     * selection and its sale and pay flows replace the shown ones.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < mVerifyPayBillInfoList.size()) {
            mVerifyPayBillAdapter.setSelectIndex(position);
            mVerifyPayBillAdapter.notifyDataSetChanged();

            VerifyPayBillInfo billInfo = mVerifyPayBillInfoList.get(position);
            mSaleFlowList.clear();
            if (billInfo != null) {
                mSaleFlowList.addAll(DbDao.getExceptionBillSaleFlows(billInfo.billNo));
                adapter.addData(DbDao.getExceptionBillPayFlows(billInfo.billNo));
            }
            mVerifyPaySaleFlowAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.tv_search)
    public void onTvSearchClicked() {
        // The timer is stopped for the length of the search and then restarted.
        stopWaitTimer();
        searchBillInfo();
        startWaitTimer();
    }

    /**
     * Rebuilds the displayed list from the full set. An empty query restores every bill. Otherwise
     * a bill is kept when its billNo, outTradeNo, tradeNo or flowno_rand contains the trimmed
     * query. Each match is found with contains, so " 123 " matches a billNo of "A1234".
     */
    private void searchBillInfo() {
        mVerifyPayBillInfoList.clear();
        if (TextUtils.isEmpty(searchCode.getText())) {
            mVerifyPayBillInfoList.addAll(mOlderVerifyPayBillInfoList);
        } else {
            for (int i = 0; i < mOlderVerifyPayBillInfoList.size(); i++) {
                String billno2 = mOlderVerifyPayBillInfoList.get(i).billNo;
                String flowno_rand = mOlderVerifyPayBillInfoList.get(i).flowno_rand;
                String outTradeNo = mOlderVerifyPayBillInfoList.get(i).outTradeNo;
                String tradeNo = mOlderVerifyPayBillInfoList.get(i).tradeNo;
                String billno1 = searchCode.getText().toString().trim();
                if ((!TextUtils.isEmpty(billno2) && billno2.contains(billno1))||(!TextUtils.isEmpty(outTradeNo)&& outTradeNo.contains(billno1))||(!TextUtils.isEmpty(tradeNo) && tradeNo.contains(billno1))||(!TextUtils.isEmpty(flowno_rand) && flowno_rand.contains(billno1))) {
                    mVerifyPayBillInfoList.add(mOlderVerifyPayBillInfoList.get(i));
                }
            }
        }
        // With no match, the empty list goes to the adapter, a toast says the bill does not exist,
        // and both detail panes are cleared. With a match, the first result is selected and its
        // flows are shown.
        if (mVerifyPayBillInfoList == null || mVerifyPayBillInfoList.size() <= 0) {
            if (mVerifyPayBillInfoList == null) {
                mVerifyPayBillInfoList = new ArrayList<>();
            }
            mVerifyPayBillAdapter.setBillInfos(mVerifyPayBillInfoList);
            toastMessage("该核销单不存在！");
            mSaleFlowList.clear();
            mVerifyPaySaleFlowAdapter.notifyDataSetChanged();
            adapter.addData(new ArrayList<PayFlow>());
        } else {
            mVerifyPayBillAdapter.setBillInfos(mVerifyPayBillInfoList);
            mVerifyPayBillAdapter.setSelectIndex(0);
            mSaleFlowList.clear();
            mSaleFlowList.addAll(DbDao.getExceptionBillSaleFlows(mVerifyPayBillInfoList.get(0).billNo));
            mVerifyPaySaleFlowAdapter.notifyDataSetChanged();
            adapter.addData(DbDao.getExceptionBillPayFlows(mVerifyPayBillInfoList.get(0).billNo));
        }
    }

    // 关闭对话框
    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {
        // Reports false with no payload before closing.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    // 删除单据
    @OnClick(R.id.theRemoveButton)
    public void onTheRemoveButtonClicked() {
        // The selection must index the displayed list; the adapter's index is checked against the
        // list's current size.
        if (mVerifyPayBillAdapter.getSelectIndex() < 0 || mVerifyPayBillAdapter.getSelectIndex() > mVerifyPayBillInfoList.size() - 1) {
            SylalinAlertDialog.show(getActivity(), "请选择需要删除的销售单", null);
            return;
        }

        stopWaitTimer();
        VerifyPayBillInfo billInfo = mVerifyPayBillInfoList.get(mVerifyPayBillAdapter.getSelectIndex());
        // The message shows flowno_rand instead of billNo when random bill numbers are enabled and
        // one exists. It shows outTradeNo, or tradeNo when that is empty, and the amount to two
        // decimals.
        String message = String.format("单号：%s\n商户订单号：%s\n金额：%.2f", GCFunc.isRandomBillNo() && !TextUtils.isEmpty(billInfo.flowno_rand) ? billInfo.flowno_rand : billInfo.billNo,
                TextUtils.isEmpty(billInfo.outTradeNo) ? billInfo.tradeNo : billInfo.outTradeNo, billInfo.payAmt);
        SylalinAlertDialog.choice(getActivity(), "删除确认", message,
        getString(R.string.cancel),()->startWaitTimer(), "删除", () -> {
            mProgressFragment = ProgressFragment.newInstance("正在检查单据状态...");
            mProgressFragment.show(getFragmentManager(), null);
            // The server lookup runs through GCD.dispatch_async_in_thread, and its outcome is
            // posted to handler before any dialog or view is touched.
            GCD.dispatch_async_in_thread(() -> {
                StringBuilder extra = new StringBuilder();
                mAccountQueryResponse = Transaction.queryTransactionData(getActivity(), GCFunc.getBranchNo(), billInfo.billNo, extra);
                // A bill the server already holds has no payments to return, so its local data is
                // deleted directly. Otherwise removeBill first returns its coupons and stored
                // value.
                if (mAccountQueryResponse != null) {
                    //后台已存在该单，直接删除本地数据
                    handler.post(() -> {
                        if (mProgressFragment != null) {
                            mProgressFragment.dismiss();
                        }
                        removeBillData(billInfo);
                        DbLog.writeLog("核销","","手动删除核销：后台已存在该订单信息，直接删除");
                    });
                } else {
                    handler.post(() -> {
                        if (mProgressFragment != null) {
                            mProgressFragment.dismiss();
                        }
                        removeBill(billInfo, false);
                        DbLog.writeLog("核销","","手动删除核销：后台不存在该订单信息，直接删除如果是储值卡则退款");
                    });
                }
            });
        });
    }

    // 核销
    @OnClick(R.id.theVerifyButton)
    public void onTheVerifyButtonClicked() {
        if (mVerifyPayBillAdapter.getSelectIndex() < 0 || mVerifyPayBillAdapter.getSelectIndex() > mVerifyPayBillInfoList.size() - 1) {
            SylalinAlertDialog.show(getActivity(), "请选择需要核销的销售单", null);
            return;
        }

        stopWaitTimer();
        VerifyPayBillInfo billInfo = mVerifyPayBillInfoList.get(mVerifyPayBillAdapter.getSelectIndex());

        String title = String.format("单号：%s\n商户订单号：%s\n金额：%.2f", GCFunc.isRandomBillNo() && !TextUtils.isEmpty(billInfo.flowno_rand) ? billInfo.flowno_rand : billInfo.billNo,
                TextUtils.isEmpty(billInfo.outTradeNo) ? billInfo.tradeNo : billInfo.outTradeNo, billInfo.payAmt);
        // Cancelling restarts the timer stopped above, and confirming starts verify for the
        // selected bill.
        SylalinAlertDialog.choice(getActivity(), "核销确认", title,
                getString(R.string.cancel),
                () -> startWaitTimer(),
                "核销", () -> verify(billInfo));
    }

    /**
     * When hasPayFlow is true, the refund scan is skipped and the bill goes straight to
     * removeBillData; callers pass true once the server holds the bill. Otherwise it queues every
     * coupon flow, plus SAV flows without specsav_id when isYvip() holds. It refunds them one at a
     * time from position 0, and deletes at once when none are queued.
     */
    private void removeBill(VerifyPayBillInfo billInfo, boolean hasPayFlow) {
        mInRefund = false;
        // 需要退回的券和云会员储值付款
        ArrayList<PayFlow> savFlows = new ArrayList<PayFlow>();
        if (!hasPayFlow) {
            ArrayList<PayFlow> payFlows = DbDao.getExceptionBillPayFlows(billInfo.billNo);
            if (payFlows != null && !payFlows.isEmpty()) {
                for (int j = 0; j < payFlows.size(); j++) {
                    if (GCFunc.isShpPayWay(payFlows.get(j).pay_way) || (isYvip() && payFlows.get(j).pay_way.equalsIgnoreCase("SAV") && TextUtils.isEmpty(payFlows.get(j).specsav_id))) {
                        savFlows.add(payFlows.get(j));
                    }
                }
            }
        }
        if (!savFlows.isEmpty()) {
            Log.debug("-------------取消开始");
            CancelPayFlows = savFlows;
            position = 0;
            cancelBillInfo = billInfo;
            // isLast is true when only one flow is queued, so a single successful refund ends in
            // removeBillData.
            refund(cancelBillInfo, CancelPayFlows.get(position), position == savFlows.size() - 1);
        } else {
            removeBillData(billInfo);
        }
    }

    /**
     * Picks the return call by pay way. SAV is refunded only when isYvip() holds. A coupon flow
     * whose memo contains one of four marker phrases goes through Rect.returnDyqCouponInfo, and
     * the rest go through the offline coupon return. On success, each call deletes the bill when
     * isLast or advances position and posts cancel_msg_next.
     */
    private void refund(VerifyPayBillInfo billInfo, PayFlow payFlow, boolean isLast) {
        switch (payFlow.pay_way) {
            case "SAV":
                if (isYvip()) {
                    removeSAV(billInfo, payFlow, isLast);
                }
                break;
            case "SHK":
            case "SHM":
            case "SHP":
            case "SHW":
            case "SHD":
                if (!TextUtils.isEmpty(payFlow.memo)&&(payFlow.memo.contains("抖音券")||payFlow.memo.contains("线上优惠券")||payFlow.memo.contains("电子券-代金券")||payFlow.memo.contains("微订单"))) {
                    returnDyqShp(billInfo, payFlow, isLast);
                } else {
                    returnOffineShp(billInfo, payFlow, isLast);
                }
                break;
        }
    }

    /**
     * Returns an offline coupon by its card_no, tagged with the current bill number and operator.
     * On failure it offers to cancel, which restarts the timer, to retry with the same arguments,
     * or to delete the bill without the return.
     */
    private void returnOffineShp(VerifyPayBillInfo billInfo, PayFlow payFlow, boolean isLast) {
        ProgressFragment progressFragment = ProgressFragment.show(getActivity(), getString(R.string.return_q_waiting));
        GetOfflineCouponInfoRequest request = new GetOfflineCouponInfoRequest();
        request.CouponInfoNo = payFlow.card_no;
        request.FlowNo = BillNoUtil.getBillNo();
        request.OperId = GCFunc.getOperID();
        Rect.returnWxStoreCouponOffine(getActivity(), request, "call/PayOperation/ReturnCoupon", new AsyncCompleteBlock<String>() {
            @Override
            public void onComplete(boolean result, String payload, String note) {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                if (!result) {
                    DbLog.writeLog("核销","","退线下优惠券失败"+note);
                    SylalinAlertDialog.three(getActivity(), getString(R.string.notice), note,
                            getString(R.string.cancel), () -> {
                                startWaitTimer();
                                mInRefund = false;
                            },
                            "重试",() -> {
                                returnOffineShp(billInfo, payFlow, isLast);
                            },
                            "直接删除",() -> {
                                DbLog.writeLog("核销","","退线下券失败，客户选择了直接删除");
                                removeBillData(billInfo);
                            });
                } else {
                    // The next refund is started by a message to mCancelHandler, so it runs as a
                    // new message rather than nested inside this callback.
                    if (isLast) {
                        removeBillData(billInfo);
                    } else {
                        position = position + 1;
                        mCancelHandler.sendEmptyMessage(cancel_msg_next);
                    }
                }
            }
        });
    }
    /**
     * Sends a SAVPAY reversal for the flow's card and amount. It carries the memo as the voucher
     * and the recharge and rebate split, a fresh flow number from ExtFunc.getNum(), and the
     * current time as the operation date. Failure offers the same three choices as the coupon
     * returns. An exception only logs, and no further refund is started.
     */
    private void removeSAV(VerifyPayBillInfo billInfo, PayFlow payFlow, boolean isLast) {
        try {
            ProgressFragment progressFragment = ProgressFragment.show(getActivity(), getString(R.string.cancel_savpay_waiting));
            SavPayForSxposflagRequest request = new SavPayForSxposflagRequest();
            request.as_branchNo = GCFunc.getBranchNo();
            request.as_flow_No = ExtFunc.getNum();
            request.flowNo = BillNoUtil.getBillNo();
            request.as_oper_Date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            request.as_operId = GCFunc.getOperID();
            request.as_vipNo = payFlow.card_no;
            request.pay_amount = payFlow.pay_amount;
            request.sav_type = "SAVPAY";
            request.voucher_no = payFlow.memo;
            request.sell_way = "B";
            request.rechargeAmount = payFlow.rechargeAmount;
            request.rebateAmount = payFlow.rebateAmount;
            Rect.SavPayForSposflagRequest(getActivity(), request, "call/VipInfo/SavPayForSxposflag10", (code, data, msg) -> {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                if (code != HttpResultCode.SUCCESS) {
                    DbLog.writeLog("核销","","储值卡退款失败"+msg);
                    SylalinAlertDialog.three(getActivity(), getString(R.string.notice), msg,
                            getString(R.string.cancel), () -> {
                                startWaitTimer();
                                mInRefund = false;
                            },
                            "重试",() -> {
                                removeSAV(billInfo, payFlow, isLast);
                            },
                            "直接删除",() -> {
                                DbLog.writeLog("核销","","退云会员储值卡支付失败，客户选择了直接删除");
                                removeBillData(billInfo);
                            });
                } else {
                    if (isLast) {
                        removeBillData(billInfo);
                    } else {
                        position = position + 1;
                        mCancelHandler.sendEmptyMessage(cancel_msg_next);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("云会员反充值失败" + e.getMessage());
            mInRefund = false;
        }
    }

    /**
     * Returns a coupon by card_no and memo. Failure offers cancel, retry or direct deletion, and
     * success continues the chain as in the other returns.
     */
    private void returnDyqShp(VerifyPayBillInfo billInfo, PayFlow payFlow, boolean isLast) {
        ProgressFragment progressFragment = ProgressFragment.show(getActivity(), getString(R.string.return_q_waiting));
        Rect.returnDyqCouponInfo(payFlow.card_no, payFlow.memo, (isSuccess, payload, note) -> {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            if (!isSuccess) {
                DbLog.writeLog("核销","","退抖音失败"+note);
                SylalinAlertDialog.three(getActivity(), getString(R.string.notice), note,
                        getString(R.string.cancel), () -> {
                            startWaitTimer();
                            mInRefund = false;
                        },
                        "重试",() -> {
                            returnDyqShp(billInfo, payFlow, isLast);
                        },
                        "直接删除",() -> {
                            DbLog.writeLog("核销","","退抖音失败，客户选择了直接删除");
                            removeBillData(billInfo);
                        });
            } else {
                if (isLast) {
                    removeBillData(billInfo);
                } else {
                    position = position + 1;
                    mCancelHandler.sendEmptyMessage(cancel_msg_next);
                }
            }
        });

    }
    private void removeBillData(VerifyPayBillInfo billInfo) {
        mInRefund = false;
        // Deletes the exception bill locally (the second DbDao argument is true). It then drops
        // the bill from the displayed list and selects the first remaining bill, or shows an empty
        // pay-flow list when none remain.
        DbDao.removeExceptionBill(billInfo.billNo, true);
        mVerifyPayBillInfoList.remove(billInfo);
        mSaleFlowList.clear();
        if (mVerifyPayBillInfoList.size() > 0) {
            mVerifyPayBillAdapter.setSelectIndex(0);
            mSaleFlowList.addAll(DbDao.getExceptionBillSaleFlows(mVerifyPayBillInfoList.get(0).billNo));
            adapter.addData(DbDao.getExceptionBillPayFlows(mVerifyPayBillInfoList.get(0).billNo));
        } else {
            adapter.addData(new ArrayList<>());
        }
        mVerifyPayBillAdapter.notifyDataSetChanged();
        mVerifyPaySaleFlowAdapter.notifyDataSetChanged();
        // If the removed bill is the current bill number, or DbDao.getPayFlows still returns flows
        // for it, BillNoUtil.getNewBillNo() is called. The log records both numbers and the flow
        // count.
        String curBillno = BillNoUtil.getBillNo();
        ArrayList<PayFlow> payFlows = DbDao.getPayFlows(billInfo.billNo);
        if (billInfo.billNo.equalsIgnoreCase(curBillno) || (payFlows != null && !payFlows.isEmpty())) {
            BillNoUtil.getNewBillNo();
            int payFlowSize = 0;
            if (payFlows != null && !payFlows.isEmpty()) {
                payFlowSize = payFlows.size();
            }
            DbLog.writeLog("核销", curBillno, "核销单号" + billInfo.billNo + "和当前单号" + curBillno + "一样,或者还有异常支付流水" + payFlowSize + "，需要新增单号" + BillNoUtil.getBillNo());
        }
        // The full list is reloaded from DbDao, so a later search no longer finds the removed
        // bill.
        mOlderVerifyPayBillInfoList = DbDao.getExceptionBills();
        startWaitTimer();
    }

    /**
     * Asks the server for the bill on a worker thread. If the server already has it, the operator
     * can only delete the local copy. Otherwise the local pay flows decide the path: single-flow
     * cases are handled directly, and multiple flows are either offered for refund when partial or
     * checked one by one by verifyPayMore.
     */
    private void verify(VerifyPayBillInfo billInfo) {
        stopWaitTimer();
        mProgressFragment = ProgressFragment.newInstance("正在检查单据状态...");
        mProgressFragment.show(getFragmentManager(), null);
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder extra = new StringBuilder();
            try {
                mAccountQueryResponse = Transaction.queryTransactionData(getActivity(), GCFunc.getBranchNo(), billInfo.billNo, extra);
                // A bill the server already holds needs no verification; removeBill(billInfo,
                // true) skips the refunds.
                if (mAccountQueryResponse != null) {
                    //后台已存在该单，无需核销
                    handler.post(() -> {
                        if (mProgressFragment != null) {
                            mProgressFragment.dismiss();
                        }
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "后台已存在单号为" + billInfo.billNo + "的交易流水\n不需要核销",
                                getString(R.string.cancel), () -> {
                                    startWaitTimer();
                                }, "删除", () -> removeBill(billInfo, true));
                    });
                } else handler.post(() -> {
                    mProgressFragment.setMessage("正在检查支付状态...");
                    ArrayList<PayFlow> payFlows = DbDao.getExceptionBillPayFlows(billInfo.billNo);
                    //调用支付验证
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    // With no local pay flows nothing can be checked, so deletion is offered;
                    // removeBill then finds nothing to refund and deletes the bill.
                    if (payFlows == null || payFlows.isEmpty()) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，订单付款流水不存在",
                                getString(R.string.cancel), () -> {
                                    startWaitTimer();
                                }, "删除", () -> removeBill(billInfo, false));
                        return;
                    } else if (payFlows.size() == 1) {
                        String pay_way = payFlows.get(0).pay_way;
                        if (payFlows.get(0).pay_amount < billInfo.payAmt && GCFunc.isShpPayWay(pay_way)) {
                            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回已支付优惠券",
                                    getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    }, "退回", () -> removeBill(billInfo, false));
                        } else if (payFlows.get(0).pay_way.equalsIgnoreCase("SAV") && isSpecialPayFlow(payFlows.get(0).specsav_id, payFlows.get(0).memo)) {
                            upload(billInfo, payFlows.get(0));
                        } else {
                            verifyPay(billInfo, pay_way, payFlows.get(0), handler,true);
                        }
                    } else {
                        // Sums every flow and notes whether all are coupons and whether all are
                        // plain SAV (no specsav_id). For example, SHP 20 with plain SAV 30 clears
                        // both flags: SHP clears isAllSavPay and SAV clears isAllShpPay. That bill
                        // then skips both partial-payment prompts and goes to the one-by-one
                        // check.
                        double amount = 0;
                        boolean isAllShpPay = true;
                        boolean isAllSavPay = true;
                        for (int i = 0; i < payFlows.size(); i++) {
                            if (GCFunc.isShpPayWay(payFlows.get(i).pay_way)) {
                                isAllSavPay = false;
                                amount += payFlows.get(i).pay_amount;
                            } else {
                                if (payFlows.get(i).pay_way.equalsIgnoreCase("SAV") && TextUtils.isEmpty(payFlows.get(i).specsav_id)) {
                                    amount += payFlows.get(i).pay_amount;
                                } else {
                                    amount += payFlows.get(i).pay_amount;
                                    isAllSavPay = false;
                                }
                                isAllShpPay = false;
                            }
                        }
                        // When isYvip() holds and every flow is plain SAV but the sum is below
                        // payAmt, the operator may return the stored value. All-coupon bills that
                        // fall short are offered a coupon return instead.
                        if (isYvip() && isAllSavPay && amount < billInfo.payAmt) {
                            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回已支付储值金额到储值卡",
                                    getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    }, "退回", () -> {
                                        DbLog.writeLog("核销", "1", "核销失败，该订单未支付完成，是否退回已支付储值金额到储值卡,用户点击了退回");
                                        removeBill(billInfo, false);
                                    });
                        } else if (isAllShpPay && amount < billInfo.payAmt) {
                            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回已支付优惠券",
                                    getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    }, "退回", () -> removeBill(billInfo, false));
                        } else {
                            // Otherwise the flows are checked in order. mBillInfo, mPayFlows,
                            // queryPosition and verifyAmt hold the walk's state between the
                            // asynchronous payment callbacks.
                            Log.debug("-------------核销开始");
                            queryPosition = 0;
                            mBillInfo = billInfo;
                            mPayFlows = payFlows;
                            verifyAmt = 0;
                            verifyPayMore();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles msg_next after a check succeeds while the sum is still short. On the last flow it
     * offers a refund when verifyAmt is below payAmt and uploads otherwise; before the last flow
     * it moves queryPosition on and checks the next flow.
     */
    private Handler mProceduresHandler = new Handler(msg -> {
        if (msg.what == msg_next) {
            if (queryPosition == mPayFlows.size() - 1) {
                if (verifyAmt < mBillInfo.payAmt) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回?",
                            getString(R.string.cancel), () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "退回", () -> removeBill(mBillInfo, false));
                } else {
                    upload(mBillInfo, mPayFlows.get(queryPosition));
                }
            } else {
                queryPosition = queryPosition + 1;
                verifyPayMore();
            }
        }
        return false;
    });

    /**
     * Checks the flow at queryPosition. Flows that need no remote query are counted directly by
     * QueryNormelPayFlow: SAV when isYvip() is false, CHG, GIF, coupon ways and special stored
     * value. Other ways go to verifyPay with isAll false. For example, with payAmt 100, GIF 10 is
     * counted, then a confirmed WXZ 90 brings verifyAmt to 100 and uploads.
     */
    private void verifyPayMore() {
        if (mBillInfo != null && mPayFlows != null && !mPayFlows.isEmpty()) {
            if (queryPosition >= 0 && queryPosition < mPayFlows.size()) {
                PayFlow payFlow = mPayFlows.get(queryPosition);
                Log.debug("-------------核销查询支付结果第" + queryPosition + "个  支付方式：" + payFlow.pay_way);
                if (TextUtils.isEmpty(payFlow.pay_way) && GCFunc.isShpPayWay(payFlow.pay_way)) {
                    QueryNormelPayFlow(payFlow);
                } else if ((!isYvip() && TextUtils.equals(payFlow.pay_way, "SAV"))
                        || TextUtils.equals(payFlow.pay_way, "CHG")
                        || TextUtils.equals(payFlow.pay_way, "GIF")
                        || GCFunc.isShpPayWay(payFlow.pay_way)
                        || isSpecialPayFlow(payFlow.specsav_id, payFlow.memo)) {
                    QueryNormelPayFlow(payFlow);
                } else {
                    verifyPay(mBillInfo, payFlow.pay_way, payFlow, handler,false);
                }
            }
        }
    }

    /**
     * Adds the flow's amount without a remote query and advances synchronously. On the last flow
     * it uploads when the sum covers payAmt and otherwise offers a refund. For example, GIF 10
     * then CHG 0.50 on a 20.00 bill ends at 10.50 and asks whether to return the payments.
     */
    private void QueryNormelPayFlow(PayFlow payFlow) {
        verifyAmt += payFlow.pay_amount;
        if (queryPosition == mPayFlows.size() - 1) {
            if (verifyAmt < mBillInfo.payAmt) {
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回?",
                        getString(R.string.cancel), () -> {
                            startWaitTimer();
                            mInRefund = false;
                        }, "退回", () -> removeBill(mBillInfo, false));
            } else {
                upload(mBillInfo, payFlow);
            }
        } else {
            queryPosition = queryPosition + 1;
            verifyPayMore();
        }
    }

    /**
     * Confirms one pay flow with the service chosen by its pay way: SAV under isYvip(), WXZ, ZFB,
     * YHC, CMS, and everything else through sylalinPayVerify. A confirmed flow adds to verifyAmt.
     * With isAll, or once verifyAmt reaches payAmt, the bill is uploaded; otherwise msg_next
     * continues the walk. The handler parameter is used only to post the dialogs for missing
     * request models.
     */
    private void verifyPay(VerifyPayBillInfo billInfo, String pay_way, PayFlow payFlow, Handler handler, boolean isAll) {
        DbLog.writeLog("核销","","payway:"+pay_way+"\npayFlow:"+payFlow.toString()+"\nbillInfo:"+billInfo.toString());
        if (isYvip() && pay_way.equalsIgnoreCase("SAV")) {
            //查询云会员储值支付结果
            SavPayForSxposflagRequest request = new SavPayForSxposflagRequest();
            request.as_branchNo = payFlow.branch_no;
            request.as_flow_No = payFlow.memo;
            request.flowNo = payFlow.flow_no;
            // An empty operateOrderNo is filled from memo on the flow object itself, so the value
            // travels with the flow into upload.
            if (TextUtils.isEmpty(payFlow.operateOrderNo)) {
                payFlow.operateOrderNo = payFlow.memo;
            }
            request.as_oper_Date = payFlow.oper_date;
            request.as_operId = payFlow.oper_id;
            request.as_vipNo = payFlow.card_no;
            request.pay_amount = payFlow.pay_amount;
            Rect.SavPayForSposflagRequest(getActivity(), request, "call/VipInfo/QuerySavPayForSxposflag10",
                    (code, data, msg) -> {
                        if (mProgressFragment != null) {
                            mProgressFragment.dismiss();
                        }
                        if (code == HttpResultCode.SUCCESS) {
                            verifyAmt += payFlow.pay_amount;
                            if (isAll || verifyAmt >= billInfo.payAmt) {
                                // With isAll, a query that succeeds but leaves the sum short
                                // offers to return the stored value instead of uploading; for
                                // example, 80.00 stored value against a 100.00 bill.
                                if (isAll && verifyAmt < billInfo.payAmt) {
                                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，该订单未支付完成，是否退回已支付储值金额到储值卡", getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    }, "退回", () -> {
                                        DbLog.writeLog("核销", request.as_flow_No, "核销失败，该订单未支付完成，是否退回已支付储值金额到储值卡,用户点击了退回:" + verifyAmt + "--" + billInfo.payAmt);
                                        removeBill(billInfo, false);
                                    });
                                } else {
                                    upload(billInfo, payFlow);
                                }
                            } else {
                                mProceduresHandler.sendEmptyMessage(msg_next);
                            }
                        } else {
                            // Any non-success code here is treated as unpaid, offering cancel or
                            // deletion rather than a retry.
                            DbLog.writeLog("核销", request.as_flow_No, "云会员支付结果查询失败" + msg);
                            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，未支付成功", getString(R.string.cancel), () -> {
                                startWaitTimer();
                            }, "删除", () -> removeBill(billInfo, false));
                        }
                    });
        } else if (pay_way.equalsIgnoreCase("WXZ")) {
            //验证微信
            WxPayInfo info = null;
            String payType = "";
            // A tradeNo such as "X@WXE", with the suffix compared ignoring case, passes its prefix
            // "X" as payType. Any other suffix leaves payType empty.
            if (billInfo.tradeNo.contains("@")) {
                String[] strs = billInfo.tradeNo.split("@");
                String str = strs[1];
                if (!TextUtils.isEmpty(str) && "WXE".equalsIgnoreCase(str)) {
                    payType = strs[0];
                }
                DbLog.writeLog("刷脸核销", "", billInfo.tradeNo);
            }
            info = WxPayViewModel.makePayRequestModel(getActivity(), billInfo.outTradeNo, payFlow.pay_amount, "verify", payType, "", "", null);
            // A null request model is reported as changed payment parameters, and deletion is
            // offered.
            if (info == null) {
                handler.post(() -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，支付参数已被更改",
                            getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "删除", () -> removeBill(billInfo, false));
                });
            } else {
                WxPayInfo finalInfo = info;
                DbLog.writeLog("微信刷脸核销", "", finalInfo.toJson().toString());
                WxPayViewModel.queryTransState(info, (code, data, msg) -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    // Only an explicit FAILED counts as unpaid and offers deletion. Any other
                    // non-success code leaves the state unknown and offers to retry the whole
                    // verify.
                    if (code == WxPayViewModel.ResultCode.FAILED) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "核销失败，未支付成功" + msg,
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "删除", () -> removeBill(billInfo, false));
                    } else if (code != WxPayViewModel.ResultCode.SUCCESS) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "核销失败，检查支付状态失败：" + msg,
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "重试", () -> verify(billInfo));
                    } else {
                        verifyAmt += payFlow.pay_amount;
                        if (isAll || verifyAmt >= billInfo.payAmt) {
                            upload(billInfo, payFlow);
                        } else {
                            mProceduresHandler.sendEmptyMessage(msg_next);
                        }
                    }
                });
            }
        } else if (pay_way.equalsIgnoreCase("ZFB")) {
            //验证支付宝
            AlipayInfoV2 info = AliPayViewModel.makePayRequestModel(getActivity(), billInfo.outTradeNo, payFlow.pay_amount, payFlow.pay_amount, 0, "", "verify", null, null, billInfo.tradeNo);
            if (info == null) {
                handler.post(() -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，支付参数已被更改",
                            getString(R.string.cancel), () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "删除", () -> removeBill(billInfo, false));
                });
            } else {
                AliPayViewModel.queryTransState(info, (code, data, msg) -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    if (code == AliPayViewModel.ResultCode.FAILED) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "核销失败，未支付成功" + msg,
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "删除", () -> removeBill(billInfo, false));
                    } else if (code != AliPayViewModel.ResultCode.SUCCESS) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "核销失败，检查支付状态失败：" + msg,
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "重试", () -> verify(billInfo));
                    } else {
                        // The confirmed trade number replaces billInfo.tradeNo, and upload then
                        // copies it into this ZFB flow's memo.
                        billInfo.tradeNo = data.trade_no;
                        verifyAmt += payFlow.pay_amount;
                        if (isAll || verifyAmt >= billInfo.payAmt) {
                            upload(billInfo, payFlow);
                        } else {
                            mProceduresHandler.sendEmptyMessage(msg_next);
                        }
                    }
                });
            }
        } else if (pay_way.equalsIgnoreCase("YHC")) {
            //验证额度
            String serialNo = billInfo.billNo;
            YHCPayViewModel.payResultQuery(serialNo, (code, data, msg) -> {
                if (mProgressFragment != null) {
                    mProgressFragment.dismiss();
                }
                // Only an explicit FAILED counts as unpaid; other non-success codes mean the
                // state is unknown and offer a retry of the whole verification.
                if (code == YHCPayViewModel.ResultCode.FAILED) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                            "核销失败，未支付成功",
                            getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "删除", () -> removeBill(billInfo, false));
                } else if (code != YHCPayViewModel.ResultCode.SUCCESS) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                            "核销失败，检查支付状态失败：" + msg,
                            getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "重试", () -> verify(billInfo));
                } else {
                    verifyAmt += payFlow.pay_amount;
                    if (isAll || verifyAmt >= billInfo.payAmt) {
                        upload(billInfo, payFlow);
                    } else {
                        mProceduresHandler.sendEmptyMessage(msg_next);
                    }
                }
            });
        } else if (pay_way.equalsIgnoreCase("CMS")) {
            //验证员工支付
            String mGuhao = ApplicationEx.sCode;
            String mDesk = ApplicationEx.sPostId;
            if (TextUtils.isEmpty(mGuhao)) {
                Toast.makeText(getActivity(), "设备未绑定，请联系管理员", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mDesk)) {
                Toast.makeText(getActivity(), "柜台号为空，请联系管理员", Toast.LENGTH_SHORT).show();
                return;
            }
            Rect.staffPayQuery(mGuhao, mDesk, billInfo.tradeNo, (isSuccess, data, msg) -> {
                if (isSuccess && data.data != null) {
                    // PAY_STATUS "1" counts as paid. A successful call with any other status is
                    // treated as unpaid, and a failed call or missing data is treated as unknown
                    // and offers a retry.
                    if ("1".equalsIgnoreCase(data.data.PAY_STATUS)) {
                        verifyAmt += payFlow.pay_amount;
                        if (isAll || verifyAmt >= billInfo.payAmt) {
                            upload(billInfo, payFlow);
                        } else {
                            mProceduresHandler.sendEmptyMessage(msg_next);
                        }
                    } else {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，未支付成功",
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "删除", () -> removeBill(billInfo, false));
                    }
                } else {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                            "核销失败，检查支付状态失败：" + msg,
                            getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "重试", () -> verify(billInfo));
                }
            });
        } else {
            //验证富友
            sylalinPayVerify(billInfo, payFlow, "verify|FUIOU", isAll);
        }
    }

    /**
     * Submits the bill's sale flows, pay flows, gifts and PR data to the server, then prints on
     * success. It resets verifyAmt first, so a later verification starts from zero.
     */
    private void upload(VerifyPayBillInfo billInfo, PayFlow payFlow) {
        mInRefund = false;
        verifyAmt = 0;
        mProgressFragment = ProgressFragment.newInstance("正在提交数据...");
        mProgressFragment.show(getFragmentManager(), null);

        // A null or empty vipNo becomes "", and a null or empty isOCTVip becomes "0".
        String mVipExchange = (billInfo.vipNo == null || billInfo.vipNo.equalsIgnoreCase("")) ? "" : billInfo.vipNo;
        String mVipYorN = (billInfo.isOCTVip == null || billInfo.isOCTVip.equalsIgnoreCase("")) ? "0" : billInfo.isOCTVip;
        // mPayFlows may still hold another bill's flows, so it is used only when it contains this
        // flow; otherwise the flows are reloaded from DbDao. For a one-flow list, the verified
        // object replaces the reloaded one, so fields set during the check, such as trade numbers,
        // are sent.
        ArrayList<PayFlow> payFlows = (mPayFlows != null && mPayFlows.contains(payFlow)) ? mPayFlows : DbDao.getExceptionBillPayFlows(billInfo.billNo);
        if (payFlows != null && payFlows.size() == 1 && payFlows.get(0) != payFlow) {
            payFlows.set(0, payFlow);
        }
        if (payFlow.pay_way.equalsIgnoreCase("ZFB")) {
            payFlow.memo = billInfo.tradeNo;
        }
        // Gifts are dropped when isShpPayNoGift is set and any flow uses a coupon pay way.
        ArrayList gifts = DbDao.getExceptionBillGifts(billInfo.billNo);
        boolean isShpPay = false;
        for (int i = 0; i < payFlows.size(); i++) {
            if (GCFunc.isShpPayWay(payFlows.get(i).pay_way)) {
                isShpPay = true;
                break;
            }
        }

        Transaction.uploadTransactionData(getActivity(), billInfo.billNo, DbDao.getExceptionBillSaleFlows(billInfo.billNo),
                payFlows, (isShpPay && isShpPayNoGift) ? new ArrayList<>() : gifts, DbDao.getExceptionPRandInfo(billInfo.billNo), mVipExchange, mVipYorN,
                false, "", "1", (isSuccess, response, bNeedRetry, msg) -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    // A non-null response counts as success even when isSuccess is false, and it
                    // is kept for printing.
                    if (isSuccess || response != null) {
                        mAccountQueryResponse = response;
                        print(billInfo);
                    } else {
                        // When the server reports that the special stored-value deduction failed,
                        // the operator may also return the other payments through removeBill,
                        // besides cancelling or retrying.
                        if (TextUtils.equals(msg, "扣除专项储值失败！")) {
                            SylalinAlertDialog.three(getActivity(), getString(R.string.notice), "数据提交失败：" + msg + "是否退回其他付款记录？",
                                    getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    },
                                    "退回", () -> removeBill(billInfo, false),
                                    "重试", () -> upload(billInfo, payFlow));
                        } else {
                            SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "数据提交失败：" + msg,
                                    getString(R.string.cancel), () -> {
                                        startWaitTimer();
                                        mInRefund = false;
                                    },
                                    "重试", () -> upload(billInfo, payFlow));
                        }
                    }
                });
    }

    /**
     * Treats a flow as special stored value when specsav_id is set or the memo exactly equals the
     * special stored-value label.
     */
    private boolean isSpecialPayFlow(String specsavId, String memo) {
        return (!TextUtils.isEmpty(specsavId)) || TextUtils.equals(memo, "专项储值付款");
    }

    /**
     * Confirms a payment through SylaLinPayViewModel. SZF, SWX and SUP set the platform to ALI, WX
     * or UNIONPAY; other pay ways leave it empty.
     */
    private void sylalinPayVerify(VerifyPayBillInfo billInfo, PayFlow payFlow, String channel, boolean isAll) {
        String sxplatform = "";
        if (payFlow.pay_way.equalsIgnoreCase("SZF")) {
            sxplatform = "ALI";
        } else if (payFlow.pay_way.equalsIgnoreCase("SWX")) {
            sxplatform = "WX";
        } else if (payFlow.pay_way.equalsIgnoreCase("SUP")) {
            sxplatform = "UNIONPAY";
        }
        // The order number queried is outTradeNo when the channel contains the fallback marker or
        // tradeNo is empty, and tradeNo otherwise.
        Params ylcParams = SylaLinPayViewModel.makePayRequestParam(getActivity(),
                (channel.contains("FUIOU") || TextUtils.isEmpty(billInfo.tradeNo)) ? billInfo.outTradeNo : billInfo.tradeNo, payFlow.pay_amount, sxplatform, null, channel);
        Handler handler = new Handler(Looper.getMainLooper());
        if (ylcParams == null) {
            handler.post(() -> {
                if (mProgressFragment != null) {
                    mProgressFragment.dismiss();
                }
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销失败，支付参数已被更改",
                        getString(R.string.cancel),
                        () -> {
                            startWaitTimer();
                            mInRefund = false;
                        }, "删除", () -> removeBill(billInfo, false));
            });
        } else {
            SylaLinPayViewModel.queryTransState(ylcParams, (code, response, msg) -> {
                if (mProgressFragment != null) {
                    mProgressFragment.dismiss();
                }
                // The encrypted payload is decrypted with the key and IV carried in ylcParams and
                // parsed by Gson. It stays null when no response arrives.
                QueryDecodeInfo decodeInfo = response == null ? null : new Gson().fromJson(AesUtil.decrypt(response.rsp_aes_data, ylcParams.ylcRsa.k, ylcParams.ylcRsa.v), QueryDecodeInfo.class);
                if (code == SylaLinPayViewModel.ResultCode.FAILED) {
                    // A failure whose decoded channel names the fallback provider, while the
                    // current channel does not, is retried with verifyPay's channel string. That
                    // channel contains the marker, so the retry cannot recurse again.
                    if (response != null && decodeInfo.siss_pay_channel != null && decodeInfo.siss_pay_channel.equalsIgnoreCase("FUIOU") && !channel.contains("FUIOU")) {
                        sylalinPayVerify(billInfo, payFlow, "verify|FUIOU", isAll);
                    } else {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                                "核销失败，未支付成功" + msg,
                                getString(R.string.cancel),
                                () -> {
                                    startWaitTimer();
                                    mInRefund = false;
                                }, "删除", () -> removeBill(billInfo, false));
                    }
                } else if (code != SylaLinPayViewModel.ResultCode.SUCCESS) {
                    SylalinAlertDialog.choice(getActivity(), getString(R.string.notice),
                            "核销失败，检查支付状态失败：" + msg,
                            getString(R.string.cancel),
                            () -> {
                                startWaitTimer();
                                mInRefund = false;
                            }, "重试", () -> verify(billInfo));
                } else {
                    // The three decoded trade numbers are stored on the flow so that upload sends
                    // them.
                    payFlow.sxp_trade_no = decodeInfo.out_trade_no;
                    payFlow.jy_trade_no = decodeInfo.third_trade_no;
                    payFlow.sh_trade_no = decodeInfo.trade_no;
                    verifyAmt += payFlow.pay_amount;
                    if (isAll || verifyAmt >= billInfo.payAmt) {
                        upload(billInfo, payFlow);
                    } else {
                        mProceduresHandler.sendEmptyMessage(msg_next);
                    }
                }
            });
        }
    }

    /**
     * Fetches the recorded transaction from the server on a worker thread for the receipt. The
     * verification has already succeeded, so on failure cancelling still confirms success and
     * removes the bill without refunds, while retry repeats the fetch.
     */
    synchronized private void print(VerifyPayBillInfo billInfo) {
        mProgressFragment = ProgressFragment.newInstance("正在查询打印数据...");
        mProgressFragment.show(getFragmentManager(), null);
        Handler handler = new Handler(Looper.getMainLooper());
        GCD.dispatch_async_in_thread(() -> {
            StringBuilder extra = new StringBuilder();
            try {
                mAccountQueryResponse = Transaction.queryTransactionData(getActivity(), GCFunc.getBranchNo(), billInfo.billNo, extra);
                handler.post(() -> {
                    if (mProgressFragment != null) {
                        mProgressFragment.dismiss();
                    }
                    if (mAccountQueryResponse == null) {
                        SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销已成功，但小票打印失败，查询打印数据失败：" + extra.toString(),
                                getString(R.string.cancel),
                                () -> SylalinAlertDialog.confirm(getActivity(), "核销成功", null, getString(R.string.confirm),
                                        () -> removeBill(billInfo, true)), "重试", () -> print(billInfo));
                    } else {
                        doPrint(billInfo);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Adds bill totals to the server response before printing. Cost is the sum of source_price
     * times sale_qnty; the paid amount excludes lines whose sell_way is "C", and the discount is
     * their difference. For example, a 10.00 by 2 line selling at 18.00 plus a 5.00 "C" line give
     * cost 25.00, pay 18.00 and discount 7.00.
     */
    private void doPrint(VerifyPayBillInfo billInfo) {
        mAccountQueryResponse.mPayNo = billInfo.billNo;
        double costAmt = 0;
        double payAmt = 0;
        for (SaleFlow flow : mSaleFlowList) {
            costAmt += flow.source_price * flow.sale_qnty;    // 原价金额
            if (!flow.sell_way.equalsIgnoreCase("C")) {
                payAmt += flow.sale_money;
            }
        }
        mAccountQueryResponse.mCostAmt = ExtFunc.round(costAmt, 2);
        mAccountQueryResponse.mDiscountAmt = ExtFunc.round(costAmt - payAmt, 2);    // 整单折扣金额
        mAccountQueryResponse.mPayAmt = ExtFunc.round(payAmt, 2);

        // The printer is closed right after printing. Success, or cancelling after a printer init
        // failure, ends in removeBill(billInfo, true), which deletes the bill without refunds;
        // retry repeats doPrint.
        PrinterUtils.getPrinter(getActivity(), (isSuccess, printer, msg) -> {
            if (isSuccess) {
                if (printer != null) {
                    printer.printAccountBill(mAccountQueryResponse);
                    printer.Close();
                }
                SylalinAlertDialog.confirm(getActivity(), "核销成功", null, getString(R.string.confirm),
                        () -> removeBill(billInfo, true));
            } else {
                SylalinAlertDialog.choice(getActivity(), getString(R.string.notice), "核销已成功，但小票打印失败，打印机初始化失败：" + msg,
                        getString(R.string.cancel),
                        () -> SylalinAlertDialog.confirm(getActivity(), "核销成功", null, getString(R.string.confirm),
                                () -> removeBill(billInfo, true)), "重试", () -> doPrint(billInfo));
            }
        });
    }
}

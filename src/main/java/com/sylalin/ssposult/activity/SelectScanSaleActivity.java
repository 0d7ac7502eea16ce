/*
 * Runs a self-service checkout sale screen. Sale lines arrive from scanner key events, a manual
 * code dialog, a category dialog or a bag/default-item picker, and are added to the shared
 * SaleViewModel. After each change, the cart list, member, salesperson and totals are redrawn,
 * with totals read from the database for the current bill number. An inactivity countdown starts
 * in onResume and is paused while most dialogs are open. Many handlers reset mWaitSecond to
 * MAX_WAIT_SECOND, and when it expires the sale is cancelled, either directly or after
 * authorization. System parameters read through DbDao switch features such as salesperson entry,
 * authorization for cancelling or removing items, and mandatory member login. Payment is handed to
 * SalePresenter, and cancelling clears the sale, member and salesperson before returning to
 * MainActivity.
 */
package com.sylalin.ssposult.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.ItemClass;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.ProductConfigure;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.adapter.SaleFlowComAdapter;
import com.sylalin.ssposult.fragment.AuthorizeDialogItemFragment;
import com.sylalin.ssposult.fragment.CancelTransDialogFragment;
import com.sylalin.ssposult.fragment.DeleteItemDialogFragment;
import com.sylalin.ssposult.fragment.InputItemDialogFragment;
import com.sylalin.ssposult.fragment.InputSaleManDialogFragment;
import com.sylalin.ssposult.fragment.InputSaleMoneyDialog;
import com.sylalin.ssposult.fragment.InputVipDialogFragment;
import com.sylalin.ssposult.fragment.MemberCareDialog;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SelectDialogFrag;
import com.sylalin.ssposult.fragment.SelectItemDialogFragment;
import com.sylalin.ssposult.fragment.ShowMessageDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.GWDUsbUtil;
import com.sylalin.ssposult.util.MyLinearLayoutManager;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.SalePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides the screen itself, acts as the countdown listener, as the presenter's result listener,
 * as the action block for each row's add, decrease and delete controls, and as the row click
 * listener for the sale list.
 */
public class SelectScanSaleActivity extends BaseActivity implements BaseActivity.TimeCountDownListener, SalePresenter.SalePresenterListener, SaleFlowComAdapter.ActionBlock, CommonRecyclerAdapter.OnRecyclerViewItemClickListener {
    @BindView(R.id.theVipInputText)
    TextView theVipInputText;
    @BindView(R.id.theVipInputText1)
    TextView theVipInputText1;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theVipLevelText)
    TextView theVipLevelText;

    @BindView(R.id.theSaleManTextView)
    TextView theSaleManTextView;
    @BindView(R.id.theSaleManInputLayout)
    LinearLayout theSaleManInputLayout;
    @BindView(R.id.theCodeInputLayout)
    LinearLayout theCodeInputLayout;
    @BindView(R.id.theSaleFlowListView)
    RecyclerView theSaleFlowListView;

    @BindView(R.id.theCancelButton)
    TextView theCancelButton;
    @BindView(R.id.theTotalQtyTextView)
    TextView theTotalQtyTextView;
    @BindView(R.id.theTotalAmtTv)
    TextView theTotalAmtTv;
    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    @BindView(R.id.thePayButton)
    Button thePayButton;
    @BindView(R.id.theDefaultItemTv)
    TextView theDefaultItemTv;
    @BindView(R.id.top_cls_list)
    RecyclerView mTopClsList;
    /**
     * Both adapters are created in initview, which onCreate posts to the main thread, so code that
     * reaches them must run after that posted task.
     */
    private SaleFlowComAdapter saleFlowComAdapter;
    /**
     * The RecyclerView adapter produced by saleFlowComAdapter; refreshes go through addData with
     * the view model's full list, not through per-item inserts.
     */
    private CommonRecyclerAdapter<SaleFlow> mSaleFlowAdapter;
    /**
     * Shared singleton; onCreate calls init on it before initview reads getSaleFlows from it.
     */
    private SaleViewModel mSaleViewModel;

    /**
     * Filled once in onCreate, and only when isShowYsNotice is on; onThePayButtonClicked matches
     * sale lines against it by item_no.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<>(); //温馨提示的商品列表
    private CommonRecyclerAdapter<ItemClass> topAdapter;
    /**
     * Index of the highlighted top-level class, or -1 when none exists; set to 0 in initview when
     * the query returns rows, and passed to SelectDialogFrag as "topSelectPosition".
     */
    private int topSelectPosition = -1;
    private List<ItemClass> list = new ArrayList<>();
    /**
     * Set together with scancode_sep in onCreate; settleCode splits scanned input on scancode_sep
     * only when this is true and the separator is non-empty.
     */
    private boolean isSperCode;
    private String scancode_sep;
    /**
     * dispatchKeyEvent feeds it every key event, and each code it assembles is handed to
     * settleCode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper((String code) ->{
        settleCode(code);
    });
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, not only on first creation.
        Rect.checkDateTime(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avtivity_select_scan_sale);

        ButterKnife.bind(this);


        // The assignment inside the condition stores the flag, and the separator is fetched only
        // when the flag is true; otherwise scancode_sep stays null.
        if ( (isSperCode = GCFunc.isSperCode())){
            scancode_sep = GCFunc.scancode_sep();
        }

        // When "SelfPosSaleMan" is "1", the salesperson is entered on screen. Otherwise "SaleMan"
        // is set from "LoginSaleMan", and an empty login value becomes "9999", which
        // displayTotalInfo treats as no salesperson.
        boolean isUseSettingSaleMan = DbDao.getSysParam("SelfPosSaleMan").equalsIgnoreCase("1");
        theSaleManInputLayout.setVisibility(isUseSettingSaleMan ? View.VISIBLE : View.GONE);
        if (!isUseSettingSaleMan) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            if (TextUtils.isEmpty(loginSaleMan) || TextUtils.equals("9999", loginSaleMan)) {
                loginSaleMan = "9999";
            }
            DbDao.setSysParam("SaleMan", loginSaleMan);
        }


        SalePresenter.getInstance().startSaleHaveErrorBill();

        // Both view models are initialized here, before the posted initview builds the list from
        // mSaleViewModel.getSaleFlows().
        mSaleViewModel = SaleViewModel.shareInstance();
        mSaleViewModel.init();

        PayViewModel payViewModel = PayViewModel.shareInstance();
        payViewModel.init();

        GWDUsbUtil.getInstance(this).initGWDUsb();

        if (GCFunc.isShowYsNotice()) {
            mItemInfos.addAll(DbDao.getItemInfos());
        }

        Rect.checkOnline(this,null);

        // The list adapters are built in a posted task, not inline.
        GCD.dispatch_async_in_main_thread(() -> {
            initview();
        });


        // This is the only call that passes true, so the member birthday or anniversary greeting
        // is checked just once, when the screen is created.
        displayTotalInfo(true);

        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "进入选择销售界面");
    }


    private void initview() {
        //销售列表
        saleFlowComAdapter = new SaleFlowComAdapter();
        // The adapter renders the view model's list in SALE mode and reports row
        // add/decrease/delete actions back to this activity; row 0 starts selected, matching
        // oldPosition's initial value.
        mSaleFlowAdapter = saleFlowComAdapter.getAdapter(this, SaleFlowComAdapter.Type.SALE, mSaleViewModel.getSaleFlows(),this);
        saleFlowComAdapter.setCurrentSelectIndex(0);
        theSaleFlowListView.setLayoutManager(new MyLinearLayoutManager(this));
        theSaleFlowListView.setAdapter(mSaleFlowAdapter);

        mSaleFlowAdapter.setOnRecyclerViewItemClickListener(this);

        // Loads the "TOP" classes for the horizontal strip; the first one is highlighted when any
        // exist.
        list = DbDao.query_Class("TOP","");
        if (list!=null && list.size()>0){
            topSelectPosition = 0;
        }
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTopClsList.setLayoutManager(linearLayoutManager1);
        topAdapter = new CommonRecyclerAdapter<ItemClass>(this,R.layout.item_top1,list) {
            @Override
            protected void convert(ViewHolder holder, ItemClass itemClass, int position) {
                View flag = holder.getView(R.id.flag);
                TextView top_cls_name = holder.getView(R.id.top_cls_name);
                ImageView top_iv = holder.getView(R.id.top_iv);
                // Only the row at topSelectPosition shows the flag and the highlight colour; all
                // others get the flag hidden and the plain colour, so recycled views never keep a
                // stale highlight.
                if (position==topSelectPosition){
                    flag.setVisibility(View.VISIBLE);
                    top_cls_name.setTextColor(getResources().getColor(R.color.text_00a));
                }else {
                    flag.setVisibility(View.GONE);
                    top_cls_name.setTextColor(getResources().getColor(R.color.text_424));
                }
                top_cls_name.setText(itemClass.item_clsname);
                // A null, empty or blank picture name shows the no_good placeholder, and so does a
                // name whose bitmap cannot be read from the data directory.
                if (TextUtils.isEmpty(itemClass.item_clspic) || TextUtils.isEmpty(itemClass.item_clspic.trim())){
                    top_iv.setImageResource(R.drawable.no_good);
                }else {
                    Bitmap img = ExtFunc.readBitmapFromDataDir(itemClass.item_clspic.trim());
                    if (img!=null){
                        top_iv.setImageBitmap(img);
                    }else {
                        top_iv.setImageResource(R.drawable.no_good);
                    }
                }

            }
        };
        mTopClsList.setAdapter(topAdapter);
        // Only the previously selected row and the tapped row are redrawn before the class dialog
        // opens for the new selection.
        topAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            int oldSelect = topSelectPosition;
            topSelectPosition = position;
            topAdapter.notifyItemChanged(oldSelect);
            topAdapter.notifyItemChanged(topSelectPosition);

            showSelectDialog();
        });

        String shopBagName = GCFunc.getShopBagName();
        // The label is "选择" followed by whatever shopping-bag name GCFunc returns.
        theDefaultItemTv.setText("选择"+shopBagName);
    }

    private void showSelectDialog() {
        // Taps within 500 ms of the previous click are ignored, so double taps cannot open two
        // dialogs.
        if (LimitClickUtil.isFastClick(500))
            return;
        // The countdown is paused while the dialog is open, and the completion block restarts it
        // from MAX_WAIT_SECOND after redrawing the totals.
        stopWaitTimer();
        SelectDialogFrag selectDialogFrag = new SelectDialogFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("topSelectPosition",topSelectPosition);
        selectDialogFrag.setArguments(bundle);
        selectDialogFrag.show(getFragmentManager(),null);
        selectDialogFrag.setmCompleteBlock(new AsyncCompleteBlock() {
            @Override
            public void onComplete(boolean isSuccess, Object obj, String message) {
                displayTotalInfo(false);
                startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing this flag lets updateSaleFlowAndUI accept new lines again; onStop sets it back
        // to true.
        ApplicationEx.leaveSale = false;
        startWaitTimer(MAX_WAIT_SECOND, this);

        displayTotalInfo(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationEx.leaveSale = true;
        stopWaitTimer();
        // Tells SalePresenter to release its state on every stop, not only when the activity is
        // finishing.
        SalePresenter.getInstance().onDestroy();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initGWDUsb in onCreate.
        GWDUsbUtil.getInstance(this).onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sticky full screen is reapplied on each focus change, because dialogs and system bars
        // can drop it.
        ExtFunc.setStickFullScreen(getWindow().getDecorView());
    }

    //    刷新支付/优惠/价格
    private void displayTotalInfo(boolean showMemberCare) {
        try {
            notifyDataSetChanged();

            updateVipInfo(showMemberCare);

            final String sm = DbDao.getSysParam("SaleMan", "9999");
            // An empty salesperson or "9999" hides the label, matching the default that onCreate
            // and doCancelTransaction store.
            if (!TextUtils.isEmpty(sm) && !sm.equalsIgnoreCase("9999")) {
                theSaleManTextView.setText(String.format("营业员:%s", sm));
                theSaleManTextView.setVisibility(View.VISIBLE);
            } else {
                theSaleManTextView.setVisibility(View.GONE);
            }

            String billNo = BillNoUtil.getBillNo();
            String saleQty = ExtFunc.formatDoubleValue(DbDao.getBillItemQty(billNo));
            // The quantity prefix depends on ExtFunc.isHp: "共 " on that layout, "数量: " otherwise.
            theTotalQtyTextView.setText((ExtFunc.isHp(this) ? "共 " : "数量: ") + saleQty + " 件");
            final String totalAmt = ExtFunc.formatDoubleValueEx(DbDao.getBillTotalAmount(billNo));
            theTotalAmtTextView.setText(totalAmt);

            // An empty cart replaces the quantity text with a centred empty-cart message and hides
            // both amount views. The pay button is hidden only when isHp is true, while any
            // non-empty cart shows all three.
            if(mSaleViewModel.getSaleFlows().size() == 0){
                theTotalAmtTv.setVisibility(View.GONE);
                theTotalQtyTextView.setText("当前购物车为空");
                theTotalQtyTextView.setGravity(Gravity.CENTER);
                theTotalAmtTextView.setVisibility(View.GONE);
                if (ExtFunc.isHp(this)){
                    thePayButton.setVisibility(View.GONE);
                }
            }else {
                theTotalAmtTv.setVisibility(View.VISIBLE);
                theTotalAmtTextView.setVisibility(View.VISIBLE);
                thePayButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the member panel between logged-in mode, which shows the card, points and the
     * second login text, and logged-out mode, which shows the login or register prompt.
     */
    private void updateVipInfo(boolean showMemberCare) {
        final VipInfo vipInfo = DbDao.getVipInfo();
        if (vipInfo != null) {
            String selfPosVipName = DbDao.getSysParam("selfPosVipName","");
            // The member name is appended in brackets only when "selfPosVipName" is "Y" and the
            // name is non-empty; both values pass through ExtFunc's flatStrCenter2Start helpers
            // before display.
            if(selfPosVipName.equalsIgnoreCase("Y")&&!TextUtils.isEmpty(vipInfo.vip_name)) {
                theVipNoTextView.setText(ExtFunc.flatStrCenter2Start(vipInfo.card_id)+"("+ExtFunc.flatStrCenter2Start1(vipInfo.vip_name)+")");
            }else {
                theVipNoTextView.setText(ExtFunc.flatStrCenter2Start(vipInfo.card_id));
            }

            theVipLevelText.setText("当前积分："+vipInfo.vip_accnum);

            theVipInputText.setVisibility(View.GONE);
            theVipInputText1.setVisibility(View.VISIBLE);

            if(showMemberCare){
                try {
                    // substring(5,10) takes the month-day of a yyyy-MM-dd string. A birthday on
                    // today's month-day gives memberCare(0). Otherwise, a sign date with a
                    // different year but the same month-day gives memberCare(1).
                    if(vipInfo.birthday.substring(5,10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5,10)))
                        memberCare(0,vipInfo);
                    else if(!vipInfo.sign_date.substring(0,4).equalsIgnoreCase(vipInfo.datenow_formserver.substring(0,4))&&vipInfo.sign_date.substring(5,10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5,10)))
                        memberCare(1,vipInfo);
                }catch (Exception e){

                }
            }

        } else {
            theVipNoTextView.setText("");
            theVipLevelText.setText("");

            theVipInputText.setVisibility(View.VISIBLE);
            theVipInputText1.setVisibility(View.GONE);
            // The prompt offers registration only when isRegisterVip is true.
            if (GCFunc.isRegisterVip())
                theVipInputText.setText("登录/注册会员");
            else
                theVipInputText.setText("登录会员");
        }
    }

    private void memberCare(int dateNeed, VipInfo vipInfof){
        MemberCareDialog memberCareDialog = MemberCareDialog.getInstance(dateNeed, vipInfof);
        memberCareDialog.show(getFragmentManager(),null);
    }


    //    点击取消订单
    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        // The countdown is reset before the debounce check, so even an ignored fast tap counts as
        // activity.
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500))
            return;
        String selfPosCancelOrder = DbDao.getSysParam("SelfPosCancelOrder","0");
        // When "SelfPosCancelOrder" is "1", an authorization dialog must succeed before the cancel
        // confirmation appears; the timer restarts whether or not it succeeded.
        if (selfPosCancelOrder.equalsIgnoreCase("1")){
            stopWaitTimer();
            // The dialog callbacks are anonymous Parcelable blocks whose parcel methods write
            // nothing; only onComplete carries behaviour.
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object obj, String message) {
                    if (isSuccess){
                        cancelOrder();
                    }
                    startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(),null);
        }else {
            cancelOrder();
        }


    }

    private void cancelOrder() {
        // Only a confirmed dialog logs the cancellation and runs doCancelTransaction; a declined
        // one leaves the sale untouched.
        CancelTransDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean isSuccess, Boolean obj, String message) {
                if (isSuccess) {
                    try {
                        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "取消交易");
                    } catch (Exception e) {

                    }
                    doCancelTransaction();
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        }).show(getFragmentManager(), null);
    }

    @OnClick(R.id.theDefaultItemTv)
    public void onTheDefaultItemViewClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500))
            return;
        stopWaitTimer();
            // A successful pick adds each returned line and sends the whole list to GWDUsbUtil. A
            // failed pick that still returns lines asks for a price, then sets sale_price and
            // spec_flag "pc" on every line before adding them.
            SelectItemDialogFragment
                    .newInstance(new AsyncCompleteBlockWithParcelable<ArrayList<SaleFlow>>() {
                        @Override
                        public void onComplete(boolean isSuccess, ArrayList<SaleFlow> data, String message) {
                            if(isSuccess){
                                for (SaleFlow saleFlow:data) {
                                    updateSaleFlowAndUI(saleFlow);
                                }
                                GWDUsbUtil.getInstance(SelectScanSaleActivity.this).GWD(data);
                            } else{
                                if(data!=null) {
                                    InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                        @Override
                                        public void onComplete(boolean isSuccess, Double obj, String message) {
                                            if (isSuccess) {
                                                for (SaleFlow saleFlow : data) {
                                                    saleFlow.sale_price = obj;
                                                    saleFlow.spec_flag = "pc";
                                                    updateSaleFlowAndUI(saleFlow);
                                                }
                                                GWDUsbUtil.getInstance(SelectScanSaleActivity.this).GWD(data);
                                            }
                                        }

                                        @Override
                                        public int describeContents() {
                                            return 0;
                                        }

                                        @Override
                                        public void writeToParcel(Parcel parcel, int flags) {
                                        }
                                    }).show(getFragmentManager(), null);
                                }
                            }
                            // This runs in both branches right after the price dialog is shown, so
                            // the countdown is already running while that dialog is still open.
                            startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int flags) {
                        }
                    })
                    .show(getFragmentManager(), null);

    }

    /**
     * Works as a toggle: with a member logged in, the click clears the member at once; with none,
     * it opens the member input dialog. The member's state before the click is logged first.
     */
    @Override
    @OnClick({R.id.theVipInputText, R.id.theVipInputText1})
    public void onTheVipInputLayoutClicked() {
        if (LimitClickUtil.isFastClick(500))
            return;
        mWaitSecond = MAX_WAIT_SECOND;
        VipInfo vipInfo = DbDao.getVipInfo();
        DbLog.writeLog("输入会员信息2", "", vipInfo == null ? "null" : vipInfo.toString());
        if (vipInfo != null){
            DbDao.setVipInfo(null);
            updateVipInfo(false);
        }else {
            stopWaitTimer();
            InputVipDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<VipInfo>() {
                @Override
                public void onComplete(boolean isSuccess, VipInfo info, String message) {
                    if (isSuccess) {
                        // Expiry is checked only when both the end date and the server date are
                        // non-empty. The String compareTo gives date order as long as both values
                        // use the same yyyy-MM-dd layout.
                        if( !TextUtils.isEmpty(info.vip_end_date) && !TextUtils.isEmpty(info.datenow_formserver)){
                            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
                            Date nowtime = new Date(System.currentTimeMillis());
                            String datenow_formserver = info.datenow_formserver;
                            if (TextUtils.isEmpty(datenow_formserver)) {
                                datenow_formserver = sdr.format(nowtime);
                            }
                            // An expired card shows an alert, restarts the timer and returns, so
                            // the member is never stored.
                            if(info.vip_end_date.compareTo(datenow_formserver)<0){
                                SylalinAlertDialog.show(SelectScanSaleActivity.this, "当前会员卡已过有效期" +
                                        "[" + info.vip_end_date + "]，不能登录",null);
                                startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                                return;
                            }
                        }

                        // The member is stored before updateVipInfo(false) redraws the panel from
                        // DbDao.getVipInfo.
                        DbDao.setVipInfo(info);
                        updateVipInfo(false);
                    }
                    startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(), null);
        }

    }

    @OnClick(R.id.theCodeInputLayout)
    public void onTheCodeInputViewClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500))
            return;
        inputCode();
    }

    /**
     * A successful code lookup runs the stock check and then adds the line. An unsuccessful lookup
     * that still returns a line runs the same stock check and then asks for a price before adding
     * it.
     */
    private void inputCode() {
        stopWaitTimer();
        InputItemDialogFragment
                .newInstance(new AsyncCompleteBlockWithParcelable<SaleFlow>() {
                    @Override
                    public void onComplete(boolean isSuccess, SaleFlow data, String message) {
                        if (isSuccess) {
                            if (data != null) {
                                    // A true result from refuseOutOfStock stops the add and only restarts
                                    // the countdown.
                                    boolean isToast = SalePresenter.getInstance().refuseOutOfStock(SelectScanSaleActivity.this, null, data,message);
                                    if (isToast) {
                                        startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                                        return;
                                    }
                                    updateSaleFlowAndUI(data);
                            }

                        } else {
                            if (data != null) {
                                boolean isToast = SalePresenter.getInstance().refuseOutOfStock(SelectScanSaleActivity.this, null, data,message);
                                if (isToast) {
                                    startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                                    return;
                                }
                                // The entered price goes into both sale_price and input_price
                                // before the line is added; if the price dialog is cancelled,
                                // nothing is added.
                                InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                    @Override
                                    public void onComplete(boolean isSuccess, Double obj, String message) {
                                        if (isSuccess) {
                                            data.sale_price = obj;
                                            data.input_price = obj;
                                            updateSaleFlowAndUI(data);
                                        }
                                    }

                                    @Override
                                    public int describeContents() {
                                        return 0;
                                    }

                                    @Override
                                    public void writeToParcel(Parcel parcel, int flags) {
                                    }
                                }).show(getFragmentManager(), null);
                            }
                        }
                        startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                })
                .show(getFragmentManager(), null);
    }

    @OnClick(R.id.theSaleManInputLayout)
    public void onTheSaleManInputButtonClicked() {
        if (LimitClickUtil.isFastClick(500))
            return;
        stopWaitTimer();
        InputSaleManDialogFragment
                .newInstance(new AsyncCompleteBlockWithParcelable<String>() {
                    @Override
                    public void onComplete(boolean isSuccess, String data, String message) {
                        // The entered salesperson is stored as "SaleMan". The label is hidden for
                        // "9999", the same rule displayTotalInfo applies.
                        if (isSuccess) {
                            DbDao.setSysParam("SaleMan", data);
                            if (!data.equalsIgnoreCase("9999")) {
                                theSaleManTextView.setText(String.format("营业员:%s", data));
                                theSaleManTextView.setVisibility(View.VISIBLE);
                            } else {
                                theSaleManTextView.setVisibility(View.GONE);
                            }
                        }
                        startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                })
                .show(getFragmentManager(), null);
    }
    @OnClick(R.id.thePayButton)
    public void onThePayButtonClicked() {

        String mustInputVip =  DbDao.getSysParam("selfPos_MustInputVip","N");
        VipInfo vipInfo = DbDao.getVipInfo();
        // When "selfPos_MustInputVip" is "Y" and no member is logged in, payment is blocked. Once
        // the message closes, whatever its result, onTheVipInputLayoutClicked opens the member
        // login, and the user must tap pay again.
        if (vipInfo==null&&"Y".equalsIgnoreCase(mustInputVip)){
            ShowMessageDialogFragment.newInstance("会员", new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object obj, String message) {
                    onTheVipInputLayoutClicked();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(),null);
        }else {
            // With the notice feature on, the bag prompt appears only when no sale line is
            // flagged, that is, when none has item_ys_flag "1" and none has an item_no found in
            // mItemInfos; any flagged line skips straight to payment.
            if (GCFunc.isShowYsNotice()) {
                boolean isHaveYs = false;
                for (int i = 0;i<mSaleViewModel.getSaleFlows().size();i++){
                    SaleFlow saleFlow = mSaleViewModel.getSaleFlows().get(i);
                    if (TextUtils.equals(saleFlow.item_ys_flag,"1")){//商品表温馨提示标志
                        isHaveYs = true;
                        break;
                    }else {
                        for (int j = 0; j<mItemInfos.size();j++){
                            if (TextUtils.equals(saleFlow.item_no,mItemInfos.get(j).item_no)){
                                isHaveYs = true;
                                break;
                            }
                        }
                    }
                }
                if (!isHaveYs){
                    // The prompt offers the bag picker or direct payment; the early return keeps
                    // payClick from also running here.
                    SylalinAlertDialog.choice(this, "是否需要购物袋", "", "选择购物袋", () -> {
                        onTheDefaultItemViewClicked();
                    }, "直接结算", () -> {
                        payClick();
                    });
                    return;
                }
            }
            payClick();
        }

    }

    /**
     * On the isSyzx path, an offline device first retries login behind a progress dialog. On
     * success it marks the application online and pays; on failure it shows the login error. Other
     * paths pay directly through SalePresenter.
     */
    private void payClick() {
        if(GCFunc.isSyzx()) {
            if(ApplicationEx.online){
                SalePresenter.getInstance().onThePayButtonClicked(this, this,1,false);
            }else {
                //                        重新登陆试试能否获取到数据
                ProgressFragment progressFragment = ProgressFragment.newInstance(getString(R.string.please_waiting));
                progressFragment.show(getFragmentManager(), null);
                // The progress dialog is dismissed with dismissAllowingStateLoss, because the
                // callback can arrive after the activity has saved its state.
                Rect.saasLoginOrRefresh(this, false, new AsyncCompleteBlock() {
                    @Override
                    public void onComplete(boolean isSuccess, Object obj, String message) {
                        progressFragment.dismissAllowingStateLoss();

                        if (isSuccess) {
                            ApplicationEx.online = true;
                            SalePresenter.getInstance().onThePayButtonClicked(SelectScanSaleActivity.this, SelectScanSaleActivity.this,1,false);
                        } else {
                            SylalinAlertDialog.show(SelectScanSaleActivity.this, "温馨提示", "设备登录失败，无法进行结算，请联系管理员:" + message);
                        }
                    }
                });
            }

        }else {
            SalePresenter.getInstance().onThePayButtonClicked(this, this,1,false);
        }
    }

    /**
     * A line with quantity above 1 drops by 1, for example 3 becomes 2 or 1.5 becomes 0.5. Its
     * money is recomputed with the fresh-code flag and the row is reselected before the list and
     * totals are redrawn. A quantity of 1 or less goes to the delete confirmation instead.
     */
    private void reduceItem(SaleFlow saleFlow, int position) {
        if (saleFlow.sale_qnty > 1) {
            saleFlow.sale_qnty -= 1.0;
            ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
            mSaleViewModel.updateSaleFlow(saleFlow);

            GCD.dispatch_async_in_main_thread(() -> {
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                displayTotalInfo(false);
            });
        } else {
                removeItem(saleFlow);
        }
    }

    /**
     * Same quantity rule as reduceItem, but it redraws the totals without reselecting a row and
     * without posting to the main thread.
     */
    private void reduceSaleFlow(SaleFlow saleFlow) {
        if (saleFlow.sale_qnty > 1.0) {
            saleFlow.sale_qnty -= 1.0;
            ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
            mSaleViewModel.updateSaleFlow(saleFlow);

            displayTotalInfo(false);
        } else {
            removeItem(saleFlow);
        }
    }

    /**
     * The line is removed only after the delete dialog confirms and returns a non-null line;
     * removal and redraw are posted to mHandler.
     */
    private void removeItem(SaleFlow saleFlow) {
        DeleteItemDialogFragment
                .newInstance(saleFlow, new AsyncCompleteBlockWithParcelable<SaleFlow>() {
                    @Override
                    public void onComplete(boolean isSuccess, SaleFlow successData, String message) {
                        if (isSuccess && successData != null) {
                            mHandler.post(() -> {
                                mSaleViewModel.removeSaleFlow(successData);
                                displayTotalInfo(false);
                            });
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                })
                .show(getFragmentManager(), null);
    }


    /**
     * Clears the sale lines through clearSaleFlows(8) and clears the stored "vipInfo". "SaleMan"
     * is reset from the login salesperson unless "SelfPosUpFlowSaleMan" is "1"; note that this key
     * differs from the "SelfPosSaleMan" key read in onCreate.
     */
    private void doCancelTransaction() {
        //            取消交易，退出销售界面

        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "取消交易");

        mSaleViewModel.clearSaleFlows(8);

        DbDao.setSysParam("vipInfo", null);

        boolean isUseSettingSaleMan = DbDao.getSysParam("SelfPosUpFlowSaleMan").equalsIgnoreCase("1");
        if (!isUseSettingSaleMan) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            if (TextUtils.isEmpty(loginSaleMan) || TextUtils.equals("9999", loginSaleMan)) {
                loginSaleMan = "9999";
            }
            DbDao.setSysParam("SaleMan", loginSaleMan);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes every activity
        // above it in the task, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Activity.onTouchEvent is called only for touches no view consumed, so this reset covers taps
     * on empty areas; button handlers do their own reset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mWaitSecond = MAX_WAIT_SECOND;
        return super.onTouchEvent(event);
    }


    @Override
    public void updateSaleFlowAndUI(SaleFlow saleFlow) {
        // Lines that arrive while leaveSale is true, between onStop and the next onResume, are
        // dropped.
        if (ApplicationEx.leaveSale)
            return;
        final SaleViewModel model = SaleViewModel.shareInstance();
        model.addSaleFlow(saleFlow);
        displayTotalInfo(false);
    }

    /**
     * When the countdown reaches zero, it stops. If cancelling needs authorization, the sale is
     * cancelled only on success, and the timer restarts either way. Otherwise a timeout dialog
     * lets the customer cancel or restart the countdown to keep paying.
     */
    @Override
    public void didRemainSecondChanged(int secondNumber) {
        if (secondNumber <= 0) {
            stopWaitTimer();
            if (DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
                DbLog.writeLog("销售", BillNoUtil.getBillNo(), "倒计时-取消交易"+" 需要授权");
                AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                    @Override
                    public void onComplete(boolean isSuccess, Object obj, String message) {
                        if (isSuccess){
                            doCancelTransaction();
                        }
                        startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                }).show(getFragmentManager(),null);
            }else {
                SylalinAlertDialog.wait(this, "操作已超时", null, "取消交易",
                        () -> doCancelTransaction(),
                        "继续结账",
                        () -> startWaitTimer(MAX_WAIT_SECOND, this));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Restores the sale only when a payment screen returns RESULT_CANCELED and remote
        // promotion is enabled. Codes 1001 and 1002 are fixed; the other three are each class's
        // hashCode masked to its low 16 bits, so the launching side must derive them the same way
        // for them to match.
        if ((requestCode == 1001 || requestCode == 1002 || requestCode == (PayWithBarcodeActivity.class.hashCode() & 0xFFFF) || requestCode == (SelectPayWayActivity.class.hashCode() & 0xFFFF) || requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF))
                && resultCode == Activity.RESULT_CANCELED && ProductConfigure.enableRemotePromotion()) {
                Log.debug("Restore saleFlows");
//            应用远程促销功能时，如果用户取消支付，回滚销售数据
            DbDao.restoreSaleFlowsFromBackup(BillNoUtil.getBillNo());
            mSaleViewModel.init();
            GCD.dispatch_async_in_main_thread(() -> {
                mSaleFlowAdapter.notifyDataSetChanged();
            });
        }
        // super is called for every result, restored or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * A successful member application repaints the list and totals on the main thread. A failure
     * with showMsg false only refreshes the member panel, and a failure with showMsg true changes
     * nothing here.
     */
    @Override
    public void onApplyVip(boolean success, boolean showMsg, String msg) {
        if (success) {
            GCD.dispatch_async_in_main_thread(() -> {
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                displayTotalInfo(false);
            });
        } else {
            if (!showMsg)
                updateVipInfo(false);
        }
    }



    @Override
    public void showMessage(String msg) {

    }

    /**
     * Repaints by handing the view model's whole list to addData on the main thread;
     * displayTotalInfo relies on this for every list refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        GCD.dispatch_async_in_main_thread(() -> {
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
        });
    }

    /**
     * The raw code is logged, then split on whitespace, or on scancode_sep when separator mode is
     * set. For example, "A B" without separator mode gives two parts, so the whole original string
     * goes to queryGoods.
     */
    @Override
    public void settleCode(String code) {
        DbLog.writeLog("扫码", BillNoUtil.getBillNo(), ""+code);
        String codes[] = code.split("\\s+");
        if (isSperCode && !TextUtils.isEmpty(scancode_sep)) {
            codes = SalePresenter.getInstance().split(code, scancode_sep);
        }
        // A single part resets the countdown and is looked up only when it is not blank; the
        // countdown is not reset on the multi-part path.
        if (codes.length == 1) {
            mWaitSecond = MAX_WAIT_SECOND;
            if (!TextUtils.isEmpty(codes[0].trim()))
                SalePresenter.getInstance().query(this, codes[0], this);
        } else
            SalePresenter.getInstance().queryGoods(this, code, this, isSperCode, scancode_sep);
    }

    /**
     * Every key event is passed to the scanner helper and then still dispatched normally, so this
     * does not consume keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        scannerKeyEventHelper.analysisKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onQtyTextChanged(SaleFlow saleFlow, View view, View timesView) {

    }

    /**
     * Fresh-code lines, where isFreshCodeFrag is "1", return before any change. A line that passes
     * the stock check gains exactly 1 in quantity, its money is recomputed, and the row is
     * reselected while the list and totals repaint.
     */
    @Override
    public void onAddLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        if(saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            showMessage("生鲜条码商品不能更改数量");
            return;
        }

        // This two-argument overload checks stock for the existing line; a true result stops the
        // increase and only restarts the countdown.
        boolean isToast = SalePresenter.getInstance().refuseOutOfStock(this, saleFlow);
        if (isToast) {
            startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
            return;
        }
        saleFlow.sale_qnty += 1;
        ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
        mSaleViewModel.updateSaleFlow(saleFlow);

        GCD.dispatch_async_in_main_thread(() -> {
            saleFlowComAdapter.setCurrentSelectIndex(position);
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            displayTotalInfo(false);
        });
    }

    /**
     * Fresh-code lines cannot be decreased. When "remove_item" is "1", an authorization dialog
     * must succeed before reduceItem runs, and the countdown restarts whether or not it succeeded.
     */
    @Override
    public void onDecLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        if(saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            showMessage("生鲜条码商品不能更改数量");
            return;
        }
        String removeItem = DbDao.getSysParam("remove_item","0");
        if (removeItem.equalsIgnoreCase("1")){
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object obj, String message) {
                    if (isSuccess) {
                        reduceItem(saleFlow, position);
                    }
                    startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(),null);
        }else {
            reduceItem(saleFlow, position);
        }

    }

    /**
     * With "remove_item" set to "1", deletion needs authorization first, and removeItem then still
     * shows its own delete confirmation, so the user passes two dialogs.
     */
    @Override
    public void onDelLayoutClicked(int position, SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        String removeItem = DbDao.getSysParam("remove_item","0");
        if (removeItem.equalsIgnoreCase("1")){
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object obj, String message) {
                    if (isSuccess) {
                        removeItem(saleFlow);
                    }
                    startWaitTimer(MAX_WAIT_SECOND,SelectScanSaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(),null);
        }else {
            removeItem(saleFlow);
        }
    }
    /**
     * Index of the sale row last marked as selected; it starts at 0 to match
     * setCurrentSelectIndex(0) in initview.
     */
    private int oldPosition = 0;
    @Override
    public void onItemClick(View view, int position) {
        // Tapping the current row does nothing. Otherwise the old row is repainted when it still
        // exists, which matters after a removal shrinks the list, and the new row is selected only
        // when it is within both the model's and the adapter's size.
        GCD.dispatch_async_in_main_thread(() -> {
            if (oldPosition != position) {

                if (oldPosition >= 0 && oldPosition < mSaleViewModel.getSaleFlows().size() && oldPosition < mSaleFlowAdapter.getItemCount()) {
                    mSaleFlowAdapter.notifyItemChanged(oldPosition);
                }
                oldPosition = position;

                if (position >= 0 && position < mSaleViewModel.getSaleFlows().size() && position < mSaleFlowAdapter.getItemCount()) {
                    saleFlowComAdapter.setCurrentSelectIndex(position);
                    mSaleFlowAdapter.notifyItemChanged(position);
                }
            }
        });
    }
}

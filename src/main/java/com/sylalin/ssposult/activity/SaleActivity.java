/*
 * Runs the self-checkout sale screen. Scans, typed codes, item picks and the +/- buttons on each
 * row become sale lines in SaleViewModel, and the screen then refreshes the totals, member and
 * clerk labels and recommended items. Payment and item lookups are handed to SalePresenter, which
 * reports back through the listener methods. When the loss-prevention scale is on, a weight
 * listener keeps bResult current, and each add, delete and pay step is checked first against the
 * weights recorded in LossPreventionUtil. Polling tasks wait for each new item's weight to settle.
 * An idle countdown from BaseActivity offers to cancel the bill when it runs out.
 */
package com.sylalin.ssposult.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.histonepos.npsdk.scale.IScaleEventListener;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.Scanner;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.ProductConfigure;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SoundPoolOpt;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.adapter.RelaItemRecycleViewAdapter;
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
import com.sylalin.ssposult.fragment.SelectItemDialogFragment;
import com.sylalin.ssposult.fragment.ShowMessageDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.printer.GlobalDefines;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.util.GWDUsbUtil;
import com.sylalin.ssposult.util.MyLinearLayoutManager;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.SalePresenter;
import com.sylalin.ssposult.weight.AlertLampDialogFrag;
import com.sylalin.ssposult.weight.BalanceResult;
import com.sylalin.ssposult.weight.CheckWeightResult;
import com.sylalin.ssposult.weight.LossPreventionUtil;
import com.sylalin.ssposult.weight.LpResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements four callbacks. Row +/-/delete actions come from the sale-list adapter, the countdown
 * ticks from BaseActivity, query and pricing results from SalePresenter, and row selection from
 * the recycler adapter, so most state changes arrive through these interface methods rather than
 * direct calls.
 */
public class SaleActivity extends BaseActivity implements SaleFlowComAdapter.ActionBlock,
        BaseActivity.TimeCountDownListener,
        SalePresenter.SalePresenterListener,
        CommonRecyclerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Intent extra key. In onCreate, a value that is not empty, not whitespace-only and not the
     * literal text "null" in any case is passed to settleCode as if it had just been scanned.
     */
    public static final String PARAMS_BARCODE = "barcode";
    @BindView(R.id.thePlsScanTextView)
    TextView thePlsScanTextView;
    @BindView(R.id.thePayButton)
    Button thePayButton;
    @BindView(R.id.theVipLevelImageView)
    ImageView theVipLevelImageView;
    @BindView(R.id.theTitleImageView)
    ImageView theTitleImageView;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theTotalQtyTextView)
    TextView theTotalQtyTextView;
    @BindView(R.id.theTotalAmtTv)
    TextView theTotalAmtTv;
    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theSaleManTextView)
    TextView theSaleManTextView;
    @BindView(R.id.theNoListImage)
    ImageView theNoListImage;
    @BindView(R.id.theNoListLl)
    LinearLayout theNoListLl;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theListLl)
    LinearLayout theListLl;
    @BindView(R.id.theErrorMassage)
    TextView theErrorMassage;
    @BindView(R.id.theDemoGifImageView)
    ImageView theDemoGifImageView;
    @BindView(R.id.theDefaultItemTv)
    TextView theDefaultItemTv;
    @BindView(R.id.theCodeInputLayout)
    LinearLayout theCodeInputLayout;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theSaleFlowListView)
    RecyclerView theSaleFlowListView;
    /**
     * Read once in onCreate. When true and scancode_sep is non-empty, settleCode splits a scan
     * with the presenter's split on that separator instead of on whitespace, and passes both
     * values on to queryGoods.
     */
    private boolean isSperCode;
    private String scancode_sep;
    private CommonRecyclerAdapter<SaleFlow> mSaleFlowAdapter;
    private SaleFlowComAdapter saleFlowComAdapter;
    /**
     * Created lazily on the first key event in dispatchKeyEvent and then reused, so its buffered
     * keystrokes carry over between events.
     */
    private Scanner mScanner;
    /**
     * Pending delete state for the scale, which checkCanDel fills in when a delete passes its
     * weight check. reduceItem and removeItem later pass it to DelLpData and then clear delItemNo
     * to "". delIndex starts at -1 and delMode at true until the first passing check.
     */
    private String delItemNo;
    private BalanceResult delBalanceResult;
    private int delIndex = -1;
    private boolean delMode = true;
    private SaleViewModel mSaleViewModel;
    @BindView(R.id.theVipInputText)
    TextView theVipInputText;

    @BindView(R.id.theVipLevelText)
    TextView theVipLevelText;
    @BindView(R.id.theVipInputLayout)
    LinearLayout theVipInputLayout;
    @BindView(R.id.theVipLayout)
    LinearLayout theVipLayout;

    @BindView(R.id.theRelaItemRecycleView)
    RecyclerView theRelaItemRecycleView;

    /**
     * One list instance is shared with RelaItemRecycleViewAdapter and handed to
     * gotoGuessYouLikeActivity. getRelaItemInfos refills it in place instead of replacing it, so
     * the adapter keeps seeing the current contents.
     */
    private List<RelaItemInfo> mRelaItemInfos = new ArrayList<>();

    /**
     * Timestamp of the last accepted tap on the "more" area, used for its own 3000 ms guard.
     * onActivityResult resets it to 0 after a cancelled payment screen returns, so the next tap is
     * accepted at once.
     */
    private long lastClickTime = 0;
    /**
     * Seconds since the epoch (milliseconds divided by 1000) of the latest key event handled
     * through the Scanner branch of dispatchKeyEvent.
     */
    private long mLatestTouchTime;
    private RelaItemRecycleViewAdapter mRelaItemRecycleViewAdapter;
    @BindView(R.id.theDefaultItemLayout)
    LinearLayout theDefaultItemLayout;
    @BindView(R.id.theRelaItemRl)
    RelativeLayout theRelaItemRl;
    @BindView(R.id.theSaleManInputLayout)
    LinearLayout theSaleManInputLayout;
    @BindView(R.id.theNavigationLayout)
    RelativeLayout theNavigationLayout;
    /**
     * Used instead of mScanner on one device model in dispatchKeyEvent. Both paths deliver the
     * assembled code to settleCode.
     */
    private final ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
    private boolean isCheckNotWring;//是否检测正负公差
    private boolean isOpenLossPrevention;//是否开启防损秤
    private boolean getWeightResult;//是否成功设置重量监听
    private boolean isCheckWeight;//是否检测公差数量
    private double mDisVal;//公差重量值
    private double mNotDisVal;//公差正负值 大于等于0 小于公差数值 为非报警返回
    private LossPreventionUtil lossPrevention;//防损工具
    /**
     * Shared between the scale listener, which updates status and weight in place, and the check
     * methods and polling loops that read it. It is created as (0.0, ST) only when loss prevention
     * is on and stays null otherwise, which keeps checkIsOpenWeight false.
     */
    private volatile BalanceResult bResult;//当前称重传感器上的衡器状态及重量
    /**
     * Items treated as bags. A sale line whose item_no appears here counts as a bag just as if its
     * item_ys_flag were "1". It is filled from DbDao.getItemInfos when the bag notice or loss
     * prevention is on, and otherwise stays empty.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<ItemInfo>();
    /**
     * Counts scale checks that have not passed. Each checkCanAdd or checkCanDel call adds 1, a
     * passing result resets it to 0, and reaching 5 resets it and triggers Warning. Example: four
     * blocked scans leave it at 4, and a fifth blocked scan fires the warning.
     */
    private int warnFlag = 0;
    /**
     * True from the field initialiser and from each onResume, false after onStop. settleCode
     * ignores codes while it is false, though they are still logged.
     */
    boolean canScan=true;
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the payment screens, not only when the
        // activity is first created.
        Rect.checkDateTime(this);
    }
    private String startDelimiter;
    private String separator;
    private String endDelimiter;
    @BindView(R.id.iv_right)
    ImageView iv_right;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_activity);
        ButterKnife.bind(this);
        // The assignment inside the condition stores the flag, and the separator is read only when
        // the flag is set. A false flag leaves scancode_sep null.
        if ((isSperCode = GCFunc.isSperCode())) {
            scancode_sep = GCFunc.scancode_sep();
        }
        // When clerk entry is off, SaleMan is forced to the logged-in clerk. An empty value or
        // 9999 becomes 9999, which displayTotalInfo treats as no clerk and so hides the label.
        boolean isShowInputSaleMan = DbDao.getSysParam("SelfPosSaleMan").equalsIgnoreCase("1");
        theSaleManInputLayout.setVisibility(isShowInputSaleMan ? View.VISIBLE : View.GONE);
        if (!isShowInputSaleMan) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            if (TextUtils.isEmpty(loginSaleMan) || TextUtils.equals("9999", loginSaleMan)) {
                DbDao.setSysParam("SaleMan", "9999");
            } else {
                DbDao.setSysParam("SaleMan", loginSaleMan);
            }
        }
        // Order matters: the view model is initialised before its flows are read by
        // checkIsRestSaleFlow, the adapter setup and the recommended-items check further down.
        SalePresenter.getInstance().startSaleHaveErrorBill();
        mSaleViewModel = SaleViewModel.shareInstance();
        mSaleViewModel.init();
        checkIsRestSaleFlow();
        PayViewModel.shareInstance().init();
        // On isHp devices the item number column is shown only when selfPos_DisplayItemNo is "Y"
        // in any case. The parameter defaults to "N", so it is hidden.
        if (ExtFunc.isHp(this)) {
            String selfPos_display_itemno = DbDao.getSysParam("selfPos_DisplayItemNo", "N");
            TextView itemNoTextView = findViewById(R.id.theItemNoTextView);
            if ("Y".equalsIgnoreCase(selfPos_display_itemno)) {
                itemNoTextView.setVisibility(View.VISIBLE);
            } else {
                itemNoTextView.setVisibility(View.GONE);
            }
        }
        startDelimiter = GCFunc.scancode_prefix();
        separator = GCFunc.scancode_sep();
        endDelimiter = GCFunc.scancode_suffix();

        // The adapter wraps the same list returned by getSaleFlows and gets this activity as its
        // ActionBlock, so the row buttons call onAddLayoutClicked, onDecLayoutClicked and
        // onDelLayoutClicked. The first row starts selected.
        GCD.dispatch_async_in_main_thread(() -> {
            saleFlowComAdapter = new SaleFlowComAdapter();
            mSaleFlowAdapter = saleFlowComAdapter.getAdapter(SaleActivity.this, SaleFlowComAdapter.Type.SALE, mSaleViewModel.getSaleFlows(), SaleActivity.this);
            saleFlowComAdapter.setCurrentSelectIndex(0);
            theSaleFlowListView.setLayoutManager(new MyLinearLayoutManager(this));
            theSaleFlowListView.setAdapter(mSaleFlowAdapter);
            mSaleFlowAdapter.setOnRecyclerViewItemClickListener(SaleActivity.this);
        });
        // A logged-in member fetches recommendations by card id with type "1". Without a member, a
        // non-empty cart fetches them by the first line's item number with type "2". An empty cart
        // with no member fetches nothing.
        if (GCFunc.isOpenSelfPosForRelaItem()) {
            VipInfo vipInfo = DbDao.getVipInfo();
            if (vipInfo != null) {
                getRelaItemInfos(this, "1", vipInfo.card_id);
            } else if (!mSaleViewModel.getSaleFlows().isEmpty()) {
                getRelaItemInfos(this, "2", mSaleViewModel.getSaleFlows().get(0).item_no);
            }
        }
        setLogImg(theShopLogoImageView);
        if (ExtFunc.isHp(this)) {
            theTitleImageView.setVisibility(View.VISIBLE);
        }
        theCancelButton.setText(R.string.cancel_bill);
        // Creation is the only caller that passes true, so the birthday or anniversary dialog can
        // open only when the screen is first shown.
        displayTotalInfo(true);
        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "进入销售界面");
        //扫码跳转处理
        String barCode = getIntent().getStringExtra(PARAMS_BARCODE);
        // Runs before onResume, which is possible because canScan starts out true. A barcode
        // handed over in the intent is therefore queried as soon as the screen is built.
        if (!TextUtils.isEmpty(barCode) && !barCode.equalsIgnoreCase("null") && !TextUtils.isEmpty(barCode.trim())) {
            //海信HS210R  扫码返回NFC 声音
            if (GCFunc.isHisenseHS210R()) {
                SoundPoolOpt.GSoundPoolOpt.playSound(1, 0);
            }
            settleCode(barCode);
        }
        GWDUsbUtil.getInstance(this).initGWDUsb();

        //装袋规则 物品 是装袋 处理
        if (GCFunc.isShowYsNotice()) {
            // Bag items are loaded here for the bag notice checked in onThePayButtonClicked. The
            // loss-prevention block below reloads them only if this list is still empty.
            mItemInfos.addAll(DbDao.getItemInfos());
        }
        // In the isThlKhh layout, code and member entry are hidden and the default item text is
        // enlarged and bold. The right icon is resized to 45x50 on isHp devices and 60x60 on
        // others; LayoutParams sizes are in pixels.
        if (GCFunc.isThlKhh()) {

            theDefaultItemTv.setText(R.string.select_goods);
            theCodeInputLayout.setVisibility(View.GONE);
            theVipInputLayout.setVisibility(View.GONE);
            theDefaultItemTv.setTextSize(60);
            theDefaultItemTv.setTypeface(null,Typeface.BOLD);

            ViewGroup.LayoutParams layoutParams = iv_right.getLayoutParams();
            if (ExtFunc.isHp(SaleActivity.this)) {
                layoutParams.width = 45;
                layoutParams.height = 50;
            } else {
                layoutParams.width = 60;
                layoutParams.height = 60;
            }
            iv_right.setLayoutParams(layoutParams);
        }
        Rect.checkOnline(this, null);
        initParamInvoice();
        ApplicationEx application = (ApplicationEx) getApplication();
        // The flag on the application object makes this initialisation happen once per process
        // rather than once per sale screen.
        if (!application.isIoTSdkIsInitFinished) {
            application.initializeAli();//未初始化过才进行初始化
        }
        if (GCFunc.isNotShowInputVip()){
            theVipInputLayout.setVisibility(View.GONE);
        }
        String shopBagName = GCFunc.getShopBagName();
        // Runs after the isThlKhh block, so the bag name set here replaces the select-goods text
        // set there.
        theDefaultItemTv.setText(shopBagName);

        //防损秤 初始化
        isOpenLossPrevention = GCFunc.isOpenLossPrevention();
        // Loss-prevention setup: the bag list is loaded, bResult is seeded and the tolerance
        // settings are read for updateSaleFlowAndUI. When GlobalDefines.sm is null, the scale is
        // initialised first and the listener is registered 1000 ms later through mHandler;
        // otherwise it is registered at once.
        if (isOpenLossPrevention){
            //预先从数据库获取商品数据
            if (mItemInfos.isEmpty()){
                mItemInfos.addAll(DbDao.getItemInfos());
            }
            lossPrevention = new LossPreventionUtil();
            bResult = new BalanceResult(0.0,LossPreventionUtil.ST);
            isCheckWeight = GCFunc.isCheckWeight();
            mDisVal = GCFunc.getDisVal();
            isCheckNotWring = GCFunc.isCheckNotWring();
            mNotDisVal = GCFunc.getNotDisVal();
            if (GlobalDefines.sm==null){
                HisenseUtil.getInstance().initHistone0(this);//初始化称重程序
                mHandler.postDelayed(this::getWeight, 1000L);//延时设置重量监听
            } else {
                getWeight();
            }
        }
    }

    /**
     * Registers the scale listener and stores whether that worked in getWeightResult. If it fails,
     * checkIsOpenWeight stays false and every scale check is skipped, so the sale runs as if there
     * were no scale. Because the listener writes into bResult instead of replacing it, any saved
     * reference to that object, such as delBalanceResult, also sees later readings.
     */
    private void getWeight() {
        Log.debug("SaleActivity  设置重量监听");
        getWeightResult = HisenseUtil.getInstance().getWeight(new IScaleEventListener.Stub() {
            @Override
            public void onWeightBack(String balanceStatus, float weight, float weight1, String data) throws RemoteException {
                bResult.status = balanceStatus;
                bResult.weight = weight;
                // ShutDown is called only for an ST reading while isWring is true. Nothing happens
                // while a scanned item still waits for its weight (_currentNode set) or when
                // CanPay reports anything other than Success for the current weight.
                if (TextUtils.equals(bResult.status,LossPreventionUtil.ST)) {//重量稳定
                    if (HisenseUtil.getInstance().isWring()){
                        //正在设置商品重量过程中 不进行关机
                        if (lossPrevention._currentNode!=null){
                            return;
                        }
                        LpResult lpResult = lossPrevention.CanPay(bResult.weight);
                        if (lpResult == LpResult.Success) {
                            HisenseUtil.getInstance().ShutDown();//关机
                        }
                    }
                }
            }
            @Override
            public void dataMessage(String data) throws RemoteException {
            }
            @Override
            public void weightChange(String keyName, String batteries, String weight, String keyDown, String errorInfo) throws RemoteException {
            }
        });
        if (!getWeightResult) {
            Log.debug("获取重量失败！");
        }
    }

    /**
     * Sets up the two invoice features independently. Whenever a request fails, fixed defaults
     * ("0" or "") are written, so later reads of these parameters always find a value. When
     * getInvoiceFun is off, the three invoice parameters are reset to "0" without any request.
     */
    private void initParamInvoice() {
        if (GCFunc.IsEInvoice()) {
            DbLog.writeLog("发票", "", "票通发票初始化");
            Rect.tPInvoice(this, (isSuccess, info, errorMessage) -> {
                if (isSuccess) {
                    DbDao.setSysParam("TaxPosPrn", info.TaxPosPrn);
                    DbDao.setSysParam("TaxMerchantNo", info.TaxMerchantNo);//商户号
                    DbDao.setSysParam("TaxCodeDays", info.TaxCodeDays + "");
                } else {
                    DbDao.setSysParam("TaxPosPrn", "0");
                    DbDao.setSysParam("TaxMerchantNo", "");//商户号
                    DbDao.setSysParam("TaxCodeDays", "");
                    Log.debug(errorMessage);
                }
            });
        }
        if (GCFunc.getInvoiceFun()) {
            DbLog.writeLog("发票", "", "发票初始化");
            Rect.initParamInvoice(this, (isSuccess, info, errorMessage) -> {
                if (isSuccess) {
                    DbDao.setSysParam("FuncValAdd_35", info.FuncValAdd_35);
                    DbDao.setSysParam("Is_Invoice_Pos_Print", info.Is_Invoice_Pos_Print);
                    DbDao.setSysParam("Is_Invoice_Tip_Msg", info.Is_Invoice_Tip_Msg);
                } else {
                    DbDao.setSysParam("FuncValAdd_35", "0");
                    DbDao.setSysParam("Is_Invoice_Pos_Print", "0");
                    DbDao.setSysParam("Is_Invoice_Tip_Msg", "0");
                    Log.debug(errorMessage);
                }
            });
        } else {
            DbDao.setSysParam("FuncValAdd_35", "0");
            DbDao.setSysParam("Is_Invoice_Pos_Print", "0");
            DbDao.setSysParam("Is_Invoice_Tip_Msg", "0");
            Log.debug("use_Pub_InvoiceIF未开启，无法使用发票");
            DbLog.writeLog("发票", "","use_Pub_InvoiceIF未开启，无法使用发票");
        }
    }


    /**
     * Fetches recommended items in a task handed to GCD.dispatch_async_in_thread and applies them
     * with runOnUiThread. A null or empty result leaves the current list and its visibility as
     * they were. The adapter is created on the first non-empty result and only notified after
     * that.
     */
    private void getRelaItemInfos(Context context, String type, String no) {
        GCD.dispatch_async_in_thread(() -> {
            List<RelaItemInfo> relaItemList = Rect.getGuessYouLikeRelaItemList(context, type, no);
            if (relaItemList != null && !relaItemList.isEmpty()) {
                runOnUiThread(() -> {
                    if (theRelaItemRl.getVisibility() != View.VISIBLE) {
                        theRelaItemRl.setVisibility(View.VISIBLE);
                    }
                    if (mRelaItemInfos != null) {
                        mRelaItemInfos.clear();
                        mRelaItemInfos.addAll(relaItemList);
                    }
                    if (mRelaItemRecycleViewAdapter == null) {
                        mRelaItemRecycleViewAdapter = new RelaItemRecycleViewAdapter(this, mRelaItemInfos);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                        theRelaItemRecycleView.setLayoutManager(layoutManager);
                        theRelaItemRecycleView.setAdapter(mRelaItemRecycleViewAdapter);
                    } else {
                        mRelaItemRecycleViewAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Resumes scanning, clears leaveSale so updateSaleFlowAndUI stops discarding results, restarts
     * the countdown at MAX_WAIT_SECOND and refreshes the totals without the member-care check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canScan=true;
        ApplicationEx.leaveSale = false;
        startWaitTimer(MAX_WAIT_SECOND, this);
        displayTotalInfo(false);
    }

    /**
     * With remote promotion on, repairs a bill whose promotion pricing was not rolled back. If
     * both rounded totals are positive and differ while the item quantities match, the backup
     * lines are restored, reloaded and shown, and the backup is then cleared. Example: backup
     * 10.00, current 8.50, both quantities 3 gives a restore; quantities 3 and 4 leave the bill
     * alone.
     */
    private void checkIsRestSaleFlow() {
        GCD.dispatch_async_in_thread(() -> {
            if (ProductConfigure.enableRemotePromotion()) {
                String billNo = BillNoUtil.getBillNo();
                double backUpAmt = ExtFunc.round(DbDao.getBillTotalAmountBackup(billNo), 2);//备份单结算额
                double amt = ExtFunc.round(DbDao.getBillTotalAmount(billNo), 2);//结算额
                if (amt > 0 && backUpAmt > 0 && backUpAmt != amt) {
                    double qty = DbDao.getBillItemQty(billNo);
                    double backUpQty = DbDao.getBillItemQtyBackUp(billNo);
                    if (qty == backUpQty) {
                        DbLog.writeLog("销售", billNo, "backUpAmt:" + backUpAmt + " 不等于 amt：" + amt + "但是数量相同 backUpQty:" + backUpQty + " qty:" + qty + ",可能因为异常没有还原数据 做一下数据还原操作。");
                        DbDao.restoreSaleFlowsFromBackup(billNo);
                        mSaleViewModel.init();
                        GCD.dispatch_async_in_main_thread(() -> {
                            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                            saleFlowComAdapter.setCurrentSelectIndex(0);
                            DbDao.clearBackupSaleFlows(billNo);
                        });
                    }
                }
            }
        });
    }

    /**
     * Stops scanning and sets leaveSale, so presenter results that arrive after the screen is
     * hidden are dropped by updateSaleFlowAndUI. It also stops the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        canScan = false;
        ApplicationEx.leaveSale = true;
        stopWaitTimer();
        SalePresenter.getInstance().onDestroy();
    }
    /**
     * The scale is shut down and closed only when it was usable, meaning loss prevention is on,
     * the listener registered and bResult exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug("onDestroy---SaleActivity");
        GWDUsbUtil.getInstance(this).onStop();
        if (checkIsOpenWeight()){
            HisenseUtil.getInstance().ShutDown();
            HisenseUtil.getInstance().close();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ExtFunc.setStickFullScreen(getWindow().getDecorView());
    }

    /**
     * Rebuilds the footer and the empty-cart state from the database. An empty cart shows the
     * placeholder (an image in the isThlKhh layout, the layout otherwise), hides the list and
     * amounts, hides the pay button only on isHp devices, and hides recommendations when no member
     * is logged in. Any exception is logged, so a failed refresh does not end the screen.
     */
    private void displayTotalInfo(boolean checkCare) {
        try {
            updateVipInfo2(checkCare);
            String saleMan = DbDao.getSysParam("SaleMan", "9999");
            if (TextUtils.isEmpty(saleMan) || saleMan.equalsIgnoreCase("9999")) {
                theSaleManTextView.setVisibility(View.GONE);
            } else {
                theSaleManTextView.setText(String.format(getString(R.string.sale_man), saleMan));
                theSaleManTextView.setVisibility(View.VISIBLE);
            }

            String billNo = BillNoUtil.getBillNo();
            double qty = DbDao.getBillItemQty(billNo);
            // The quantity label's prefix string depends on isHp, followed by the formatted bill
            // quantity and the unit string.
            theTotalQtyTextView.setText((ExtFunc.isHp(this) ? getString(R.string.all) : getString(R.string.num)) + ExtFunc.formatDoubleValue(qty) + getString(R.string.unit));
            double itemAmt = DbDao.getBillTotalAmount(billNo);
            theTotalAmtTextView.setText(ExtFunc.formatDoubleValueEx(itemAmt));
            if (mSaleViewModel.getSaleFlows().isEmpty()) {
                if (GCFunc.isThlKhh()) {
                    theNoListImage.setVisibility(View.VISIBLE);
                    theNoListImage.setImageResource(R.mipmap.thl2);
                }else {
                    theNoListLl.setVisibility(View.VISIBLE);
                }
                theListLl.setVisibility(View.INVISIBLE);
                theTotalAmtTv.setVisibility(View.GONE);
                theTotalQtyTextView.setText(R.string.empty_shop_cart);
                theTotalQtyTextView.setGravity(Gravity.CENTER);
                theTotalAmtTextView.setVisibility(View.GONE);
                if (ExtFunc.isHp(this)) {
                    thePayButton.setVisibility(View.GONE);
                }
                if (DbDao.getVipInfo() == null && theRelaItemRl.getVisibility() == View.VISIBLE) {
                    theRelaItemRl.setVisibility(View.GONE);
                }
            } else {
                theTotalAmtTv.setVisibility(View.VISIBLE);
                if (GCFunc.isThlKhh()) {
                    theNoListImage.setVisibility(View.GONE);
                }
                theNoListLl.setVisibility(View.GONE);
                theListLl.setVisibility(View.VISIBLE);
                theTotalAmtTextView.setVisibility(View.VISIBLE);
                thePayButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("displayTotalInfo异常", "", e.getMessage());
        }
    }

    /**
     * With a member, the card (and the name when selfPosVipName is "Y" and the name is non-empty)
     * goes through ExtFunc formatting, and the entry button becomes a cancel action. Without one,
     * the prompt depends on isYvip and isRegisterVip, and the register prompt string differs
     * between isHp and other devices.
     */
    private void updateVipInfo2(boolean checkCare) {
        VipInfo vipInfo = DbDao.getVipInfo();
        DbLog.writeLog("查询会员信息", "", vipInfo == null ? "查询失败了本地会员" : vipInfo.toString());
        if (vipInfo != null) {
            DbLog.writeLog("查询会员信息", "", "本地会员" + vipInfo.toString());
            if (DbDao.getSysParam("selfPosVipName", "").equalsIgnoreCase("Y") && !TextUtils.isEmpty(vipInfo.vip_name)) {
                theVipNoTextView.setText(getString(R.string.vip_no) + ExtFunc.flatStrCenter2Start(vipInfo.card_id) + "(" + ExtFunc.flatStrCenter2Start1(vipInfo.vip_name) + ")");
            } else {
                theVipNoTextView.setText(getString(R.string.vip_no) + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
            }
            theVipLayout.setVisibility(View.VISIBLE);
            setVipLevel(theVipLevelImageView, theVipLevelText, vipInfo);
            theVipLevelImageView.setVisibility(View.VISIBLE);
            theVipInputText.setText(getString(ExtFunc.isHp(this) ? R.string.cancel_vip : R.string.cancel_vip1));
            if (checkCare) {
                try {
                    // Compares characters 5 to 9, which are month and day in a yyyy-MM-dd string.
                    // A birthday match opens care dialog 0. Otherwise a sign-up date from a
                    // different year (characters 0 to 3) with the same month and day opens dialog
                    // 1. Short or null dates throw, and the catch below silently skips the dialog.
                    if (vipInfo.birthday.substring(5, 10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5, 10))) {
                        memberCare(0, vipInfo);
                    } else if (!vipInfo.sign_date.substring(0, 4).equalsIgnoreCase(vipInfo.datenow_formserver.substring(0, 4))) {
                        if (vipInfo.sign_date.substring(5, 10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5, 10))) {
                            memberCare(1, vipInfo);
                        }
                    }
                } catch (Exception ignored) { }
            }
        } else {
            DbLog.writeLog("查询会员信息", "", "本地会员为空");
            theVipLayout.setVisibility(View.GONE);
            theVipLevelImageView.setVisibility(View.GONE);
            if(ExtFunc.isHp(this)){
                if (!isYvip()) {
                    if (GCFunc.isRegisterVip()) {
                        theVipInputText.setText(R.string.login_regist_vip);
                    }else {
                        theVipInputText.setText(R.string.login_vip);
                    }
                }else {
                    theVipInputText.setText(R.string.i_vip);

                }
            }else {
                if (!isYvip()) {
                    if (GCFunc.isRegisterVip()) {
                        theVipInputText.setText(R.string.login_regist_vip1);
                    }else {
                        theVipInputText.setText(R.string.login_vip);
                    }
                }else {
                    theVipInputText.setText(R.string.i_vip);
                }
            }
        }
    }

    private void memberCare(int flag, VipInfo vipInfo) {
        MemberCareDialog.getInstance(flag, vipInfo).show(getFragmentManager(), null);
    }

    /**
     * The wait counter is refilled before the fast-click guard, so even a rejected double tap
     * keeps the screen alive. When SelfPosCancelOrder is "1", an authorization dialog comes first,
     * and the countdown is paused until it closes with any result.
     */
    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500)) return;
        if (DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                    if (isSuccess) {
                        cancelOrder();
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(), null);
        } else {
            cancelOrder();
        }
    }

    /**
     * Only a confirmed dialog cancels the bill. A failure while writing the log entry is
     * swallowed, so the cancel still goes ahead.
     */
    private void cancelOrder() {
        CancelTransDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean isSuccess, Boolean data, String errorMessage) {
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

    /**
     * Two guards apply: this method's own 3000 ms window and LimitClickUtil's 500 ms one. Example:
     * with lastClickTime at 0 the first tap passes, a tap 2000 ms later is ignored, and one 3500
     * ms later passes. The timestamp is saved before the query and pricing checks, so a tap
     * blocked by them still starts a new window.
     */
    @OnClick(R.id.theMoreRelativeLayout)
    public void ontheMoreRelativeLayoutClicked() {
        long currentTime = System.currentTimeMillis();
        long clickInterval = currentTime - lastClickTime;
        // 防止连续点击
        if (clickInterval > 3000) {
            lastClickTime = currentTime;
        } else {
            return;
        }
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500)) return;
        if (SalePresenter.getInstance().isInQuery()) {
            Toast.makeText(this, this.getString(R.string.goods_querying), Toast.LENGTH_SHORT).show();
            return;
        }
        if (SalePresenter.getInstance().isVipPrice()) {
            Toast.makeText(this, this.getString(R.string.getting_price), Toast.LENGTH_SHORT).show();
            return;
        }
        SalePresenter.getInstance().gotoGuessYouLikeActivity(this, mRelaItemInfos);

    }

    @OnClick(R.id.thePayButton)
    public void onThePayButtonClicked() {
        // When a member is required and none is logged in, the message dialog's completion opens
        // member entry whatever its result, and payment does not start.
        String selfPos_mustinputvip = DbDao.getSysParam("selfPos_MustInputVip", "N");
        if (DbDao.getVipInfo() == null && "Y".equalsIgnoreCase(selfPos_mustinputvip)) {
            ShowMessageDialogFragment.newInstance(getString(R.string.vip), new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                    onTheVipInputLayoutClicked();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(), null);
            return;
        }
        //装袋规则提示 装袋规则 物品 是装袋 处理
        boolean containsYs = false;
        // A cart counts as having a bag if any line has item_ys_flag "1" or an item number in
        // mItemInfos. Without one, the shopper can pick bags or pay anyway. When the notice is
        // off, the check is skipped.
        if (GCFunc.isShowYsNotice()) {
            for (int i = 0; i < mSaleViewModel.getSaleFlows().size(); i++) {
                SaleFlow saleFlow = mSaleViewModel.getSaleFlows().get(i);
                if (TextUtils.equals(saleFlow.item_ys_flag, "1")) {
                    containsYs = true;
                    break;
                } else {
                    for (int j = 0; j < mItemInfos.size(); j++) {
                        if (TextUtils.equals(saleFlow.item_no, mItemInfos.get(j).item_no)) {
                            containsYs = true;
                            break;
                        }
                    }
                }
            }
            if (!containsYs) {
                SylalinAlertDialog.choice(SaleActivity.this, getString(R.string.need_bags), "", getString(R.string.select_bags), this::onTheDefaultItemViewClicked, getString(R.string.to_pay), this::payClick);
                return;
            }
        }
        payClick();
    }

    /**
     * With the scale usable, payment is blocked while the last scanned item still waits for its
     * weight, while the reading is not ST, and while CanPay finds the scale heavier or lighter
     * than the scanned total. Any non-empty message stops it. In the isSyzx mode an offline device
     * first tries to log in again, and payment goes ahead only if that succeeds.
     */
    private void payClick() {
        if (checkIsOpenWeight()){
            if (lossPrevention._currentNode!=null){
                String msg = "提示：最后一个商品没有设置重量，不允许结算!";
                theErrorMassage.setText(msg);
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_poor);
                HisenseUtil.getInstance().Warning();
                return;
            }
            CheckWeightResult result = checkWeight(bResult);
            String errMsg = result.message;
            if (result.isSuccess){
                 LpResult lRes = lossPrevention.CanPay(bResult.weight);
                if (lRes == LpResult.WeightOver) {//秤上重量比扫描的重量大
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_over);
                    HisenseUtil.getInstance().Warning();
                    errMsg = "请把未扫描的商品从秤上拿走";
                } else if (lRes == LpResult.WeightPoor) {//秤上重量比扫描的重量小
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_poor);
                    HisenseUtil.getInstance().Warning();
                    errMsg = "请先把已经扫描的商品放到秤上";
                }
            }
            if (!TextUtils.isEmpty(errMsg)) {
                String msg = "提示：" + errMsg;
                theErrorMassage.setText(msg);
                Log.debug("payClick msg" + errMsg);
                return;
            }
        }
        DbLog.writeLog("payClick", BillNoUtil.getBillNo(), "进入结算");
        if (GCFunc.isSyzx()) {
            if (ApplicationEx.online) {
                SalePresenter.getInstance().onThePayButtonClicked(SaleActivity.this, this, 1, false);
            } else {
                ProgressFragment fragment = ProgressFragment.newInstance(SaleActivity.this.getString(R.string.please_waiting));
                fragment.show(getFragmentManager(), null);
                Rect.saasLoginOrRefresh(SaleActivity.this, false, (isSuccess, data, errorMessage) -> {
                    fragment.dismissAllowingStateLoss();
                    if (isSuccess) {
                        ApplicationEx.online = true;
                        SalePresenter.getInstance().onThePayButtonClicked(SaleActivity.this, this, 1, false);
                    } else {
                        SylalinAlertDialog.show(SaleActivity.this, "温馨提示", "设备登录失败，无法进行结算，请联系管理员:" + errorMessage);
                    }
                });
            }
        } else {
            SalePresenter.getInstance().onThePayButtonClicked(SaleActivity.this, this, 1, false);
        }
    }

    /**
     * The item picker returns lines to add. A failed result that still carries lines means they
     * need a price, so the amount entered is applied to every returned line before adding. The
     * countdown restarts as soon as the picker closes, even while the price dialog is still open.
     */
    @OnClick(R.id.theDefaultItemLayout)
    public void onTheDefaultItemViewClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500)) return;
        if (checkCanAdd()) return;
        stopWaitTimer();
        SelectItemDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<ArrayList<SaleFlow>>() {
            @Override
            public void onComplete(boolean isSuccess, ArrayList<SaleFlow> data, String errorMessage) {
                if (isSuccess) {
                    for (SaleFlow s : data) {
                        updateSaleFlowAndUI(s);
                    }
                    GWDUsbUtil.getInstance(SaleActivity.this).GWD(data);
                } else {
                    if (data != null) {
                        InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                            @Override
                            public void onComplete(boolean isSuccess, Double money, String errorMessage) {
                                if (isSuccess) {
                                    for (SaleFlow s : data) {
                                        s.sale_price = money;
                                        updateSaleFlowAndUI(s);
                                    }
                                    GWDUsbUtil.getInstance(SaleActivity.this).GWD(data);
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
                startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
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

    @OnClick(R.id.theCodeInputLayout)
    public void onTheCodeInputViewClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        if (LimitClickUtil.isFastClick(500)) return;
        inputCode();
    }

    /**
     * A typed code goes through the same scale check as a scan. On success, an out-of-stock
     * refusal ends it; otherwise a zero-priced line asks for a price when SelfPosZeroPrice is "Y".
     * On failure with a line attached, it checks stock and then always asks for a price. An
     * entered price is written to both sale_price and input_price.
     */
    private void inputCode() {
        if (checkCanAdd()) return;
        stopWaitTimer();
        InputItemDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<SaleFlow>() {
            @Override
            public void onComplete(boolean isSuccess, SaleFlow data, String errorMessage) {
                if (isSuccess) {
                    if (SalePresenter.getInstance().refuseOutOfStock(SaleActivity.this, null, data, errorMessage)) {
                        startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                        return;
                    }
                    if (data != null) {
                        // Lines whose sell_way is "C" with posprczerosale "1" may be sold at zero,
                        // so they are added without the price prompt even when SelfPosZeroPrice is
                        // "Y".
                        boolean isPosprczerosale = (TextUtils.equals("C", data.sell_way) && TextUtils.equals("1", data.posprczerosale));
                        if (data.sale_price == 0 && !isPosprczerosale && DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                            InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                @Override
                                public void onComplete(boolean isSuccess, Double money, String errorMessage) {
                                    if (isSuccess) {
                                        data.sale_price = money;
                                        data.input_price = money;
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
                        } else {
                            updateSaleFlowAndUI(data);
                        }
                    }
                } else {
                    if (data != null) {
                        if (SalePresenter.getInstance().refuseOutOfStock(SaleActivity.this, null, data, errorMessage)) {
                            startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                            return;
                        }
                        InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                            @Override
                            public void onComplete(boolean isSuccess, Double money, String errorMessage) {
                                if (isSuccess) {
                                    data.sale_price = money;
                                    data.input_price = money;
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
                startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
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

    /**
     * The currently highlighted row, kept so onItemClick can repaint it when the selection moves.
     * updateSaleFlowAndUI also sets it to the row of a newly added line.
     */
    private int oldPosition = 0;

    /**
     * Runs through a main-thread dispatch and repaints only the old and new rows, and only when
     * the selection changed. Both indexes are bounds-checked against the view model list and the
     * adapter count. oldPosition moves to the new position even when that position fails the
     * check.
     */
    @Override
    public void onItemClick(View view, final int position) {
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

    @Override
    @OnClick(R.id.theVipInputLayout)
    public void onTheVipInputLayoutClicked() {
        if (LimitClickUtil.isFastClick(500)) return;
        mWaitSecond = MAX_WAIT_SECOND;
        VipInfo vipInfo = DbDao.getVipInfo();
        // Cancelling sets the presenter's pricing flag first. With items in the cart,
        // applyVip(null) reprices them and its result comes back through onApplyVip. With an empty
        // cart the label is refreshed and the flag cleared at once.
        if (vipInfo != null) {//取消vip
            DbLog.writeLog("会员", "", "取消会员：" + vipInfo.card_id);
            theErrorMassage.setText("取消会员：" + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
            SalePresenter.getInstance().setVipPrice(true);
            if (!mSaleViewModel.getSaleFlows().isEmpty()) {
                DbDao.setVipInfo(null);
                SalePresenter.getInstance().applyVip(SaleActivity.this, null, this);
            } else {
                DbDao.setVipInfo(null);
                updateVipInfo2(false);
                SalePresenter.getInstance().setVipPrice(false);
            }

        } else {//登录vip
            stopWaitTimer();
            InputVipDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<VipInfo>() {
                @Override
                public void onComplete(boolean isSuccess, VipInfo data, String errorMessage) {
                    if (isSuccess) {
                        // The end date and the server date are compared as strings, which orders
                        // them correctly when both are yyyy-MM-dd. An end date before today shows
                        // the expiry notice, and the member is not stored.
                        if (!TextUtils.isEmpty(data.vip_end_date) && !TextUtils.isEmpty(data.datenow_formserver)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date(System.currentTimeMillis());
                            String today = data.datenow_formserver;
                            if (TextUtils.isEmpty(today))
                                today = format.format(date);
                            if (data.vip_end_date.compareTo(today) < 0) {//会员已过期
                                SylalinAlertDialog.show(SaleActivity.this, getString(R.string.vip_end_notice) + data.vip_end_date + getString(R.string.not_login), null);
                                startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                                return;
                            }
                        }
                        DbLog.writeLog("会员", "", "登录会员：" + data.card_id);
                        theErrorMassage.setText("登录会员：" + ExtFunc.flatStrCenter2Start(data.card_id));
                        DbDao.setVipInfo(data);
                        SalePresenter.getInstance().setVipPrice(true);
                        appVipInfo(data);
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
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

    /**
     * Mirrors the cancel branch: repricing only when the cart has lines, otherwise a label refresh
     * and clearing the pricing flag. Recommended items are then refetched by the new card id.
     */
    private void appVipInfo(VipInfo data) {
        if (!mSaleViewModel.getSaleFlows().isEmpty()) {
            SalePresenter.getInstance().applyVip(SaleActivity.this, data, this);
        } else {
            updateVipInfo2(false);
            SalePresenter.getInstance().setVipPrice(false);
        }
        if (GCFunc.isOpenSelfPosForRelaItem()) {
            getRelaItemInfos(SaleActivity.this, "1", data.card_id);
        }
    }

    /**
     * The entered clerk code is stored as SaleMan. 9999 hides the label, the same rule
     * displayTotalInfo applies.
     */
    @OnClick(R.id.theSaleManInputLayout)
    public void onTheSaleManInputButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) return;
        stopWaitTimer();
        InputSaleManDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<String>() {
            @Override
            public void onComplete(boolean isSuccess, String data, String errorMessage) {
                if (isSuccess) {
                    DbDao.setSysParam("SaleMan", data);
                    if (!data.equalsIgnoreCase("9999")) {
                        theSaleManTextView.setText(String.format(getString(R.string.sale_man), data));
                        theSaleManTextView.setVisibility(View.VISIBLE);
                    } else {
                        theSaleManTextView.setVisibility(View.GONE);
                    }
                }
                startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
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

    @Override
    public void onAddLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        // Lines with isFreshCodeFrag "1" have their quantity fixed, so + is refused before any
        // stock or scale check. For that reason the fresh flag passed to setSaleMoney below is
        // always false here.
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            theErrorMassage.setText(R.string.not_up_goods_num);
            return;
        }
        if (SalePresenter.getInstance().refuseOutOfStock(SaleActivity.this, saleFlow)) {
            startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
            return;
        }
        if (checkCanAdd()) return;
        // Quantity goes up by one and setSaleMoney recomputes the line amount before the view
        // model stores it. The list refresh and message are then dispatched to the main thread.
        saleFlow.sale_qnty += 1;
        ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
        mSaleViewModel.updateSaleFlow(saleFlow);
        GCD.dispatch_async_in_main_thread(() -> {
            saleFlowComAdapter.setCurrentSelectIndex(position);
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            displayTotalInfo(false);
            theErrorMassage.setText("提示：商品[" + saleFlow.item_name + "]数量加1");
        });

        // When no delete is pending, a new weight node is recorded for this item at its row. A bag
        // line gets weight 0 at once. Any other line is polled every 250 ms until an ST reading
        // exceeds the recorded total by at least Increment, and that difference becomes the node's
        // weight. Example: total 1.20, steady reading 1.65 gives 0.45.
        if (checkIsOpenWeight()) {
            if (TextUtils.isEmpty(delItemNo)) {
                String itemNo = saleFlow.item_no;
                lossPrevention.AddLpData(itemNo, position);
                if (isPackage(saleFlow)) {//购物袋 自动处理重量
                    HisenseUtil.getInstance().ShutDown();
                    lossPrevention.SetCurrentNodeWeight(0.0);
                } else {
                    GCD.dispatch_async_in_thread(() -> {
                        try {
                            double allWeight = lossPrevention.getAllWeight();
                            while (lossPrevention.isNotSetWeight()) {
                                try {
                                    if (bResult == null || !TextUtils.equals(bResult.status, LossPreventionUtil.ST) || (bResult.weight - allWeight) < lossPrevention.Increment) {//不稳定或增量小于误差，认为没有放入
                                        Thread.sleep(250);
                                    } else {//稳定，则增量为这一次商品的重量
                                        HisenseUtil.getInstance().ShutDown();
                                        lossPrevention.SetCurrentNodeWeight(bResult.weight - allWeight);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } else {
                HisenseUtil.getInstance().ShutDown();
                lossPrevention.DelLpData(bResult.weight, delItemNo, delIndex, delMode);
            }
            delItemNo = "";
        }
    }

    @Override
    public void onDecLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        if (saleFlow.isFreshCodeFrag.equalsIgnoreCase("1")) {
            theErrorMassage.setText(R.string.not_up_goods_num);
            return;
        }
        // When remove_item is "1", even a decrement needs authorization. The countdown is paused
        // while the dialog is open and restarted however it closes.
        if (DbDao.getSysParam("remove_item", "0").equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                    if (isSuccess) {
                        reduceItem(saleFlow,position);
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(), null);
        } else {
            reduceItem(saleFlow,position);
        }
    }

    /**
     * A quantity above 1 drops by one; a quantity of 1 goes to removeItem and its confirmation
     * dialog instead. Example: 2 becomes 1 at once, and 1 asks to delete the line. For non-bag
     * lines, checkCanDel runs with delMode true and must pass first. Afterwards the scale is told
     * about the removal using the current reading.
     */
    private void reduceItem(SaleFlow saleFlow,int position) {
        if (saleFlow.sale_qnty > 1) {
            if (!isPackage(saleFlow) && checkCanDel(saleFlow.item_no, position, true)) {
                return;//秤上未放入防损商品,限制删除该商品
            }
            saleFlow.sale_qnty -= 1;
            ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
            mSaleViewModel.updateSaleFlow(saleFlow);
            GCD.dispatch_async_in_main_thread(() -> {
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                displayTotalInfo(false);
                theErrorMassage.setText("提示：商品[" + saleFlow.item_name + "]数量减1");
            });
            if (checkIsOpenWeight()) {
                HisenseUtil.getInstance().ShutDown();
                lossPrevention.DelLpData(bResult.weight, delItemNo, delIndex,delMode);
                delItemNo = "";
            }
        } else {
            removeItem(saleFlow,position);
        }
    }

    /**
     * The scale check runs only after the shopper confirms, with delMode false. The line removed
     * is the one returned by the dialog. The scale update uses the reading captured by checkCanDel
     * and is skipped when none was ever captured.
     */
    private void removeItem(SaleFlow saleFlow,int position) {
        DeleteItemDialogFragment.newInstance(saleFlow, new AsyncCompleteBlockWithParcelable<SaleFlow>() {
            @Override
            public void onComplete(boolean isSuccess, SaleFlow data, String errorMessage) {
                if (isSuccess && data != null) {
                    if (!isPackage(saleFlow) && checkCanDel(saleFlow.item_no, position, false)) {
                        return;//秤上未放入防损商品,限制删除该商品
                    }
                    GCD.dispatch_async_in_main_thread(() -> {
                        mSaleViewModel.removeSaleFlow(data);
                        mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                        displayTotalInfo(false);
                        theErrorMassage.setText("提示：删除商品[" + data.item_name + "]成功");
                    });
                    if (checkIsOpenWeight()&& delBalanceResult != null) {
                        HisenseUtil.getInstance().ShutDown();
                        lossPrevention.DelLpData(delBalanceResult.weight, delItemNo, delIndex,delMode);
                        delItemNo = "";
                    }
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

    @Override
    public void onDelLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        // Unlike the minus button, delete has no fresh-code lock and goes straight to removeItem
        // whatever the quantity, behind the same remove_item authorization.
        if (DbDao.getSysParam("remove_item", "0").equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                    if (isSuccess) {
                        removeItem(saleFlow,position);
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            }).show(getFragmentManager(), null);
        } else {
            removeItem(saleFlow,position);
        }
    }

    /**
     * Clears the stored member and, unless SelfPosUpFlowSaleMan is "1", resets SaleMan the same
     * way onCreate does. It then empties the sale lines on the main thread. CLEAR_TOP with
     * SINGLE_TOP returns to MainActivity, finishing the activities above it in the task, this one
     * included when MainActivity lies below it.
     */
    private void doCancelTransaction() {
        final String billNo = BillNoUtil.getBillNo();
        DbLog.writeLog("销售", billNo, "取消交易");
        DbDao.setSysParam("vipInfo", null);
        if (!DbDao.getSysParam("SelfPosUpFlowSaleMan").equalsIgnoreCase("1")) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            if (TextUtils.isEmpty(loginSaleMan) || TextUtils.equals("9999", loginSaleMan)) {
                DbDao.setSysParam("SaleMan", "9999");
            } else {
                DbDao.setSysParam("SaleMan", loginSaleMan);
            }
        }
        GCD.dispatch_async_in_main_thread(() -> {
            mSaleViewModel.clearSaleFlows(3);
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            if (GCFunc.isThlKhh()) {
                theNoListImage.setVisibility(View.VISIBLE);
            }else {
                theNoListLl.setVisibility(View.VISIBLE);
            }
            Log.debug("doCancelTransaction---SaleActivity");
            Intent intent=new Intent(SaleActivity.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Scanner keystrokes come in as key events. One device model uses the helper; the others
        // use the lazily created Scanner. Every event still goes on to super, so normal key
        // handling continues.
        if (TextUtils.equals(Build.MODEL, "SED_RK3288")) {
            scannerKeyEventHelper.analysisKeyEvent(event);
        } else {
            mLatestTouchTime = System.currentTimeMillis() / 1000;
            if (mScanner == null) {
                mScanner = new Scanner();
                mScanner.setOnSoftKeyboardValueListener((value, len) -> Log.debug("onSoftKeyboardValue --" + value));
                mScanner.setmListener(this::settleCode);
            }
            mScanner.analysisKeyEvent(event, 0);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void settleCode(String code) {
        DbLog.writeLog("saleActivity扫码", BillNoUtil.getBillNo(), code);
        if (canScan && !TextUtils.isEmpty(code)) {
            // By default a scan is split on whitespace, so "A B" gives two codes. A single code
            // refills the wait counter and is queried if it is not blank. Several codes are sent
            // together to queryGoods as the raw string.
            String[] codes = code.split("\\s+");
            if (isSperCode && !TextUtils.isEmpty(scancode_sep)) {
                codes = SalePresenter.getInstance().split(code, scancode_sep);
            }
            // The scale check comes before any lookup, so a blocked scan is logged but never
            // queried.
            if (checkCanAdd(codes)) return;
            if (codes.length == 1) {
                mWaitSecond = MAX_WAIT_SECOND;
                if (!TextUtils.isEmpty(codes[0].trim())) {
                    SalePresenter.getInstance().query(SaleActivity.this, codes[0], this); }
            } else {
                SalePresenter.getInstance().queryGoods(SaleActivity.this, code, this,isSperCode,scancode_sep);
            }
        }
    }

    /**
     * Same scale gate as checkCanAdd(), except that a heavier or lighter reading is tolerated when
     * the last code is a bag item. Unlike the no-argument version, passing here does not clear
     * delItemNo.
     */
    private boolean checkCanAdd(String[] codes) {
        if (checkIsOpenWeight()){
            // Only the last code of a multi-code scan is checked against the bag item list. An
            // empty split, from a whitespace-only scan, is checked as an empty code.
            String cancelItemNo = codes.length > 0 ? codes[codes.length - 1] : "";
            CheckWeightResult result;
            String errMsg;
            try {
                warnFlag += 1;
                result = checkWeight(bResult);
                errMsg = result.message;
                if (result.isSuccess) {
                    boolean findMark = false;//mItemInfos标记是否有匹配条码
                    for (int i = 0; i < mItemInfos.size(); i++){
                        // Item numbers are trimmed before comparing but the scanned code is not,
                        // so a code with stray spaces does not count as a bag.
                        if (TextUtils.equals(cancelItemNo, mItemInfos.get(i).item_no.trim())){
                         findMark = true;
                        }
                    }
                    LpResult lpResult = lossPrevention.canAddItem(bResult.weight);

                    if (lpResult == LpResult.WeightOver && !findMark) {
                        errMsg = "请把未扫描的商品从秤上拿走";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_over);
                    } else if (lpResult == LpResult.WeightPoor && !findMark) {//秤上重量比扫描的重量小
                        errMsg = "请先把已经扫描的商品放到秤上";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_poor);
                    } else {
                        warnFlag = 0;
                    }
                }
            } catch (Exception ex) {
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_balance_err);
                errMsg = "秤异常";
            }
            if (warnFlag >= 5) {//报警触发计数
                warnFlag = 0;
                HisenseUtil.getInstance().Warning();
            }
            if (!TextUtils.isEmpty(errMsg)) {
                theErrorMassage.setText("提示：" + errMsg);
                DbLog.writeLog("销售","",   "checkCanAdd words  errMsg" + errMsg);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when an add must be blocked. A reading that is not ST blocks with checkWeight's
     * message. A stable reading blocks when canAddItem reports the scale heavier or lighter than
     * the scanned items. Passing clears delItemNo and warnFlag; a thrown exception blocks with a
     * scale-error message.
     */
    private boolean checkCanAdd() {
        if (checkIsOpenWeight()){
            String errMsg;
            CheckWeightResult result;
            try {
                warnFlag += 1;
                result = checkWeight(bResult);
                errMsg = result.message;
                if (result.isSuccess) {
                    LpResult lpResult = lossPrevention.canAddItem(bResult.weight);
                    if (lpResult == LpResult.WeightOver) {//秤上重量比扫描的重量大
                        errMsg = "请把未扫描的商品从秤上拿走";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_over);
                    } else if (lpResult == LpResult.WeightPoor) {//秤上重量比扫描的重量小
                        errMsg = "请先把已经扫描的商品放到秤上";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_poor);
                    } else {
                        delItemNo = "";
                        warnFlag = 0;
                    }
                }
            } catch (Exception ex) {
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_balance_err);
                errMsg = "秤异常";
            }
            if (warnFlag >= 5) {//报警触发计数
                warnFlag = 0;
                HisenseUtil.getInstance().Warning();
            }
            if (!TextUtils.isEmpty(errMsg)) {
                theErrorMassage.setText("提示：" + errMsg);
                DbLog.writeLog("销售","",   "checkCanAdd  errMsg" + errMsg);
                return true;
            }
        }
        return false;
    }
    /**
     * The parameters shadow the pending delete fields, hence the this. prefix on the stores. Only
     * a passing check records them, together with the bResult object, for the DelLpData call that
     * follows the removal. A reading heavier than expected asks for the item being deleted to be
     * taken off the scale.
     */
    private boolean checkCanDel(String delItemNo, int delIndex, boolean delMode) {
        if (checkIsOpenWeight()){
            CheckWeightResult result;
            String errMsg;
            try {
                warnFlag += 1;
                result = checkWeight(bResult);
                errMsg = result.message;
                if (result.isSuccess) {
                    LpResult lpResult = lossPrevention.CanDelItem(bResult.weight,delItemNo,delIndex);
                    if (lpResult == LpResult.WeightOver) {
                        errMsg = "请把要删除的商品从秤上拿走";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_take_item);
                    } else if (lpResult == LpResult.WeightPoor){
                        errMsg = "请先把已经扫描的商品放到秤上";
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_weight_poor);
                    } else {
                        this.delItemNo = delItemNo;//记录删除的商品编号
                        delBalanceResult = bResult;//删除时秤上的重量
                        this.delIndex = delIndex;//删除的商品下标
                        this.delMode = delMode;//删除模式
                        warnFlag = 0;
                    }
                }
            } catch (Exception ex) {
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_balance_err);
                errMsg = "秤异常";
            }
            if (warnFlag >= 5) {//报警触发计数
                warnFlag = 0;
                HisenseUtil.getInstance().Warning();
            }
            if (!TextUtils.isEmpty(errMsg)) {
                theErrorMassage.setText("提示：" + errMsg);
                DbLog.writeLog("销售","",   "checkCanDel  errMsg" + errMsg);
                return true;
            }
        }
        return false;
    }

    /**
     * Three outcomes: ST succeeds with an empty message, UT fails with an unstable message and
     * sound, and any other status fails with an error message and sound. Callers treat any
     * non-empty message as a reason to block.
     */
    private CheckWeightResult checkWeight(BalanceResult bResult) {
            CheckWeightResult result = new CheckWeightResult();
            result.isSuccess = false;
            result.message = "";
            if (bResult != null && TextUtils.equals(bResult.status, LossPreventionUtil.ST)) {
                result.isSuccess = true;
            } else if (bResult != null && TextUtils.equals(bResult.status, LossPreventionUtil.UT)) {
                result.message = "秤的重量不稳定";
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_unstabitily);
            } else {
                PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_balance_err);
                result.message = "秤取重异常 status：" + bResult.status;
            }
            return result;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach Activity.onTouchEvent, so they also count as
        // activity and refill the wait counter.
        mWaitSecond = MAX_WAIT_SECOND;
        return super.onTouchEvent(event);
    }
    @Override
    public void updateSaleFlowAndUI(final SaleFlow saleFlow) {
        // Results arriving after onStop are discarded, so nothing is added to the bill while
        // another screen is in front.
        if (ApplicationEx.leaveSale) return;
        // When lines are appended at the tail, the new line's row is size - 1; otherwise row 0 is
        // selected and scrolled to. The same index becomes the row of the new weight node below.
        final boolean isAddItemAtTail = SaleViewModel.shareInstance().setItemAddAtTail();
        int indexTemp = 0;
        SaleViewModel.shareInstance().addSaleFlow(saleFlow);
        if (isAddItemAtTail) {
            try {
                indexTemp = SaleViewModel.shareInstance().getSaleFlows().size() - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int index = indexTemp;
        GCD.dispatch_async_in_main_thread(() -> {
            oldPosition = index;
            saleFlowComAdapter.setCurrentSelectIndex(index);
            theSaleFlowListView.scrollToPosition(index);

            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            displayTotalInfo(false);
            theErrorMassage.setText(R.string.add_success_next);
            // Codes from a multi-code scan wait in the presenter's queue. After each successful
            // add, the query flag is cleared and the first queued code is run through settleCode,
            // then removed from the queue.
            if (SalePresenter.getInstance().codes != null && !SalePresenter.getInstance().codes.isEmpty()) {
                SalePresenter.getInstance().setInQuery(false);
                DbLog.writeLog("销售", "", "添加商品成功，待查商品列表存在待查商品，继续查询");
                settleCode(SalePresenter.getInstance().codes.get(0));
                SalePresenter.getInstance().codes.remove(0);
            }
            if (GCFunc.isOpenSelfPosForRelaItem()) {
                getRelaItemInfos(SaleActivity.this, "2", saleFlow.item_no);
            }
        });
        Log.debug("测试防损秤#1");
        if (checkIsOpenWeight()) {
            String itemNo = saleFlow.item_no.trim();
            Log.debug("测试防损秤#2,itemNo:" + itemNo);
            // Expected weight: a fresh line uses its sale quantity, and any other line, or a fresh
            // line with quantity 0, uses item_spec_num1. Example: a fresh line of 0.5 expects 0.5;
            // a packaged line expects its spec value.
            double freshWeight = !"1".equalsIgnoreCase(saleFlow.isFreshCodeFrag) ? 0 : saleFlow.sale_qnty;
            final double expectWeight = freshWeight == 0 ? saleFlow.item_spec_num1 : freshWeight;
            lossPrevention.AddLpData(itemNo, index);
            if (isPackage(saleFlow)) {//购物袋 自动处理重量
                Log.debug("测试防损秤#5");
                Log.debug("是购物袋!");
                double allWeight = lossPrevention.getAllWeight();
                // A bag that visibly adds weight (an ST reading at least Increment above the
                // total) resets the recorded total to the current reading. Otherwise the bag node
                // gets weight 0, so bags never hold up the following items.
                if (bResult != null && TextUtils.equals(bResult.status, LossPreventionUtil.ST) && bResult.weight - allWeight>= lossPrevention.Increment) {//购物袋上秤重量处理
                    double realWeight = bResult.weight;
                    HisenseUtil.getInstance().ShutDown();
                    lossPrevention.ResetLastWeight(bResult.weight);
                } else {
                    HisenseUtil.getInstance().ShutDown();
                    lossPrevention.SetCurrentNodeWeight(0.0);
                }
            } else  {
                Log.debug("测试防损秤#6");
                // Polls every 100 ms, posting a reminder to the message line on each pass. The
                // loop ends once a weight is set for the current node, here or elsewhere, or once
                // a tolerance alarm breaks out of it.
                GCD.dispatch_async_in_thread(() -> {
                    try {
                        double allWeight = lossPrevention.getAllWeight();
                        boolean isSetWeightSuccess = false;
                        while (lossPrevention.isNotSetWeight()) {
                            try {
                                mHandler.post(()->theErrorMassage.setText("提示：正在设置商品重量,若扫描商品还未放置在秤台,请放置"));
                                if (bResult==null||!TextUtils.equals(bResult.status, LossPreventionUtil.ST) || (bResult.weight - allWeight)< lossPrevention.Increment) {//不稳定或增量小于误差，认为没有放入
                                    Thread.sleep(100);
                                } else {//稳定，则增量为这一次商品的重量
                                    // The new item's weight is the rise over the recorded total,
                                    // rounded to 4 decimals, and it is taken only from an ST
                                    // reading at least Increment above that total.
                                    double realWeight = ExtFunc.round((bResult.weight - allWeight), 4);
                                    //获取到的商品称重数据需要进行判断
                                    if (expectWeight > 0) {
                                        // The tolerance check runs only when a positive expected
                                        // weight exists, checking is on and mDisVal is above 0. A
                                        // difference within mDisVal is accepted. Beyond it, a
                                        // lighter item with isCheckNotWring on alarms only when
                                        // the difference also exceeds mNotDisVal. Example:
                                        // expected 0.50, real 0.47, mDisVal 0.02, mNotDisVal 0.05
                                        // is accepted; a heavier 0.54 alarms.
                                        if (isCheckWeight && mDisVal > 0) {//公差值大于0代表需要控制 此时再和管控数量进行比较
                                            double d = ExtFunc.round(Math.abs(Math.abs(expectWeight) - Math.abs(realWeight)), 4);
                                            if (d > mDisVal) {
                                                if (isCheckNotWring && realWeight <= expectWeight) {
                                                    if (d > mNotDisVal) {//当前称重数据异常 进行提示报警
                                                        showWring(saleFlow, itemNo, expectWeight, realWeight);
                                                        break;
                                                    }
                                                } else {
                                                    //当前称重数据异常 进行提示报警
                                                    showWring(saleFlow, itemNo, expectWeight, realWeight);
                                                    // Breaking after the alarm leaves the node without a
                                                    // weight, so payClick and onWeightBack keep waiting
                                                    // until showErrorDialog sets it.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // If SetCurrentNodeWeight returns false, the loop keeps
                                    // polling. On success the weight message is posted unless the
                                    // no-weight warning from payClick is showing, so that warning
                                    // is not overwritten.
                                    HisenseUtil.getInstance().ShutDown();
                                    isSetWeightSuccess = lossPrevention.SetCurrentNodeWeight(realWeight);
                                    if (isSetWeightSuccess) {
                                        mHandler.post(()->{
                                            if (!TextUtils.equals(theErrorMassage.getText().toString(),"提示：最后一个商品没有设置重量，不允许结算!")){
                                                theErrorMassage.setText("提示：此商品重量{" + realWeight + "},总重{" + ExtFunc.formatDoubleValue4(bResult.weight)+ "},请继续扫描商品或去结算");
                                            }
                                        });
                                        break;
                                    }
                                }

                            } catch (Exception ex) {
                                // Errors inside a single pass are swallowed, so one failed reading
                                // does not stop the polling.
                                ex.getLocalizedMessage();
                            }
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }

                });
            }
        }


    }

    /**
     * 描述: 报警处理
     *
     * @param saleFlow
     * @param itemNo
     * @param expectWeight
     * @param realWeight
     */
    private void showWring(SaleFlow saleFlow, String itemNo, double expectWeight, double realWeight) {
        // Packs the item's name, unit and expected and measured weights into an ItemInfo for the
        // alarm dialog. The dialog is posted through mHandler because this is called from the
        // polling task.
        ItemInfo info = new ItemInfo();
        info.item_no = itemNo;
        info.item_name = saleFlow.item_name;
        info.ItemWeight = expectWeight;
        info.ItemWeightReal = realWeight;
        info.unit_no = saleFlow.unit_no;
        mHandler.post(() -> showErrorDialog(info));
    }

    /**
     * 描述:是否为装袋
     *
     * @param saleFlow
     * @return
     */
    private boolean isPackage(SaleFlow saleFlow) {
        // Same bag rule as the pay-button check: item_ys_flag "1", or an item number listed in
        // mItemInfos.
        if (TextUtils.equals(saleFlow.item_ys_flag, "1")) {
            return true;
        } else {
            boolean isPackage = false;
            for (int i = 0; i < mItemInfos.size(); i++) {
                if (TextUtils.equals(saleFlow.item_no, mItemInfos.get(i).item_no)) {
                    isPackage = true;
                }
            }
            return isPackage;
        }
    }
    //检测防损秤能否使用
    private boolean checkIsOpenWeight() {
                // All three must hold: loss prevention on, listener registered and bResult
                // created. Every scale step in the screen is skipped when this is false.
                return isOpenLossPrevention && getWeightResult && bResult != null;
    }

    private void showErrorDialog(ItemInfo info) {
        // The countdown is paused while the alarm shows. Confirming recomputes the item weight
        // from the reading at that moment, not the one that raised the alarm, and records it if
        // accepted. Any other outcome leaves the node without a weight.
        stopWaitTimer();
        AlertLampDialogFrag.newInstance(SaleActivity.this, info, new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                if (isSuccess) {
                    double allWeight = lossPrevention.getAllWeight();
                    double realWeight = ExtFunc.round((bResult.weight - allWeight), 4);
                    if (lossPrevention.SetCurrentNodeWeight(realWeight)) {
                        mHandler.post(() -> {
                            if (!TextUtils.equals(theErrorMassage.getText().toString(),"提示：最后一个商品没有设置重量，不允许结算!")){
                                theErrorMassage.setText("提示：此商品重量{" + realWeight + "},总重{" + ExtFunc.formatDoubleValue4(bResult.weight) + "},请继续扫描商品或去结算");
                            }
                        });
                    }
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        });
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // At zero, the countdown stops. With SelfPosCancelOrder "1", cancelling needs
        // authorization, and the countdown restarts whatever the result. Otherwise the shopper
        // chooses between cancelling the bill and continuing, and continuing restarts it.
        if (remainSecond <= 0) {
            stopWaitTimer();
            if (DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
                DbLog.writeLog("销售", BillNoUtil.getBillNo(), "倒计时-取消交易 需要授权");
                AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                    @Override
                    public void onComplete(boolean isSuccess, Object data, String errorMessage) {
                        if (isSuccess) {
                            doCancelTransaction();
                        }
                        startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                }).show(getFragmentManager(), null);
            } else {
                SylalinAlertDialog.wait(SaleActivity.this, getString(R.string.oper_out_tiem), null, getString(R.string.cancel_bill1), this::doCancelTransaction, getString(R.string.continue_pay), () -> startWaitTimer(MAX_WAIT_SECOND, SaleActivity.this));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("SaleActivity onActivityResult  requestCode = "+requestCode+" resultCode= "+resultCode);
        // Handles only a cancelled return from the listed screens. Their request codes are 1001,
        // 1002 or a class hashCode masked with 0xFFFF, which keeps each value in 0 to 65535. With
        // remote promotion on, the backup prices are restored; if that throws, the backup lines
        // are added back one by one and shown directly.
        if ((requestCode == 1001 || requestCode == 1002 || requestCode == (PayWithBarcodeActivity.class.hashCode() & 0xFFFF) || requestCode == (SelectPayWayActivity.class.hashCode() & 0xFFFF) || requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF)) && resultCode == RESULT_CANCELED) {
            if (ProductConfigure.enableRemotePromotion()) {
                try {
                    Log.i("点击返回：" + BillNoUtil.getBillNo());
                    DbDao.restoreSaleFlowsFromBackup(BillNoUtil.getBillNo());
                    mSaleViewModel.init();
                    GCD.dispatch_async_in_main_thread(() -> {
                        mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                        saleFlowComAdapter.setCurrentSelectIndex(0);
                    });
                } catch (Exception e) {
                    DbLog.writeLog("取消订单", "", "恢复原价异常：" + e.getLocalizedMessage());
                    ArrayList<SaleFlow> backupSaleFlows = DbDao.getBackupSaleFlows(BillNoUtil.getBillNo());
                    for (SaleFlow s : backupSaleFlows) {
                        DbDao.addSaleFlow(s);
                    }
                    mSaleViewModel.init();
                    GCD.dispatch_async_in_main_thread(() -> mSaleFlowAdapter.addData(backupSaleFlows));
                }
            }
            lastClickTime = 0;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApplyVip(boolean isSuccess, boolean isCancelVip, String msg) {
        // The message is shown for every result. Success refreshes the list and totals on the UI
        // thread. A failed login rolls the member label back through updateVipInfo2; a failed
        // cancel leaves it as it is.
        theErrorMassage.setText("提示：" + msg);
        if (isSuccess) {
            runOnUiThread(() -> {

                DbLog.writeLog("会员取价成功", "", "-msg:" + msg + "-getSaleFlows:" + mSaleViewModel.getSaleFlows().size());
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                displayTotalInfo(false);
            });
        } else {
            DbLog.writeLog("会员取价失败", "", "-msg:" + msg);
            if (!isCancelVip) {
                DbLog.writeLog("会员取价失败1", "", "-msg:" + msg);
                updateVipInfo2(false);

            }
        }
    }

    @Override
    public void onQtyTextChanged(SaleFlow saleFlow, View saleMoneContainer, View textQty) {

    }

    @Override
    public void notifyDataSetChanged() {
        // Re-feeds the view model's current lines to the adapter on the main thread, for presenter
        // changes made outside this screen's own add and delete paths.
        GCD.dispatch_async_in_main_thread(() -> mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows()));
    }

    @Override
    public void showMessage(String message) {
        theErrorMassage.setText("提示：" + message);
        // Any message other than the two waiting notices also moves the scan queue on, so a
        // not-found or error for one queued code still starts the next. Example: with three codes
        // queued, a failure on the first sends the second to settleCode.
        if (!TextUtils.equals(message, getString(R.string.query_wait_notice)) && !TextUtils.equals(message, getString(R.string.please_waiting)) && SalePresenter.getInstance().codes != null && !SalePresenter.getInstance().codes.isEmpty()) {
            SalePresenter.getInstance().setInQuery(false);
            DbLog.writeLog("销售", "", "待查商品列表存在待查商品，继续查询");
            settleCode(SalePresenter.getInstance().codes.get(0));
            SalePresenter.getInstance().codes.remove(0);
        }
    }

    public interface RefreshVipInfo {
        void RefreshVipInfo();
    }
}

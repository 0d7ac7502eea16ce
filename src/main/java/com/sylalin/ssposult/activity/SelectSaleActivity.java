/*
 * Runs the self-checkout item-selection screen. Scanned or searched codes go to SalePresenter,
 * which reports back through the listener callbacks, while cart lines held by the shared
 * SaleViewModel are added, reduced or removed from the item grid, the pop-up cart list and several
 * dialogs. After each cart change, displayTotalInfo re-reads the bill totals from DbDao and
 * refreshes the labels. An inactivity countdown from BaseActivity is reset to MAX_WAIT_SECOND by
 * touches, clicks and single-code scans, stopped while most dialogs are open and restarted when
 * they complete; at zero it leads to cancelling the sale. System parameters stored through DbDao
 * (SaleMan, vipInfo, remove_item and others) hold the state shared with the rest of the app.
 */
package com.sylalin.ssposult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.Scanner;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.ProductConfigure;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SelectItemView;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.fragment.AuthorizeDialogItemFragment;
import com.sylalin.ssposult.fragment.CancelTransDialogFragment;
import com.sylalin.ssposult.fragment.DeleteItemDialogFragment;
import com.sylalin.ssposult.fragment.InputSaleManDialogFragment;
import com.sylalin.ssposult.fragment.InputSaleMoneyDialog;
import com.sylalin.ssposult.fragment.InputVipDialogFragment;
import com.sylalin.ssposult.fragment.MemberCareDialog;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SearchDialogFrag;
import com.sylalin.ssposult.fragment.SelectItemDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.GWDUsbUtil;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.SalePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class SelectSaleActivity extends BaseActivity implements BaseActivity.TimeCountDownListener, AdapterView.OnItemClickListener, SalePresenter.SalePresenterListener, SelectItemView.Listener {


    /**
     * Runs on every return to the foreground, not only after creation, so the date-time check
     * repeats each time another screen is left to come back here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Rect.checkDateTime(this);
    }
    /**
     * The fields annotated with BindView are filled by ButterKnife.bind in onCreate and stay null
     * until that call has run.
     */
    @BindView(R.id.theTitleImageView)
    ImageView theTitleImageView;
    @BindView(R.id.theSaleManInputLayout)
    LinearLayout theSaleManInputLayout;
    @BindView(R.id.theVipLevelImageView)
    ImageView theVipLevelImageView;
    @BindView(R.id.theVipLevelText)
    TextView theVipLevelText;
    @BindView(R.id.theSaleManTextView)
    TextView theSaleManTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theDefaultItemTv)
    TextView theDefaultItemTv;
    @BindView(R.id.theVipLayout)
    LinearLayout theVipLayout;
    @BindView(R.id.theTotalQtyTextView)
    TextView theTotalQtyTextView;
    @BindView(R.id.theTotalAmtTv)
    TextView theTotalAmtTv;
    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    @BindView(R.id.thePayButton)
    Button thePayButton;
    @BindView(R.id.theVipInputLayout)
    LinearLayout theVipInputLayout;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theVipInputText)
    TextView theVipInputText;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theNavigationLayout)
    RelativeLayout theNavigationLayout;

    /**
     * These views are looked up by hand in initview rather than bound by ButterKnife; mAllNum is
     * the count badge that displayTotalInfo hides when the cart is empty.
     */
    private TextView mAllNum;
    private ImageView mShopingCard;
    private RelativeLayout mCardRl;

    /**
     * Shared singleton set in onCreate; its getSaleFlows list is the cart that the pop-up adapter,
     * the bag prompt and the empty-cart check all read.
     */
    private SaleViewModel mSaleViewModel;

    /**
     * Created lazily on the first key event, and only on devices whose model is not SED_RK3288;
     * after that the same instance handles every later key event.
     */
    private Scanner mScanner;
    /**
     * Seconds since the epoch, computed as milliseconds divided by 1000, and written on each key
     * event in the Scanner branch.
     */
    private long mLatestTouchTime;

    /**
     * The cart pop-up that is currently shown, or null when none is shown; showShopCard uses it to
     * decide between opening and closing.
     */
    private PopupWindow popOther;
    /**
     * Both values are read once in onCreate; scancode_sep is only assigned when isSperCode is
     * true, so otherwise it stays null and settleCode keeps the whitespace split.
     */
    private boolean isSperCode;
    private String scancode_sep;
    /**
     * Non-null only while a search dialog is open, so that notifyDataSetChanged can refresh its
     * list too; the dialog's completion callback clears it.
     */
    private SearchDialogFrag searchDialogFrag;


    private SelectItemView selectItemView;

    /**
     * Filled in onCreate only when isShowYsNotice is on; showSelectGoods matches cart item_no
     * values against it to decide whether to skip the bag prompt.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<>();
    /**
     * Used only on the SED_RK3288 model; it hands each decoded code to settleCode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_select_sale);
        // The binding must come before initview, because initview sets listeners and text on the
        // bound thePayButton and theDefaultItemTv.
        ButterKnife.bind(this);

        initview();

        isSperCode = GCFunc.isSperCode();
        if (isSperCode)
            scancode_sep = GCFunc.scancode_sep();

        // When SelfPosSaleMan is "1", the salesman input is shown and left to the user. Otherwise
        // SaleMan is forced here: a LoginSaleMan of "1002" is copied over, while an empty value or
        // "9999" stores "9999", which displayTotalInfo treats as "hide the salesman label".
        boolean isSale1 = DbDao.getSysParam("SelfPosSaleMan").equalsIgnoreCase("1");
        theSaleManInputLayout.setVisibility(isSale1 ? View.VISIBLE : View.GONE);

        if (!isSale1) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            if (!TextUtils.isEmpty(loginSaleMan) && !TextUtils.equals("9999", loginSaleMan)) {
                DbDao.setSysParam("SaleMan", loginSaleMan);
            } else {
                DbDao.setSysParam("SaleMan", "9999");
            }
        }

        SalePresenter.getInstance().startSaleHaveErrorBill();
        mSaleViewModel = SaleViewModel.shareInstance();
        // The same init call is repeated after the backup restore in onActivityResult.
        mSaleViewModel.init();
        PayViewModel.shareInstance().init();
        setLogImg(theShopLogoImageView);//设置店招
        if (ExtFunc.isHp(this)) {//用LOGO图片当标题
            theTitleImageView.setVisibility(View.VISIBLE);
        }

        theCancelButton.setText("先不买了");
        // This is the only call that passes true, so the birthday and anniversary reminders in
        // updateVipInfo can only appear when this screen is created.
        displayTotalInfo(true);

        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "进入选择销售界面");
        GWDUsbUtil.getInstance(this).initGWDUsb();
        if (GCFunc.isShowYsNotice()) {
            mItemInfos.addAll(DbDao.getItemInfos());
        }

        Rect.checkOnline(this, null);
        // Read last in onCreate. When remove_item is "1", decreasing, deleting and clearing lines
        // in the cart pop-up, as well as onSubNum, first need a successful
        // AuthorizeDialogItemFragment result. The default is "0".
        isRemoveItem = DbDao.getSysParam("remove_item", "0").equalsIgnoreCase("1");
    }

    private EditText searchCode;
    private TextView tvSearch;
    private long lastClickTime = 0;
    private boolean isRemoveItem;

    /**
     * Wires the views that ButterKnife does not bind. The pay button goes through showSelectGoods
     * rather than straight to payment, and the search hint set here is also the toast text that
     * query shows for an empty box.
     */
    private void initview() {
        mAllNum = findViewById(R.id.all_num);
        searchCode = findViewById(R.id.search_code);
        tvSearch = findViewById(R.id.tv_search);
        selectItemView = findViewById(R.id.select_item_view);
        mShopingCard = findViewById(R.id.shoping_card);
        mCardRl = findViewById(R.id.card_rl);
        tvSearch.setOnClickListener(v -> query());
        thePayButton.setOnClickListener(v -> showSelectGoods());
        selectItemView.setListener(this);
        mCardRl.setOnClickListener(v -> showShopCard(mCardRl));
        String shopBagName = GCFunc.getShopBagName();
        theDefaultItemTv.setText("选择" + shopBagName);

        // Only a productVersion of exactly "9" changes the hint; a missing parameter falls back to
        // "5" and keeps the layout's hint.
        boolean L_productVersion = TextUtils.equals(DbDao.getSysParam("productVersion", "5"), "9");
        if (L_productVersion) {
            searchCode.setHint("请输入商品名称或条码");
        }

    }

    /**
     * Feeds every key event to one of two scanner decoders, chosen by device model, and still
     * passes it on to super, so normal key handling such as typing into searchCode carries on as
     * well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (TextUtils.equals(Build.MODEL, "SED_RK3288")) {
            scannerKeyEventHelper.analysisKeyEvent(event);
        } else {
            mLatestTouchTime = System.currentTimeMillis() / 1000;

            if (mScanner == null) {
                mScanner = new Scanner();
                mScanner.setOnSoftKeyboardValueListener((s, i) -> {
                    Log.debug("onSoftKeyboardValue --" + s);
                });
                mScanner.setmListener(s -> SelectSaleActivity.this.settleCode(s));
            }
            mScanner.analysisKeyEvent(event, 0);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives a complete scanned or typed code from either decoder, from SalePresenter and from
     * SelectItemView.
     */
    @Override
    public void settleCode(String code) {
        DbLog.writeLog("扫码", BillNoUtil.getBillNo(), code + "");
        // Selecting all the text in the search box makes the next typed or scanned input replace
        // the old code instead of appending to it.
        if (searchCode != null) searchCode.selectAll();
        // The default split is on whitespace. In separator mode it is replaced entirely by
        // SalePresenter.split on scancode_sep.
        String[] split = code.split("\\s+");
        if (isSperCode && !TextUtils.isEmpty(scancode_sep)) {
            split = SalePresenter.getInstance().split(code, scancode_sep);
        }
        // One part is a plain barcode lookup, and only this path resets the countdown; its
        // emptiness is tested on the trimmed part. With two or more parts, for example "ABC 2",
        // the whole original string goes to queryGoods together with the separator settings.
        if (split.length == 1) {
            mWaitSecond = MAX_WAIT_SECOND;
            String code1 = split[0].trim();
            if (!TextUtils.isEmpty(code1))//条码查询
                SalePresenter.getInstance().query(SelectSaleActivity.this, split[0], this);
        } else
            SalePresenter.getInstance().queryGoods(SelectSaleActivity.this, code, this, isSperCode, scancode_sep);
    }


    /**
     * 展示购物列表
     */
    private void showShopCard(View view) {
        if (popOther != null && popOther.isShowing()) {
            if (popOther.isShowing()) {
                popOther.dismiss();
            }
            popOther = null;
        } else {
            View popView = getLayoutInflater().inflate(R.layout.pop_shoping_card, null);
            LinearLayout clear = popView.findViewById(R.id.clear);
            RecyclerView rv = popView.findViewById(R.id.saleflow_list);
            View v1 = popView.findViewById(R.id.v1);
            // Height is the screen height minus 200 on isHp devices and minus 400 otherwise, and
            // width is the full screen; for example, a 1920-pixel-high screen that is not isHp
            // gives a 1520-pixel pop-up.
            int heightPixels = ExtFunc.getHeightPixels(this);
            if (ExtFunc.isHp(this)) {
                heightPixels -= 200;
            } else {
                heightPixels -= 400;
            }
            int widthPixels = ExtFunc.getWidthPixels(this);
            popOther = new PopupWindow(popView, widthPixels, heightPixels, true);
            popOther.setOutsideTouchable(true);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Gravity 0 with y equal to the anchor's top minus the pop-up height places the
            // pop-up's bottom edge on the anchor's top; with the anchor at y 1800 and a height of
            // 1520, the pop-up starts at y 280.
            popOther.showAtLocation(view, 0, location[0], location[1] - heightPixels);
            rv.setLayoutManager(new LinearLayoutManager(this));
            // The adapter starts with the list that getSaleFlows returns when the pop-up opens;
            // after each change it is handed the list again through addData after a 100 ms delay.
            CommonRecyclerAdapter<SaleFlow> adapter = new CommonRecyclerAdapter<SaleFlow>(this, R.layout.saleflow_adapter_shoping, mSaleViewModel.getSaleFlows()) {
                @Override
                protected void convert(ViewHolder holder, SaleFlow saleFlow, int position) {
                    TextView tvName = holder.getView(R.id.theItemNameTextView);
                    TextView price = holder.getView(R.id.thePriceTextView);
                    TextView srcPrice = holder.getView(R.id.theSrcPriceTextView);
                    LinearLayout del = holder.getView(R.id.theDelLayout);
                    LinearLayout dec = holder.getView(R.id.theDecLayout);
                    TextView num = holder.getView(R.id.theQtyTextView);
                    LinearLayout aut = holder.getView(R.id.theAddLayout);
                    TextView theAmt = holder.getView(R.id.theAmtTextView);
                    tvName.setText(saleFlow.item_name == null ? "未定义商品名称" : saleFlow.item_name.trim());
                    String Str_unitName = "";
                    // The unit suffix is added only when unit_no is not blank, so a line in "kg"
                    // shows its formatted price followed by "/kg", and the struck-through original
                    // price uses the same suffix.
                    if (!TextUtils.isEmpty(saleFlow.unit_no) && !TextUtils.isEmpty(saleFlow.unit_no.trim())) {
                        Str_unitName = "/" + saleFlow.unit_no.trim();
                    }
                    price.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price) + Str_unitName));
                    // The original price is shown struck through only when the sale price is
                    // lower. INVISIBLE, unlike GONE, keeps its space, so rows stay aligned.
                    if (saleFlow.sale_price < saleFlow.source_price) {
                        srcPrice.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(ExtFunc.formatDoubleValueEx(saleFlow.source_price) + Str_unitName);
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        spannableString.setSpan(strikethroughSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        srcPrice.setText(spannableString);
                    } else {
                        srcPrice.setVisibility(View.INVISIBLE);
                    }
                    num.setText(ExtFunc.formatDoubleValue4(saleFlow.sale_qnty));
                    theAmt.setText(ExtFunc.formatDoubleValue(saleFlow.sale_money));

                    // A quantity that would drop to zero or below is removed directly, without
                    // DeleteItemDialogFragment; for example, quantities of 1 or 0.5 are removed,
                    // while 1.5 goes through reduceSaleFlow and becomes 0.5.
                    dec.setOnClickListener(v1 -> {
                        mWaitSecond = MAX_WAIT_SECOND;
                        if (isRemoveItem) {
                            // The countdown is paused while the authorization dialog is open and
                            // restarted from MAX_WAIT_SECOND in onComplete, whether authorization
                            // succeeded or not.
                            stopWaitTimer();
                            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                                @Override
                                public void onComplete(boolean success, Object t, String message) {
                                    if (success) {
                                        if ((saleFlow.sale_qnty - 1.0) <= 0.0) {
                                            mSaleViewModel.removeSaleFlow(saleFlow);
                                            displayTotalInfo(false);
                                        } else {
                                            reduceSaleFlow(saleFlow);
                                        }
                                        mHandler.postDelayed(() -> {
                                            ArrayList<SaleFlow> saleFlows = mSaleViewModel.getSaleFlows();
                                            addData(saleFlows);
                                        }, 100);
                                    }
                                    startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
                                }

                                // These Parcelable callbacks write nothing in writeToParcel, so a
                                // parcelled copy carries none of their state.
                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel parcel, int flags) {
                                }
                            }).show(getFragmentManager(), null);
                        } else {
                            if ((saleFlow.sale_qnty - 1.0) <= 0.0) {
                                mSaleViewModel.removeSaleFlow(saleFlow);
                                displayTotalInfo(false);
                            } else {
                                reduceSaleFlow(saleFlow);
                            }
                            mHandler.postDelayed(() -> addData(mSaleViewModel.getSaleFlows()), 100);
                        }
                    });
                    // When SalePresenter.refuseOutOfStock returns true, the quantity is left unchanged.
                    // The check must stay before the increment.
                    aut.setOnClickListener(v2 -> {
                        mWaitSecond = MAX_WAIT_SECOND;
                        if (SalePresenter.getInstance().refuseOutOfStock(SelectSaleActivity.this, saleFlow))
                            return;

                        // Adds exactly one unit, then ExtFunc.setSaleMoney recomputes the line
                        // money, with its second argument true only when isFreshCodeFrag is "1".
                        saleFlow.sale_qnty = saleFlow.sale_qnty + 1;
                        ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
                        mSaleViewModel.updateSaleFlow(saleFlow);
                        displayTotalInfo(false);
                        mHandler.postDelayed(() -> addData(mSaleViewModel.getSaleFlows()), 100);
                    });
                    // Deletes the whole line whatever its quantity, without the
                    // DeleteItemDialogFragment confirmation that reduceSaleFlow uses.
                    del.setOnClickListener(v3 -> {
                        mWaitSecond = MAX_WAIT_SECOND;
                        if (isRemoveItem) {
                            stopWaitTimer();
                            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                                @Override
                                public void onComplete(boolean success, Object o, String message) {
                                    if (success) {
                                        mSaleViewModel.removeSaleFlow(saleFlow);
                                        displayTotalInfo(false);
                                        mHandler.postDelayed(() -> {
                                            ArrayList<SaleFlow> saleFlows = mSaleViewModel.getSaleFlows();
                                            addData(saleFlows);
                                        }, 100);
                                    }
                                    startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
                            mSaleViewModel.removeSaleFlow(saleFlow);
                            displayTotalInfo(false);
                            mHandler.postDelayed(() -> addData(mSaleViewModel.getSaleFlows()), 100);
                        }
                    });
                }
            };
            rv.setAdapter(adapter);
            clear.setOnClickListener(v -> {
                mWaitSecond = MAX_WAIT_SECOND;
                // An empty or missing cart returns at once, so no authorization dialog is opened
                // for nothing to clear.
                if (mSaleViewModel.getSaleFlows() == null || mSaleViewModel.getSaleFlows().size() <= 0) {
                    return;
                }
                if (isRemoveItem) {
                    stopWaitTimer();
                    AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                        @Override
                        public void onComplete(boolean success, Object t, String message) {
                            if (success) {
                                // Each clearing path passes its own argument to clearSaleFlows: 5
                                // here, 6 without authorization, and 7 in doCancelTransaction.
                                mSaleViewModel.clearSaleFlows(5);
                                displayTotalInfo(false);
                                // Outside convert, the adapter has to be named explicitly to
                                // refresh the list.
                                mHandler.postDelayed(() -> adapter.addData(mSaleViewModel.getSaleFlows()), 100);
                            }
                            startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
                    mSaleViewModel.clearSaleFlows(6);
                    displayTotalInfo(false);
                    mHandler.postDelayed(() -> adapter.addData(mSaleViewModel.getSaleFlows()), 100);
                }

            });
            // The close view and any touch on the pop-up's root both dismiss it and clear
            // popOther, so the next click on the cart icon opens a fresh one.
            v1.setOnClickListener(v -> {
                if (popOther.isShowing()) {
                    popOther.dismiss();
                    popOther = null;
                }
            });
            popView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popOther.isShowing()) {
                        popOther.dismiss();
                        popOther = null;
                    }
                    // Returning false leaves the touch unconsumed after dismissal.
                    return false;
                }
            });

        }
    }

    /**
     * 选择商品进入支付界面
     */
    private void showSelectGoods() {
        if (GCFunc.isShowYsNotice()) {
            boolean mH = false;
            flag:
            for (int i = 0; i < mSaleViewModel.getSaleFlows().size(); i++) {
                SaleFlow saleFlow = mSaleViewModel.getSaleFlows().get(i);
                if (TextUtils.equals(saleFlow.item_ys_flag, "1")) {
                    mH = true;
                    break flag;
                } else {
                    for (int j = 0; j < mItemInfos.size(); j++) {
                        if (TextUtils.equals(saleFlow.item_no, mItemInfos.get(j).item_no)) {
                            mH = true;
                            break flag;
                        }
                    }
                }

            }
            if (!mH) {
                // "选择购物袋" opens the bag selection in onTheDefaultItemViewClicked, and "直接结算" goes
                // on to payment.
                SylalinAlertDialog.choice(this, "是否需要购物袋", "",
                        "选择购物袋", () -> onTheDefaultItemViewClicked(),
                        "直接结算", () -> payClick());
            } else {
                payClick();
            }
        } else {
            payClick();
        }
    }

    /**
     * 进入支付界面
     */
    private void payClick() {

        // When isSyzx is on, payment only starts once ApplicationEx.online is true. Otherwise a
        // progress dialog covers a call to Rect.saasLoginOrRefresh; success marks the app online
        // and continues to payment, and failure shows the returned message instead.
        if (GCFunc.isSyzx()) {//检查在线状态
            if (ApplicationEx.online) {
                SalePresenter.getInstance().onThePayButtonClicked(this, this, 0, false);
            } else {
                ProgressFragment progressFrag = ProgressFragment.newInstance(getString(R.string.please_waiting));
                progressFrag.show(getFragmentManager(), null);
                Rect.saasLoginOrRefresh(this, false, (complete, t, message) -> {
                    // dismissAllowingStateLoss still dismisses the dialog if the activity's state
                    // has already been saved when the callback arrives.
                    progressFrag.dismissAllowingStateLoss();
                    if (complete) {
                        ApplicationEx.online = true;
                        SalePresenter.getInstance().onThePayButtonClicked(this, this, 0, false);
                    } else {
                        SylalinAlertDialog.show(this, "温馨提示", "设备登录失败，无法进行结算，请联系管理员:" + message);
                    }
                });
            }
        } else {
            SalePresenter.getInstance().onThePayButtonClicked(this, this, 0, false);
        }
    }

    private void query() {
        mWaitSecond = MAX_WAIT_SECOND;
        // An empty box shows the hint text as the toast, so the message follows whichever hint
        // initview set.
        if (TextUtils.isEmpty(searchCode.getText())) {
            Toast.makeText(this, searchCode.getHint().toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        ExtFunc.hideKeyboard(searchCode);
        // The countdown stays stopped until the search dialog's callback restarts it; that
        // callback also clears searchDialogFrag so notifyDataSetChanged stops refreshing it.
        stopWaitTimer();
        searchDialogFrag = SearchDialogFrag.newInstance(this, this, searchCode.getText().toString(), new AsyncCompleteBlockWithParcelable<Object>() {
            @Override
            public void onComplete(boolean success, Object o, String message) {
                startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
                searchDialogFrag = null;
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

    /**
     * Called by SelectItemView when an item's quantity is decreased; with isRemoveItem on,
     * reduceItem runs only after authorization succeeds, and the countdown is restarted either
     * way.
     */
    @Override
    public void onSubNum(ItemInfo itemInfo) {
        Log.debug("onSubNum");
        mWaitSecond = MAX_WAIT_SECOND;
        if (isRemoveItem) {
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean success, Object t, String message) {
                    if (success) {
                        reduceItem(itemInfo);
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
            reduceItem(itemInfo);
        }
    }

    @Override
    public void onAubNum(ItemInfo itemInfo) {
        Log.debug("onAubNum");
        mWaitSecond = MAX_WAIT_SECOND;
        if (GCFunc.checkStock()) {
            // With stock checking on, the item is checked through its existing cart line when one
            // matches by trimmed, case-insensitive item_no. Without a line, the ItemInfo itself is
            // checked. Null lines are skipped and only the first match is used. A true result from
            // refuseOutOfStock stops the add.
            Collection<SaleFlow> saleFlows = Collections2.filter(mSaleViewModel.getSaleFlows(), (Predicate<SaleFlow>) input -> input != null && input.item_no.trim().equalsIgnoreCase(itemInfo.item_no.trim()));
            if (saleFlows.iterator().hasNext()) {
                SaleFlow saleFlow = saleFlows.iterator().next();
                if (SalePresenter.getInstance().refuseOutOfStock(this, saleFlow)) return;
            } else {
                if (SalePresenter.getInstance().refuseOutOfStock(this, itemInfo)) return;
            }
        }
        // Increasing needs no authorization, unlike decreasing.
        mSaleViewModel.addSaleFlow(itemInfo);
        displayTotalInfo(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing leaveSale lets updateSaleFlowAndUI change the cart again, and the totals are
        // refreshed in case the cart changed on another screen.
        ApplicationEx.leaveSale = false;
        startWaitTimer(MAX_WAIT_SECOND, this);
        displayTotalInfo(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // While leaveSale is true, updateSaleFlowAndUI ignores incoming lines, so results that
        // arrive after this screen stops do not change the cart. SalePresenter.onDestroy runs on
        // every stop, not only when the activity is destroyed.
        ApplicationEx.leaveSale = true;
        stopWaitTimer();
        SalePresenter.getInstance().onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the initGWDUsb call made in onCreate.
        GWDUsbUtil.getInstance(this).onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, including when a dialog closes and focus comes back to
        // this window.
        ExtFunc.setStickFullScreen(getWindow().getDecorView());
    }

    /**
     * Refreshes the item views, the VIP area, the salesman label and the quantity and amount
     * totals read from DbDao for the current bill number. Any exception is printed and the
     * remaining labels are left as they were.
     */
    private void displayTotalInfo(boolean isCheckBirthDay) {
        try {
            notifyDataSetChanged();

            updateVipInfo(isCheckBirthDay);

            // A missing SaleMan defaults to "9999", and both an empty value and "9999" hide the
            // label.
            String theSaleManText = DbDao.getSysParam("SaleMan", "9999");
            if (!TextUtils.isEmpty(theSaleManText) && !theSaleManText.equalsIgnoreCase("9999")) {
                theSaleManTextView.setText(String.format("营业员:%s", theSaleManText));
                theSaleManTextView.setVisibility(View.VISIBLE);
            } else {
                theSaleManTextView.setVisibility(View.GONE);
            }

            String billNo = BillNoUtil.getBillNo();
            double billItemQty = DbDao.getBillItemQty(billNo);
            String qty = ExtFunc.formatDoubleValue(billItemQty);
            mAllNum.setText(qty);

            // For a formatted quantity of 3, isHp devices show "共 3 件" and others show "数量: 3 件";
            // an empty cart then overwrites this text below.
            theTotalQtyTextView.setText(new StringBuilder().append(ExtFunc.isHp(this) ? "共 " : "数量: ").append(qty).append(" 件").toString());
            theTotalAmtTextView.setText(ExtFunc.formatDoubleValueEx(DbDao.getBillTotalAmount(billNo)));
            // Emptiness comes from the view model's list, while the numbers above come from DbDao.
            // With an empty cart, the amount labels and badge are hidden, and the pay button is
            // hidden only on isHp devices.
            if (mSaleViewModel.getSaleFlows().size() == 0) {
                theTotalAmtTv.setVisibility(View.GONE);
                theTotalQtyTextView.setText("当前购物车为空");
                theTotalQtyTextView.setGravity(Gravity.CENTER);
                theTotalAmtTextView.setVisibility(View.GONE);
                if (ExtFunc.isHp(this)) {
                    thePayButton.setVisibility(View.GONE);
                }
                mAllNum.setVisibility(View.GONE);
            } else {
                theTotalAmtTv.setVisibility(View.VISIBLE);
                theTotalAmtTextView.setVisibility(View.VISIBLE);
                thePayButton.setVisibility(View.VISIBLE);
                mAllNum.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows either the logged-in member's card, level and a cancel label, or the login prompt.
     * isCheckBirthDay also opens a care dialog when the server date matches the member's birthday
     * or sign-up anniversary.
     */
    private void updateVipInfo(boolean isCheckBirthDay) {
        VipInfo vipInfo = DbDao.getVipInfo();

        if (vipInfo != null) {
            // The name is appended in parentheses only when selfPosVipName is "Y" and the name is
            // not empty; both the card id and the name pass through ExtFunc helpers first.
            if (DbDao.getSysParam("selfPosVipName", "").equalsIgnoreCase("Y") && !TextUtils.isEmpty(vipInfo.vip_name)){
                theVipNoTextView.setText("会员号: " + ExtFunc.flatStrCenter2Start(vipInfo.card_id) + "("
                        + ExtFunc.flatStrCenter2Start1(vipInfo.vip_name) + ")");
            }else{
                theVipNoTextView.setText("会员号: " + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
            }
            theVipLayout.setVisibility(View.VISIBLE);

            setVipLevel(theVipLevelImageView, theVipLevelText, vipInfo);
            theVipLevelImageView.setVisibility(View.VISIBLE);
            theVipInputText.setText(ExtFunc.isHp(this) ? "取消会员" : "取消\n会员");

            if (isCheckBirthDay) {

                try {
                    // Characters 5 to 10 of a yyyy-MM-dd string are its month-day part. A birthday
                    // match takes priority. An anniversary needs the same month-day in a different
                    // year, so the sign-up day itself shows nothing. Null or short strings throw,
                    // and the exception is swallowed, so no reminder is shown.
                    if (vipInfo.birthday.substring(5, 10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5, 10))) {//生日提醒
                        memberCare(0, vipInfo);
                    } else if (!vipInfo.sign_date.substring(0, 4).equalsIgnoreCase(vipInfo.datenow_formserver.substring(0, 4))
                            && vipInfo.sign_date.substring(5, 10).equalsIgnoreCase(vipInfo.datenow_formserver.substring(5, 10))) {//纪念日提醒
                        memberCare(1, vipInfo);
                    }
                } catch (Exception e) {
                    ;
                }
            }
        } else {

            theVipLayout.setVisibility(View.GONE);
            theVipLevelImageView.setVisibility(View.GONE);
            // Both branches set the same texts. "我是会员" is used when isYvip is true; otherwise the
            // text depends on whether registration is enabled.
            if (ExtFunc.isHp(this)) {
                if (!isYvip()) {
                    if (GCFunc.isRegisterVip()) {
                        theVipInputText.setText("登录/注册会员");
                    } else {
                        theVipInputText.setText("登录会员");
                    }
                } else {
                    theVipInputText.setText("我是会员");
                }

            } else {
                if (!isYvip()) {
                    if (GCFunc.isRegisterVip()) {
                        theVipInputText.setText("登录/注册会员");
                    } else {
                        theVipInputText.setText("登录会员");
                    }
                } else {
                    theVipInputText.setText("我是会员");
                }
            }
        }
    }

    /**
     * 关怀提醒
     */
    private void memberCare(int careType, VipInfo vipInfo) {
        // careType is 0 for the birthday reminder and 1 for the anniversary, as chosen in
        // updateVipInfo.
        MemberCareDialog.getInstance(careType, vipInfo).show(getFragmentManager(), null);
    }

    @OnClick(R.id.theCancelButton)
    public void onCancelButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        // A second click within 500 ms is ignored; the countdown has already been reset by then.
        if (LimitClickUtil.isFastClick(500))
            return;

        // With SelfPosCancelOrder set to "1", the cancel confirmation only opens after
        // authorization succeeds.
        if (DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public void onComplete(boolean success, Object t, String message) {
                    if (success)
                        cancelOrder();
                    startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
     * Asks for confirmation; only a successful result logs the event and runs doCancelTransaction.
     * A failure to write the log is swallowed so that it cannot block the cancel.
     */
    private void cancelOrder() {
        CancelTransDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean success, Boolean isCancelTrans, String message) {
                if (success) {
                    try {
                        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "取消交易");
                    } catch (Exception e) {
                        ;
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
     * Opens the bag or default-item selection. On success, each returned line is added and the
     * list is sent to GWDUsbUtil. A failure that still returns lines asks for a price first; that
     * price is set as sale_price with spec_flag "pc" on every line before they are added.
     */
    @OnClick(R.id.theDefaultItemTv)
    public void onTheDefaultItemViewClicked() {

        mWaitSecond = MAX_WAIT_SECOND;

        if (LimitClickUtil.isFastClick(500))
            return;
        stopWaitTimer();
        SelectItemDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<ArrayList<SaleFlow>>() {
                    @Override
                    public void onComplete(boolean success, ArrayList<SaleFlow> saleFlows, String message) {
                        if (success) {
                            for (SaleFlow saleFlow : saleFlows) {
                                updateSaleFlowAndUI(saleFlow);
                            }
                            GWDUsbUtil.getInstance(SelectSaleActivity.this).GWD(saleFlows);
                        } else {
                            if (saleFlows != null) {
                                InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                    @Override
                                    public void onComplete(boolean success, Double saleMoney, String message) {
                                        if (success) {
                                            for (SaleFlow saleFlow : saleFlows) {
                                                saleFlow.sale_price = saleMoney;
                                                saleFlow.spec_flag = "pc";
                                                updateSaleFlowAndUI(saleFlow);
                                            }
                                            GWDUsbUtil.getInstance(SelectSaleActivity.this).GWD(saleFlows);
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
                        // Runs once the selection dialog completes, including when the price
                        // dialog has just been opened.
                        startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                }
        ).show(getFragmentManager(), null);
    }

    /**
     * Toggles membership: an existing VIP is cleared at once; otherwise the input dialog opens,
     * and a successful result is stored unless the card has expired.
     */
    @OnClick(R.id.theVipInputLayout)
    @Override
    public void onTheVipInputLayoutClicked() {
        if (LimitClickUtil.isFastClick(500))
            return;

        mWaitSecond = MAX_WAIT_SECOND;
        VipInfo vipInfo = DbDao.getVipInfo();
        DbLog.writeLog("输入会员信息2", "", vipInfo == null ? "null" : vipInfo.toString());
        if (vipInfo != null) {
            DbDao.setVipInfo(null);
            updateVipInfo(false);
        } else {
            stopWaitTimer();
            InputVipDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<VipInfo>() {
                @Override
                public void onComplete(boolean success, VipInfo vipInfo, String message) {
                    if (success) {
                        if (!TextUtils.isEmpty(vipInfo.vip_end_date) && !TextUtils.isEmpty(vipInfo.datenow_formserver)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date curDate = new Date(System.currentTimeMillis());

                            String currentTime = vipInfo.datenow_formserver;
                            if (TextUtils.isEmpty(currentTime)) {
                                currentTime = sdf.format(curDate);
                            }
                            // This is a plain string comparison, which orders yyyy-MM-dd strings
                            // by date, so an end date earlier than the server's date is refused
                            // with a dialog. The early return avoids restarting the countdown a
                            // second time.
                            if (vipInfo.vip_end_date.compareTo(currentTime) < 0) {

                                SylalinAlertDialog.show(SelectSaleActivity.this,
                                        "当前会员卡已过有效期[" + vipInfo.vip_end_date + "]，不能登录", null);
                                startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
                                return;
                            }
                        }


                        DbDao.setVipInfo(vipInfo);
                        updateVipInfo(false);
                    }
                    startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
     * Stores the chosen salesman in SaleMan. As in displayTotalInfo, "9999" hides the label, and
     * any other value shows it.
     */
    @OnClick(R.id.theSaleManInputLayout)
    public void onTheSaleManInputButtonClicked() {
        if (LimitClickUtil.isFastClick(500))
            return;

        stopWaitTimer();
        InputSaleManDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<String>() {
            @Override
            public void onComplete(boolean success, String saleMan, String message) {
                if (success) {
                    DbDao.setSysParam("SaleMan", saleMan);
                    if (!saleMan.equalsIgnoreCase("9999")) {
                        theSaleManTextView.setText(String.format("营业员:%s", saleMan));
                        theSaleManTextView.setVisibility(View.VISIBLE);
                    } else {
                        theSaleManTextView.setVisibility(View.GONE);
                    }
                }
                startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
     * Finds the first non-null cart line whose trimmed item_no matches case-insensitively and
     * reduces it; with no match, nothing happens.
     */
    private void reduceItem(ItemInfo itemInfo) {
        Collection<SaleFlow> saleFlows = Collections2.filter(mSaleViewModel.getSaleFlows(),
                (Predicate<SaleFlow>) input -> input != null && input.item_no.trim().equalsIgnoreCase(itemInfo.item_no.trim()));
        if (saleFlows.iterator().hasNext())
            reduceSaleFlow(saleFlows.iterator().next());
    }

    private void reduceSaleFlow(SaleFlow saleFlow) {
        // Above one unit, it subtracts one and recomputes the money, so 1.5 becomes 0.5. At one
        // unit or less, the line is only removed after DeleteItemDialogFragment confirms.
        if (saleFlow.sale_qnty > 1) {
            saleFlow.sale_qnty = saleFlow.sale_qnty - 1;
            ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
            mSaleViewModel.updateSaleFlow(saleFlow);
            displayTotalInfo(false);
        } else {
            removeItem(saleFlow);
        }
    }

    private void removeItem(SaleFlow saleFlow) {
        DeleteItemDialogFragment.newInstance(saleFlow, new AsyncCompleteBlockWithParcelable<SaleFlow>() {
            @Override
            public void onComplete(boolean success, SaleFlow saleFlow, String message) {
                // The line that the dialog returns is removed, not the one passed in; a null
                // result changes nothing.
                if (success) {
                    if (saleFlow != null) {
                        mSaleViewModel.removeSaleFlow(saleFlow);
                        displayTotalInfo(false);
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

    /**
     * Clears the cart and the stored VIP. SaleMan goes back to "9999" unless SelfPosUpFlowSaleMan
     * is "1". CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and finishes
     * the activities above it, including this one.
     */
    private void doCancelTransaction() {
        DbLog.writeLog("销售", BillNoUtil.getBillNo(), "取消交易");
        mSaleViewModel.clearSaleFlows(7);
        DbDao.setSysParam("vipInfo", null);
        if (!DbDao.getSysParam("SelfPosUpFlowSaleMan").equalsIgnoreCase("1")) {
            DbDao.setSysParam("SaleMan", "9999");
        }
        Intent i = new Intent(SelectSaleActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so touches on empty
        // areas also restart the countdown.
        mWaitSecond = MAX_WAIT_SECOND;
        return super.onTouchEvent(event);
    }

    @Override
    public void updateSaleFlowAndUI(SaleFlow mSaleFlow) {
        // Ignored between onStop and onResume. setItemAddAtTail is called before each add made
        // here, whether the line comes from the presenter or from the bag dialog.
        if (ApplicationEx.leaveSale)
            return;
        SaleViewModel.shareInstance().setItemAddAtTail();
        SaleViewModel.shareInstance().addSaleFlow(mSaleFlow);
        displayTotalInfo(false);
    }

    /**
     * 超时
     *
     * @param second 剩余秒数
     */
    @Override
    public void didRemainSecondChanged(int second) {
        // Acts only once the count reaches zero or below, and stops the timer before any dialog
        // opens. The authorization path restarts the countdown after completion, while the wait
        // dialog restarts it only on "继续结账".
        if (second <= 0) {
            stopWaitTimer();
            if (DbDao.getSysParam("SelfPosCancelOrder", "0").equalsIgnoreCase("1")) {
                DbLog.writeLog("销售", BillNoUtil.getBillNo(), "倒计时-取消交易 " + "需要授权");
                AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                    @Override
                    public void onComplete(boolean success, Object t, String message) {
                        if (success)
                            doCancelTransaction();
                        startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this);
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
                SylalinAlertDialog.wait(this, "操作已超时", null,
                        "取消交易", this::doCancelTransaction, "继续结账", () -> startWaitTimer(MAX_WAIT_SECOND, SelectSaleActivity.this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001, 1002 and each of the three pay activities' class hashCode masked to its low 16
        // bits, which puts the value in 0..65535, count as returns from a payment screen; any
        // other request code just refreshes the item views.
        if (requestCode == 1001 ||
                requestCode == 1002 ||
                requestCode == (PayWithBarcodeActivity.class.hashCode() & 0xffff) ||
                requestCode == (SelectPayWayActivity.class.hashCode() & 0xffff) ||
                requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff)) {
            // A cancelled payment, with remote promotion enabled, restores the current bill's
            // lines from backup and re-initialises the view model; lastClickTime is reset to 0 in
            // every cancelled case.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (ProductConfigure.enableRemotePromotion()) {
                    Log.debug("Restore saleFlows");
                    DbDao.restoreSaleFlowsFromBackup(BillNoUtil.getBillNo());
                    mSaleViewModel.init();
                }
                lastClickTime = 0;
            }
        } else {
            selectItemView.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApplyVip(boolean success, boolean needView, String message) {
        // On success, the views and totals are refreshed for the applied member; on failure with
        // needView false, only the VIP area is redrawn.
        if (success) {
            selectItemView.notifyDataSetChanged();
            displayTotalInfo(false);
        } else if (!needView) {
            updateVipInfo(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void notifyDataSetChanged() {
        selectItemView.notifyDataSetChanged();
        if (searchDialogFrag!=null) {
            searchDialogFrag.notifyDataSetChanged();
        }
    }
}

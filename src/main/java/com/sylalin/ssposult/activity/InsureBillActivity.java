/*
 * Shows the current bill's sale lines on a self-service checkout screen, where the customer can
 * raise, lower or delete quantities, bind a member card and go to payment. The lines live in the
 * shared SaleViewModel instance. Each edit updates that model, reloads the list adapter from
 * getSaleFlows(), and then redraws totals read from DbDao for the bill number that BillNoUtil
 * gives. When the related-item option is on, a background lookup fills a horizontal list of
 * suggestions, keyed by member card or by an item on the bill. Row actions reset an idle countdown
 * from BaseActivity, and cancel or timeout finishes the activity with result code 1.
 */
package com.sylalin.ssposult.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ProductConfigure;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SelectItemView;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.adapter.SaleFlowComAdapter;
import com.sylalin.ssposult.fragment.AuthorizeDialogItemFragment;
import com.sylalin.ssposult.fragment.DeleteItemDialogFragment;
import com.sylalin.ssposult.fragment.InputVipDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.util.MyLinearLayoutManager;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.SalePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serves as the listener for presenter callbacks, row buttons, countdown ticks and row clicks, so
 * every user action on the screen is routed to the methods below.
 */
public class InsureBillActivity extends BaseActivity implements SalePresenter.SalePresenterListener, SaleFlowComAdapter.ActionBlock, BaseActivity.TimeCountDownListener, CommonRecyclerAdapter.OnRecyclerViewItemClickListener {
    private TextView backSelect, toPay;
    private SaleViewModel mSaleViewModel;
    private TextView theShouldPayTextView; //应缴
    private TextView theAmtTextView; //金额
    private Button theCancelButton; //取消
    /**
     * Builds mSaleFlowAdapter and tracks which row is highlighted. Both adapters are created in
     * initData, so they are null until that block has run.
     */
    private SaleFlowComAdapter saleFlowComAdapter;
    private CommonRecyclerAdapter<SaleFlow> mSaleFlowAdapter;
    private TextView theItemNoTextView; //商品编号
    private RecyclerView theRelaItemRecycleView;//关联商品
    private RecyclerView theSaleFlowListView;//流水列表
    private RelativeLayout theRelaItemRl;
    private RelativeLayout theMoreRelativeLayout;
    private CommonRecyclerAdapter<RelaItemInfo> mRelaItemRecycleViewAdapter;//关联商品适配器
    /**
     * Backing list handed to the related-item adapter. It is cleared and refilled in place, so the
     * adapter sees new content without being rebuilt.
     */
    private List<RelaItemInfo> mRelaItemInfos = new ArrayList<>();
    private long lastClickTime = 0;
    private boolean isAdd = false;
    /**
     * Index of the highlighted sale row. onItemClick redraws this row before moving the highlight,
     * and it starts at 0 to match the first selection set in initData.
     */
    private int oldPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_info);
        mSaleViewModel = SaleViewModel.shareInstance();
        initview();
        initEvent();
        // initData uses the views bound by initview and the listeners set by initEvent, so those
        // two calls must come first.
        GCD.dispatch_async_in_main_thread(() -> {
            initData();
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        saleFlowComAdapter = new SaleFlowComAdapter();
        // The adapter is given the view model's own list, and row 0 is highlighted to match the
        // initial oldPosition.
        mSaleFlowAdapter = saleFlowComAdapter.getAdapter(this, SaleFlowComAdapter.Type.SALE, mSaleViewModel.getSaleFlows(), this);
        saleFlowComAdapter.setCurrentSelectIndex(0);
        theSaleFlowListView.setLayoutManager(new MyLinearLayoutManager(this));
        theSaleFlowListView.setAdapter(mSaleFlowAdapter);
        mSaleFlowAdapter.setOnRecyclerViewItemClickListener(this);
        displayTotalInfo(false);
        //判断自助机小工具-关联商品是否开启
        if (GCFunc.isOpenSelfPosForRelaItem()) {
            VipInfo vipInfo = DbDao.getVipInfo();
            if (vipInfo != null) {
                getRelaItemInfos(this, "1", vipInfo.card_id);
            } else {
                if (mSaleViewModel.getSaleFlows().size() != 0) {
                    getRelaItemInfos(this, "2", mSaleViewModel.getSaleFlows().get(0).item_no);
                }
            }
        }
    }

    private void initEvent() {
        //取消
        theCancelButton.setOnClickListener(v -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            // Result code 1 is the same code didRemainSecondChanged sets, so the caller cannot
            // tell a cancel from a timeout.
            setResult(1);
            finish();
        });
        backSelect.setOnClickListener(v -> {
            // Back reuses the cancel button, so it gets the same 500 ms fast-click guard and the
            // same result code.
            theCancelButton.performClick();
        });
        toPay.setOnClickListener(v -> {
            onThePayButtonClicked();
        });
        //更多隐藏
        theMoreRelativeLayout.setVisibility(View.GONE);
    }

    private void initview() {
        theCancelButton = (Button) this.findViewById(R.id.theCancelButton);
        theShouldPayTextView = (TextView) findViewById(R.id.theShouldPayTextView);
        theAmtTextView = (TextView) findViewById(R.id.theAmtTextView);
        theSaleFlowListView = (RecyclerView) findViewById(R.id.theSaleFlowListView);
        backSelect = findViewById(R.id.back_select);
        toPay = findViewById(R.id.to_pay);
        theRelaItemRl = (RelativeLayout) findViewById(R.id.theRelaItemRl);
        theRelaItemRecycleView = (RecyclerView) findViewById(R.id.theRelaItemRecycleView);
        theMoreRelativeLayout = findViewById(R.id.theMoreRelativeLayout);
        // The item-number column is only handled when ExtFunc.isHp is true. It shows only when
        // system parameter selfPos_DisplayItemNo equals Y in any case, and the default N hides it.
        // findViewById returns null if the layout has no such view, hence the check.
        if (ExtFunc.isHp(this)) {
            String selfPos_DisplayItemNo = DbDao.getSysParam("selfPos_DisplayItemNo", "N");
            theItemNoTextView = (TextView) findViewById(R.id.theItemNoTextView);
            if (theItemNoTextView != null) {
                if ("Y".equalsIgnoreCase(selfPos_DisplayItemNo)) {
                    theItemNoTextView.setVisibility(View.VISIBLE);
                } else {
                    theItemNoTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void onThePayButtonClicked() {
        // Hands payment off to the SalePresenter singleton, passing this activity as both context
        // and listener.
        SalePresenter.getInstance().onThePayButtonClicked(this, this, 1, true);
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void notifyDataSetChanged() {
        // RecyclerView adapters must be notified on the UI thread, so the refresh is queued
        // through GCD.dispatch_async_in_main_thread.
        GCD.dispatch_async_in_main_thread(() -> {
            mSaleFlowAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 更新ui
     */
    @Override
    public void updateSaleFlowAndUI(SaleFlow dao) {
        // Without tail insertion the new line is taken to be at index 0. The tail flag is read
        // before the add, and the size is read after it. For example, 2 lines become 3, so the
        // position is 2.
        int position = 0;
        boolean isAddAtTail = SaleViewModel.shareInstance().setItemAddAtTail();
        SaleViewModel.shareInstance().addSaleFlow(dao);
        if (isAddAtTail) {
            try {
                position = SaleViewModel.shareInstance().getSaleFlows().size() - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int finalPosition = position;
        GCD.dispatch_async_in_main_thread(() -> {
            // oldPosition is kept in step with the new highlight so the next row click redraws
            // this row.
            this.oldPosition = finalPosition;
            saleFlowComAdapter.setCurrentSelectIndex(finalPosition);
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            displayTotalInfo(false);
            if (GCFunc.isOpenSelfPosForRelaItem()) {
                // Suggestions are refreshed using the item just added, replacing ones based on an
                // earlier item or the member card.
                getRelaItemInfos(this, "2", dao.item_no);
            }
        });
    }


    @Override
    public void onApplyVip(boolean bMergable, boolean bDispInfo, String viptype) {

    }

    @Override
    public void onQtyTextChanged(SaleFlow dao, View view, View view1) {

    }

    @Override
    public void onAddLayoutClicked(int position, SaleFlow saleFlow) {
        // Every row action puts the countdown back to its full MAX_WAIT_SECOND.
        mWaitSecond = MAX_WAIT_SECOND;
        isAdd = true;
        //判断是否可以添加数量
        if (SalePresenter.getInstance().refuseOutOfStock(this, saleFlow)) {
            startWaitTimer(MAX_WAIT_SECOND, this);//重新计时
            return;
        }
        // Weighted items are flagged by isFreshCodeFrag equal to "1". setSaleMoney gets the flag
        // to recompute the line amount after the quantity change, for example from 2 to 3.
        boolean isWeightItem = TextUtils.equals("1", saleFlow.isFreshCodeFrag);
        saleFlow.sale_qnty = saleFlow.sale_qnty + 1;
        ExtFunc.setSaleMoney(saleFlow, isWeightItem);
        //更新数据库单条流水
        mSaleViewModel.updateSaleFlow(saleFlow);
        GCD.dispatch_async_in_main_thread(() -> {
            saleFlowComAdapter.setCurrentSelectIndex(position);
            mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
            displayTotalInfo(false);
        });
    }

    @Override
    public void onDecLayoutClicked(final int position, final SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        // When system parameter remove_item is "1", the decrease first needs authorization (the
        // default is "0"). The timer is stopped while the dialog is open, and onComplete restarts
        // it whether or not authorization succeeded.
        String remove_item_pwd = DbDao.getSysParam("remove_item", "0");
        if (remove_item_pwd.equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment authorizeDialogItemFragment = AuthorizeDialogItemFragment
                    .newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                        }

                        @Override
                        public void onComplete(boolean success, Object object, String error_message) {
                            if (success) {
                                reduceItem(saleFlow, position);
                            }
                            startWaitTimer(MAX_WAIT_SECOND, InsureBillActivity.this);
                        }

                    });
            authorizeDialogItemFragment.show(getFragmentManager(), null);//授权
        } else {
            reduceItem(saleFlow, position);//删减自身qnty
        }
    }

    /**
     * 删减qnty
     *
     * @param saleFlow 当前流水信息
     * @param position 当前位置
     */
    private void reduceItem(SaleFlow saleFlow, int position) {
        // Quantities above 1 drop by one. A line at 1 or less goes to the delete dialog instead of
        // reaching 0. Here the store update runs inside the posted block, unlike in the add path.
        if (saleFlow.sale_qnty > 1) {
            boolean isWeightItem = TextUtils.equals("1", saleFlow.isFreshCodeFrag);
            saleFlow.sale_qnty = saleFlow.sale_qnty - 1;
            ExtFunc.setSaleMoney(saleFlow, isWeightItem);
            GCD.dispatch_async_in_main_thread(() -> {
                mSaleViewModel.updateSaleFlow(saleFlow);
                saleFlowComAdapter.setCurrentSelectIndex(position);
                mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                displayTotalInfo(false);
            });
        } else {
            removeItem(saleFlow);
        }
    }

    @Override
    public void onDelLayoutClicked(int position, SaleFlow saleFlow) {
        mWaitSecond = MAX_WAIT_SECOND;
        String remove_item_pwd = DbDao.getSysParam("remove_item", "0");
        // Uses the same remove_item authorization gate and timer handling as onDecLayoutClicked,
        // but a pass leads straight to the delete dialog.
        if (remove_item_pwd.equalsIgnoreCase("1")) {
            stopWaitTimer();
            AuthorizeDialogItemFragment authorizeDialogItemFragment = AuthorizeDialogItemFragment
                    .newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                        }

                        @Override
                        public void onComplete(boolean success, Object object, String error_message) {
                            if (success) {
                                removeItem(saleFlow);
                            }
                            startWaitTimer(MAX_WAIT_SECOND, InsureBillActivity.this);
                        }

                    });
            authorizeDialogItemFragment.show(getFragmentManager(), null);//授权
        } else {
            removeItem(saleFlow);
        }
    }

    /**
     * 删除指定流水
     */
    private void removeItem(SaleFlow saveFlow) {
        // The line is removed only when the dialog reports success with a non-null line, and the
        // line it returns is the one dropped from the view model. A cancelled dialog changes
        // nothing.
        DeleteItemDialogFragment df = DeleteItemDialogFragment.newInstance(saveFlow, new AsyncCompleteBlockWithParcelable<SaleFlow>() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public void onComplete(boolean success, SaleFlow saleFlow1, String violate_date) {
                if (success && saleFlow1 != null) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        mSaleViewModel.removeSaleFlow(saleFlow1);
                        mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                        displayTotalInfo(false);
                    });
                }
            }
        });
        df.show(this.getFragmentManager(), null);
    }

    /**
     * Count and amount come from DbDao by bill number, not from the in-memory list. Any exception
     * is printed and swallowed, so a failed query leaves the previous text. The related-item list
     * is refreshed too, so its quantity badges follow the bill.
     */
    private void displayTotalInfo(boolean isDispRoundAmt) {
        try {
            String billNo = BillNoUtil.getBillNo();
            double totalitem = DbDao.getBillItemQty(billNo);
            theShouldPayTextView.setText("应付（共" + ExtFunc.formatDoubleValue(totalitem) + "件）");
            theAmtTextView.setText(ExtFunc.formatDoubleValueEx(DbDao.getBillTotalAmount(billNo)));
            if (mRelaItemRecycleViewAdapter != null) {
                mRelaItemRecycleViewAdapter.notifyDataSetChanged();//刷新关联商品
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        GCD.dispatch_async_in_main_thread(() -> {
            // Both the old and new rows are redrawn so the highlight moves. Each index is checked
            // against both the model list and the adapter count, because deletions can leave an
            // index past the end. For example, old index 3 on a 2-line list is not redrawn, but
            // the new highlight is still set.
            if (this.oldPosition != position) {
                if (oldPosition >= 0 && oldPosition < mSaleViewModel.getSaleFlows().size() && oldPosition < mSaleFlowAdapter.getItemCount()) {
                    mSaleFlowAdapter.notifyItemChanged(oldPosition);
                }
                this.oldPosition = position;
                if (position >= 0 && position < mSaleViewModel.getSaleFlows().size() && position < mSaleFlowAdapter.getItemCount()) {
                    saleFlowComAdapter.setCurrentSelectIndex(position);
                    mSaleFlowAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void didRemainSecondChanged(int remainSecond) {
        // When the countdown reaches zero, the screen closes the same way as Cancel, with result
        // 1. Errors from finishing are only printed.
        if (remainSecond <= 0) {
            try {
                setResult(1);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据换购商品编号获取流水信息
     */
    public SaleFlow getSaleFlow(String itemNo) {
        // Guava's Collections2.filter returns a live filtered view, and each iterator() call
        // re-scans it. The first line whose trimmed item number matches ignoring case is returned,
        // null entries are skipped, and null is returned when nothing matches.
        Collection<SaleFlow> collection = Collections2.filter(SaleViewModel.shareInstance().getSaleFlows(), input -> {
            if (input == null) {
                return false;
            }
            return (input.item_no.trim().equalsIgnoreCase(itemNo.trim()));
        });
        SaleFlow saleFlow = null;
        if (collection.iterator().hasNext()) {
            saleFlow = collection.iterator().next();
        }
        return saleFlow;
    }

    //获取关联商品-再点购
    private void getRelaItemInfos(Context context, String type, String data) {
        // The lookup runs through GCD.dispatch_async_in_thread, and all view changes go through
        // runOnUiThread. A null or empty result leaves the panel and any earlier suggestions
        // unchanged.
        GCD.dispatch_async_in_thread(() -> {
            //type 1vip 2 item
            List<RelaItemInfo> list = Rect.getGuessYouLikeRelaItemList(context, type, data);
            if (list != null && list.size() > 0) {
                runOnUiThread(() -> {
                    if (theRelaItemRl.getVisibility() != View.VISIBLE) {
                        theRelaItemRl.setVisibility(View.VISIBLE);
                    }
                    if (mRelaItemInfos != null) {
                        mRelaItemInfos.clear();
                        mRelaItemInfos.addAll(list);
                    }
                    if (mRelaItemRecycleViewAdapter == null) {
                        // The adapter is built on the first non-empty result and reused
                        // afterwards, so later lookups only refill mRelaItemInfos and notify.
                        mRelaItemRecycleViewAdapter = new CommonRecyclerAdapter<RelaItemInfo>(this, R.layout.item_info1, mRelaItemInfos) {
                            @Override
                            protected void convert(ViewHolder holder, final RelaItemInfo dao, final int position) {
                                TextView name = (TextView) holder.getView(R.id.name);
                                TextView sourcePrice = (TextView) holder.getView(R.id.source_price);
                                TextView price = (TextView) holder.getView(R.id.price);
                                TextView num = (TextView) holder.getView(R.id.num);
                                ImageView sub_num = (ImageView) holder.getView(R.id.sub_num);
                                ImageView add_num = (ImageView) holder.getView(R.id.add_num);
                                // When the value from SelectItemView.isShowNum for this item is
                                // above zero, it is shown as a count along with the minus button.
                                // Otherwise both are hidden.
                                double index = SelectItemView.isShowNum(dao.Rela_Item_No);
                                if (index > 0) {
                                    num.setVisibility(View.VISIBLE);
                                    num.setText(ExtFunc.formatDoubleValue(index));
                                    sub_num.setVisibility(View.VISIBLE);
                                } else {
                                    num.setVisibility(View.GONE);
                                    sub_num.setVisibility(View.GONE);
                                }
                                name.setText(dao.Rela_Item_Name);
                                price.setText(String.format("%s", ExtFunc.formatDoubleValueEx(dao.sale_price)));
                                sourcePrice.setVisibility(View.GONE);
                                sub_num.setOnClickListener(view -> {
                                    // Minus finds the first sale line for this item and goes
                                    // through onDecLayoutClicked, so authorization and the
                                    // delete-at-1 rule still apply. If the item is not on the
                                    // bill, nothing happens.
                                    SaleFlow saleFlow = getSaleFlow(dao.Rela_Item_No);
                                    if (saleFlow != null) {
                                        onDecLayoutClicked(mSaleViewModel.getSaleFlows().indexOf(saleFlow), saleFlow);
                                    }
                                });
                                add_num.setOnClickListener(view -> {
                                    isAdd = true;
                                    // Plus builds an ItemInfo from the suggestion's number, sub
                                    // number, name and price, and adds it. Unlike
                                    // updateSaleFlowAndUI, it does not change the highlight or
                                    // oldPosition and does not rerun the suggestion lookup.
                                    ItemInfo info = new ItemInfo();
                                    info.item_no = dao.Rela_Item_No;
                                    info.item_subno = dao.Rela_Item_Subno;
                                    info.item_name = dao.Rela_Item_Name;
                                    info.sale_price = dao.sale_price;
                                    mSaleViewModel.addSaleFlow(info);
                                    GCD.dispatch_async_in_main_thread(() -> {
                                        mSaleFlowAdapter.addData(mSaleViewModel.getSaleFlows());
                                        displayTotalInfo(false);
                                    });
                                });
                            }
                        };
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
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
     * 跳转其他页面返回结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        传参
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is compared with a class hashCode masked to its low 16 bits, since
        // Android request codes must fit in 16 bits.
        if (requestCode == (PayWithBarcodeActivity.class.hashCode() & 0xFFFF) || requestCode == (SelectPayWayActivity.class.hashCode() & 0xFFFF) || requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xFFFF)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // After a cancelled payment with remote promotion on, the bill's lines are
                // restored from the backup table. The view model is then re-initialised, so the
                // list shows the restored lines before the adapter is notified.
                if (ProductConfigure.enableRemotePromotion()) {
                    Log.debug("Restore saleFlows");
                    //从备份表恢复当前单据的流水
                    DbDao.restoreSaleFlowsFromBackup(BillNoUtil.getBillNo());
                    mSaleViewModel.init();
                    GCD.dispatch_async_in_main_thread(() -> {
                        mSaleFlowAdapter.notifyDataSetChanged();
                    });
                }
                lastClickTime = 0;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //绑定会员
    @Override
    public void onTheVipInputLayoutClicked() {
        // The 500 ms fast-click guard blocks double taps. The timer stays stopped while the member
        // dialog is open and is restarted on every completion path.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        mWaitSecond = MAX_WAIT_SECOND;
        stopWaitTimer();//停止计时
        InputVipDialogFragment df = InputVipDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<VipInfo>() {

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }

            @Override
            public void onComplete(boolean success, VipInfo vipInfo, String error_message) {
                if (success) {
                    // Expiry is checked only when both the end date and the server date are
                    // non-empty. The dates are compared as strings, which orders them correctly
                    // only when both use the zero-padded yyyy-MM-dd form.
                    if (!TextUtils.isEmpty(vipInfo.vip_end_date) && !TextUtils.isEmpty(vipInfo.datenow_formserver)) {
                        //判断绑定会员是否过期
                        SimpleDateFormat formatvip = new SimpleDateFormat("yyyy-MM-dd");
                        Date currDatevip = new Date(System.currentTimeMillis());
                        String datenow_formserver = vipInfo.datenow_formserver;
                        if (TextUtils.isEmpty(datenow_formserver)) {
                            //取本地当前日期
                            datenow_formserver = formatvip.format(currDatevip);
                        }
                        if (vipInfo.vip_end_date.compareTo(datenow_formserver) < 0) {
                            // An expired card is not stored. The timer is restarted before the
                            // method returns.
                            SylalinAlertDialog.show(InsureBillActivity.this, "当前会员卡已过有效期[" + vipInfo.vip_end_date + "]，不能登录", null);
                            startWaitTimer(MAX_WAIT_SECOND, InsureBillActivity.this);//重新计时
                            return;
                        }
                    }
                    // The member is stored only on success with a card that has not expired. A
                    // failed lookup stores nothing, and suggestions are not refreshed here.
                    DbDao.setVipInfo(vipInfo);
                }
                startWaitTimer(MAX_WAIT_SECOND, InsureBillActivity.this);//重新计时
            }
        });
        df.show(getFragmentManager(), null);
    }

}

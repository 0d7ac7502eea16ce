/*
 * Shows a bottom-anchored dialog of selectable items with a cart summary, where each plus or minus
 * tap changes the sale held by the shared SaleViewModel. SelectItemView reports those taps through
 * onAubNum and onSubNum. Adding can be refused by a stock check. Removing can require an
 * authorization dialog, depending on the remove_item system parameter. Every change ends in
 * displayTotalInfo, which re-reads the quantity and amount for the current bill number from DbDao.
 * The cart area toggles a PopupWindow that lists the sale flows with add, decrease and delete on
 * each row; the base class wait timer is paused while that popup or the authorization dialog is
 * open and restarted afterwards.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SelectItemView;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.util.SalePresenter;

import java.util.Collection;

/**
 * Needs a topSelectPosition argument before it is shown. Set a listener through setmCompleteBlock
 * to learn when the dialog closes.
 */
public class SelectDialogFrag extends BaseDialogFragment implements SelectItemView.Listener {
    private Unbinder unbinder;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.select_item_view)
    SelectItemView selectItemView;
    @BindView(R.id.shoping_card)
    ImageView shopingCard;
    @BindView(R.id.all_num)
    TextView allNum;
    @BindView(R.id.card_rl)
    RelativeLayout cardRl;
    @BindView(R.id.theTotalAmtTv)
    TextView theTotalAmtTv;
    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    @BindView(R.id.theTotalQtyTextView)
    TextView theTotalQtyTextView;
    @BindView(R.id.thePayButton)
    Button thePayButton;

    /**
     * Called with success true, a null object and an empty message when the dialog closes through
     * the cancel image or the pay button. It may be left null.
     */
    private AsyncCompleteBlock<Object> mCompleteBlock;
    private SaleViewModel mSaleViewModel;
    /**
     * The initial selection, handed on to SelectItemView.
     */
    private int topSelectPosition;

    public void setmCompleteBlock(AsyncCompleteBlock completeBlock){
        this.mCompleteBlock=completeBlock;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.select_dialog_fragment, container, false);
        // Binding must come before initData and initEvent, because both use the bound views; the
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        initData();
        initEvent();
        return view;
    }
    private void initEvent() {
        theImageViewCancel.setOnClickListener(v->{
            // A tap within 500 ms of the last counted click is dropped here, before mCompleteBlock
            // is notified or the dialog dismissed.
            if(LimitClickUtil.isFastClick(500)){
                return;
            }
            if(mCompleteBlock!=null){
                mCompleteBlock.onComplete(true,null,"");
            }
            dismissAllowingStateLoss();
        });
        selectItemView.setListener(this);
        // Pay runs through the cancel image's handler, so it notifies mCompleteBlock and dismisses
        // in the same way, subject to the same 500 ms guard.
        thePayButton.setOnClickListener(v->{
            theImageViewCancel.performClick();
        });
        cardRl.setOnClickListener(v->{
            showShopCard(cardRl);
        });
    }

    private void initData() {
        mSaleViewModel=SaleViewModel.shareInstance();
        //刷新数据逻辑
        topSelectPosition=getArguments().getInt("topSelectPosition");
        selectItemView.setTopSelectPosition(topSelectPosition);
        displayTotalInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, so no later code may touch them.
        unbinder.unbind();
        stopWaitTimer();
    }
    @Override
    public void onSubNum(final ItemInfo itemInfo) {
        Log.debug("onSubNum");
        // Resetting mWaitSecond to MAX_WAIT_SECOND counts this tap as activity; each add, decrease
        // and delete handler in the class does the same.
        mWaitSecond = MAX_WAIT_SECOND;
        // Only the value 1, in any letter case, requires authorization; when the parameter is
        // unset, the default 0 skips it.
        String paramVal = DbDao.getSysParam("remove_item", "0");
        if (paramVal.equalsIgnoreCase("1")) {// 需要授权
            // The timer stays paused while the authorization dialog is open; the callback restarts
            // it whether or not authorization succeeded.
            stopWaitTimer();
            AuthorizeDialogItemFragment fragment = AuthorizeDialogItemFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }

                @Override
                public void onComplete(boolean success, Object paramObj, String message) {
                    if (success) {
                        reduceItem(itemInfo);
                    }
                    startWaitTimer();
                }
            });
            fragment.show(getFragmentManager(), null);
        } else {// 不需要授权
            reduceItem(itemInfo);
        }
    }
    @Override
    public void onAubNum(ItemInfo itemInfo) {
        Log.debug("onAubNum");

        mWaitSecond = MAX_WAIT_SECOND;

        // 检查是否有库存
        if (GCFunc.checkStock()) {
            // Finds the sale lines whose item_no matches this item's, ignoring case and
            // surrounding spaces. Guava's filtered collection is a live view, so each iterator()
            // call re-runs the predicate over the current flows.
            Collection<SaleFlow> matchingFlows = Collections2.filter(mSaleViewModel.getSaleFlows(),new com.google.common.base.Predicate<SaleFlow>()
            {
                public boolean apply(SaleFlow tmpItem)
                {
                    if (tmpItem != null && tmpItem.item_no.trim() .equalsIgnoreCase(itemInfo.item_no.trim()))
                    {
                        return true;
                    }
                    return false;
                }
            });

            // If the item is already in the sale, its first SaleFlow goes to the out-of-stock
            // check; otherwise the ItemInfo itself does. A refusal returns before anything is
            // added.
            if (matchingFlows.iterator().hasNext()) {
                SaleFlow saleFlow = matchingFlows.iterator().next();
                if (SalePresenter.getInstance().refuseOutOfStock(getActivity(), saleFlow)) {
                    return;
                }
            } else {
                if (SalePresenter.getInstance().refuseOutOfStock(getActivity(), itemInfo)) {
                    return;
                }
            }
        }

        // Reached when GCFunc.checkStock() is false or the stock check allowed the item.
        mSaleViewModel.addSaleFlow(itemInfo);
        displayTotalInfo();
    }
    /**
     * Refreshes the item list and the cart summary from the current bill's database totals and
     * from the view model's sale flows.
     */
    private void displayTotalInfo() {
        try {
            selectItemView.notifyDataSetChanged();
            String NumString = BillNoUtil.getBillNo();
            String allItems = ExtFunc.formatDoubleValue(DbDao.getBillItemQty(NumString));
            allNum.setText(allItems);

            theTotalQtyTextView.setText("数量: " + allItems + " 件");
            theTotalAmtTextView.setText(ExtFunc.formatDoubleValueEx(DbDao.getBillTotalAmount(NumString)));

            // An empty cart hides the amount views and the count badge, and puts a centred
            // empty-cart message in the quantity view, overwriting the text set above.
            if (mSaleViewModel.getSaleFlows().size() == 0) {
                theTotalAmtTv.setVisibility(View.GONE);
                theTotalQtyTextView.setText("当前购物车为空");
                theTotalQtyTextView.setGravity(Gravity.CENTER);
                theTotalAmtTextView.setVisibility(View.GONE);
                allNum.setVisibility(View.GONE);
            } else {
                theTotalAmtTv.setVisibility(View.VISIBLE);
                theTotalAmtTextView.setVisibility(View.VISIBLE);
                thePayButton.setVisibility(View.VISIBLE);
                allNum.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the first line with a matching item_no (trimmed, case-insensitive) is reduced; with no
     * match nothing happens.
     */
    private void reduceItem(ItemInfo itemInfo) {
        Collection<SaleFlow> matchingFlows = Collections2.filter(mSaleViewModel.getSaleFlows(), new Predicate<SaleFlow>() {
            @Override
            public boolean apply(SaleFlow tmpItem) {
                if (tmpItem != null && tmpItem.item_no.trim().equalsIgnoreCase(itemInfo.item_no.trim())) {
                    return true;
                }
                return false;
            }
        });

        if (matchingFlows.iterator().hasNext()) {
            SaleFlow saleFlow = matchingFlows.iterator().next();
            reduceSaleFlow(saleFlow);
        }
    }

    /**
     * A quantity above 1 drops by one and its sale_money is recomputed, passing whether
     * isFreshCodeFrag equals "1". Anything at or below 1 goes to the delete confirmation instead.
     * For example, 3.0 becomes 2.0, while 1.0 or 0.5 opens DeleteItemDialogFragment.
     */
    private void reduceSaleFlow(final SaleFlow saleFlow) {
        if (saleFlow.sale_qnty > 1.0d) {
            saleFlow.sale_qnty -= 1.0d;
            ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));

            mSaleViewModel.updateSaleFlow(saleFlow);
            displayTotalInfo();
        } else {
            removeItem(saleFlow);
        }
    }
    /**
     * The line is removed only when the dialog reports success with a non-null SaleFlow, and the
     * removal uses that returned object.
     */
    private void removeItem(SaleFlow saleFlow) {
        DeleteItemDialogFragment fragment = DeleteItemDialogFragment.newInstance(saleFlow, new AsyncCompleteBlockWithParcelable<SaleFlow>() {

            @Override
            public void onComplete(boolean success, SaleFlow paramObj, String message) {
                if (success) {
                    if (paramObj != null) {
                        mSaleViewModel.removeSaleFlow(paramObj);
                        displayTotalInfo();
                    }
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window size and bottom-centre gravity are applied on every resume, after which the wait
        // timer starts.
        setWh(0.95d, 0.95d, 0.4480d, 0.8052d);
        getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        startWaitTimer();
    }
    /**
     * Non-null only while the cart popup is shown; each dismissal path sets it back to null.
     */
    private PopupWindow popOther;
    private void showShopCard(View view) {
        // 如果当前弹出层未显示，显示之；反之，不显示。
        if (popOther == null || !popOther.isShowing()) {
            // The wait timer is paused for as long as the popup is open; the dismiss paths restart
            // it.
            stopWaitTimer();
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View otherView = layoutInflater.inflate(R.layout.pop_shoping_card, null);
            LinearLayout clear = (LinearLayout) otherView.findViewById(R.id.clear);
            RecyclerView saleflow_list = (RecyclerView) otherView.findViewById(R.id.saleflow_list);
            View v1 = otherView.findViewById(R.id.v1);
            // The popup is 95% of the screen width and 95% of the screen height less 200 px. For
            // example, a 1920 px tall screen gives (int)(1920*0.95) = 1824, minus 200 = 1624.
            int height = (int) (ExtFunc.getHeightPixels(getActivity())*0.95);
            ExtFunc.isHp(getActivity());
            height-=200;
            int width = (int) (ExtFunc.getWidthPixels(getActivity())*0.95);
            // A focusable popup with outside touch enabled closes on a tap outside it, which fires
            // the dismiss listener below.
            popOther = new PopupWindow(otherView, width, height, true);
            popOther.setOutsideTouchable(true);
            popOther.setOnDismissListener(() -> {
                popOther = null;
                startWaitTimer();
            });

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup is placed at the anchor's screen x, with y set to the anchor's top minus
            // the popup height minus 600. For example, an anchor top of 2400 and a height of 1624
            // give y = 176.
            popOther.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - height - 600);
            saleflow_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter starts with the view model's sale flow list; after each row action the
            // list is handed back through addData 100 ms later via mHandler.
            CommonRecyclerAdapter<SaleFlow> simpleAdapter = new CommonRecyclerAdapter<SaleFlow>(getActivity(), R.layout.saleflow_adapter_shoping,mSaleViewModel.getSaleFlows()) {
                @Override
                protected void convert(ViewHolder holder, final SaleFlow saleFlow, int position) {
                    TextView theItemNameTextView = (TextView) holder.getView(R.id.theItemNameTextView);
                    TextView thePriceTextView = (TextView) holder.getView(R.id.thePriceTextView);
                    TextView theSrcPriceTextView = (TextView) holder.getView(R.id.theSrcPriceTextView);
                    LinearLayout theDelLayout = (LinearLayout) holder.getView(R.id.theDelLayout);
                    LinearLayout theDecLayout = (LinearLayout) holder.getView(R.id.theDecLayout);
                    TextView theQtyTextView = (TextView) holder.getView(R.id.theQtyTextView);
                    LinearLayout theAddLayout = (LinearLayout) holder.getView(R.id.theAddLayout);
                    TextView theAmtTextView = (TextView) holder.getView(R.id.theAmtTextView);

                    // A null item name shows a fixed placeholder text instead.
                    theItemNameTextView.setText(saleFlow.item_name==null?"未定义商品名称":saleFlow.item_name.trim());
                    String unit="";
                    // A "/unit" suffix is added only when unit_no is non-empty after trimming.
                    if (!TextUtils.isEmpty(saleFlow.unit_no)&&!TextUtils.isEmpty(saleFlow.unit_no.trim())) {
                        unit="/"+saleFlow.unit_no.trim();
                    }
                    // 价格
                    thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(saleFlow.sale_price)+unit));
                    // A sale price below source_price, for example 8 against 10, shows the source
                    // price struck through. Otherwise the view is made INVISIBLE, so every row
                    // keeps the same layout.
                    if(saleFlow.sale_price<saleFlow.source_price){
                        theSrcPriceTextView.setVisibility(View.VISIBLE);
                        SpannableString spannableString=new SpannableString(ExtFunc.formatDoubleValueEx(saleFlow.source_price)+unit);
                        spannableString.setSpan(new StrikethroughSpan(),0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        theSrcPriceTextView.setText(spannableString);
                    }else{
                        theSrcPriceTextView.setVisibility(View.INVISIBLE);
                    }
                    theQtyTextView.setText(ExtFunc.formatDoubleValue4(saleFlow.sale_qnty));
                    theAmtTextView.setText(ExtFunc.formatDoubleValue(saleFlow.sale_money));
                    theDecLayout.setOnClickListener(v->{
                        mWaitSecond = MAX_WAIT_SECOND;
                        // Unlike reduceSaleFlow, the popup removes a line with no confirmation
                        // when one step would reach zero or less. For example, 1.0 is removed
                        // here, while 1.5 goes through reduceSaleFlow and becomes 0.5.
                        if (saleFlow.sale_qnty - 1 <= 0) {
                            mSaleViewModel.removeSaleFlow(saleFlow);
                            displayTotalInfo();
                        }else{
                            reduceSaleFlow(saleFlow);
                        }
                        mHandler.postDelayed(()->{
                            addData(mSaleViewModel.getSaleFlows());
                        },100);
                    });
                    theAddLayout.setOnClickListener(v->{
                        mWaitSecond = MAX_WAIT_SECOND;
                        // Adds one unit without the stock check that onAubNum applies, then
                        // recomputes sale_money in the same way as reduceSaleFlow.
                        saleFlow.sale_qnty += 1;
                        ExtFunc.setSaleMoney(saleFlow, TextUtils.equals("1", saleFlow.isFreshCodeFrag));
                        mSaleViewModel.updateSaleFlow(saleFlow);
                        displayTotalInfo();
                        mHandler.postDelayed(()->{
                            addData(mSaleViewModel.getSaleFlows());
                        },100);
                    });
                    theDelLayout.setOnClickListener(v->{
                        mWaitSecond=MAX_WAIT_SECOND;
                        // Delete removes the whole line at once, with no confirmation dialog.
                        mSaleViewModel.removeSaleFlow(saleFlow);
                        displayTotalInfo();
                        mHandler.postDelayed(()->{
                            addData(mSaleViewModel.getSaleFlows());
                        },100);
                    });
                }
            };
            saleflow_list.setAdapter(simpleAdapter);
            clear.setOnClickListener(v->{
                // Empties the whole sale; the adapter receives the refreshed list 100 ms later.
                mSaleViewModel.clearSaleFlows(11);
                displayTotalInfo();
                mHandler.postDelayed(()->{
                    simpleAdapter.addData(mSaleViewModel.getSaleFlows());
                },100);
            });
            // Tapping v1 closes the popup; dismiss also fires the dismiss listener set above.
            v1.setOnClickListener(v->{
                if (popOther.isShowing()) {
                    popOther.dismiss(); // 关闭
                    popOther=null;
                    startWaitTimer();
                }
            });
            otherView.setOnTouchListener(new View.OnTouchListener() {
                // dismiss the popup on any touch
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popOther.isShowing()) {
                        popOther.dismiss(); // 关闭
                        popOther = null;
                        startWaitTimer();
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
        } else {
            // Tapping the cart area while the popup is showing closes it.
            if (popOther.isShowing()) {
                popOther.dismiss(); // 关闭
            }
            popOther = null;
            startWaitTimer();
        }
    }
}

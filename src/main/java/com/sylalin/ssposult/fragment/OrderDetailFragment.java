/*
 * Shows a dialog listing the current sale's lines from SaleViewModel, with the original,
 * discounted and due totals from PayViewModel, all read once when the view is created. ButterKnife
 * binds the views in onCreateView and unbinds them in onDestroyView. The base class's wait timer
 * is started in onResume and stopped in onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.SaleItemAdapter;

/**
 * 订单明细: the lines of the current bill with original total, promotion and amount due. The
 * completion block is called when the dialog closes, by the close button or by timeout.
 */
public class OrderDetailFragment extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theItemListView)
    ListView theItemListView;
    @BindView(R.id.theSrcAmtTextView)
    TextView theSrcAmtTextView;
    @BindView(R.id.thePromotionAmtTextView)
    TextView thePromotionAmtTextView;
    @BindView(R.id.theTotalAmtTextView)
    TextView theTotalAmtTextView;
    /**
     * Set in onCreateView; onDestroyView relies on it being non-null.
     */
    private Unbinder unbinder;

    public static OrderDetailFragment newInstance(AsyncCompleteBlockWithParcelable<Object> block) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", block);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_order_detail, container, false);
        // The views must be bound before they are filled, because the @BindView fields stay null
        // until this call.
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            // Stored in the base class's field, which the base timeout also uses. A missing
            // argument leaves it null, and the close button then reports nothing.
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        // The adapter gets whatever list getSaleFlows() returns at this moment. The totals below
        // are likewise set only once, and this code does not update them while the dialog is open.
        theItemListView.setAdapter(new SaleItemAdapter(getActivity(), SaleViewModel.shareInstance().getSaleFlows()));
        PayViewModel payViewModel = PayViewModel.shareInstance();
        theSrcAmtTextView.setText("原价：￥" + ExtFunc.formatDoubleValueEx(payViewModel.getSrcTotalAmount()));
        thePromotionAmtTextView.setText("已优惠：￥" + ExtFunc.formatDoubleValueEx(payViewModel.getPromotionAmount()));
        theTotalAmtTextView.setText("应付：￥" + ExtFunc.formatDoubleValueEx(payViewModel.getTotalAmount()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.7409);
        // Paired with stopWaitTimer in onStop.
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
        // Clears the bound fields once the view is gone; calling this twice would throw.
        unbinder.unbind();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        dismissAllowingStateLoss();
        if (mCompleteBlock != null) {
            // Closing reports success with no result, whereas a cancelled quota payment reports
            // false.
            mCompleteBlock.onComplete(true, null, null);
        }
    }
}

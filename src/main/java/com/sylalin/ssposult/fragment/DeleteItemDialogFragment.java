/*
 * Confirmation dialog for removing one sale line. It takes a SaleFlow and a parcelable callback
 * from its arguments bundle, shows the trimmed item name followed by a question mark, and reports
 * the user's choice through the callback. Build it with newInstance: onCreateView dereferences the
 * SaleFlow without a null check, so the arguments must carry a non-null "saleFlow". onResume sizes
 * the window and starts the base class's wait timer, and onDestroyView unbinds the views and stops
 * that timer.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

public class DeleteItemDialogFragment extends BaseDialogFragment {

    @BindView(R.id.theItemNameTextView)
    TextView theItemNameTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    Unbinder unbinder;

    private SaleFlow mSaleFlow;
    private AsyncCompleteBlockWithParcelable<SaleFlow> mCompleteBlock;

    /**
     * Both values travel as Parcelables in the arguments bundle rather than as fields, so they are
     * read again from the bundle in onCreateView.
     */
    public static DeleteItemDialogFragment newInstance(SaleFlow saleFlow, AsyncCompleteBlockWithParcelable<SaleFlow> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("saleFlow", saleFlow);
        args.putParcelable("completeBlock", completeBlock);
        DeleteItemDialogFragment fragment = new DeleteItemDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View rootView = inflater.inflate(R.layout.delete_item_dialog_fragment, container, false);

        // The fields are filled before ButterKnife binding, and both are needed before the name
        // label is set.
        Bundle rootBundle = getArguments();
        if (rootBundle != null) {
            mSaleFlow = rootBundle.getParcelable("saleFlow");
            mCompleteBlock = rootBundle.getParcelable("completeBlock");
        }

        unbinder = ButterKnife.bind(this, rootView);

        // This fallback label is used only when item_name is null; a non-null name, even a blank
        // one, is trimmed and shown instead.
        String itemName = "未定义商品名称";
        if (mSaleFlow.item_name != null) {
            itemName = mSaleFlow.item_name.trim();
        }

        theItemNameTextView.setText(itemName + "?");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        stopWaitTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7222, 0.2208,
                0.3331, 0.3516);

        startWaitTimer();
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        // A tap is dropped when LimitClickUtil.isFastClick(500) returns true, so a quick double
        // tap cannot fire the callback twice.
        if (LimitClickUtil.isFastClick(500)) return;

        // The dialog is dismissed before the callback runs. The state-loss variant avoids an
        // exception if the host has already saved its state.
        dismissAllowingStateLoss();
        // Cancel reports false with no data.
        if (mCompleteBlock != null) mCompleteBlock.onComplete(false, null, null);
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) return;

        dismissAllowingStateLoss();
        // Confirm reports true and hands back the same SaleFlow received through newInstance.
        if (mCompleteBlock != null) mCompleteBlock.onComplete(true, mSaleFlow, null);
    }
}

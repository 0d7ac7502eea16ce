/*
 * Shows a choice dialog with two options and reports the pick through the callback from its
 * arguments: theWxLayout sends success with 0, theZfbLayout sends success with 1, and the cancel
 * image sends failure with no value. Each handler dismisses the dialog after reporting. The
 * inherited wait timer runs only between onResume and onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.ssposult.R;

public class VipRegisterWayDialog extends BaseDialogFragment {
    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;
    Unbinder unbinder;

    /**
     * Stores the callback in the arguments bundle; onCreateView reads it back into mCompleteBlock.
     */
    public static VipRegisterWayDialog getInstance(AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        VipRegisterWayDialog fragment = new VipRegisterWayDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View contentView = inflater.inflate(R.layout.dialog_register_way, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        Bundle args = getArguments();
        if (args != null) {
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.3681, 0.448, 0.6033);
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
        unbinder.unbind();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheImageViewCancelClicked() {
        // The callback runs before the dialog is dismissed, and there is no null check, so a
        // callback must be passed in.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.theWxLayout)
    public void onTheWxLayoutClicked() {
        // 0 and 1 are the only values this dialog sends as a successful result.
        mCompleteBlock.onComplete(true, 0, null);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.theZfbLayout)
    public void onTheZfbLayoutClicked() {
        mCompleteBlock.onComplete(true, 1, null);
        dismissAllowingStateLoss();
    }
}

/*
 * Two-button confirmation dialog that reports the user's choice through a parcelable completion
 * block. The confirm button passes true and the cancel button false, each after dismissal is
 * requested. newInstance stores the block and an optional content string in the fragment
 * arguments, and onCreateView reads them back, so they survive recreation. When the content equals
 * "content" ignoring case, onResume swaps in retry wording for the title and both buttons. The
 * countdown starts on every resume and stops in onDestroyView.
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

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

public class CancelTransDialogFragment extends BaseDialogFragment {
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;

    @BindView(R.id.theCancelButton)
    Button theCancelButton;

    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;

    /**
     * Hides the inherited field of the same name; both button handlers call this one.
     */
    private AsyncCompleteBlockWithParcelable<?> mCompleteBlock;

    /**
     * Null when created with the one-argument newInstance, which leaves the layout's texts in
     * place.
     */
    private String mContent;
    Unbinder unbinder;

    public static CancelTransDialogFragment newInstance(AsyncCompleteBlockWithParcelable<?> completeBlock) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("completeBlock", completeBlock);
        CancelTransDialogFragment fragment = new CancelTransDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    public static CancelTransDialogFragment newInstance(String content,AsyncCompleteBlockWithParcelable<?> completeBlock) {
        Bundle arguments = new Bundle();
        arguments.putString("content",content);
        arguments.putParcelable("completeBlock", completeBlock);
        CancelTransDialogFragment fragment = new CancelTransDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.cancel_trans_dialog_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments both stay null and the buttons only dismiss.
            mCompleteBlock = (AsyncCompleteBlockWithParcelable<?>) arguments.getParcelable("completeBlock");
            mContent = arguments.getString("content");
        }
        unbinder = ButterKnife.bind(this, view);

        return view;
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
        if (mContent != null && mContent.equalsIgnoreCase("content")) {
            theTitleTextView.setText("如果您已支付成功，请点击\n\r【再试一次】或联系店员。");
            theConfirmButton.setText("再试一次");
            theCancelButton.setText("确定返回");
        }

        // Normally 0.7222 by 0.2208 of the screen, or 0.3331 by 0.3516 when ExtFunc.isHp is true.
        setWh(0.7222, 0.2208, 0.3331, 0.3516);
        startWaitTimer();
    }


    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // Dismissal is requested before the callback and commits allowing state loss, so it does
        // not throw after the host has saved its state.
        dismissAllowingStateLoss();
        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(false, null, null);
        }
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(true, null, null);
        }
    }

}

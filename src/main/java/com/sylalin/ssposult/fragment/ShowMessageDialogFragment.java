/*
 * Shows a fixed prompt with a single confirm button and reports the result through an optional
 * completion callback. The factories store the callback, and optionally a content string, in the
 * fragment arguments; onCreateView reads them back and binds the views. onResume overwrites the
 * title and confirm label and hides the cancel button, so in practice only confirm is reachable.
 * Confirm or cancel dismisses the dialog and then invokes the callback, if one was given, with
 * true or false and no payload.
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

public class ShowMessageDialogFragment extends BaseDialogFragment {
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    Unbinder unbinder;

    /**
     * Wildcard type, so the handlers can only pass null as the payload.
     */
    private AsyncCompleteBlockWithParcelable<?> mCompleteBlock;
    private String mContent;

    public static ShowMessageDialogFragment newInstance(String content, AsyncCompleteBlockWithParcelable<?> completeBlock) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putParcelable("completeBlock", completeBlock);
        ShowMessageDialogFragment fragment = new ShowMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the content key out, so mContent reads back as null.
     */
    public static ShowMessageDialogFragment newInstance(AsyncCompleteBlockWithParcelable<?> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        ShowMessageDialogFragment fragment = new ShowMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.cancel_trans_dialog_fragment, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The callback may be absent; both handlers check for null before using it.
            mCompleteBlock = bundle.getParcelable("completeBlock");
            mContent = bundle.getString("content");
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Stops the wait timer when the view is torn down, rather than in onStop.
        stopWaitTimer();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // Dismisses first, then reports confirm; unlike cancel, no fast-click check is done here.
        dismissAllowingStateLoss();
        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(true, null, null);
        }
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        // Taps within 500 ms of the previous one are ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(false, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so these texts and the hidden cancel button override whatever the
        // layout sets.
        theTitleTextView.setText("请输入会员信息");
        theConfirmButton.setText("确认");
        theCancelButton.setVisibility(View.GONE);
        // Sizes the dialog with four fractional values passed to the base class's setWh, then
        // starts the wait timer.
        setWh(0.7222, 0.2208, 0.3331, 0.3516);
        startWaitTimer();
    }
}

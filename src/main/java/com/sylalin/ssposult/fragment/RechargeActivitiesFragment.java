/*
 * Builds the recharge offer dialog from two system parameters read through DbDao when the view is
 * created. SelfPosVCMainTitle becomes the title, falling back to 特惠充值 when it is empty, and
 * SelfPosVCSubTitle becomes the body. The 我知道了 button closes the dialog and reports true to the
 * block.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.ssposult.R;

/**
 * Shows the stored-value recharge offer of the "特惠充值" tile in full: the SelfPosVCSubTitle
 * parameter, one "~"-separated part per line. The tile itself shows only the first parts.
 */
public class RechargeActivitiesFragment extends BaseDialogFragment {
    TextView theTitleTextView;
    TextView theContentTextView;
    Button theIKnownButton;
    /**
     * Hides the base class's field of the same name; onCreateView sets both to the same block.
     */
    private AsyncCompleteBlockWithParcelable<Boolean> mCompleteBlock;

    public static RechargeActivitiesFragment newInstance(AsyncCompleteBlockWithParcelable<Boolean> block) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", block);
        RechargeActivitiesFragment fragment = new RechargeActivitiesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_recharge_activities, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The base class keeps the same block for its timeout.
            super.mCompleteBlock = mCompleteBlock = bundle.getParcelable("completeBlock");
        }
        theTitleTextView = view.findViewById(R.id.theTitleTextView);
        theContentTextView = view.findViewById(R.id.theContentTextView);
        theIKnownButton = view.findViewById(R.id.theIKnownButton);

        String title = DbDao.getSysParam("SelfPosVCMainTitle", "");
        theTitleTextView.setText(TextUtils.isEmpty(title) ? "特惠充值" : title);
        StringBuilder content = new StringBuilder();
        // Each "~" part is trimmed and blank parts are skipped. For example, "充100送10~ ~充200送30"
        // gives the two lines 充100送10 and 充200送30, and an empty parameter gives empty text.
        for (String part : DbDao.getSysParam("SelfPosVCSubTitle", "").split("~")) {
            if (!TextUtils.isEmpty(part.trim())) {
                content.append(part.trim()).append("\n");
            }
        }
        // trim() removes the newline left after the last line.
        theContentTextView.setText(content.toString().trim());

        theIKnownButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // Reports true as both the success flag and the result.
            mCompleteBlock.onComplete(true, true, null);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.460, 0.448, 0.761);
        // Paired with stopWaitTimer in onStop.
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }
}

/*
 * Starts from newInstance, which puts the item and the callback into the fragment arguments and
 * shows the dialog. onCreateView reads them back, fills in the item and both weights, writes a
 * log, plays an over or under sound and switches on the warning. Both buttons end in close(),
 * which switches the warning off, dismisses the dialog and passes the accepted flag to the
 * callback. onResume sizes the dialog and starts the base wait timer, and onStop stops that timer.
 */
package com.sylalin.ssposult.weight;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.printer.HisenseUtil;

/**
 * Loss-prevention alarm: the weight that came on the scale for the scanned item is outside the
 * tolerance of its expected weight. The warning light (and buzzer, if set) stays on while the
 * dialog is up. Staff accept the measured weight by scanning the authorization code, which reports
 * true; cancelling reports false and leaves the item without a weight.
 */
public class AlertLampDialogFrag extends BaseDialogFragment {
    TextView theItemNameTextView;
    TextView theExpectWeightTextView;
    TextView theRealWeightTextView;
    Button theConfirmButton;
    Button theCancelButton;

    /**
     * Only read in close(), which calls onComplete(accepted, null, null).
     */
    private AsyncCompleteBlockWithParcelable<Object> mCompleteBlock;

    /**
     * Passing the item and callback as arguments lets onCreateView read them back. The dialog is
     * shown with a null tag.
     */
    public static void newInstance(Activity activity, ItemInfo info, AsyncCompleteBlockWithParcelable<Object> cb) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("itemInfo", info);
        bundle.putParcelable("completeBlock", cb);
        AlertLampDialogFrag fragment = new AlertLampDialogFrag();
        fragment.setArguments(bundle);
        fragment.show(activity.getFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_alert_lamp, container, false);
        ItemInfo info = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = (ItemInfo) bundle.getSerializable("itemInfo");
            // The chained assignment gives the subclass field and the BaseDialogFragment field the
            // same callback.
            super.mCompleteBlock = mCompleteBlock = bundle.getParcelable("completeBlock");
        }
        theItemNameTextView = view.findViewById(R.id.theItemNameTextView);
        theExpectWeightTextView = view.findViewById(R.id.theExpectWeightTextView);
        theRealWeightTextView = view.findViewById(R.id.theRealWeightTextView);
        theConfirmButton = view.findViewById(R.id.theConfirmButton);
        theCancelButton = view.findViewById(R.id.theCancelButton);

        // Without an item, the texts stay as the layout sets them and no log or sound is produced,
        // but the warning at 304 still starts.
        if (info != null) {
            String unit = "kg"; // the scale weighs in kg, whatever the item's sale unit
            theItemNameTextView.setText(String.format("%s  %s", info.item_no, info.item_name == null ? "" : info.item_name));
            theExpectWeightTextView.setText("应有重量: " + ExtFunc.formatDoubleValue4(info.ItemWeight) + unit);
            theRealWeightTextView.setText("实际重量: " + ExtFunc.formatDoubleValue4(info.ItemWeightReal) + unit);
            DbLog.writeLog("防损秤", info.item_no, "重量异常报警 应有:" + info.ItemWeight + " 实际:" + info.ItemWeightReal);
            // A strictly heavier real weight picks the over sound. Equal or lighter picks the
            // under sound. For example, expected 0.500 with real 0.520 plays vc_weight_over.
            PlaySoundManager.getInstance(ApplicationEx.sContext).play(info.ItemWeightReal > info.ItemWeight
                    ? R.raw.vc_weight_over : R.raw.vc_weight_poor);
        }
        // The warning stays on until close() calls ShutDown.
        HisenseUtil.getInstance().Warning();

        theConfirmButton.setOnClickListener(v -> onConfirm());
        theCancelButton.setOnClickListener(v -> {
            // A click that isFastClick(500) flags is dropped, so a double tap cannot close the
            // dialog and report twice.
            if (LimitClickUtil.isFastClick(500)) return;
            close(false);
        });
        return view;
    }

    private void onConfirm() {
        if (LimitClickUtil.isFastClick(500)) return;
        close(true);
    }

    private void close(boolean accepted) {
        // Runs for both buttons, so the warning goes off on accept and on cancel.
        HisenseUtil.getInstance().ShutDown();
        dismissAllowingStateLoss();
        // The callback is null when the arguments carried none. The dialog still closes, but
        // nothing is reported.
        if (mCompleteBlock != null) {
            mCompleteBlock.onComplete(accepted, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again on every resume, after the base onResume, to size the dialog. The wait
        // timer starts here and is paired with stopWaitTimer in onStop.
        setWh(0.7963, 0.460, 0.448, 0.761);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }
}

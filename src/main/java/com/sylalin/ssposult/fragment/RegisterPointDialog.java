/*
 * Shows the points just awarded and reports back through a parcelable completion callback.
 * getInstance puts the callback and point value into the fragment arguments. onCreateView reads
 * them back, renders the point with a leading plus sign and wires the button. A ten-second
 * countdown shown on the button ends the same way as a tap: onComplete(true, 1, null), then
 * dismissal. The timer is restarted on each resume and cancelled on stop.
 */
package com.sylalin.ssposult.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

public class RegisterPointDialog extends BaseDialogFragment {

    @BindView(R.id.theIKnownButton)
    Button theIKnownButton;
    @BindView(R.id.thePoint)
    TextView thePoint;
    Unbinder unbinder;
    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;
    private double point = 0;

    /**
     * Arguments survive fragment recreation, unlike constructor parameters, which is why the
     * callback must be Parcelable.
     */
    public static RegisterPointDialog getInstance(double point, AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        bundle.putDouble("point", point);
        RegisterPointDialog fragment = new RegisterPointDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs ten seconds with one-second ticks. Integer division floors the remaining time, so 9,400
     * ms left shows 9 in the label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        public void onTick(long millisUntilFinished) {
            theIKnownButton.setText(String.format("我知道了(%s)", String.valueOf(millisUntilFinished / 1000)));
        }

        public void onFinish() {
            mCompleteBlock.onComplete(true, 1, null);
            dismissAllowingStateLoss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_register_point, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
            point = bundle.getDouble("point");
        }
        thePoint.setText("+" + ExtFunc.formatDoubleValue(point));
        theIKnownButton.setOnClickListener(v -> {
            mCompleteBlock.onComplete(true, 1, null);
            dismissAllowingStateLoss();
        });

        countDownTimer.start();

        return view;

    }


    @Override
    public void onResume() {
        super.onResume();

        int width;
        int height;
        width = (int) getResources().getDimension(R.dimen.dp_860);
        height = (int) getResources().getDimension(R.dimen.dp_870);

        // Alternate dialog sizes are used when ExtFunc.isHp reports true for the activity.
        if (ExtFunc.isHp(getActivity())) {
            width = (int) getResources().getDimension(R.dimen.dp_612);
            height = (int) getResources().getDimension(R.dimen.dp_584);
        }
        getDialog().getWindow().setLayout(width, height);

        // Cancelling first keeps a single countdown running, since onCreateView already started
        // one. It also gives every return to the foreground a full ten seconds.
        countDownTimer.cancel();
        countDownTimer.start();

    }


    public void onStop() {
        super.onStop();
        // Stops the countdown so it cannot complete and dismiss while the dialog is not visible.
        countDownTimer.cancel();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // the IllegalStateException a plain commit would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


}

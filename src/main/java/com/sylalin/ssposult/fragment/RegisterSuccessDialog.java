/*
 * Shows the registration result with a 我知道了 button that counts down. Both the button and the end
 * of the countdown call the block with success and result 1 and then dismiss. The button cancels
 * the timer first, so the block is not called a second time. The dialog sizes its window itself in
 * onResume and does not start the base wait timer.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

/**
 * Tells a newly registered member that registration succeeded. It reports completion when the
 * button is pressed or when a ten-second countdown runs out.
 */
public class RegisterSuccessDialog extends BaseDialogFragment {

    @BindView(R.id.theIKnownButton)
    Button theIKnownButton;
    Unbinder unbinder;
    /**
     * Only this class's field is set; the base class's field of the same name is left untouched.
     */
    private AsyncCompleteBlockWithParcelable<Integer> mCompleteBlock;

    public static RegisterSuccessDialog getInstance(AsyncCompleteBlockWithParcelable<Integer> completeBlock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        RegisterSuccessDialog fragment = new RegisterSuccessDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs ten seconds with a tick each second. Each tick shows the whole seconds left by integer
     * division, so 6500 ms remaining reads 我知道了(6).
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

        View view = inflater.inflate(R.layout.dialog_register_success, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
        }
        theIKnownButton.setOnClickListener(v -> {
            countDownTimer.cancel();
            mCompleteBlock.onComplete(true, 1, null);
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fixed sizes come from dimension resources, with a smaller pair when ExtFunc.isHp is true
        // for the activity.
        int width = (int) getResources().getDimension(R.dimen.dp_860);
        int height = (int) getResources().getDimension(R.dimen.dp_870);
        if (ExtFunc.isHp(getActivity())) {
            width = (int) getResources().getDimension(R.dimen.dp_612);
            height = (int) getResources().getDimension(R.dimen.dp_584);
        }
        getDialog().getWindow().setLayout(width, height);

        // start() runs the full ten seconds again each time the dialog resumes, since onStop
        // cancels the timer.
        countDownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps onFinish from reporting and dismissing while the dialog is
        // stopped.
        countDownTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}

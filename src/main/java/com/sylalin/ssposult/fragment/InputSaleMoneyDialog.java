/*
 * Lets the user enter a custom amount as a decimal number and hands it back through a parcelable
 * callback taken from the arguments. The edit text is closed to direct and soft-keyboard input and
 * is fed by GeneralKeyboardControl. Confirm rejects empty and negative input, then dismisses and
 * reports success with the parsed value, while the close icon dismisses and reports false. The
 * inherited wait timer runs between onResume and onStop and is reset by typing or confirming.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;

public class InputSaleMoneyDialog extends BaseDialogFragment {
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    Unbinder unbinder;
    /**
     * Read from the arguments in onCreateView; both click handlers call it.
     */
    private AsyncCompleteBlockWithParcelable<Double> mCompleteBlock;

    public static InputSaleMoneyDialog newInstance(AsyncCompleteBlockWithParcelable<Double> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        InputSaleMoneyDialog fragment = new InputSaleMoneyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.dialog_input_sale_money, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
        }
        // Suppresses the system soft keyboard and disables the field, so text reaches it through
        // the keyboard control installed below rather than by direct typing.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setEnabled(false);

        GeneralKeyboardControl
                .install(theInputEditText, view, 11)
                .setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.7578);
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

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        // Clears the previous message on each attempt; its visibility is left as it was.
        theMessageTextView.setText("");
        if (theInputEditText.getText().toString().length() == 0) {
            theMessageTextView.setVisibility(View.VISIBLE);
            theMessageTextView.setText("请输入自定义金额");
            return;
        }
        // Zero passes the check below and is accepted, so "0" completes with 0.0, while "-5" gives
        // -5.0 and is rejected.
        double money = ExtFunc.parseDouble(theInputEditText.getText().toString());
        if (money < 0.0) {
            theMessageTextView.setVisibility(View.VISIBLE);
            theMessageTextView.setText("请输入正确的自定义金额");
            return;
        }
        // Here dismissal comes before the callback, the reverse of the order used in the
        // salesperson dialog.
        dismissAllowingStateLoss();
        mCompleteBlock.onComplete(true, money, null);
    }

    @OnClick(R.id.theCloseImageView)
    public void onTheCloseImageViewClicked() {
        dismissAllowingStateLoss();
        // Reports cancellation with no amount.
        mCompleteBlock.onComplete(false, null, null);
    }

}

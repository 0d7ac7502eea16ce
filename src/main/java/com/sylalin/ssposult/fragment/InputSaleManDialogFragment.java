/*
 * Asks for a salesperson code, checks it against the server and reports the outcome through a
 * parcelable callback passed in at construction. newInstance puts the callback in the arguments,
 * and onCreateView binds the views, reads the callback back and wires the keyboard. The confirm
 * button strips spaces and calls query, which posts a SaleManQuery request; query then either
 * shows an error or completes the callback with the code and dismisses the dialog. The cancel icon
 * completes the callback with false instead. onResume starts and onStop stops the inherited wait
 * timer, and typing or confirming resets mWaitSecond to MAX_WAIT_SECOND.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;

public class InputSaleManDialogFragment extends BaseDialogFragment {

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theKeyboardLayout)
    View theKeyboardLayout;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    /**
     * Set in onCreateView and released in onDestroyView; after that the bound view fields are
     * null.
     */
    Unbinder unbinder;
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;

    /**
     * The callback travels in the argument bundle rather than a plain field, so it is still
     * available when the system recreates the fragment from its saved arguments.
     */
    public static InputSaleManDialogFragment newInstance(AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        InputSaleManDialogFragment fragment = new InputSaleManDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View view = inflater.inflate(R.layout.input_saleman_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stores the callback both in the base class field and in this class's own field of
            // the same name, which hides the inherited one; the base class sees the same object.
            super.mCompleteBlock = mCompleteBlock = bundle.getParcelable("completeBlock");
        }

        GeneralKeyboardControl
                .install(theInputEditText, view, 18)
                .setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);

        // Log failures are swallowed so a logging error does not stop the view from being
        // returned.
        try {
            DbLog.writeLog("销售", BillNoUtil.getBillNo(), "进入营业员界面");
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Plays the voice prompt each time the dialog enters the started state, including after it
        // returns from the background.
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_saleman);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.7409);
        // Paired with stopWaitTimer in onStop, so the timer is stopped whenever the dialog stops
        // and is started again on resume.
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {
        // Reports cancellation with success false and no code, then dismisses.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btnClear)
    public void onClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        // The message view is made visible here, before validation or the query, so any error text
        // that query writes later is shown.
        theMessageTextView.setVisibility(View.VISIBLE);
        // Only plain spaces are removed, so "  " counts as empty and " 12 3" is looked up as
        // "123"; tabs and other whitespace are kept.
        if (theInputEditText.getText().toString().replace(" ", "").length() == 0) {
            theMessageTextView.setText("请输入营业员编号");
            return;
        }
        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    private void query(final String saleManCode) {
        GeneralQueryRequest request = new GeneralQueryRequest("SaleManQuery", new GeneralQueryParam("searchText", saleManCode));
        theProgressBar.setVisibility(View.VISIBLE);
        Http.asyncPostWithEncryption(getActivity(), WebApi.fullApi("call/GeneralQuery/Request"), request.toJson(), true, (code, result, errorMessage) -> {
            // The response may arrive after the dialog was dismissed or its views unbound; in that
            // case nothing is touched.
            if (!isVisible()) return;
            theProgressBar.setVisibility(View.GONE);
            if (code != HttpResultCode.SUCCESS) {
                theMessageTextView.setText(String.format("营业员查询失败:%s", errorMessage));
            } else {
                try {
                    // When Data is reported null the code is shown as not found; otherwise the
                    // entered code, not anything read from Data, is passed to the callback.
                    if (result.isNull("Data")) {
                        theMessageTextView.setText(String.format("编号为[%s]的营业员不存在", saleManCode));
                    } else {
                        mCompleteBlock.onComplete(true, saleManCode, null);
                        dismissAllowingStateLoss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    theMessageTextView.setText(String.format("营业员查询失败:%s", ex.getLocalizedMessage()));
                }
            }
        });
    }
}

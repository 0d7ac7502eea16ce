/*
 * Cashier login dialog. The operator id field is prefilled. Both fields use an in-app keypad from
 * GeneralKeyboardControl instead of the system keyboard, and the isShowJp checkbox can bring the
 * system keyboard up for the password. Confirm posts OperId and Password to the Operator/Login
 * API. On a successful reply, the first three characters of Data.stringValue must equal "111"
 * before the callback gets true. Each keypad text change resets the base class countdown
 * mWaitSecond to MAX_WAIT_SECOND; the timer starts in onResume and stops in onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;

import org.json.JSONObject;

public class InputCashierDialog extends BaseDialogFragment {

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theInputPassEditText)
    EditText theInputPassEditText;
    @BindView(R.id.isShowJp)
    CheckBox isShowJp;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    Unbinder unbinder;

    /**
     * This is read from the arguments and shared with the base class's mCompleteBlock. The cancel
     * and success paths call it without a null check.
     */
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;

    public static InputCashierDialog newInstance(
            AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle args = new Bundle();

        args.putParcelable("completeBlock", completeBlock);

        InputCashierDialog fragment = new InputCashierDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View rootView = inflater.inflate(R.layout.dialog_input_cashier, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundle rootBundle = getArguments();
        if (rootBundle != null) {
            // The base class keeps its own reference to the callback as well
            super.mCompleteBlock = mCompleteBlock = (AsyncCompleteBlockWithParcelable) rootBundle.getParcelable("completeBlock");
        }

        // The id field starts with the current operator id from GCFunc, so often only the password
        // needs typing.
        theInputEditText.setText(GCFunc.getOperID());
        // The system soft keyboard is suppressed on this field so that focus brings up the in-app
        // keypad instead.
        ExtFunc.disableShowSoftInput(theInputEditText);
        // When the id field gains focus, the keypad moves onto it, the system keyboard is hidden,
        // and the checkbox is unchecked so its state matches.
        theInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                keyBoardListen(theInputEditText, rootView);
                ExtFunc.hideKeyboard(theInputPassEditText);
                isShowJp.setChecked(false);
            }
        });
        ExtFunc.disableShowSoftInput(theInputPassEditText);
        theInputPassEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                keyBoardListen(theInputPassEditText, rootView);
            }
        });
        // Focus is requested after the listeners are attached, so the password listener can move
        // the keypad to the password field when it gains focus.
        theInputPassEditText.requestFocus();
        // A logging failure is swallowed, so the dialog still opens.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入收银员登录界面");
        } catch (Exception e) {
        }
        // Checking the box focuses the password field and shows the system keyboard; unchecking it
        // hides that keyboard.
        isShowJp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                theInputPassEditText.requestFocus();
                ExtFunc.showKeyboard(theInputPassEditText);
            } else {
                ExtFunc.hideKeyboard(theInputPassEditText);
            }
        });
        // Touching the background hides the system keyboard and unchecks the box. Returning true
        // consumes the touch.
        rootView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ExtFunc.hideKeyboard(theInputPassEditText);
                isShowJp.setChecked(false);
            }
            return true;
        });
        return rootView;
    }

    /**
     * A keypad is installed on every focus gain, passing 18 as given. Its text-change hook refills
     * mWaitSecond, so typing keeps the dialog from timing out.
     */
    private void keyBoardListen(EditText editText, View rootView) {
        GeneralKeyboardControl generalKeyboardControl = GeneralKeyboardControl.
                install(editText, rootView, 18);
        generalKeyboardControl.setTextChangedListener(text -> mWaitSecond = MAX_WAIT_SECOND);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The voice prompt plays on every onStart, including when the dialog becomes visible
        // again.
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_cashier);
    }

    @Override
    public void onResume() {
        super.onResume();

        setWh(0.7963, 0.7333,
                0.7291, 0.8112);

        startWaitTimer();
    }

    /**
     * The system keyboard is hidden and the timer stopped whenever the dialog leaves view;
     * onResume starts the timer again.
     */
    @Override
    public void onStop() {
        super.onStop();
        isShowJp.setChecked(false);
        ExtFunc.hideKeyboard(theInputPassEditText);

        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        // The cancel icon dismisses first, then reports false with no data.
        dismiss();
        mCompleteBlock.onComplete(false, null, null);
    }

    /**
     * Only the focused field is cleared. If neither field has focus, the tap does nothing.
     */
    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        if (theInputEditText.isFocused()) {
            theInputEditText.setText("");
        } else if (theInputPassEditText.isFocused()) {
            theInputPassEditText.setText("");
        }
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        ExtFunc.hideKeyboard(theInputPassEditText);
        isShowJp.setChecked(false);
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setVisibility(View.VISIBLE);
        // Only the id is checked for emptiness. An empty password is still sent.
        int e = theInputEditText.getText().toString().length();
        if (e == 0) {
            theMessageTextView.setText("请输入收银员账号");
            theProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // All spaces are removed from both values before sending, so "00 1" goes out as "001".
        query(theInputEditText.getText().toString().replace(" ", ""),
                theInputPassEditText.getText().toString().replace(" ", ""));
    }

    private void query(String operId, String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OperId", operId);
            jsonObject.put("Password", password);
            Http.asyncPostWithEncryption(getActivity(), WebApi.fullApi("call/Operator/Login"),
                    jsonObject, true, (resultCode, jsonObject1, errMessage) -> {
                        // A reply that arrives after the dialog is no longer visible is dropped,
                        // so no views are touched after dismissal.
                        if (isVisible() == false) return;

                        theProgressBar.setVisibility(View.INVISIBLE);
                        // Failures show the error text passed to the callback, and the dialog
                        // stays open for another try.
                        if (resultCode != HttpResultCode.SUCCESS) theMessageTextView.setText(errMessage);
                        else {
                            try {
                                jsonObject1 = jsonObject1.getJSONObject("Data");
                                // Example: a stringValue of "111xyz" gives "111", which passes. A
                                // value shorter than three characters makes substring throw, and
                                // the catch below shows that as a login failure.
                                String cashier = jsonObject1.get("stringValue").toString().substring(0, 3);
                                if (cashier.equals("111")) {
                                    // The callback gets true and "111" before dismissal.
                                    mCompleteBlock.onComplete(true, cashier, null);
                                    dismissAllowingStateLoss();
                                } else theMessageTextView.setText("收银员没有权限！");
                            } catch (Exception e) {
                                e.printStackTrace();
                                theMessageTextView.setText(String.format("收银员登录失败:%s", e.getLocalizedMessage()));
                            }
                        }
                    });
        } catch (Exception err) {
            // An error while building or sending the request is only printed.
            err.printStackTrace();
        }
    }
}

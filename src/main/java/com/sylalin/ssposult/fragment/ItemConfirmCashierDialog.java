/*
 * Shows a cashier sign-in prompt and reports the result through a parcelable completion block
 * passed in the arguments. newInstance packs the block and an optional notice, and onCreateView
 * unpacks them, prefills the operator ID and routes both inputs through an on-screen keypad whose
 * edits reset the base class's mWaitSecond. Confirm posts the ID and password to the operator
 * login endpoint. Only a reply whose stringValue starts with "111" completes with true and closes
 * the dialog; any other outcome keeps it open with a message. onResume starts the base wait timer
 * and onStop stops it.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

public class ItemConfirmCashierDialog extends BaseDialogFragment {
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock = null;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.msg)
    TextView msg;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theInputPassEditText)
    EditText theInputPassEditText;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.isShowJp)
    CheckBox isShowJp;
    Unbinder unbinder;

    /**
     * The callback travels as a Parcelable in the arguments, so it is restored if the framework
     * re-creates the fragment from its saved arguments.
     */
    public static ItemConfirmCashierDialog newInstance(AsyncCompleteBlockWithParcelable<String> completeBlock, String msg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        bundle.putString("msg", msg);
        ItemConfirmCashierDialog fragment = new ItemConfirmCashierDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String itemMsg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_input_cashier, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            mCompleteBlock = mArgs.getParcelable("completeBlock");
            itemMsg = mArgs.getString("msg", "");
            // The same block is handed to the base class so that base-class code, such as its
            // timer handling, reports through the callback the caller supplied.
            super.mCompleteBlock = mCompleteBlock;
        }
        theImageViewCancel.setVisibility(View.INVISIBLE);
        // An empty or missing notice leaves the layout's default text and colour in place.
        if(!TextUtils.isEmpty(itemMsg)) {
            msg.setText(itemMsg);
            msg.setTextColor(getActivity().getResources().getColor(R.color.lightRed));
        }
        theInputEditText.setText(GCFunc.getOperID());
        // Both fields suppress the system soft keyboard so the in-layout keypad drives input; the
        // system keyboard then appears only through the isShowJp toggle.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                // Each time a field gains focus, the keypad is re-installed against that field, so
                // keypad presses go to whichever field last had focus.
                keyBoardListen(theInputEditText, view);
                ExtFunc.hideKeyboard(theInputPassEditText);
                isShowJp.setChecked(false);;
            }
        });
        ExtFunc.disableShowSoftInput(theInputPassEditText);
        theInputPassEditText.setOnFocusChangeListener((view1, hasFocus) -> {
            if(hasFocus) {
                keyBoardListen(theInputPassEditText, view);
            }
        });
        // The focus listener is already registered, so this call also attaches the keypad to the
        // password field when the dialog opens.
        theInputPassEditText.requestFocus();
        try{
            // Logging failures are swallowed so that a log write can never stop the dialog from
            // opening.
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(),"进入收银员登录界面");
        } catch(Exception e){}

        isShowJp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //获取焦点
                theInputPassEditText.requestFocus();
                //显示软键盘
                ExtFunc.showKeyboard(theInputPassEditText);
            } else {
                ExtFunc.hideKeyboard(theInputPassEditText);
            }
        });

        // Returning true consumes every touch on the background; a press outside the fields hides
        // the system keyboard and clears the toggle.
        view.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ExtFunc.hideKeyboard(theInputPassEditText);
                isShowJp.setChecked(false);
            }
            return true;
        });
        return view;
    }

    private void keyBoardListen(EditText input, View view) {
        GeneralKeyboardControl.install(input, view, 18)
                .setTextChangedListener(newText -> {
                    // Any text change resets the base class's mWaitSecond to MAX_WAIT_SECOND.
                    mWaitSecond = MAX_WAIT_SECOND;
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_cashier);
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.8112);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the toggle and hiding the keyboard here stops the system keyboard from
        // lingering after the dialog leaves the screen; onResume restarts the timer this stops.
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
        dismiss();
        mCompleteBlock.onComplete(false, null, null);
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        // Only the field that has focus is cleared; if neither has focus nothing happens.
        if(theInputEditText.isFocused()) {
            theInputEditText.setText("");
        } else if(theInputPassEditText.isFocused()) {
            theInputPassEditText.setText("");
        }
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        ExtFunc.hideKeyboard(theInputPassEditText);
        isShowJp.setChecked(false);
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setVisibility(View.VISIBLE);
        // Only the account is checked here; an empty password is still sent to the server.
        if(theInputEditText.getText().toString().length()==0) {
            theMessageTextView.setText("请输入收银员账号");
            theProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Spaces are removed from both values, so "10 01" is sent as "1001".
        query(theInputEditText.getText().toString().replace(" ",""), theInputPassEditText.getText().toString().replace(" ",""));
    }

    private void query(String operId, String password) {
        try {
            JSONObject params = new JSONObject();
            params.put("OperId", operId);
            params.put("Password", password);

            Http.asyncPostWithEncryption(getActivity(), WebApi.fullApi("call/Operator/Login"), params, true,
                    (resultCode, data, message) -> {
                        // The reply can arrive after the dialog was dismissed and its views
                        // unbound, when the bound fields are null, so a hidden dialog ignores it.
                        if (!isVisible()) {
                            return;
                        }
                        theProgressBar.setVisibility(View.INVISIBLE);
                        if (resultCode != HttpResultCode.SUCCESS) {
                            theMessageTextView.setText(message);
                            return;
                        }
                        try {
                            // Only the first three characters count: "1110" becomes "111" and
                            // succeeds, while "101x" shows the no-permission message. A value
                            // shorter than three characters throws, and the catch below reports it
                            // as a failed login.
                            String res = data.getJSONObject("Data").get("stringValue").toString().substring(0,3);
                            if(res.equals("111")) {
                                mCompleteBlock.onComplete(true, res, null);
                                // dismissAllowingStateLoss avoids the IllegalStateException a
                                // plain dismiss can throw when this reply arrives after the
                                // activity has saved its state.
                                dismissAllowingStateLoss();
                            } else {
                                theMessageTextView.setText("收银员没有权限！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            theMessageTextView.setText(String.format("收银员登录失败:%s", e.getLocalizedMessage()));
                        }
                    });
        } catch (Exception e) {
            // Only building the JSON request can fail here; such an error is printed and the
            // progress bar stays visible.
            e.printStackTrace();
        }
    }
}

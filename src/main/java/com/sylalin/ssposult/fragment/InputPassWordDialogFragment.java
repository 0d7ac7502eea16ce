/*
 * Asks for a stored-value card password on an in-dialog keypad and reports success or cancel to
 * the AsyncCompleteBlockWithParcelable given to newInstance. The expected password, the saving
 * number and the isOneCard flag come in through the arguments Bundle and are read in onCreateView.
 * Confirm and settleCode remove spaces and call query. query compares the text locally with
 * mPassword, or, when isOneCard is not 1 and isYvip() is true, checks it remotely with
 * Rect.CheckPasswordForSxposflag10. The completion block always receives "" as its result, so only
 * the success flag carries the outcome.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.Rect;

public class InputPassWordDialogFragment extends BaseDialogFragment {

    Unbinder unbinder;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;

    /**
     * Caller's callback; its result argument is always "".
     */
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;
    /**
     * Expected password for the local check and saving number for the remote check, both taken
     * from the arguments; either one is null when absent.
     */
    private String mPassword,mSavingNo;
    /**
     * A value of 1 forces the local password comparison in query, whatever isYvip() returns.
     */
    private int isOneCard;

    public InputPassWordDialogFragment() {
    }


    /**
     * Packs every input into the arguments Bundle under the keys that onCreateView reads back.
     */
    public static InputPassWordDialogFragment newInstance(String SavingNo,String Password,int isOneCard,AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle args = new Bundle();
        args.putString("savingNo", SavingNo);
        args.putString("password", Password);
        args.putInt("isOneCard", isOneCard);
        args.putParcelable("completeBlock", completeBlock);
        InputPassWordDialogFragment fragment = new InputPassWordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupTheme();

        View v = inflater.inflate(R.layout.input_pass_word_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        final Bundle args = getArguments();

        if (args != null) {
            mPassword = args.getString("password");
            mSavingNo = args.getString("savingNo");
            isOneCard = args.getInt("isOneCard");
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        ExtFunc.disableShowSoftInput(theInputEditText);
        GeneralKeyboardControl control = GeneralKeyboardControl.install(theInputEditText, v,18);
        // Typing resets the wait counter and re-enables the input field.
        control.setTextChangedListener(s -> {
            mWaitSecond = MAX_WAIT_SECOND;
            theInputEditText.setEnabled(true);
        });

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        startWaitTimer();
        setWh(0.7963,0.7333,0.7291,0.7409);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startWaitTimer in onResume.
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Shows the message line and prompts when the field is empty; otherwise queries the text with
     * spaces removed, so "12 34" is checked as "1234".
     */
    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;

        // 显示提示消息
        theMessageTextView.setVisibility(View.VISIBLE);
        // 校验储值卡密码
        if(theInputEditText.getText().toString().length() == 0){
            theMessageTextView.setText("请输入储值卡密码");
            return;
        }
        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    /**
     * An external code goes straight to query without being shown in the field; a null or empty
     * code only resets the wait counter.
     */
    @Override
    public void settleCode(String code) {
        mWaitSecond = MAX_WAIT_SECOND;
        if (!TextUtils.isEmpty(code)){
            query(code.replace(" ", ""));
        }
    }

    /**
     * Empties the field; the dialog stays open.
     */
    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        theInputEditText.setText("");
    }

    /**
     * Reports a cancel as (false, "", null), so the caller gets no reason text, then closes even
     * if state was already saved.
     */
    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        mCompleteBlock.onComplete(false, "",null);
        dismissAllowingStateLoss();
    }

    /**
     * The local path is an exact, case-sensitive match against mPassword. With mPassword "1234",
     * input "1234" succeeds and closes the dialog, while "1235" shows the wrong-password text and
     * leaves it open. A null mPassword never matches. The remote path shows the progress bar and
     * waits for the check.
     */
    private void query(String password){
        if (isOneCard == 1 || !isYvip()){
            if (!password.equals(mPassword)){
                theMessageTextView.setText("密码错误！");
                return;
            }
            mCompleteBlock.onComplete(true, "",null);
            dismissAllowingStateLoss();
            return;
        }
        if(theProgressBar != null){
            theProgressBar.setVisibility(View.VISIBLE);
        }
        // Skips the reply if the dialog is no longer visible. On failure it shows errDesc, or the
        // default wrong-password text when errDesc is empty, and keeps the dialog open for another
        // try.
        Rect.CheckPasswordForSxposflag10(getActivity(), mSavingNo, password, (success, result, errDesc) -> {
            if (!isVisible()){
                return;
            }
            theProgressBar.setVisibility(View.GONE);
            if (!success){
                theMessageTextView.setText(TextUtils.isEmpty(errDesc) ? "密码错误！" : errDesc);
                return;
            }
            mCompleteBlock.onComplete(true, "",null);
            dismissAllowingStateLoss();
        });
    }
}

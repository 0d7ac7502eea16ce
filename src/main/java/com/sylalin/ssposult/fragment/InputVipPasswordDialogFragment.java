/*
 * Collects a member card number from the on-screen keypad, scanner key events or an RF card read,
 * plus an optional password, then looks the member up and verifies them. Confirm, a scan and a
 * card read all lead to query(). On success, query() stores mVipInfo and calls validateVipInfo, or
 * validateVipInfo10 when isYvip() holds. Once the password passes, a member without an openid is
 * shown the registration QR dialog. Otherwise flag 0 goes through authorizeLogin and then
 * getScreenActivity, and any other flag hands the VipInfo straight to the completion block.
 * mVipInfo is shared state: any edit to the card field clears it, so the next confirm queries
 * again.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.AsteriskPasswordTransformationMethod;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.readcard.RFCardControl;
import com.sylalin.ssposult.readcard.RFCardReadService;
import com.sylalin.ssposult.util.Rect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Acts as its own dialog key listener, so scanner keystrokes reach scannerKeyEventHelper. It is
 * also the RF card delegate, so card reads arrive in onReadCardComplete.
 */
public class InputVipPasswordDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, RFCardControl.RFCardDelegate {

    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theInputPassEditText)
    EditText theInputPassEditText;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theFaceLayout)
    LinearLayout theFaceLayout;
    @BindView(R.id.theExtraFaceLayout)
    LinearLayout theExtraFaceLayout;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view fields
     * are null after that.
     */
    Unbinder unbinder;

    private String billNo;

    /**
     * Read back from the arguments Bundle; cancel and the success paths report through it before
     * dismissing.
     */
    private AsyncCompleteBlockWithParcelable<VipInfo> mCompleteBlock;

    /**
     * The member found by the last successful query. While it is non-null, confirm skips the
     * lookup and goes straight to password validation. Text edits and clear() reset it.
     */
    private VipInfo mVipInfo;

    private String mToken;

    /**
     * Only matters once a verified member has an openid: 0 leads into authorizeLogin, any other
     * value returns the VipInfo to mCompleteBlock at once.
     */
    private int flag = 0;//0作为登录，1获取会员信息

    /**
     * Receives every dialog key event from onKey; settleCode is the callback it is built with.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    /**
     * Keeps the completion block and flag in the arguments Bundle so they survive fragment
     * re-creation, which is why the block must be Parcelable.
     */
    public static InputVipPasswordDialogFragment newInstance(int flag,
            AsyncCompleteBlockWithParcelable<VipInfo> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        args.putInt("flag", flag);

        InputVipPasswordDialogFragment fragment = new InputVipPasswordDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View theView = inflater.inflate(R.layout.input_vip_password_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, theView);
        Bundle args = getArguments();
        if (args != null) {
            // newInstance is the expected entry point: cancel and the success paths call
            // mCompleteBlock directly, so it must be supplied here.
            mCompleteBlock = args.getParcelable("completeBlock");

            flag = args.getInt("flag", 0);
        }

        if (!DbDao.getSysParam("SelfPosFaceButton", "0").equals("1") || !isFaceRegister()) //"人脸识别登入"开关未打开
        {
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.GONE);
        }
        //屏蔽人脸功能
        theFaceLayout.setVisibility(View.GONE);
        theExtraFaceLayout.setVisibility(View.GONE);

        theInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the card number, including clear(), a scanned code or a card read,
                // drops the previous member so the next confirm runs a fresh query.
                mVipInfo = null;
            }
        });

        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        theInputEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // The on-screen keypad attaches to whichever of the two fields gains focus.
                keyBoardListen(theInputEditText, theView);
            }
        });
        theInputEditText.requestFocus();

        ExtFunc.disableShowSoftInput(theInputPassEditText);
        theInputPassEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                keyBoardListen(theInputPassEditText, theView);
            }
        });

        // Routes hardware key events into onKey.
        getDialog().setOnKeyListener(this);

        billNo = BillNoUtil.getBillNo();

        // Reading starts with the view and stops in onDestroyView, so results arrive only while
        // the dialog's view exists.
        RFCardReadService.shareInstance().startReadCard(getActivity(), this);

        return theView;
    }

    private void keyBoardListen(EditText theEditText, View theView) {
        // Each keypad keystroke resets mWaitSecond to MAX_WAIT_SECOND, so typing counts as
        // activity for the wait timer.
        GeneralKeyboardControl.install(theEditText, theView, 18)
                .setTextChangedListener(text -> mWaitSecond = MAX_WAIT_SECOND);
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_vip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer runs from onResume to onStop. A query success restarts it, and so does closing
        // the QR dialog.
        startWaitTimer();
        setWh(0.7963, 0.8112, 0.7291, 0.9232);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; the async callbacks check isVisible() before touching
        // them.
        unbinder.unbind();
        RFCardReadService.shareInstance().stop();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        theMessageTextView.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        // 如果没有输入直接返回
        if (theInputEditText.getText().toString().replace(" ", "").length() == 0) {
            theMessageTextView.setText("请输入会员卡号");
            return;
        }
        String co = theInputEditText.getText().toString().replace(" ", "");

        // The first confirm looks the member up, and query() continues into validation by itself.
        // A later confirm with a member already found, for example once the password is typed,
        // only re-validates.
        if (mVipInfo == null) {
            query(co);
        } else {
            if (isYvip()) {
                validateVipInfo10(theInputPassEditText.getText().toString(), mVipInfo);
            } else {
                validateVipInfo(theInputPassEditText.getText().toString(), mVipInfo);
            }

        }
    }

    /**
     * isYvip() 时用这个方法，在服务端校验密码
     */
    private void validateVipInfo10(String thePass, VipInfo vipInfo) {
        // The server decides pass or fail for this card and password; the branches after success
        // match validateVipInfo's local path.
        Rect.CheckPasswordForSxposflag10(getActivity(), vipInfo.card_id, thePass, (ok, baseResult, message) -> {
            // The dialog may have been dismissed while the request ran; its views are left alone
            // then.
            if (!isVisible()) {
                return;
            }

            if (!ok) {
                theMessageTextView.setText(TextUtils.isEmpty(message) ? "密码错误！" : message);
            } else {
                String openid = vipInfo.openid;
                // Verified members with no openid get the registration QR dialog instead of a
                // login or a direct result.
                if (openid == null || openid.equalsIgnoreCase(""))//不存在第三方openid
                {
                    showVipRegisterQrCode();
                    dismissAllowingStateLoss();
                } else {
                    if (flag == 0) {
                        authorizeLogin(vipInfo.card_id, openid);
                    } else {
                        mCompleteBlock.onComplete(true, vipInfo, "");
                        dismissAllowingStateLoss();
                    }

                }
                // Resets both fields and mVipInfo after any success, even while authorizeLogin is
                // still pending.
                clear();
            }
        });
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;
        // Only the focused field is cleared; if neither has focus, nothing changes.
        if (theInputEditText.isFocused()) {
            theInputEditText.setText("");
        }
        if (theInputPassEditText.isFocused()) {
            theInputPassEditText.setText("");
        }
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        // Cancel reports failure with no member and no message.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    private void query(String text) {
        GeneralQueryRequest request = new GeneralQueryRequest("MemberQueryForVip", new GeneralQueryParam("searchText", text));
        request.addParam(new GeneralQueryParam("searchType", "1"));//0:手机号，1:会员卡号

        //查询会员卡号
        theProgressBar.setVisibility(View.VISIBLE);
        // The callback re-enables the card field, which settleCode disables on a scan, and moves
        // the cursor to the end of the text.
        Rect.queryVipInfo(getActivity(), request, "会员登录", 2, text, (ok, vipInfo, error) -> {
            if (!isVisible()) {
                return;
            }

            theProgressBar.setVisibility(View.GONE);

            try {
                theInputEditText.setEnabled(true);
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!ok) {
                theMessageTextView.setText(error);
            } else {
                try {
                    // The password is read as it stands now, so a scan or card read with the
                    // password already typed can finish in one step.
                    String thePass = theInputPassEditText.getText().toString();
                    theMessageTextView.setText("");
                    // Stored before validation so that a missing or wrong password keeps the
                    // member cached; the user then only fixes the password and confirms again.
                    this.mVipInfo = vipInfo;

                    if (isYvip()) {
                        validateVipInfo10(thePass, vipInfo);
                    } else {
                        validateVipInfo(thePass, vipInfo);
                    }
                    startWaitTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                    theMessageTextView.setText(String.format("会员查询发生异常：%s", getExceptionTrace(e)));
                }

            }

        });
    }

    /**
     * Captures printStackTrace output into a String, decoded with the platform default charset; if
     * that throws, it falls back to the throwable's localized message.
     */
    public static String getExceptionTrace(Throwable t) {
        try {
            ByteArrayOutputStream myArrayOS = new ByteArrayOutputStream();
            PrintStream myPrintStream = new PrintStream(myArrayOS);
            t.printStackTrace(myPrintStream);

            String reason = new String(myArrayOS.toByteArray());
            myArrayOS.close();
            myPrintStream.close();
            return reason;
        } catch (Exception ex) {
            return t.getLocalizedMessage();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed, so the dialog and the focused field still
        // handle it after the scanner helper sees it.
        scannerKeyEventHelper.analysisKeyEvent(event);

        return false;
    }

    @Override
    public void settleCode(String code) {
        //出现扫码枪，则输入框disabled
        theInputEditText.setEnabled(false);
        //isYimin 模式下，输入框不显示扫码的条码
        if (isYimin()) {
            theInputEditText.setText("");
        } else {
            theInputEditText.setText(code);
        }

        // When LimitClickUtil.isFastClick(1000) reports a repeat, the code is dropped and the
        // field re-enabled. Otherwise the field stays disabled until query's callback re-enables
        // it.
        if (LimitClickUtil.isFastClick(1000)) {
            theInputEditText.setEnabled(true);
            return;
        }

        // The query uses the raw code even in isYimin mode, where the field shows nothing.
        if (!TextUtils.isEmpty(code)) {
            String co = code.replace(" ", "");
            theMessageTextView.setVisibility(View.VISIBLE);
            query(co);
        }
    }

    //校验密码是否正确，查看vip有没有openid
    private void validateVipInfo(String thePass, VipInfo vipInfo) {
        String openid = vipInfo.openid;
        // An empty stored password means none is required, so whatever was typed is ignored.
        if (vipInfo.password.equalsIgnoreCase("")) {
            if (openid == null || openid.equalsIgnoreCase(""))//不存在第三方openid
            {
                showVipRegisterQrCode();
                dismissAllowingStateLoss();
            } else {
                if (flag == 0) {
                    authorizeLogin(vipInfo.card_id, openid);
                } else {
                    mCompleteBlock.onComplete(true, vipInfo, "");
                    dismissAllowingStateLoss();
                }

            }
            clear();
        } else {
            // From here a password is required, so focus moves to the password field, and its
            // keypad with it, before any early return.
            theInputPassEditText.requestFocus();

            if (thePass.length() == 0) {
                theMessageTextView.setText("请输入密码");
                return;
            }

            // The comparison ignores case, so a typed "abc" matches a stored "ABC".
            if (!thePass.equalsIgnoreCase(vipInfo.password)) {
                theMessageTextView.setText("密码错误，请核对后重新输入");
                return;
            }

            if (openid == null || openid.equalsIgnoreCase(""))//不存在第三方openid
            {
                showVipRegisterQrCode();
                dismissAllowingStateLoss();
            } else {
                if (flag == 0) {
                    authorizeLogin(vipInfo.card_id, openid);
                } else {
                    mCompleteBlock.onComplete(true, vipInfo, "");
                    dismissAllowingStateLoss();
                }

            }
            clear();
        }
    }

    /**
     * Called after a successful check. Setting the card text also fires the watcher, which nulls
     * mVipInfo again.
     */
    private void clear() {
        mVipInfo = null;
        theInputEditText.setText("");
        theInputPassEditText.setText("");
        theInputEditText.requestFocus();
    }

    private void showVipRegisterQrCode() {
        // Closing the QR dialog only restarts the wait timer. writeToParcel writes nothing, so the
        // callback carries no state when parceled.
        VipRegisterWayQrCodeDialog.getInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

            @Override
            public void onComplete(boolean ok, Integer flag, String error) {
                startWaitTimer();
            }
        }).show(getFragmentManager(), null);
    }

    /**
     * First step of the flag 0 login. On success the returned account is kept in mToken and passed
     * to getScreenActivity, which ends the dialog.
     */
    public void authorizeLogin(String cardNo, String openid) {
        theProgressBar.setVisibility(View.VISIBLE);
        try {
            Rect.authorizeLogin(cardNo, openid, (ok, account, error) -> {
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.GONE);

                try {
                    theInputEditText.setEnabled(true);
                    theInputEditText.setSelection(theInputEditText.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ok) {
                    theMessageTextView.setText(error);
                } else {
                    mToken = account;
                    getScreenActivity(account);
                }

            });
        } catch (Exception e) {
            // Catches exceptions thrown by the call itself; outcomes of the request arrive through
            // ok and error in the callback.
            theMessageTextView.setText(String.format("授权登录出现异常3：%s", e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

    public void getScreenActivity(String token) {
        theProgressBar.setVisibility(View.VISIBLE);

        try {
            Rect.getScreenActivity(token, (ok, data, error) -> {
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.GONE);

                try {
                    theInputEditText.setEnabled(true);
                    theInputEditText.setSelection(theInputEditText.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ok) {
                    theMessageTextView.setText(error);
                } else {
                    // Success reports a null VipInfo with the returned data in the message slot,
                    // unlike the flag 1 path, which passes the member and an empty string.
                    mCompleteBlock.onComplete(true, null, data);
                    dismissAllowingStateLoss();
                }

            });
        } catch (Exception e) {
            theMessageTextView.setText(String.format("获取大屏抽奖活动出现异常3：%s", e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

    @Override
    public void onReadCardComplete(boolean success, String content, String message) {
        try {
            // A good read fills the card field and clicks confirm, so it runs the same path as
            // manual entry. The text change clears mVipInfo, so a fresh query follows.
            if (success && !TextUtils.isEmpty(content)) {
                theInputEditText.setText(content);
                theInputEditText.selectAll();
                theConfirmButton.performClick();
            } else {
                theMessageTextView.setText(String.format("读卡失败:%s", message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

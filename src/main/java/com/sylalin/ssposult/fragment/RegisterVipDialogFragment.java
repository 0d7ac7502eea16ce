/*
 * Runs a dialog that registers a member by mobile number, which is typed on an on-screen keypad or
 * read from a scanner through dialog key events. Confirm or a scanned code first queries whether a
 * member exists for the number. Only when that query succeeds with no member does a second request
 * create one, and the new record goes to the completion callback before the dialog closes. Two
 * optional face-registration entries are shown or hidden from system parameters. An inactivity
 * countdown kept by the base class is reset on input, started on resume, paused while the create
 * request runs and stopped when the dialog stops.
 */
package com.sylalin.ssposult.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.GCFuncAli;
import com.sylalin.ssposult.util.Rect;

public class RegisterVipDialogFragment extends BaseDialogFragment
        implements DialogInterface.OnKeyListener {
    Unbinder unbinder;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;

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

    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    /**
     * Built with this fragment's settleCode, so every code the helper assembles from key events
     * fed in by onKey lands in settleCode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
    /**
     * Read back from the arguments in onCreateView; it stays null if the fragment has no
     * arguments.
     */
    private AsyncCompleteBlockWithParcelable<VipInfo> mCompleteBlock;

    public RegisterVipDialogFragment() {
    }

    /**
     * The callback travels in the arguments Bundle as a Parcelable, so it is restored with the
     * arguments when the framework recreates the fragment.
     */
    public static RegisterVipDialogFragment newInstance(AsyncCompleteBlockWithParcelable<VipInfo> theCompleteBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", theCompleteBlock);
        RegisterVipDialogFragment fragment = new RegisterVipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();

        View theView = inflater.inflate(R.layout.input_vip_dialog_fragment, container, false);
        // bind views
        unbinder = ButterKnife.bind(this, theView);
        theTitleTextView.setText("会员注册");
        theInputEditText.setHint("输入手机号直接注册会员");
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
        }

        //初始化微信
        GCFuncWx.initWxFace(getActivity());

        // Both face entries are hidden unless SelfPosFaceButton is "1" and isFaceRegister() is
        // true. The face-type switch below can only hide more entries, never show them again.
        if (!DbDao.getSysParam("SelfPosFaceButton", "0").equals("1") || !isFaceRegister()) {
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.GONE);
        }

        // Face type 2 keeps only theFaceLayout, 1 keeps only theExtraFaceLayout, 0 hides both, and
        // any other value leaves the result of the check above. Example: the parameter is "1",
        // isFaceRegister() is true and the type is 2, so only theFaceLayout stays visible.
        int swFaceParam = GCFunc.getFaceType();
        if (swFaceParam == 2) {//微信
            theExtraFaceLayout.setVisibility(View.GONE);
        } else if (swFaceParam == 1) {//支付宝
            theFaceLayout.setVisibility(View.GONE);
        } else if (swFaceParam == 0) {//不显示
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.GONE);
        }

        theFaceLayout.setOnClickListener(v -> {
            //注册微信会员
            GCFuncWx.registerWX(getActivity(),mHandler,"");
        });
        theExtraFaceLayout.setOnClickListener(v -> GCFuncAli.registerALI(getActivity(),mHandler,""));

        // The system soft keyboard is suppressed and the field starts disabled; it is enabled
        // again once the keypad changes the text.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setEnabled(false);
        // 输入键盘控制器
        GeneralKeyboardControl theKeyboardControl = GeneralKeyboardControl.install(theInputEditText, theView, 24);
        // Each keypad edit sets mWaitSecond back to MAX_WAIT_SECOND, so typing keeps the dialog
        // from timing out.
        theKeyboardControl.setTextChangedListener(s -> {
            mWaitSecond = MAX_WAIT_SECOND;
            theInputEditText.setEnabled(true);
        });
        // Routes hardware key events, including scanner input, to onKey.
        getDialog().setOnKeyListener(this);
        return theView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 进度条正在显示，不播放语音
        if (theProgressBar != null && theProgressBar.getVisibility() == View.VISIBLE) {
            // While a request is in flight the progress bar is visible, so restarting the dialog
            // then does not replay the input prompt.
            return;
        }
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_vip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown starts on every resume and is stopped in onStop, so it never runs while
        // the dialog is not started.
        startWaitTimer();
        setWh(0.7963, 0.7333, 0.7291, 0.8398);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views bound in onCreateView; a callback that arrives later
        // returns early on its isVisible check.
        unbinder.unbind();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // A press counts as activity and restarts the countdown.
        mWaitSecond = MAX_WAIT_SECOND;
        theMessageTextView.setVisibility(View.VISIBLE);
        if (theInputEditText.getText().toString().length() == 0) {
            theMessageTextView.setText("请输入手机号");
        } else {
            // The format check runs on the raw text; spaces are removed only from the number that
            // is sent.
            if (!ExtFunc.isMobileNO(theInputEditText.getText().toString())) {
                theMessageTextView.setText("请输入正确的手机号");
                return;
            }
            String mob = theInputEditText.getText().toString().replace(" ", "");
            register(mob);
        }
    }

    /**
     * First step of registration: query for an existing member with searchType "1". Only a
     * successful query with a null result continues to register1.
     */
    private void register(final String mob) {
        final GeneralQueryRequest request = new GeneralQueryRequest(
                "MemberQueryForVip", new GeneralQueryParam("searchText", mob));
        request.addParam(new GeneralQueryParam("searchType", "1"));
        theProgressBar.setVisibility(View.VISIBLE);
        Rect.queryVipInfo(getActivity(), request, "会员注册", 0, mob, (success, info, message) -> {
            // 窗体已经Destroy，不做处理
            if (!isVisible()) {
                // The query finishes asynchronously; if the dialog has been dismissed or its view
                // destroyed, the views must not be touched.
                return;
            }
            theProgressBar.setVisibility(View.GONE);
            try {
                // The field may have been disabled by settleCode; it is re-enabled with the cursor
                // at the end so the user can correct the number.
                theInputEditText.setEnabled(true);
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!success) {
                theMessageTextView.setText("会员注册失败！");
            } else {
                try {
                    // 会员不存在时用手机号注册
                    if (info == null) {
                        register1(mob);
                    } else {
                        theMessageTextView.setText("会员已经存在！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while starting the create step restarts the countdown, because
                    // register1 may already have stopped it.
                    startWaitTimer();
                    theMessageTextView.setText(String.format("会员注册发生异常：%s", InputVipDialogFragment.getExceptionTrace(e)));
                }
            }
        });
    }


    /**
     * Creates the member with the mobile number and the operator id from the system parameter
     * operID.
     */
    private void register1(final String mob) {
        // The countdown is paused so the dialog cannot time out while the create request runs;
        // every outcome below restarts it.
        stopWaitTimer();
        final GeneralQueryRequest request = new GeneralQueryRequest(
                "MemberMobForNewVip", new GeneralQueryParam("searchText", mob));
        request.addParam(new GeneralQueryParam("searchType", "1"));
        request.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));
        theProgressBar.setVisibility(View.VISIBLE);
        Rect.registerVipInfo(getActivity(), request, (success, info, message) -> {
            // 窗体已经Destroy，不做处理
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

            if (!success) {
                // On failure the message text from the request is shown as it is.
                theMessageTextView.setText(message);
                startWaitTimer();
            } else {
                try {
                    theMessageTextView.setText("");
                    // The caller gets success and the new VipInfo.
                    mCompleteBlock.onComplete(true, info, null);//把拿到的info回调给调用方
                    // Dismissing with state loss allowed lets the close go through even if the
                    // callback arrives after the host saved its state.
                    dismissAllowingStateLoss();//关闭当前窗体
                    startWaitTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                    startWaitTimer();
                    theMessageTextView.setText(String.format("会员注册发生异常：%s", InputVipDialogFragment.getExceptionTrace(e)));
                }
            }
        });
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        // Tells the caller that registration was cancelled, with no member.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key event is given to the scanner helper, which calls settleCode when it has
        // collected a code.
        scannerKeyEventHelper.analysisKeyEvent(event);
        // Returning false leaves the event to the dialog's normal key handling.
        return false;
    }

    @Override
    public void settleCode(String code) {
        // The scanned code replaces the field text, and the field is disabled while the lookup
        // runs.
        theInputEditText.setEnabled(false);
        theInputEditText.setText(code);
        // A second code within 1000 ms of the last accepted one only re-enables the field, so one
        // scan read twice does not start two registrations.
        if (LimitClickUtil.isFastClick(1000)) {
            theInputEditText.setEnabled(true);
            return;
        }
        // Unlike the confirm button, a scanned code is sent as is, with no mobile-number check or
        // space removal.
        if (!TextUtils.isEmpty(code)){
            theMessageTextView.setVisibility(View.VISIBLE);
            register(code);
        }
    }
}

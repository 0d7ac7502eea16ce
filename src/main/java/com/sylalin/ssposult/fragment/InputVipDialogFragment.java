/*
 * Runs a dialog that identifies a member by typed number, barcode scan, contactless card or face
 * login, then hands the result to the caller's completion block. Typed input, scanner keys
 * (through onKey and settleCode) and card reads (onReadCardComplete, which clicks the confirm
 * button) all end in query, while the face buttons end in queryOpenid. Each remote callback first
 * checks isVisible, hides the progress bar, and re-enables input when manual entry is allowed. It
 * then either reports success and dismisses, or writes the message into theMessageTextView. The
 * card reader is started in onCreateView and stopped in onDestroyView, and the wait timer is
 * started in onResume and stopped in onStop.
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
import android.widget.CheckBox;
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
import com.sylalin.sspos.core.common.GCFunc;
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
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.readcard.RFCardControl;
import com.sylalin.ssposult.readcard.RFCardReadService;
import com.sylalin.ssposult.util.FaceQueryUtil;
import com.sylalin.ssposult.util.Rect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class InputVipDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, RFCardControl.RFCardDelegate {

    /**
     * Stores the completion block in the arguments Bundle under "completeBlock", which is why it
     * must be Parcelable; onCreateView reads it back from the same key.
     */
    public static InputVipDialogFragment newInstance(AsyncCompleteBlockWithParcelable<VipInfo> completeBlock) {
        Bundle args = new Bundle();

        args.putParcelable("completeBlock", completeBlock);
        InputVipDialogFragment fragment = new InputVipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }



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
    @BindView(R.id.notice)
    TextView notice;
    @BindView(R.id.theFaceLayout)
    LinearLayout theFaceLayout;
    @BindView(R.id.theExtraFaceLayout)
    LinearLayout theExtraFaceLayout;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theOneCardCb)
    CheckBox theOneCardCb;

    /**
     * Receives the outcomes: onComplete(false, null, null) on cancel, (true, vipInfo, "1") after a
     * number query, and (true, vipInfo, null) after face login or registration.
     */
    private AsyncCompleteBlockWithParcelable<VipInfo> mCompleteBlock;

    Unbinder unbinder;

    private ScannerKeyEventHelper scannerKeyEventHelper;
    private String billNo;

    public InputVipDialogFragment() {
        // Built in the constructor so the scanner helper exists before onKey can forward any key
        // event; codes it assembles are passed to settleCode.
        scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View rootView = inflater.inflate(R.layout.input_vip_dialog_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
        }

        GCFuncWx.initWxFace(this.getActivity());
        this.billNo = BillNoUtil.getBillNo();
         //人脸按钮样式
        setFaceType();
        // The two face buttons differ only in the provider query (WX or ALI); both report back
        // through queryOpenid with a merchno and an auth code.
        theFaceLayout.setOnClickListener(v -> {
            FaceQueryUtil.getInstance().queryFaceForWX(getActivity(), this, theMessageTextView, this::queryOpenid);
        });

        theExtraFaceLayout.setOnClickListener(v -> {
            FaceQueryUtil.getInstance().queryFaceForALI(getActivity(), this, theMessageTextView, this::queryOpenid);
        });


        // The field is disabled and soft input is suppressed, so text arrives from the on-screen
        // keyboard control, the scanner or the card reader; asterisks mask what is entered.
        ExtFunc.disableShowSoftInput(theInputEditText);
        //会员号
        theInputEditText.setEnabled(false);
        theInputEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        //键盘控制
        if (GCFunc.isCanInputVipNo()) {
            // The listener resets mWaitSecond to MAX_WAIT_SECOND on each change and re-enables the
            // field, which settleCode disables.
            GeneralKeyboardControl keyboardControl =
                    GeneralKeyboardControl.install(theInputEditText, rootView, 24);
            keyboardControl.setTextChangedListener(currentText -> {
                mWaitSecond = MAX_WAIT_SECOND;
                theInputEditText.setEnabled(true);
            });
        } else {
            theInputEditText.setHint("已禁止手输，请扫描会员号");
        }

        // The title check takes precedence over the registration setting: with the title "会员登录"
        // the notice offers login only, whatever isRegisterVip returns.
        if(theTitleTextView.getText().equals("会员登录")){
            notice.setText("刷脸或使用手机号登录会员");
        }else if (GCFunc.isRegisterVip()) {
            notice.setText("刷脸或使用手机号可立即注册会员");
        } else {
            notice.setText("刷脸或使用手机号登录会员");
        }

        // Routes hardware key events, including scanner input, to onKey.
        getDialog().setOnKeyListener(this);

        if (ExtFunc.isOneCardVip()) {
            //一卡一代
            theOneCardCb.setVisibility(View.VISIBLE);
            // Checking one-card mode hides both face buttons; unchecking restores them through
            // setFaceType rather than forcing them visible, so the configured face type and the
            // face settings still apply.
            theOneCardCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    theFaceLayout.setVisibility(View.GONE);
                    theExtraFaceLayout.setVisibility(View.GONE);
                } else {
                    setFaceType();
                }
            });
        }
        // Starts card reading with this fragment as the delegate; results arrive at
        // onReadCardComplete, and reading is stopped in onDestroyView.
        RFCardReadService.shareInstance().startReadCard(getActivity(), this);

        return rootView;
    }

    //人脸按钮显示配置
    private void setFaceType(){
        // Face type 0 hides both buttons, 1 shows only the extra (ALI) button, 2 only the WX
        // button, and 3 both; other values leave visibility as laid out.
        int faceType = GCFunc.getFaceType();
        if (faceType == 2) {
            //只有微信刷脸
            theFaceLayout.setVisibility(View.VISIBLE);
            theExtraFaceLayout.setVisibility(View.GONE);
        } else if (faceType == 1) {
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.VISIBLE);
        } else if (faceType == 3) {
            theFaceLayout.setVisibility(View.VISIBLE);
            theExtraFaceLayout.setVisibility(View.VISIBLE);
        } else if (faceType == 0) {
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.GONE);
        }
        // Overrides the face type: unless SelfPosFaceButton is "1" and isFaceRegister() is true,
        // both buttons are hidden. For example, type 3 with SelfPosFaceButton "0" shows neither
        // button.
        if(!DbDao.getSysParam("SelfPosFaceButton","0").equals("1") || !isFaceRegister()){
            theFaceLayout.setVisibility(View.GONE);
            theExtraFaceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ProgressBar progressBar = theProgressBar;
        // Skips the voice prompt while a query is in progress, detected by a visible progress bar.
        if (progressBar != null && (progressBar.getVisibility() == View.VISIBLE) ) {
            return;
        }
        //播放语音提示
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_vip);
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始计时
        startWaitTimer();

        setWh(0.7963, 0.7333, 0.7291, 0.8398);
    }

    @Override
    public void onStop() {
        super.onStop();
        //关闭计时
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound view field, which is why the async callbacks check isVisible
        // before touching views.
        unbinder.unbind();
        RFCardReadService.shareInstance().stop();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // Resets mWaitSecond to MAX_WAIT_SECOND before validating, so even an empty submission
        // resets it.
        mWaitSecond = MAX_WAIT_SECOND;

        //消息框
        theMessageTextView.setVisibility(View.VISIBLE);

        //输入文本是否为空
        if (theInputEditText.getText().toString().replace(" ", "").length() == 0) {
            // Spaces are stripped before the emptiness check, so input made only of spaces counts
            // as empty and shows this prompt.
            theMessageTextView.setText("请输入会员号或手机号");
            return;
        }

        //查询会员信息
        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        // Reports cancellation as onComplete(false, null, null) before dismissing;
        // dismissAllowingStateLoss lets this run even after instance state is saved.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    /**
     * 人脸识别后查询会员信息
     */
    private void queryOpenid(String merchno, String authCode) {
        // The null check covers a call that arrives after the views were unbound; the callback
        // below relies on isVisible instead.
        if (theProgressBar != null) {
            theProgressBar.setVisibility(View.VISIBLE);
        }
        FaceQueryUtil.getInstance().queryOpenid(merchno, authCode, true, (isSuccess, vipInfo, message) -> {
            // Drops the result if the dialog is no longer shown, since its views may already be
            // unbound.
            if (!isVisible()) return;
            theProgressBar.setVisibility(View.GONE);
            try {
                // Re-enables the field only when manual entry is allowed, so a scan-only setup
                // stays disabled.
                if (GCFunc.isCanInputVipNo()) {
                    theInputEditText.setEnabled(true);
                }
                //光标位置
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                // Face login passes null as the third argument, unlike query, which passes "1", so
                // the two paths can be told apart by that argument.
                mCompleteBlock.onComplete(true, vipInfo, null);
                try {
                    //关闭对话框
                    dismissAllowingStateLoss();
                } catch (Exception ignore) {
                }
            } else {
                //失败显示错误
                theMessageTextView.setText(message);
            }
        });
    }

    /**
     * 查询会员信息
     */
    private void query(String text) {
        // Names the server query MemberQueryForVip and sends searchText, searchType "1", and
        // isOneCardType taken from the checkbox ("1" when checked, "0" otherwise).
        GeneralQueryRequest queryRequest = new GeneralQueryRequest("MemberQueryForVip", new GeneralQueryParam("searchText", text));
        queryRequest.addParam(new GeneralQueryParam("searchType", "1"));
        queryRequest.addParam(new GeneralQueryParam("isOneCardType", (theOneCardCb.isChecked() ? "1" : "0")));

        theProgressBar.setVisibility(View.VISIBLE);

        Rect.queryVipInfo(getActivity(), queryRequest, "会员登录", 1, text, (isSuccess, vipInfo, message) -> {
            if (!isVisible()) return;

            theProgressBar.setVisibility(View.GONE);
            try {
                if (GCFunc.isCanInputVipNo()) {
                    theInputEditText.setEnabled(true);
                }
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure shows the returned message; on success, a missing member is handled
            // differently depending on one-card mode.
            if (!isSuccess) {
                theMessageTextView.setText(message);
            } else {
                try {
                    //查询后，如果未查到且非一卡一代，询问是否注册
                    if (vipInfo == null && !theOneCardCb.isChecked()) {
                        // Worked case: success, vipInfo null and the checkbox unchecked leads to
                        // this register prompt, and choosing "注册" calls registerVip with the same
                        // text. With the box checked, the null result is passed on as
                        // onComplete(true, null, "1").
                        SylalinAlertDialog.choice(getActivity(),
                                getString(R.string.notice),
                                "该会员不存在，是否注册会员？",
                                getString(R.string.cancel),
                                null,
                                "注册",
                                () -> {
                                    //注册
                                    registerVip(text);
                                });
                    } else {
                        //一卡一代类型
                        if (vipInfo != null) {
                            // Marks the member with the one-card state read when the callback
                            // runs, not when the query was sent.
                            vipInfo.isOneCard = theOneCardCb.isChecked();
                        }
                        theMessageTextView.setText("");
                        mCompleteBlock.onComplete(true, vipInfo, "1");
                        //会员登录后，立刻重启倒计时
                        startWaitTimer();
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handing off the result shows the full stack trace text
                    // in the message view.
                    theMessageTextView.setText(String.format("会员登录发生异常：%s", getExceptionTrace(e)));
                }
            }
        });
    }

    /**
     * 注册会员
     */
    private void registerVip(String text) {
        // Registration uses MemberMobForNewVip with the same searchText and searchType, plus the
        // operator id read from the operID system parameter.
        GeneralQueryRequest queryRequest = new GeneralQueryRequest("MemberMobForNewVip", new GeneralQueryParam("searchText", text));
        queryRequest.addParam(new GeneralQueryParam("searchType", "1"));
        queryRequest.addParam(new GeneralQueryParam("oper_id", DbDao.getSysParam("operID")));

        theProgressBar.setVisibility(View.VISIBLE);

        Rect.registerVipInfo(getActivity(), queryRequest, (isSuccess, vipInfo, message) -> {
            if (!isVisible()) return;

            theProgressBar.setVisibility(View.GONE);
            try {
                if (GCFunc.isCanInputVipNo()) {
                    theInputEditText.setEnabled(true);
                }
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSuccess) {
                theMessageTextView.setText(message);
            } else {
                try {
                    theMessageTextView.setText("");
                    // Success notifies the caller before dismissing; a later exception is caught
                    // and shown as a registration error.
                    mCompleteBlock.onComplete(true, vipInfo, null);
                    dismissAllowingStateLoss();
                    //会员注册后，立刻重启倒计时
                    startWaitTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                    theMessageTextView.setText(String.format("会员注册发生异常：%s", getExceptionTrace(e)));
                }
            }
        });
    }

    /**
     * 获取异常抛出栈信息
     */
    public static String getExceptionTrace(Throwable throwable) {
        try {
            // Prints the stack trace into an in-memory buffer and decodes it with the platform
            // default charset.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            PrintStream writer = new PrintStream(buf);
            throwable.printStackTrace(writer);
            String trace = new String(buf.toByteArray());
            buf.close();
            writer.close();
            return trace;
        } catch (Exception e) {
            // If building the text fails, falls back to the localized message, which may be null.
            return throwable.getLocalizedMessage();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //扫描会员号，直接发起查询
        scannerKeyEventHelper.analysisKeyEvent(event);
        // Returning false leaves the event unconsumed, so normal dialog key handling still runs
        // after the scanner helper sees it.
        return false;
    }

    @Override
    public void settleCode(String code) {
        // Disables the field first; the query callback enables it again only if manual input is
        // allowed. The text is set before the 1000 ms fast-click filter, so a quick repeat scan
        // still updates the field but sends no query.
        theInputEditText.setEnabled(false);
        // When isYimin() is true the scanned code is not shown, but it is still queried below.
        if (isYimin()) {
            theInputEditText.setText("");
        } else {
            theInputEditText.setText(code);
        }

        //快速时间过滤，判断是否为快速点击
        if (LimitClickUtil.isFastClick(1000L)) return;

        //是否为空
        if (!TextUtils.isEmpty(code)) {
            // Clears any earlier message and removes spaces from the code before querying.
            theMessageTextView.setText("");
            theMessageTextView.setVisibility(View.VISIBLE);
            query(code.replace(" ", ""));
        }
    }

    @Override
    public void onReadCardComplete(boolean isSuccess, String cardNo, String message) {
        try {
            // A successful read with a non-empty card number goes through the confirm button,
            // reusing its empty check and query; otherwise the reader's message is shown.
            if (isSuccess && !TextUtils.isEmpty(cardNo)) {
                theInputEditText.setText(cardNo);
                theInputEditText.selectAll();
                theConfirmButton.performClick();
            } else {
                theMessageTextView.setText(String.format("读卡失败:%s", message));
            }
        } catch (Exception e) {
            // Exceptions here are only logged and the dialog keeps its current state.
            e.printStackTrace();
        }
    }
}

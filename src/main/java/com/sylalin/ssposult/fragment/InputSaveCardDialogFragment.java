/*
 * Lets the operator pick a stored-value member card by typing a number, scanning it, tapping a
 * card on the RF reader, or using WeChat or Alipay face recognition. Every path ends in a member
 * lookup, and the returned VipInfo goes through the same checks: saving_flag must be "1" and
 * card_status must be empty or contain "正常". The caller's completion block gets (true, vipInfo)
 * only after both checks pass, and (false) on cancel. Views are bound in onCreateView and cleared
 * in onDestroyView, so the async callbacks check isVisible before touching them.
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
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.readcard.RFCardControl;
import com.sylalin.ssposult.readcard.RFCardReadService;
import com.sylalin.ssposult.util.FaceQueryUtil;
import com.sylalin.ssposult.util.Rect;

public class InputSaveCardDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, RFCardControl.RFCardDelegate {
    /**
     * Caller's result callback, carried in the fragment arguments by newInstance and read back in
     * onCreateView.
     */
    private AsyncCompleteBlockWithParcelable<VipInfo> mCompleteBlock;
    /**
     * Fed raw key events by onKey; calls settleCode once it has assembled a scanned code.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theKeyboardLayout)
    TableLayout theKeyboardLayout;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    Unbinder unbinder;
    @BindView(R.id.theFaceLayout)
    LinearLayout theFaceLayout;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.theOneCardCb)
    CheckBox theOneCardCb;
    @BindView(R.id.theFaceRoot)
    LinearLayout theFaceRoot;

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;

    public final static String KEY_INIT_RESP_NAME = "zim.init.resp";
    @BindView(R.id.theExtraFaceLayout)
    LinearLayout theExtraFaceLayout;

    static final String CODE_SUCCESS = "1000";

    /**
     * The callback is stored as a Parcelable argument rather than in a field, so it is restored
     * from the arguments when the fragment is recreated.
     */
    public static InputSaveCardDialogFragment newInstance(AsyncCompleteBlockWithParcelable<VipInfo> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);

        InputSaveCardDialogFragment fragment = new InputSaveCardDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.input_saving_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (null != args) {
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        GCFuncWx.initWxFace(getActivity());

        // The field starts disabled with the system soft keyboard suppressed; only the in-layout
        // keyboard, scanner or card reader supply text.
        ExtFunc.disableShowSoftInput(theInputEditText);
        theInputEditText.setEnabled(false);

        // 密码不可见
        theInputEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        // 如果允许时再显示键盘
        if (GCFunc.isCanInputSav()) {
            GeneralKeyboardControl keyboardControl = GeneralKeyboardControl.install(theInputEditText, view, 24);
            // Any typing resets mWaitSecond to MAX_WAIT_SECOND and enables the field so its
            // contents can be edited.
            keyboardControl.setTextChangedListener(s -> {
                mWaitSecond = MAX_WAIT_SECOND;
                theInputEditText.setEnabled(true);
            });
        } else {
            theInputEditText.setHint("已禁止手输，请扫描储值卡");
        }

        // 设置人脸按钮显示状态
        int nFaceType = GCFunc.getFaceType();
        setFaceButton(nFaceType);

        getDialog().setOnKeyListener(this);

        if (ExtFunc.isOneCardVip()) {
            theOneCardCb.setVisibility(View.VISIBLE);
            // Checking one-card mode hides all face buttons, because face lookups never send
            // isOneCardType; unchecking reapplies the configured face layout.
            theOneCardCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    theFaceRoot.setVisibility(View.GONE);
                } else {
                    setFaceButton(nFaceType);
                }
            });
        }

        // 开启读卡
        RFCardReadService.shareInstance().startReadCard(getActivity(), this);
        return view;
    }

    /**
     * Type 2 keeps only theFaceLayout (WeChat), type 1 keeps only theExtraFaceLayout (Alipay),
     * type 3 keeps both, and any other value hides the row. For example, type 1 with
     * SelfPosFaceButton "0" still ends GONE.
     */
    private void setFaceButton(int nFaceType) {
        if (nFaceType == 2) {
            theFaceRoot.setVisibility(View.VISIBLE);
            theExtraFaceLayout.setVisibility(View.GONE);
        } else if (nFaceType == 1) {
            theFaceRoot.setVisibility(View.VISIBLE);
            theFaceLayout.setVisibility(View.GONE);
        } else if (nFaceType == 3) {
            theFaceRoot.setVisibility(View.VISIBLE);
        } else {
            theFaceRoot.setVisibility(View.GONE);
        }
        // 放到最后设置，不论是否有人脸设备，如果没进行注册，人脸按钮都不显示
        // 0=否，1=是，默认为0
        if (!DbDao.getSysParam("SelfPosFaceButton", "0").equals("1") || !isFaceRegister()) {
            theFaceRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startWaitTimer();

        // faceCount is 1, or 2 when the face row is visible. On a 1920x1080 screen: width
        // (int)(1920*0.7963)=1528, height 791 without faces or 810 with faces; the isHp branch
        // replaces these ratios.
        int faceCount = 1;
        int width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.7963);
        int height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.7333);
        if (theFaceRoot.getVisibility() == View.VISIBLE)
            faceCount++;
        if (faceCount == 2) {
            height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.75);
        }
        if (ExtFunc.isHp(getActivity())) {
            width = (int) (ExtFunc.getWidthPixels(getActivity()) * 0.7291);
            height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.7409);
            if (faceCount == 2)
                height = (int) (ExtFunc.getHeightPixels(getActivity()) * 0.8398);
        }
        getDialog().getWindow().setLayout(width, height);

        // 微信刷脸
        theFaceLayout.setOnClickListener(v -> FaceQueryUtil.getInstance().queryFaceForWX(getActivity(), this, theMessageTextView,
                this::queryOpenid));

        theExtraFaceLayout.setOnClickListener(v -> FaceQueryUtil.getInstance().queryFaceForALI(getActivity(), this, theMessageTextView,
                this::queryOpenid));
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
        // Stops the card reader started in onCreateView; unbind has already nulled the view fields
        // by this point.
        RFCardReadService.shareInstance().stop();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;

        theMessageTextView.setVisibility(View.VISIBLE);

        // The empty check comes before the fast-click check, so an empty click still shows the
        // prompt. Spaces are stripped only on this path.
        if (0 == theInputEditText.getText().toString().length()) {
            theMessageTextView.setText("请输入储值卡号");
            return;
        }

        if (LimitClickUtil.isFastClick(1000)) {
            return;
        }

        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    @OnClick(R.id.btnClear)
    public void onTheClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        dismiss();
        // Passing false with null data tells the caller no card was chosen.
        mCompleteBlock.onComplete(false, null, null);
    }

    /**
     * 卡号查询
     */
    private void query(String cardNo) {
        // searchType "2" and the one-card flag go with the default query. When the box is
        // unchecked and isYvip holds, the whole request is replaced by one carrying only
        // searchText.
        GeneralQueryRequest req = new GeneralQueryRequest("MemberQuery", new GeneralQueryParam("searchText", cardNo));
        req.addParam(new GeneralQueryParam("searchType", "2"));
        req.addParam(new GeneralQueryParam("isOneCardType", theOneCardCb.isChecked() ? "1" : "0")); // 是否一卡通
        if (!theOneCardCb.isChecked() && isYvip()) {
            req = new GeneralQueryRequest("MemberQueryForSxposflag10", new GeneralQueryParam("searchText", cardNo));
        }

        theProgressBar.setVisibility(View.VISIBLE);

        Rect.queryVipInfo(getActivity(), req, "储值卡查询", 2, cardNo, (complete, vipInfo, error) -> {
            // Skips all view work once the dialog is gone, since unbind has nulled the fields.
            if (!isVisible()) {
                return;
            }

            theProgressBar.setVisibility(View.GONE);
            try {
                // Re-enables editing only when manual input is allowed, so scan-only setups stay
                // locked after a lookup.
                if (GCFunc.isCanInputSav()) {
                    theInputEditText.setEnabled(true);
                }
                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (complete) {
                    // 如果没有储值标记
                    if ((null == vipInfo.saving_flag)
                            || (!vipInfo.saving_flag.equalsIgnoreCase("1"))) {
                        theMessageTextView.setText(String.format("该卡[%s]非储值卡", vipInfo.card_id));
                    } else {
                        if (ExtFunc.isOneCardVip()) {
                            vipInfo.isOneCard = theOneCardCb.isChecked();
                        }

                        returnSaveCard(vipInfo);
                    }
                } else {
                    // On failure the timer is started again, so the dialog keeps waiting for
                    // another attempt.
                    theMessageTextView.setText(error);
                    startWaitTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                theMessageTextView.setText(String.format("储值卡查询发生异常：%s", e.getLocalizedMessage()));
            }

        });
    }

    private void returnSaveCard(VipInfo vi) {
        // An empty status is accepted. A status without "正常" keeps the dialog open and shows the
        // status.
        if (!TextUtils.isEmpty(vi.card_status) && !vi.card_status.contains("正常")) {
            theMessageTextView.setText("当前储值卡状态异常:" + vi.card_status);
        } else {
            mCompleteBlock.onComplete(true, vi, null);
            // dismissAllowingStateLoss lets the dialog close even if a network callback arrives
            // after state has been saved.
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        scannerKeyEventHelper.analysisKeyEvent(event);
        // Returning false leaves the event unconsumed, so normal key handling still runs after the
        // scanner helper has seen it.
        return false;
    }

    @Override
    public void settleCode(String code) {
        // Locks the field so a scan cannot be mixed with typed text. When isYimin holds, the
        // scanned code is queried but not shown.
        theInputEditText.setEnabled(false);

        if (isYimin())
            theInputEditText.setText("");
        else
            theInputEditText.setText(code);

        // The text is set before the throttle, so a throttled scan still updates the field.
        if (LimitClickUtil.isFastClick(1000)) {
            return;
        }

        if (!TextUtils.isEmpty(code)) {
            theMessageTextView.setVisibility(View.VISIBLE);
            // The code is queried as scanned, without the space stripping done by the confirm
            // button.
            query(code);
        }
    }

    // 人脸识别后查询会员
    private void queryOpenid(String token, String key) {
        // Guards against a callback arriving after the views were unbound.
        if (theProgressBar != null) {
            theProgressBar.setVisibility(View.VISIBLE);
        }

        FaceQueryUtil.getInstance().queryOpenid(token, key, false, (complete, vipInfo, error) -> {
            if (!isVisible()) {
                return;
            }
            theProgressBar.setVisibility(View.GONE);

            try {
                if (GCFunc.isCanInputSav()) {
                    theInputEditText.setEnabled(true);
                }

                theInputEditText.setSelection(theInputEditText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Face results pass the same saving_flag check as card results, then the status check.
            if (complete) {
                if ((null == vipInfo.saving_flag)
                        || (!vipInfo.saving_flag.equalsIgnoreCase("1"))) {
                    theMessageTextView.setText(String.format("该卡[%s]非储值卡", vipInfo.card_id));
                } else {
                    returnSaveCard(vipInfo);
                }
                // On success the wait timer is restarted even when returnSaveCard has dismissed
                // the dialog.
                startWaitTimer();
            } else {
                theMessageTextView.setText(error);
            }
        });
    }

    @Override
    public void onReadCardComplete(boolean success, String result, String error) {
        try {
            if (success && !TextUtils.isEmpty(result)) {
                // Reuses the confirm path, so card reads get the same empty check, space stripping
                // and one-second throttle as a button press.
                theInputEditText.setText(result);
                theInputEditText.selectAll();
                theConfirmButton.performClick();
            } else {
                theMessageTextView.setText(String.format("读卡失败:%s", error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

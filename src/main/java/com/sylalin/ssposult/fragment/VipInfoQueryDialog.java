/*
 * Runs a card lookup dialog. The card number comes from typing on an on-screen keyboard, from
 * settleCode, or from the RF card reader, and each route ends in the same space stripping and
 * dispatch to query or query10. Both queries show a progress bar and call into Rect with a
 * callback. On success they swap the input layout for the info layout through displayVipInfo, and
 * the re-query button swaps back. The inherited wait timer runs while resumed, is stopped before
 * each lookup and is refilled on every keystroke; the card reader starts with the view and stops
 * when it is destroyed.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.readcard.RFCardControl;
import com.sylalin.ssposult.readcard.RFCardReadService;
import com.sylalin.ssposult.util.Rect;

/**
 * Implements RFCardControl.RFCardDelegate so the reader service started in onCreateView can
 * deliver card numbers to onReadCardComplete.
 */
public class VipInfoQueryDialog extends BaseDialogFragment implements RFCardControl.RFCardDelegate {
    /**
     * Callback read from the arguments; the cancel button reports failure through it, and it is
     * also stored into the base class field of the same name.
     */
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;
    /**
     * Chooses the labels and the request type; onCreateView replaces it with the "funcName"
     * argument, so the default only holds when the dialog has no arguments.
     */
    private String title = "会员卡查询";
    Unbinder unbinder;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theGuideTextView)
    TextView theGuideTextView;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;
    @BindView(R.id.theQueryLayout)
    LinearLayout theQueryLayout;
    @BindView(R.id.theInputEditText)
    EditText theInputEditText;
    @BindView(R.id.theKeyboardLayout)
    View theKeyboardLayout;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theInfoLayout)
    RelativeLayout theInfoLayout;
    @BindView(R.id.theVipNoTextView)
    TextView theVipNoTextView;
    @BindView(R.id.theVipNameTextView)
    TextView theVipNameTextView;
    @BindView(R.id.thePhoneTextView)
    TextView thePhoneTextView;
    @BindView(R.id.theAccTextView)
    TextView theAccTextView;
    @BindView(R.id.theDepositTextView)
    TextView theDepositTextView;
    @BindView(R.id.theOneCardCb)
    CheckBox theOneCardCb;
    /**
     * Not bound by annotation: it is looked up by hand only when ExtFunc.isHp is true, so it stays
     * null otherwise and every use checks for null.
     */
    ImageView theQueryImageView;

    /**
     * Puts the title and callback in the arguments bundle, which onCreateView reads back.
     */
    public static VipInfoQueryDialog newInstance(String funcName, AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle args = new Bundle();
        args.putString("funcName", funcName);
        args.putParcelable("completeBlock", completeBlock);
        VipInfoQueryDialog fragment = new VipInfoQueryDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View contentView = inflater.inflate(R.layout.dialog_vipinfo_query, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("funcName");
            // Sets the base class callback as well as this class's own, so both refer to the same
            // object.
            super.mCompleteBlock = mCompleteBlock = (AsyncCompleteBlockWithParcelable) args.getParcelable("completeBlock");
        }

        theTitleTextView.setText(title);
        theConfirmButton.setText("查询");
        if (ExtFunc.isHp(getActivity())) {
            theQueryImageView = contentView.findViewById(R.id.theQueryImageView);
        }
        // Only these two titles, compared ignoring case, change the guide text, hint and image;
        // any other title keeps the layout defaults.
        if (title.equalsIgnoreCase("会员卡查询")) {
            if (theQueryImageView != null) {
                theQueryImageView.setImageResource(R.mipmap.abc_input_vip_land);
            }
            theGuideTextView.setText("请输入或扫描会员卡号");
            theInputEditText.setHint("请输入或扫描会员卡号");
        } else if (title.equalsIgnoreCase("储值卡查询")) {
            if (theQueryImageView != null) {
                theQueryImageView.setImageResource(R.mipmap.abc_input_save_land);
            }
            theGuideTextView.setText("请输入或扫描储值卡号");
            theInputEditText.setHint("请输入或扫描储值卡号");
        }

        // The system soft keyboard is suppressed in favour of the installed on-screen keyboard,
        // and every text change refills mWaitSecond with MAX_WAIT_SECOND so typing keeps the
        // countdown from running out.
        ExtFunc.disableShowSoftInput(theInputEditText);
        GeneralKeyboardControl.install(theInputEditText, contentView, 24)
                .setTextChangedListener(editable -> mWaitSecond = MAX_WAIT_SECOND);
        // A failure to write the log entry is ignored so it cannot stop the dialog from opening.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入会员查询界面");
        } catch (Exception e) {
        }
        if (ExtFunc.isOneCardVip()) {
            theOneCardCb.setVisibility(View.VISIBLE);
        }
        // Passing this as the delegate routes card reads to onReadCardComplete; onDestroyView
        // stops the reader again.
        RFCardReadService.shareInstance().startReadCard(getActivity(), this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        RFCardReadService.shareInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.7409);
        // Started on resume and stopped on stop, so the countdown only runs while the dialog is in
        // the foreground.
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {
        // Reports a cancelled lookup with no data before closing.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btnClear)
    public void onClearButtonClicked() {
        theInputEditText.setText("");
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        // Spaces are removed before the empty check, so " 12 34 " becomes "1234", and an all-space
        // entry counts as empty and shows the hint as a toast.
        String qrCode = theInputEditText.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(qrCode)) {
            toastMessage(theInputEditText.getHint().toString());
            return;
        }

        // The countdown is halted while the request runs; query restarts it after a successful
        // result.
        stopWaitTimer();
        // Goes straight to query10 when isYvip holds and the one-card box is unchecked; otherwise
        // the general query runs.
        if (isYvip() && !theOneCardCb.isChecked()) {
            query10(qrCode);
        } else {
            query(qrCode);
        }
    }

    @Override
    public void settleCode(String qrCode) {
        if (!TextUtils.isEmpty(qrCode)) {
            qrCode = qrCode.replace(" ", "");

            stopWaitTimer();
            if (isYvip() && !theOneCardCb.isChecked()) {
                query10(qrCode);
            } else {
                query(qrCode);
            }
        }
    }

    @OnClick(R.id.theReQueryButton)
    public void onTheReQueryButtonClicked() {
        theGuideTextView.setVisibility(View.VISIBLE);
        theQueryLayout.setVisibility(View.VISIBLE);
        theInfoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The request name and searchType depend on the title: the first title gives
     * "MemberQueryForVip" with type "1", and any other title gives "MemberQuery" with type "2".
     */
    private void query(String qrCode) {
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        try {
            GeneralQueryRequest request;
            if (title.equalsIgnoreCase("会员卡查询")) {
                request = new GeneralQueryRequest("MemberQueryForVip", new GeneralQueryParam("searchText", qrCode));
                request.addParam(new GeneralQueryParam("searchType", "1"));
            } else {
                request = new GeneralQueryRequest("MemberQuery", new GeneralQueryParam("searchText", qrCode));
                request.addParam(new GeneralQueryParam("searchType", "2"));
            }

            request.addParam(new GeneralQueryParam("isOneCardType", theOneCardCb.isChecked() ? "1" : "0"));
            Rect.queryVipInfo(getActivity(), request, title, 2, qrCode, (ok, vipInfo, info) -> {
                // The callback can arrive after the dialog is gone; returning early keeps it from
                // touching views that are no longer shown.
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.INVISIBLE);
                try {
                    theInputEditText.setEnabled(true);
                    theInputEditText.setSelection(theInputEditText.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ok) {
                    theMessageTextView.setText(info);
                } else {
                    try {
                        theMessageTextView.setText("");

                        // On success the result can still be forwarded to query10 with the card_id
                        // it returned, instead of being shown directly.
                        if (isYvip() && !theOneCardCb.isChecked()) {
                            query10(vipInfo.card_id);
                        } else {
                            displayVipInfo(vipInfo);
                        }

                        startWaitTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        theMessageTextView.setText(String.format("%s发生异常：", title) + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            theMessageTextView.setText(String.format("%s发生异常2：", title) + e.getMessage());
        }
    }

    /**
     * Looks the card up through Rect.query10VipInfo with only the title and code; its callback
     * mirrors query's, except that success always goes straight to displayVipInfo.
     */
    private void query10(String qrCode) {
        theProgressBar.setVisibility(View.VISIBLE);
        theMessageTextView.setVisibility(View.VISIBLE);
        theMessageTextView.setText("");
        try {
            Rect.query10VipInfo(getActivity(), title, qrCode, (ok, vipInfo, info) -> {
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.INVISIBLE);
                try {
                    theInputEditText.setEnabled(true);
                    theInputEditText.setSelection(theInputEditText.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ok) {
                    theMessageTextView.setText(info);
                } else {
                    displayVipInfo(vipInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            theMessageTextView.setText(String.format("%s发生异常2：%s", title, e.getMessage()));
        }
    }

    /**
     * Hides the guide and input areas, shows the info area and fills its five lines, passing each
     * value through an ExtFunc helper first.
     */
    private void displayVipInfo(VipInfo vipInfo) {
        theGuideTextView.setVisibility(View.INVISIBLE);
        theQueryLayout.setVisibility(View.INVISIBLE);
        theInfoLayout.setVisibility(View.VISIBLE);

        theVipNoTextView.setText("卡    号：" + ExtFunc.flatStrCenter2Start(vipInfo.card_id));
        theVipNameTextView.setText("名    称：" + ExtFunc.flatStrCenter2Start1(vipInfo.vip_name));
        thePhoneTextView.setText("手机号：" + ExtFunc.flatStrCenter2Start(vipInfo.mobile));
        theAccTextView.setText("积    分：" + ExtFunc.formatDoubleValueEx(vipInfo.vip_accnum));
        theDepositTextView.setText("余    额：" + ExtFunc.formatDoubleValueEx(vipInfo.residual_amt));
    }

    @Override
    public void onReadCardComplete(boolean ok, String cardNo, String info) {
        try {
            if (!ok || TextUtils.isEmpty(cardNo)) {
                theMessageTextView.setText(String.format("读卡失败:%s", info));
            } else {
                theInputEditText.setText(cardNo);
                theInputEditText.selectAll();
                theConfirmButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

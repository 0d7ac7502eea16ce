/*
 * Shows a dialog where the user types or scans an item code on an in-dialog keypad, looks the item
 * up, and reports the result through the AsyncCompleteBlockWithParcelable passed to newInstance.
 * Confirm and settleCode both remove spaces and call query. When GCFunc.isSelfPosSupDupSubNo() is
 * false, query goes straight to queryItemInfo. When it is true, query first fetches the matching
 * items and may open SelectItemDialogFragment1 so the user can pick one. Each dismissal is
 * preceded by a call to mCompleteBlock. The bound view fields are shared with async callbacks, so
 * those callbacks check isVisible before touching them.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.os.Parcel;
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

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;

public class InputItemDialogFragment extends BaseDialogFragment {

    @BindView(R.id.theInputEditText)EditText theInputEditText;
    @BindView(R.id.theKeyboardLayout)TableLayout theKeyboardLayout;
    @BindView(R.id.theConfirmButton)Button theConfirmButton;
    @BindView(R.id.btnClear)Button btnClear;
    @BindView(R.id.theImageViewCancel)ImageView theImageViewCancel;
    @BindView(R.id.theProgressBar)ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView)TextView theMessageTextView;

    /**
     * Completion callback read back from the arguments in onCreateView, and null when no arguments
     * were set. It gets true with the found SaleFlow, or false on cancel and on certain failures.
     */
    private AsyncCompleteBlockWithParcelable<SaleFlow> mCompleteBlock;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, after which every
     * bound view field is null.
     */
    Unbinder unbinder;

    public InputItemDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The callback travels in the arguments Bundle under "completeBlock", and onCreateView reads
     * it back from the same key.
     */
    public static InputItemDialogFragment newInstance(AsyncCompleteBlockWithParcelable<SaleFlow> completeBlock) {
        Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);
        InputItemDialogFragment fragment = new InputItemDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupTheme();

        View v = inflater.inflate(R.layout.input_item_dialog_fragment, container, false);
        // Binding must come before the keypad setup below, because ExtFunc and
        // GeneralKeyboardControl receive theInputEditText, which is null until bound.
        unbinder = ButterKnife.bind(this, v);

        final Bundle args = getArguments();

        if (args != null) {
            mCompleteBlock = args.getParcelable("completeBlock");
        }

        // Keeps the system soft keyboard from showing for this field, so entry goes through the
        // GeneralKeyboardControl installed on v.
        ExtFunc.disableShowSoftInput(theInputEditText);
        GeneralKeyboardControl control = GeneralKeyboardControl.install(theInputEditText, v, 50);
        // Any text change resets mWaitSecond to MAX_WAIT_SECOND, so typing counts as activity in
        // the same way confirm and settleCode do.
        control.setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Plays the prompt sound each time the dialog starts, including when it comes back from
        // the background.
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_input_item_code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with stopWaitTimer in onStop; showSelectItemDialog also stops the timer and
        // restarts it around the picker dialog.
        startWaitTimer();
        setWh(0.7963,0.7333,0.7291,0.7409);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the view fields are null; lookup replies that arrive later fail the isVisible
        // check and return early.
        unbinder.unbind();
    }

    /**
     * Rejects input that is empty once spaces are removed: "   " becomes "" and only shows a
     * prompt, while " 69 01 " is queried as "6901".
     */
    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {
        mWaitSecond = MAX_WAIT_SECOND;

        // 显示提示消息
        if (theMessageTextView != null){
            theMessageTextView.setVisibility(View.VISIBLE);
        }
        // 查询并显示商品资料
        if(theInputEditText.getText().toString().replace(" ", "").length() == 0){
            if (theMessageTextView != null){
                theMessageTextView.setText("请输入商品条码");
            }
            return;
        }
        query(theInputEditText.getText().toString().replace(" ", ""));
    }

    /**
     * Reports (false, null, reason) and then closes, even if state was already saved. Both lookup
     * paths also call this when errDesc equals the specific add-failure text, so the caller sees a
     * cancel in that case.
     */
    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelImageViewClicked() {
        mCompleteBlock.onComplete(false, null,"用户关闭了商品条码输入弹窗");
        dismissAllowingStateLoss();
    }

    /**
     * Only empties the input; the dialog stays open and mCompleteBlock is not called.
     */
    @OnClick(R.id.btnClear)
    public void onTheCancelButtonClicked() {
        theInputEditText.setText("");
    }

    /**
     * The progress bar shown here stays visible until the queryItemInfo callback or a failure
     * branch hides it.
     */
    private void query(String itemNo){
        if (theProgressBar != null){
            theProgressBar.setVisibility(View.VISIBLE);
        }
        if (GCFunc.isSelfPosSupDupSubNo()){
            // Fetches every item matching the trimmed code. Exactly one match continues to
            // queryItemInfo with the same code; any other size, including an empty list, opens the
            // picker.
            Rect.queryItemSaleInfoList(getActivity(), itemNo.trim(), (success, result, errDesc) -> {

                // The dialog may have been dismissed, or its views unbound, before the reply
                // arrives; in that case UI work is skipped.
                if (!isVisible()){
                    return;
                }
                if (success && result != null){
                    if (result != null && result.size() == 1){
                        queryItemInfo(itemNo);
                    } else {
                        showSelectItemDialog(result);
                    }
                } else {
                    // On failure, hides progress, plays the not-found sound and shows errDesc.
                    // When errDesc is exactly the add-failure text, the dialog closes through the
                    // cancel path.
                    if (theProgressBar != null){
                        theProgressBar.setVisibility(View.GONE);
                    }
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_item_notfound);
                    if (theMessageTextView != null){
                        theMessageTextView.setText(errDesc);
                    }
                    if (TextUtils.equals("添加商品失败", errDesc)){
                        onTheCancelImageViewClicked();
                    }
                }
            });
        } else {
            queryItemInfo(itemNo);
        }
    }

    /**
     * Stops the wait timer while the picker is up and restarts it when the picker reports back. A
     * picked item is looked up by its item_no; a cancel only hides the progress bar, leaving this
     * dialog open for another code.
     */
    private void showSelectItemDialog(ArrayList<ItemInfo> list){
        stopWaitTimer();
        SelectItemDialogFragment1 dialogFragment = SelectItemDialogFragment1.newInstance(new AsyncCompleteBlockWithParcelable<ItemInfo>() {
            @Override
            public void onComplete(boolean success, ItemInfo result, String errDesc) {
                startWaitTimer();
                if (success && result != null){
                    queryItemInfo(result.item_no);
                } else {
                    if (theProgressBar != null){
                        theProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            // The picker's newInstance takes a Parcelable, so this anonymous block implements
            // Parcelable but writes no fields.
            @Override
            public int describeContents() { return 0; }

            @Override
            public void writeToParcel(Parcel dest, int flags) { }
        });
        // The list is handed over directly rather than through the picker's arguments Bundle.
        dialogFragment.setData(list);
        dialogFragment.show(getActivity().getFragmentManager(), null);
    }

    /**
     * Final lookup by code; its callback hides the progress bar and decides whether to close or
     * stay open.
     */
    private void queryItemInfo(String itemNo){
        Rect.queryItemInfo(getActivity(), itemNo, 1, true, (success, result, errDesc) -> {
            if (!isVisible()){
                return;
            }
            if (theProgressBar != null){
                theProgressBar.setVisibility(View.GONE);
            }
            if (!success){
                // No result at all is treated as not found, with the same sound, message and
                // add-failure cancel rule as query.
                if (result == null){
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_item_notfound);
                    if (theMessageTextView != null){
                        theMessageTextView.setText(errDesc);
                    }
                    if (TextUtils.equals("添加商品失败", errDesc)){
                        onTheCancelImageViewClicked();
                    }
                } else {
                    // A failure that still returns a SaleFlow depends on the system parameter
                    // SelfPosZeroPrice, default "N". A value of "Y" (in any letter case) hands the
                    // SaleFlow to the caller with success false and closes the dialog. Any other
                    // value only shows errDesc and keeps the dialog open.
                    String zeroPrice = DbDao.getSysParam("SelfPosZeroPrice", "N");
                    if (zeroPrice.equalsIgnoreCase("Y")){
                        mCompleteBlock.onComplete(false, result, errDesc);
                        dismissAllowingStateLoss();
                    } else {
                        if (theMessageTextView != null){
                            theMessageTextView.setText(errDesc);
                        }
                    }
                }

                return;
            }
            // dismissAllowingStateLoss runs only if onComplete returns normally. If the caller
            // throws, the dialog stays open and shows add_goods_error with the exception message.
            try {
                mCompleteBlock.onComplete(true, result, null);

                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();

                if (theMessageTextView != null){
                    theMessageTextView.setText(String.format(getString(R.string.add_goods_error), e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Base class hook for a code arriving from outside the keypad. When isYimin() is true the
     * field is cleared instead of filled, but the code is still queried. A null or empty code only
     * resets the wait counter and updates the field.
     */
    @Override
    public void settleCode(String code) {
        mWaitSecond = MAX_WAIT_SECOND;
        if (isYimin()){
            theInputEditText.setText("");
        } else {
            theInputEditText.setText(code);
        }
        if (!TextUtils.isEmpty(code)){ // 显示提示消息
            if (theMessageTextView != null){
                theMessageTextView.setVisibility(View.VISIBLE);
            }
            query(code.replace(" ", ""));
        }

    }
}

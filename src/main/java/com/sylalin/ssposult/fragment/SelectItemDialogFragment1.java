/*
 * Shows a two-column grid of the ItemInfo list given through setData. Outside multi-select mode it
 * returns the tapped item itself to the completion block and closes, with no network call. The
 * list starts empty, so what the grid shows and how onResume sizes the window depend on setData
 * having been called. When GCFunc.isThlKhh is true, taps only flip each item's other1 flag and
 * refresh the grid. Cancel reports false with no item.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.SelectItemAdapter;

import java.util.ArrayList;

public class SelectItemDialogFragment1 extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the chosen ItemInfo; it is read back from the arguments in onCreateView.
     */
    private AsyncCompleteBlockWithParcelable<ItemInfo> mCompleteBlock;
    private String billNo;
    private SelectItemAdapter mSelectItemAdapter;

    @BindView(R.id.theItemGridView)
    GridView theItemGridView;
    @BindView(R.id.theCancelButton)
    Button theCancelButton;
    @BindView(R.id.theProgressBar)
    ProgressBar theProgressBar;
    Unbinder unbinder;
    @BindView(R.id.theConfirmButton)
    TextView theConfirmButton;
    @BindView(R.id.theNoticeTv)
    TextView theNoticeTv;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;

    /**
     * Empty until setData runs. Whatever list is here when onCreateView runs is the one the first
     * adapter wraps.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<>();

    /**
     * Puts the Parcelable block in the arguments under completeBlock for onCreateView to read.
     */
    public static SelectItemDialogFragment1 newInstance(AsyncCompleteBlockWithParcelable<ItemInfo> completeBlock) {
        Bundle args = new Bundle();
        SelectItemDialogFragment1 fragment = new SelectItemDialogFragment1();
        args.putParcelable("completeBlock", completeBlock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View rootView = inflater.inflate(R.layout.select_item_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Raw cast, because getParcelable does not keep the generic type.
            super.mCompleteBlock = mCompleteBlock = (AsyncCompleteBlockWithParcelable) bundle.getParcelable("completeBlock");
        }
        theItemGridView.setNumColumns(2);
        mSelectItemAdapter = new SelectItemAdapter(getActivity(), mItemInfos);
        theItemGridView.setAdapter(mSelectItemAdapter);
        theItemGridView.setOnItemClickListener(this);
        billNo = BillNoUtil.getBillNo();
        theTitleTextView.setText("选择商品");
        try {
            // A failed log write is swallowed so the dialog still opens.
            DbLog.writeLog("销售", billNo, "进入选择商品界面");
        } catch (Exception ignored) {

        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_select_goods);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer starts first, before the window is sized.
        startWaitTimer();

        // Size depends on the list length at resume time, so a list passed to setData later does
        // not resize a window that is already resumed. Example: isHp true, two items, 1920x1080
        // screen gives (int)(1920*0.5205)=999 by (int)(1080*0.5117)=552.
        if (!ExtFunc.isHp(getActivity())) {
            if (mItemInfos.size() > 3) {
                getDialog().getWindow().setLayout((int) (ExtFunc.getWidthPixels(getActivity()) * 0.9444), (int) (ExtFunc.getHeightPixels(getActivity()) * 0.4781));
            } else {
                getDialog().getWindow().setLayout((int) (ExtFunc.getWidthPixels(getActivity()) * 0.9444), (int) (ExtFunc.getHeightPixels(getActivity()) * 0.3016));
            }
        } else {
            if (mItemInfos.size() > 3) {
                getDialog().getWindow().setLayout((int) (ExtFunc.getWidthPixels(getActivity()) * 0.5205), (int) (ExtFunc.getHeightPixels(getActivity()) * 0.7419));
            } else {
                getDialog().getWindow().setLayout((int) (ExtFunc.getWidthPixels(getActivity()) * 0.5205), (int) (ExtFunc.getHeightPixels(getActivity()) * 0.5117));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        // Taps reported by LimitClickUtil.isFastClick(500) are ignored.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        mCompleteBlock.onComplete(false, null, null);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset on every tap, before any branch can return.
        mWaitSecond = MAX_WAIT_SECOND;

        ItemInfo itemInfo = mItemInfos.get(position);

        if (GCFunc.isThlKhh()) {
            // The flag is flipped on the shared list element, and the grid is redrawn so the
            // adapter can show it.
            itemInfo.other1 = !itemInfo.other1;
            mSelectItemAdapter.notifyDataSetChanged();
        } else {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }

            // Delivers the tapped item with success true and an empty message. The dialog closes
            // even when no block was supplied.
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(true, itemInfo, "");
            }
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * When this is called before onCreateView, the given list is the one the adapter is built
     * with. Afterwards, the grid is given a new adapter built with the given list.
     */
    public void setData(ArrayList<ItemInfo> data) {
        mItemInfos = data;
        if (mSelectItemAdapter != null && theItemGridView != null) {
            mSelectItemAdapter = new SelectItemAdapter(getActivity(), mItemInfos);
            theItemGridView.setAdapter(mSelectItemAdapter);
        }
    }
}

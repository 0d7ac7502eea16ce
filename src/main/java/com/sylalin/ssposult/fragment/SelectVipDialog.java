/*
 * Shows a list of member records and reports the one the user picks, or a cancel, back to the
 * caller. newInstance packs the display name, the record list and the completion callback into the
 * fragment arguments; onCreateView reads them back, sets the title and guide text from the name,
 * and hooks the list adapter and item clicks. Either a row click or the cancel image ends the
 * dialog by invoking the callback once and then dismissing. A wait timer is started in onResume
 * and stopped in onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.SelectVipAdapter;

import java.util.ArrayList;

public class SelectVipDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Selects which title, guide text and image are shown; any value other than the two names
     * tested falls through to the default texts.
     */
    private String mFuncName;
    /**
     * Holds the records shown by the adapter; the same list is used to resolve a clicked row, so
     * positions line up.
     */
    private ArrayList<VipInfo> mVipInfoList = new ArrayList<>();
    private AsyncCompleteBlockWithParcelable<VipInfo> mCompleteBlock;
    private SelectVipAdapter mSelectVipAdapter;

    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theGuideTextView)
    TextView theGuideTextView;
    @BindView(R.id.theVipListView)
    ListView theVipListView;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    /**
     * Not bound by ButterKnife; it is looked up by hand only on layouts where ExtFunc.isHp is
     * true, so it may stay null.
     */
    ImageView theSelectImageView;
    Unbinder unbinder;

    /**
     * Arguments go into a Bundle so they are restored when the fragment is recreated; this is why
     * the callback must be Parcelable.
     */
    public static SelectVipDialog newInstance(String name,
                                              ArrayList<VipInfo> vipInfoArrayList,
                                              AsyncCompleteBlockWithParcelable<VipInfo> completeBlock) {
        Bundle args = new Bundle();
        args.putString("funcName", name);
        args.putParcelableArrayList("vipInfoArrayList", vipInfoArrayList);
        args.putParcelable("completeBlock", completeBlock);
        SelectVipDialog fragment = new SelectVipDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_select_vip, container, false);
        // Binding comes first so the text views exist before the title branch below writes to
        // them.
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mFuncName = bundle.getString("funcName");
            mVipInfoList = bundle.getParcelableArrayList("vipInfoArrayList");
            mCompleteBlock = bundle.getParcelable("completeBlock");
            // Also stores the callback in the base class's field of the same name, which this
            // class's own field hides.
            super.mCompleteBlock = mCompleteBlock;
        }
        if (ExtFunc.isHp(getActivity())) {
            theSelectImageView = (ImageView) view.findViewById(R.id.theSelectImageView);
        }
        // The name is compared without regard to case against the exact title strings; each branch
        // sets title, guide and image together.
        if (mFuncName.equalsIgnoreCase("储值卡查询")) {
            theTitleTextView.setText("储值卡查询");
            theGuideTextView.setText("请选择您要查询的储值卡");
            // Null check covers layouts where the image was never looked up.
            if (theSelectImageView != null) {
                theSelectImageView.setImageResource(R.mipmap.abc_input_save_land);
            }
        } else if (mFuncName.equalsIgnoreCase("会员登录")) {
            theTitleTextView.setText("会员登录");
            theGuideTextView.setText("请选择您要登录的会员");
            if (theSelectImageView != null) {
                theSelectImageView.setImageResource(R.mipmap.abc_input_vip_land);
            }
        } else {
            theTitleTextView.setText("会员卡查询");
            theGuideTextView.setText("请选择您要查询的会员卡");
            if (theSelectImageView != null) {
                theSelectImageView.setImageResource(R.mipmap.abc_input_vip_land);
            }
        }
        mSelectVipAdapter = new SelectVipAdapter(getActivity(), mVipInfoList);
        theVipListView.setAdapter(mSelectVipAdapter);
        theVipListView.setOnItemClickListener(this);
        try {
            DbLog.writeLog("会员选择", BillNoUtil.getBillNo(), "进入会员选择界面");
        } catch (Exception ignored) {
            // logging failures must not block the dialog
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references taken in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog with four fractional values passed to the base class's setWh.
        setWh(0.7963, 0.7333, 0.7291, 0.7409);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the timer start in onResume, so the timer runs only while the dialog is
        // visible.
        stopWaitTimer();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheImageViewCancelClicked() {
        // Taps within 500 ms of the previous one are dropped, so the callback is not fired twice.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // Reports a cancel: false with no record.
        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // Resets the base class's wait countdown to its maximum on a row tap.
        mWaitSecond = MAX_WAIT_SECOND;
        // The position indexes the adapter's own list, so it is always within range for a real
        // row.
        VipInfo vipInfo = mVipInfoList.get(i);
        mSelectVipAdapter.notifyDataSetChanged();
        // Reports success with the chosen record before the dialog is dismissed.
        mCompleteBlock.onComplete(true, vipInfo, null);
        dismissAllowingStateLoss();
    }
}

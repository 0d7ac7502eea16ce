package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.TestActivity;
import com.sylalin.ssposult.readcard.ReadCardSettingFrag;
import com.sylalin.ssposult.weight.LossPreventionSettingFrg;

/**
 * "More functions" menu, opened after a cashier login with rights (InputCashierDialog). Each
 * entry opens its dialog on top of the menu; the menu stays until it is closed or times out, and
 * then reports to the caller; 硬件测试 starts the test screen (TestActivity). Entries whose feature
 * is switched off are left out: returns (SelfPosReturnGoods), kitchen-ticket reprint (kitchen
 * printer), stored-value verification (cloud members), loss-prevention scale (HS330R with product
 * 20), staff-card device binding (product 14).
 */
public class MoreFuncDialog extends BaseDialogFragment {
    ImageView theImageViewCancel;
    GridLayout theFuncLayout;

    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;

    /**
     * authResult is the rights code of the cashier login; the login passes only "111" (all
     * rights), so no entry depends on it.
     */
    public static void newInstance(Activity activity, String authResult, AsyncCompleteBlockWithParcelable<String> completeBlock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("completeBlock", completeBlock);
        MoreFuncDialog dialog = new MoreFuncDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_more_func, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            super.mCompleteBlock = mCompleteBlock = bundle.getParcelable("completeBlock");
        }
        theImageViewCancel = view.findViewById(R.id.theImageViewCancel);
        theFuncLayout = view.findViewById(R.id.theFuncLayout);

        theImageViewCancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(false, null, null);
            }
        });

        addEntry("核销", () -> PayVerifyDialog.newInstance(new ChildBlock()));
        if (GCFunc.isOpenSelfPosReturnGoods()) {
            addEntry("直接退货", () -> ReturnDialog.newInstance("直接退货", new ChildBlock()));
            addEntry("原单退货", () -> ReturnDialog.newInstance("原单退货", new ChildBlock()));
        }
        addEntry("收银对账", () -> CashierReportDialog.newInstance(new ChildBlock()));
        addEntry("补打小票", () -> PrintReceiptDialog.newInstance(false, new ChildBlock()));
        if (GCFunc.isSelectSalePrintCd()) {
            addEntry("补打厨打", () -> PrintReceiptDialog.newInstance(true, new ChildBlock()));
        }
        addEntry("会员卡查询", () -> VipInfoQueryDialog.newInstance("会员卡查询", new ChildBlock()));
        addEntry("储值卡查询", () -> VipInfoQueryDialog.newInstance("储值卡查询", new ChildBlock()));
        if (isYvip()) {
            addEntry("储值卡核销", SavVerifyDialogFrag::new);
        }
        addEntry("USB打印设置", UsbPrintFrg::new);
        addEntry("读卡器设置", ReadCardSettingFrag::new);
        addEntry("聚合码扫描间隔", TimeoutDurationFrag::new);
        if (GCFunc.isLossPreventionMeasures()) {
            addEntry("防损秤设置", LossPreventionSettingFrg::new);
        }
        if (GCFunc.isStaffCardPay(ApplicationEx.productVersion)) {
            addEntry("员工卡绑定设备", BindDeviceFragment::new);
        }
        addEntry("连接设置", () -> ConnectSettingFragment.newInstance(false, null));
        addEntry("硬件测试", () -> {
            startActivity(new Intent(getActivity(), TestActivity.class));
            return null;
        });
        return view;
    }

    /**
     * Adds a button for one entry. A dialog can be shown only once, so every tap makes a new one.
     */
    private void addEntry(String name, EntryDialog entry) {
        Button button = new Button(getActivity());
        button.setText(name);
        button.setTextSize(22);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        lp.setMargins(8, 8, 8, 8);
        theFuncLayout.addView(button, lp);
        button.setOnClickListener(v -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            mWaitSecond = MAX_WAIT_SECOND;
            try {
                DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "打开:" + name);
            } catch (Exception e) {
            }
            DialogFragment dialog = entry.create();
            if (dialog != null) {
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /** Makes the entry's dialog; an entry that starts a screen instead gives none. */
    private interface EntryDialog {
        DialogFragment create();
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
        stopWaitTimer();
    }

    /**
     * Block handed to the entries that report back: their end gives the menu its full wait time
     * again.
     */
    private class ChildBlock implements AsyncCompleteBlockWithParcelable<String> {
        @Override
        public void onComplete(boolean isSuccess, String result, String info) {
            mWaitSecond = MAX_WAIT_SECOND;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }
    }
}

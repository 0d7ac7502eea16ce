/*
 * A dialog fragment that shows and edits the loss-prevention scale settings and lets the user
 * drive the scale by hand. onCreateView inflates the layout, binds the views, then runs initData,
 * which loads the stored flags, two tolerance values and the model name into the widgets. Only
 * after that does initEvent attach listeners, so loading does not write the values straight back.
 * Each checkbox and stepper writes its new value through DbDao.setSysParam at once, and every
 * scale action first checks that the enable checkbox is ticked before calling the shared
 * HisenseUtil instance. onDestroyView unbinds the views, then shuts down and closes the scale
 * connection.
 */
package com.sylalin.ssposult.weight;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.histonepos.npsdk.scale.IScaleEventListener;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.printer.GlobalDefines;
import com.sylalin.ssposult.printer.HisenseUtil;

import java.util.ArrayList;

public class LossPreventionSettingFrg extends BaseDialogFragment {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.openLossPrevention)
    CheckBox openLossPrevention;
    @BindView(R.id.cbCheckWeight)
    CheckBox cbCheckWeight;
    @BindView(R.id.cbCheckBuzzerCtrl)
    CheckBox cbCheckBuzzerCtrl;
    @BindView(R.id.subDisVal)
    TextView subDisVal;
    @BindView(R.id.disVal)
    TextView disVal;
    @BindView(R.id.addDisVal)
    TextView addDisVal;
    @BindView(R.id.cbNotWring)
    CheckBox cbNotWring;
    @BindView(R.id.subNotDisVal)
    TextView subNotDisVal;
    @BindView(R.id.notDisVal)
    TextView notDisVal;
    @BindView(R.id.addNotDisVal)
    TextView addNotDisVal;
    @BindView(R.id.theLossPreventionSpinner)
    Spinner theLossPreventionSpinner;
    @BindView(R.id.theCurrentWeight)
    TextView theCurrentWeight;
    @BindView(R.id.theTestWeight)
    TextView theTestWeight;
    @BindView(R.id.theWarning)
    TextView theWarning;
    @BindView(R.id.theShutDown)
    TextView theShutDown;
    @BindView(R.id.setTareWeight)
    TextView setTareWeight;
    @BindView(R.id.exitTareWeight)
    TextView exitTareWeight;
    @BindView(R.id.setZeroWeight)
    TextView setZeroWeight;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; its unbind sets
     * every bound view field back to null.
     */
    private Unbinder unbinder;
    /**
     * Spinner entries; initData fills this with one model name, and spinner positions index
     * straight into it.
     */
    private ArrayList<String> mLossPreventionNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View rootView = inflater.inflate(R.layout.dialog_loss_prevention_set, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "防损称设置界面");
        } catch (Exception e) {
            // a failed log entry must not block opening the dialog
        }
        // initData must run before initEvent: setChecked on a checkbox that already had a listener
        // would fire it and rewrite the same parameter during loading.
        initData();
        initEvent();
        return rootView;
    }

    private void initEvent() {
        // Each checkbox listener stores "Y" or "N" under its own key as soon as it is toggled; the
        // dialog has no separate save step.
        openLossPrevention.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParam("isOpenLossPrevention", "Y");
            } else {
                DbDao.setSysParam("isOpenLossPrevention", "N");
            }
        });
        cbCheckWeight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParam("isCheckWeight", "Y");
            } else {
                DbDao.setSysParam("isCheckWeight", "N");
            }
        });
        // Unchecking sends BUZZER_OFF before clearing the flag on the shared HisenseUtil instance,
        // so a sounding buzzer is silenced. Checking only sets the flag and does not switch the
        // buzzer on.
        cbCheckBuzzerCtrl.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParam("isCheckBuzzerCtrl", "Y");
                HisenseUtil.getInstance().isCheckBuzzerCtrl = true;
            } else {
                DbDao.setSysParam("isCheckBuzzerCtrl", "N");
                HisenseUtil.getInstance().setBuzzerCtrl("BUZZER_OFF");
                HisenseUtil.getInstance().isCheckBuzzerCtrl = false;
            }
        });
        cbNotWring.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParam("isCheckNotWring", "Y");
            } else {
                DbDao.setSysParam("isCheckNotWring", "N");
            }
        });
        theTestWeight.setOnClickListener(view -> {
            test();
        });
        theWarning.setOnClickListener(view -> {
            // Clicks for which LimitClickUtil.isFastClick(500) reports true are ignored; every
            // button in this dialog uses the same guard.
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            // All scale actions (alarm, cancel alarm, tare, clear tare, zero, test weight) refuse
            // to run while the enable checkbox is unticked and show a toast instead.
            if (!openLossPrevention.isChecked()) {
                toastMessage("请先启用防损称功能！");
                return;
            }
            if (!HisenseUtil.getInstance().Warning()) {
                toastMessage("报警失败！");
            }
        });
        theShutDown.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            if (!openLossPrevention.isChecked()) {
                toastMessage("请先启用防损称功能！");
                return;
            }
            if (!HisenseUtil.getInstance().ShutDown()) {
                toastMessage("取消报警失败！");
            }
        });
        // The stepper reads the current text back rather than keeping a field, so the TextView is
        // the only copy. For example, "0.05" minus 0.01 gives 0.04, which is shown and stored.
        subDisVal.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            double t = ExtFunc.parseDouble(disVal.getText().toString().trim());
            // Rounding to two decimals keeps binary floating-point error from piling up over
            // repeated steps and showing in the stored text.
            t = ExtFunc.round(t - 0.01, 2);
            // Clamps at zero: pressing minus on "0.0" gives -0.01, which becomes 0 and is stored
            // as "0.0".
            if (t < 0) {
                t = 0;
            }
            disVal.setText(t + "");
            DbDao.setSysParam("LossPreventionDisVal", t + "");
        });
        // The increase has no upper bound. For example, "0.1" becomes 0.11.
        addDisVal.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            double t = ExtFunc.parseDouble(disVal.getText().toString().trim());
            t = ExtFunc.round(t + 0.01, 2);
            disVal.setText(t + "");
            DbDao.setSysParam("LossPreventionDisVal", t + "");
        });
        setTareWeight.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            if (!openLossPrevention.isChecked()) {
                toastMessage("请先启用防损称功能！");
                return;
            }
            // Tare, clear tare and zero report failure in an alert dialog, while alarm failures
            // use a toast.
            if (!HisenseUtil.getInstance().setTareWeight()) {
                SylalinAlertDialog.show(getActivity(), "去皮失败！", "");
            }
        });
        exitTareWeight.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            if (!openLossPrevention.isChecked()) {
                toastMessage("请先启用防损称功能！");
                return;
            }
            if (!HisenseUtil.getInstance().exitTareWeight()) {
                SylalinAlertDialog.show(getActivity(), "清皮失败！", "");
            }
        });
        setZeroWeight.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            if (!openLossPrevention.isChecked()) {
                toastMessage("请先启用防损称功能！");
                return;
            }
            if (!HisenseUtil.getInstance().setZeroWeight()) {
                SylalinAlertDialog.show(getActivity(), "归零失败！", "");
            }
        });
        // Same stepper logic as subDisVal and addDisVal, applied to notDisVal and stored under
        // NotLossPreventionDisVal.
        subNotDisVal.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            double t = ExtFunc.parseDouble(notDisVal.getText().toString().trim());
            t = ExtFunc.round(t - 0.01, 2);
            if (t < 0) {
                t = 0;
            }
            notDisVal.setText(t + "");
            DbDao.setSysParam("NotLossPreventionDisVal", t + "");
        });
        addNotDisVal.setOnClickListener(view -> {
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            double t = ExtFunc.parseDouble(notDisVal.getText().toString().trim());
            t = ExtFunc.round(t + 0.01, 2);
            notDisVal.setText(t + "");
            DbDao.setSysParam("NotLossPreventionDisVal", t + "");
        });
    }

    private void initData() {
        openLossPrevention.setChecked(GCFunc.isOpenLossPrevention());
        cbCheckWeight.setChecked(GCFunc.isCheckWeight());
        cbCheckBuzzerCtrl.setChecked(GCFunc.isCheckBuzzerCtrl());
        cbNotWring.setChecked(GCFunc.isCheckNotWring());
        // Shown through double-to-string concatenation, so a stored 0 appears as "0.0". The
        // steppers parse this text back with ExtFunc.parseDouble.
        double val = GCFunc.getDisVal();
        disVal.setText(val + "");
        val = GCFunc.getNotDisVal();
        notDisVal.setText(val + "");
        mLossPreventionNames.add("海信_HS330R");
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item, mLossPreventionNames);
        adapter.setDropDownViewResource(R.layout.spinner_checked_text_view);
        theLossPreventionSpinner.setAdapter(adapter);
        // indexOf returns -1 when the stored type is not in the list, and the spinner then stays
        // on its first entry.
        int index = mLossPreventionNames.indexOf(GCFunc.getLossPreventionType());
        if (index >= 0) {
            theLossPreventionSpinner.setSelection(index);
        }
        // Every selection stores the chosen name through GCFunc and writes a log entry with it.
        theLossPreventionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GCFunc.setLossPreventionType(mLossPreventionNames.get(position));
                DbLog.writeLog("设置防损称型号", BillNoUtil.getBillNo(), "Names:" + mLossPreventionNames.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reads the weight once. If GlobalDefines.sm is null, it starts scale initialization and
     * defers the read by 1000 ms so that initialization has a second to complete. Otherwise it
     * reads at once.
     */
    private void test() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        if (!openLossPrevention.isChecked()) {
            toastMessage("请先启用防损称功能！");
            return;
        }
        if (GlobalDefines.sm == null) {
            HisenseUtil.getInstance().initHistone0(getActivity());
            mHandler.postDelayed(() -> {
                getWeight();
            },1000);
        } else {
            getWeight();
        }
    }

    private void getWeight() {
        // HisenseUtil.getWeight returns false when the request cannot be made, which shows an
        // alert. The result otherwise arrives later through onWeightBack.
        if (!HisenseUtil.getInstance().getWeight(new IScaleEventListener.Stub() {
            @Override
            public void weightChange(String s, String s1, String s2, String s3, String unit) throws RemoteException {
            }

            @Override
            public void dataMessage(String s) throws RemoteException {
                Log.debug("setting dataMessage s = " + s);
            }

            @Override
            public void onWeightBack(String s, float weight, float v2, String s3) throws RemoteException {
                // The callback is an AIDL stub method that can run off the main thread, so the
                // view update is posted to mHandler.
                mHandler.post(() -> {
                    // The post may run after onDestroyView, when unbind has set this field to
                    // null.
                    if (theCurrentWeight != null) {
                        theCurrentWeight.setText("当前重量：" + weight);
                    }
                });
            }
        })) {
            SylalinAlertDialog.show(getActivity(), "获取重量失败！", "");
        }
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.95, 0.7, 0.66, 0.9);
        // Paired with stopWaitTimer in onStop.
        this.startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Shutting down and closing the scale here ends any alarm and connection that this dialog
        // opened when it goes away.
        HisenseUtil.getInstance().ShutDown();
        HisenseUtil.getInstance().close();
    }
}

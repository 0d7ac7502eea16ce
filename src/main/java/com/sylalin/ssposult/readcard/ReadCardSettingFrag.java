/*
 * Dialog for choosing the card reader type and testing it. The radio group saves the chosen type
 * (0, 2 or 5) through GCFunc.setCardReader as soon as it changes. The test button starts a read
 * through RFCardReadService with this fragment as delegate, and the card text or error message
 * appears in tvCardNO. The base class's wait timer is stopped when a test starts and restarted on
 * resume and after a successful read; destroying the view stops the service.
 */
package com.sylalin.ssposult.readcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.BaseDialogFragment;

public class ReadCardSettingFrag extends BaseDialogFragment implements RFCardControl.RFCardDelegate {

    private Unbinder unbinder;
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.none)
    RadioButton none;
    @BindView(R.id.mh_mi)
    RadioButton mhMi;
    @BindView(R.id.longFly)
    RadioButton longFly;
    @BindView(R.id.theTest)
    TextView theTest;
    @BindView(R.id.tvCardNO)
    TextView tvCardNO;
    @BindView(R.id.readRg)
    RadioGroup readRg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setupTheme();
        View view = inflater.inflate(R.layout.dialog_read_card_set, container, false);
        unbinder = ButterKnife.bind(this, view);
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "读卡器设置界面");
        } catch (Exception e) {
            // 忽略日志写入异常
        }

        // Only types 2 and 5 preselect a button; other stored values leave the layout's default
        // checked state.
        int reader = GCFunc.getCardReader();
        switch (reader) {
            case 2:
                mhMi.setChecked(true);
                break;
            case 5:
                longFly.setChecked(true);
                break;
        }

        // Set after the preselection above, so restoring the saved type neither writes it back nor
        // stops the service.
        readRg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.none:
                    // Choosing none also stops any read in progress and hides the last result.
                    GCFunc.setCardReader(0);
                    RFCardReadService.shareInstance().stop();
                    tvCardNO.setVisibility(View.GONE);
                    break;
                case R.id.mh_mi:
                    GCFunc.setCardReader(2);
                    break;
                case R.id.longFly:
                    GCFunc.setCardReader(5);
                    break;
            }
        });

        return view;
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.theTest)
    public void onTheTestClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        // Type changes are already saved by the radio listener, so startReadCard picks up the
        // current choice.
        if (none.isChecked()) {
            toastMessage("请选择读卡器类型");
            return;
        }

        stopWaitTimer();

        RFCardReadService.shareInstance().startReadCard(getActivity(), ReadCardSettingFrag.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.8815, 0.5, 0.448, 0.85);
        startWaitTimer();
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

        // Stops the service on view teardown, closing the driver and ending a read that is still
        // running.
        RFCardReadService.shareInstance().stop();
    }

    @Override
    public void onReadCardComplete(boolean ok, String info, String msg) {
        // Null checks cover a callback that arrives after unbind has cleared the views.
        if (tvCardNO != null) {
            tvCardNO.setVisibility(View.VISIBLE);
        }

        // On success the service is stopped after one read, so the next test builds a new driver;
        // on failure only msg is shown and the service is left as is.
        if (ok) {
            startWaitTimer();
            if (!TextUtils.isEmpty(info) && tvCardNO != null) {
                tvCardNO.setText("卡号为：" + info);
            }
            RFCardReadService.shareInstance().stop();
        } else {
            if (tvCardNO != null) {
                tvCardNO.setText(msg);
            }
        }
    }

}

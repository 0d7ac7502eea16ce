/*
 * Lets the user pick a timeout duration from a fixed string array in a spinner dialog. On creation
 * it writes a log entry and preselects the entry whose text equals the current
 * ApplicationEx.timeoutDuration. From then on, each selection updates that static value and stores
 * the same text as the timeoutDuration system parameter. The cancel button dismisses the dialog,
 * and the base class wait timer runs between onResume and onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;

public class TimeoutDurationFrag extends BaseDialogFragment {
    @BindView(R.id.spinner)
    Spinner spinner;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View dialogView = inflater.inflate(R.layout.dialog_time_out_duration, container, false);
        unbinder = ButterKnife.bind(this, dialogView);
        // Any failure while writing the log entry is ignored, so the dialog still opens.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(),"聚合码扫描间隔");
        }catch (Exception ex) {

        }

        final String[] readerTypes = getResources().getStringArray(R.array.timeOutDuration);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, readerTypes);
        adapter.setDropDownViewResource(R.layout.spinner_checked_text_view);
        spinner.setAdapter(adapter);

        // Matching is by exact text, so an entry "30" matches a timeoutDuration of 30; if no entry
        // matches, this loop selects nothing.
        String ts = ApplicationEx.timeoutDuration + "";
        for(int i = 0;i< readerTypes.length;i++)
        {
            if(TextUtils.equals(ts, readerTypes[i])) {
                spinner.setSelection(i);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The in-memory value and the stored parameter are written together from the same
                // array entry, with ExtFunc.parseInt turning the entry text into the int.
                ApplicationEx.timeoutDuration = ExtFunc.parseInt(readerTypes[position]);
                DbDao.setSysParam("timeoutDuration", readerTypes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        return dialogView;
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked() {
        // Clicks that isFastClick(500) flags are ignored, so a quick double tap does not dismiss
        // twice.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh( 0.8815, 0.4, 0.448, 0.65);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }
}

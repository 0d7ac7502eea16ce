/*
 * Shows a read-only list of special savings entries in a dialog. The caller hands a list to
 * setSpecSavResponses, which copies only the entries marked selected into the dialog's own list,
 * and onCreateView binds that list to a RecyclerView whose rows show each entry's id, two
 * formatted amounts and its description. The cancel image dismisses the dialog, and onResume sizes
 * the window and starts the base class wait timer, which onDestroyView stops.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.dao.GetSpecSavResponse;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;

import java.util.ArrayList;

public class SpecialDetailDialog extends BaseDialogFragment {

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.rlSpecialDetail)
    RecyclerView rlSpecialDetail;
    private Unbinder unbinder;
    /**
     * Owned by the dialog and handed by reference to the adapter; it only grows, through
     * setSpecSavResponses.
     */
    private ArrayList<GetSpecSavResponse> specSavResponses = new ArrayList<>();
    private CommonRecyclerAdapter<GetSpecSavResponse> adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_special_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    /**
     * Runs after ButterKnife has bound the views, so the field accesses below are non-null.
     */
    private void initData() {
        theImageViewCancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });
        adapter = new CommonRecyclerAdapter<GetSpecSavResponse>(getActivity(), R.layout.item_special_detail, specSavResponses) {
            @Override
            protected void convert(ViewHolder holder, GetSpecSavResponse getSpecSavResponse, int position) {
                CheckBox cbUse = holder.getView(R.id.cbUse);
                // Every row in the list passed the isSelect filter in setSpecSavResponses, so this
                // box is checked for each one.
                cbUse.setChecked(getSpecSavResponse.isSelect);
                holder.setText(R.id.tvSpecialNo, getSpecSavResponse.specsav_id);
                holder.setText(R.id.tvSpecialAmt, ExtFunc.formatDoubleValue4(getSpecSavResponse.pay_amt));
                holder.setText(R.id.tvSySpecialAmt, ExtFunc.formatDoubleValue4(getSpecSavResponse.dec_amt));
                holder.setText(R.id.tvSpecialSpec, getSpecSavResponse.specsav_desc);

            }
        };
        rlSpecialDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlSpecialDetail.setAdapter(adapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        stopWaitTimer();
    }


    @Override
    public void onResume() {
        super.onResume();
        setWh(0.8888, 0.5593, 0.7291, 0.8398);
        startWaitTimer();

    }


    /**
     * Appends without clearing, so calling it twice adds the same selected entries again;
     * responses must not be null. The adapter shares specSavResponses and is not notified here, so
     * call this before the dialog's view is created.
     */
    public void setSpecSavResponses(ArrayList<GetSpecSavResponse> responses) {
        for (int i = 0; i < responses.size(); i++) {
            if (responses.get(i).isSelect) specSavResponses.add(responses.get(i));
        }
    }
}

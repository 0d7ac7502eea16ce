/*
 * Adapts a list of VipInfo records to rows of item_select_vip, one row per record in list order.
 * getView inflates a row only when no recycled view is offered, and keeps the row's three text
 * views in a ViewHolder tag so recycled rows skip the lookups.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

/**
 * Rows of the member cards found for one query (card number, holder, stored-value balance), for
 * SelectVipDialog to pick one. The list is kept by reference, so a row position indexes it.
 */
public class SelectVipAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null is allowed: getCount then reports zero rows, so no row is ever requested from it.
     */
    private ArrayList<VipInfo> mVipInfos;

    public SelectVipAdapter(Context context, ArrayList<VipInfo> vipInfos) {
        mContext = context;
        mVipInfos = vipInfos;
    }

    @Override
    public int getCount() {
        return mVipInfos == null ? 0 : mVipInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mVipInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated with attachToRoot false so the ListView can attach it itself,
        // and its holder is stored as the tag that the else branch reads back from recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_vip, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VipInfo vipInfo = mVipInfos.get(position);
        viewHolder.theCardIdTextView.setText(vipInfo.card_id);
        viewHolder.theVipNameTextView.setText(vipInfo.vip_name);
        // The balance is shown as the yuan sign followed by ExtFunc's formatting of residual_amt.
        viewHolder.theBalanceTextView.setText("￥" + ExtFunc.formatDoubleValue(vipInfo.residual_amt));
        return convertView;
    }

    static class ViewHolder {
        TextView theCardIdTextView;
        TextView theVipNameTextView;
        TextView theBalanceTextView;

        /**
         * Looks up the three text views once for each inflated row.
         */
        ViewHolder(View view) {
            theCardIdTextView = view.findViewById(R.id.theCardIdTextView);
            theVipNameTextView = view.findViewById(R.id.theVipNameTextView);
            theBalanceTextView = view.findViewById(R.id.theBalanceTextView);
        }
    }
}

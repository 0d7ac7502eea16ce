/*
 * RecyclerView adapter that shows at most the first five related items, each as a name and a
 * yuan-prefixed price.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.List;

public class RelaItemRecycleViewAdapter extends RecyclerView.Adapter<RelaItemRecycleViewAdapter.ViewHolder> {


    private Context mContext;
    private List<RelaItemInfo> mRelaItemInfos;


    public RelaItemRecycleViewAdapter(Context mContext, List<RelaItemInfo> relaItemInfos) {
        this.mContext = mContext;
        this.mRelaItemInfos = relaItemInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_rela_item_recycleview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions stay below the capped count, so the lookup stays within the list.
        holder.theItemNameTextView.setText(mRelaItemInfos.get(position).Rela_Item_Name);
        holder.theItemPriceTextView.setText("￥" + String.format("%s", ExtFunc.formatDoubleValueEx(mRelaItemInfos.get(position).sale_price)));
    }

    @Override
    public int getItemCount() {
        // A null list gives 0. Otherwise the size is capped at five: 8 items give 5 and 3 items
        // give 3.
        return mRelaItemInfos == null ? 0 : mRelaItemInfos.size() > 5 ? 5 : mRelaItemInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView theItemNameTextView;
        TextView theItemPriceTextView;

        ViewHolder(View view) {
            super(view);
            theItemNameTextView = (TextView) view.findViewById(R.id.theItemNameTextView);
            theItemPriceTextView = (TextView) view.findViewById(R.id.theItemPriceTextView);
        }
    }
}

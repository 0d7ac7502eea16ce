/*
 * ListView adapter that shows each RelaItemInfo as its name and a price prefixed with the yuan
 * sign. It reuses rows through a ViewHolder kept in the row's tag.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.List;

public class RelaItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<RelaItemInfo> mRelaItemInfos;


    public RelaItemAdapter(Context context, List<RelaItemInfo> relaItemInfos) {
        mContext = context;
        mRelaItemInfos = relaItemInfos;
    }

    @Override
    public int getCount() {
        // mRelaItemInfos must be non-null, because it is read without a check.
        return mRelaItemInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mRelaItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so layout_ attributes on the root of the layout file are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_rela_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.theItemNameTextView.setText(mRelaItemInfos.get(position).Rela_Item_Name);
        // ExtFunc.formatDoubleValueEx formats the price, and the "%s" format passes that text
        // through unchanged after the yuan sign.
        viewHolder.theItemPriceTextView.setText("￥" + String.format("%s", ExtFunc.formatDoubleValueEx(mRelaItemInfos.get(position).sale_price)));
        return convertView;
    }

    static class ViewHolder {
        TextView theItemNameTextView;
        TextView theItemPriceTextView;

        ViewHolder(View view) {
            theItemNameTextView = (TextView) view.findViewById(R.id.theItemNameTextView);
            theItemPriceTextView = (TextView) view.findViewById(R.id.theItemPriceTextView);
        }
    }
}

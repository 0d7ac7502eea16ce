/*
 * getView reuses each row through a ViewHolder kept in the view tag and fills the name, the sale
 * price with its unit, and the selected marker from the ItemInfo at that position. Selection lives
 * only in each item's other1 flag, and the adapter keeps no selection state of its own. Whoever
 * flips the flag must call notifyDataSetChanged for the grid to redraw.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

/**
 * Grid of preset items (shopping bags and the like). An item whose other1 flag is set is shown as
 * selected (the multi-select mode of SelectItemDialogFragment). The list is kept by reference.
 */
public class SelectItemAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ItemInfo> mItemInfos;

    public SelectItemAdapter(Context context, ArrayList<ItemInfo> itemInfos) {
        mContext = context;
        mItemInfos = itemInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mItemInfos == null ? 0 : mItemInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemInfo itemInfo = mItemInfos.get(position);
        viewHolder.theItemNameTextView.setText(itemInfo.item_name);
        // Only sale_price is shown here, and any special price is ignored. The trimmed unit is
        // appended only when unit_no is non-blank.
        String unit = itemInfo.unit_no == null || itemInfo.unit_no.trim().isEmpty() ? "" : "/" + itemInfo.unit_no.trim();
        viewHolder.theItemPriceTextView.setText("￥" + ExtFunc.formatDoubleValue(itemInfo.sale_price) + unit);
        viewHolder.theSelectedView.setVisibility(itemInfo.other1 ? View.VISIBLE : View.GONE);
        // The row's selected state is set from the same flag, so selector drawables in the row
        // layout, if any, match the marker.
        convertView.setSelected(itemInfo.other1);
        return convertView;
    }

    static class ViewHolder {
        TextView theItemNameTextView;
        TextView theItemPriceTextView;
        View theSelectedView;

        ViewHolder(View view) {
            theItemNameTextView = view.findViewById(R.id.theItemNameTextView);
            theItemPriceTextView = view.findViewById(R.id.theItemPriceTextView);
            theSelectedView = view.findViewById(R.id.theSelectedView);
        }
    }
}

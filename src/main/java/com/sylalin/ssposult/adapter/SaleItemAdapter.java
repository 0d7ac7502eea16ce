/*
 * Lists SaleFlow rows in a ListView, each showing a one-based sequence number, the item name, the
 * quantity and the price. getItemViewType sorts rows into weighed and normal by isFreshCodeFrag,
 * and getView uses that type to choose how the quantity is formatted. setmSaleFlows swaps the list
 * and refreshes it, and a null list shows no rows.
 */
package com.sylalin.ssposult.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SaleItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SaleFlow> mSaleFlows;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_WEIGHT = 1;


    public void setmSaleFlows(ArrayList<SaleFlow> mSaleFlows) {
        this.mSaleFlows = mSaleFlows;
        notifyDataSetChanged();
    }

    public SaleItemAdapter(Activity mContext, ArrayList<SaleFlow> mSaleFlows) {
        this.mContext = mContext;
        this.mSaleFlows = mSaleFlows;
    }

    @Override
    public int getCount() {
        return mSaleFlows == null ? 0 : mSaleFlows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the SaleFlow, as getItemId does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, because ListView keeps
        // one pool of recycled views per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (mSaleFlows != null) {
            // A row is weighed when isFreshCodeFrag equals "1", ignoring case. A null flag, like a
            // null list, gives the normal type.
            final boolean isWeight = mSaleFlows
                    .get(position)
                    .isFreshCodeFrag != null
                    && mSaleFlows
                    .get(position)
                    .isFreshCodeFrag.equalsIgnoreCase("1");
            return isWeight ? VIEW_TYPE_WEIGHT : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    static class ViewHolder {
        TextView theFlowIdTextView;
        TextView theItemNameTextView;
        TextView theQtyTextView;
        TextView thePriceTextView;

        ViewHolder(View view) {
            theFlowIdTextView = view.findViewById(R.id.theFlowIdTextView);
            theItemNameTextView = view.findViewById(R.id.theItemNameTextView);
            theQtyTextView = view.findViewById(R.id.theQtyTextView);
            thePriceTextView = view.findViewById(R.id.thePriceTextView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is given. Its holder is kept in the view's
        // tag, so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_sale_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final int viewType = getItemViewType(position);
        if (mSaleFlows != null) {
            SaleFlow saleFlowc = mSaleFlows.get(position);
            // An exception while binding is printed, and the row keeps whatever text it had,
            // including the old values of a recycled row.
            try {
                viewHolder.theFlowIdTextView.setText(String.valueOf(position + 1));
                String str = saleFlowc.item_name == null ? "未定义商品名称" : saleFlowc.item_name.trim();
                viewHolder.theItemNameTextView.setText(str);

                if (viewType == VIEW_TYPE_NORMAL) {
                    String finalQty = ExtFunc.formatDoubleValue4(saleFlowc.sale_qnty);
                    viewHolder.theQtyTextView.setText(finalQty);
                } else {
                    // Weighed quantities keep at most four decimals and drop trailing zeros, so
                    // 1.250 shows "1.25". Non-Hp devices add a label prefix.
                    String finalQty = new DecimalFormat("0.####").format(saleFlowc.sale_qnty);
                    if (ExtFunc.isHp(mContext)) {
                        viewHolder.theQtyTextView.setText(String.valueOf(finalQty));
                    }else {
                        viewHolder.theQtyTextView.setText(String.format("重量：%s", finalQty));
                    }
                }
                // The price is shown after a space and a currency sign, formatted by
                // formatDoubleValueEx.
                viewHolder.thePriceTextView.setText(String.format(" ￥%s", ExtFunc.formatDoubleValueEx(saleFlowc.sale_price)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
}

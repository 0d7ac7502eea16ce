/*
 * Shows the lines of a sale order in a list. Each row has a number, a name, a price, an original
 * price, a quantity with a multiplication sign and a line amount, and one row can be marked as
 * selected. Rows are recycled: the holder built with findViewById is kept in the view tag and
 * reused, so each getView call rewrites every field. Whether the device counts as Hp changes only
 * how the original price is shown when there is no discount. The selected index is read only in
 * getView, so a new selection shows after the list redraws.
 */
package com.sylalin.ssposult.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.bean.MpSaleFlow;

import java.util.ArrayList;

public class WxOrderAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_NORMAL = 0;  // 普通商品
    private static final int VIEW_TYPE_WEIGHT = 1;  // 称重商品
    private ArrayList<MpSaleFlow> mSaleFlows;
    private Context mContext;
    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int mCurrentSelectIndex = -1;

    public WxOrderAdapter(Activity context, ArrayList<MpSaleFlow> saleFlows) {
        mContext = context;
        mSaleFlows = saleFlows;
    }

    /**
     * Only stores the index; the row's selected state follows on its next getView pass.
     */
    public void setCurrentSelectIndex(int newIndex) {
        mCurrentSelectIndex = newIndex;
    }

    public int getCurrentSelectIndex() {
        return mCurrentSelectIndex;
    }

    @Override
    public int getCount() {
        return mSaleFlows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the sale line; callers read the line from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the list to keep one recycle pool for each of the two view-type constants.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is reported as normal, so all recycled views come from one pool and share the
        // single layout inflated below.
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wxorder_adapter, parent, false);
            holder = new ViewHolder(convertView);
            // 模板化，将内部控件放入缓冲池
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MpSaleFlow item = mSaleFlows.get(position);
        boolean isHpDevice = ExtFunc.isHp(mContext);

        try {
            // Guarded because findViewById gives null when the inflated layout has no view with
            // that id, so a layout without a number column still binds.
            if (null != holder.theNoTextView) {
                holder.theNoTextView.setText(String.valueOf(position + 1));
            }
            String itemName = (item.item_name == null ? "未定义商品名称" : item.item_name.trim());
            holder.theItemNameTextView.setText(itemName);
            if (isHpDevice) {
                holder.thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(item.price)));
            } else {
                holder.thePriceTextView.setText(String.format("%s", ExtFunc.formatDoubleValueEx(item.price)));
            }
            // On a discount, the whole original-price text is struck through. For example, a price
            // of 8 with a source price of 10 shows the 10 crossed out.
            if (item.price < item.source_price) {
                holder.theSrcPriceTextView.setVisibility(View.VISIBLE);

                SpannableString ss= null;
                if (!isHpDevice) {
                    ss = new SpannableString(ExtFunc.formatDoubleValueEx(item.source_price));
                } else {
                    ss = new SpannableString(ExtFunc.formatDoubleValueEx(item.source_price));
                }

                StrikethroughSpan span = new StrikethroughSpan();
                ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.theSrcPriceTextView.setText(ss);
            } else {
                // Without a discount, a non-Hp row hides the original price but keeps its space,
                // while an Hp row shows the original price as plain text with no strike.
                if (!isHpDevice) {
                    holder.theSrcPriceTextView.setVisibility(View.INVISIBLE);
                } else {
                    SpannableString ss;
                    ss = new SpannableString(ExtFunc.formatDoubleValueEx(item.source_price));
                    holder.theSrcPriceTextView.setText(ss);
                }
            }
        } catch (Exception ex) {
            // Any failure above only prints the trace; the quantity, amount and selection below
            // are still set for the row.
            ex.printStackTrace();
        }

        //商品数量
        holder.theQtyTextView.setText("×" + ExtFunc.formatDoubleValue(item.real_qty));
        // 销售金额
        holder.theAmtTextView.setText(String.format("%.2f", ExtFunc.round(item.price * item.real_qty, 2)));
        // The amount just above is the price times the real quantity, rounded to two places; for
        // example, 3.5 × 2 shows as 7.00. Its text colour is reapplied on every bind so that
        // recycled rows match.
        holder.theAmtTextView.setTextColor(0xFF424656);

        // Selection uses the content view's selected state, not a background colour, so its look
        // comes from how the layout styles that state.
        if (position == mCurrentSelectIndex) {
            holder.theContentView.setSelected(true);
        } else {
            holder.theContentView.setSelected(false);
        }

        return convertView;
    }

    static class ViewHolder {
        private RelativeLayout theContentView;
        private TextView theNoTextView;
        private TextView theItemNameTextView;
        private TextView thePriceTextView;
        private TextView theSrcPriceTextView;
        private TextView theQtyTextView;
        private TextView theAmtTextView;

        /**
         * Looks up each view once per inflated row; any id the layout lacks leaves its field null.
         */
        ViewHolder(View view) {
            // 模板化
            theContentView = (RelativeLayout) view.findViewById(R.id.theContentView);
            theItemNameTextView = (TextView)view. findViewById(R.id.theItemNameTextView);
            thePriceTextView = (TextView) view.findViewById(R.id.thePriceTextView);
            theSrcPriceTextView = (TextView) view.findViewById(R.id.theSrcPriceTextView);
            theQtyTextView = (TextView)view.findViewById(R.id.theQtyTextView);
            theAmtTextView = (TextView) view.findViewById(R.id.theAmtTextView);
            theNoTextView = (TextView) view.findViewById(R.id.theNoTextView);
        }
    }
}

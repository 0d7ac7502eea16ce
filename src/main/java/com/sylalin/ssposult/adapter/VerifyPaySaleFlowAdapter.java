/*
 * Shows the sale lines of an order in a numbered list; each row has a name, a sale price, a
 * struck-through original price when the item is discounted, and a money amount. Rows are recycled
 * through the holder kept in the view tag, so each getView call rewrites every field it uses. All
 * fields but the final amount are filled inside a catch that only prints the stack trace. If one
 * fails, the rest of that block keeps what the recycled row showed before.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

public class VerifyPaySaleFlowAdapter extends BaseAdapter {
    private ArrayList<SaleFlow> mSaleFlows;
    private Context mContext;

    public VerifyPaySaleFlowAdapter(Context context, ArrayList<SaleFlow> saleFlows) {
        mContext = context;
        mSaleFlows = saleFlows;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null, or the count throws.
        return mSaleFlows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_verify_pay_saleflow, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SaleFlow item = mSaleFlows.get(position);
        try {
            // Numbering starts at 1, so position 0 shows "1".
            holder.theNoTextView.setText(String.valueOf(position + 1));


            // A null name gets a fixed placeholder text; any other name has leading and trailing
            // spaces trimmed.
            String itemName = (item.item_name == null ? "未定义商品名称" : item.item_name.trim());
            holder.theItemNameTextView.setText(itemName);

            holder.thePriceTextView.setText(String.format(" ￥%s", ExtFunc.formatDoubleValueEx(item.sale_price)));
            // The original price appears only when the sale price is lower. For example, a sale
            // price of 8.5 against a source price of 10 shows a struck-through "￥10"-style text,
            // while equal prices hide it.
            if (item.sale_price < item.source_price) {
                holder.theSrcPriceTextView.setVisibility(View.VISIBLE);

                SpannableString ss;
                ss = new SpannableString("￥" + ExtFunc.formatDoubleValueEx(item.source_price));

                StrikethroughSpan span = new StrikethroughSpan();
                // The strike covers the whole string, currency sign included.
                ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.theSrcPriceTextView.setText(ss);
            } else {
                // INVISIBLE keeps the view's space, so rows line up the same whether or not an
                // item is discounted.
                holder.theSrcPriceTextView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Shown in the quantity view is the line's sale money with a currency sign, formatted with
        // formatDoubleValue, not the Ex variant used for the prices.
        String qty = String.format("￥%s", ExtFunc.formatDoubleValue(item.sale_money));
        holder.theQtyTextView.setText(qty);

        return convertView;
    }

    public class ViewHolder {

        @BindView(R.id.theNoTextView)
        TextView theNoTextView;
        @BindView(R.id.theItemNameTextView)
        TextView theItemNameTextView;
        @BindView(R.id.thePriceTextView)
        TextView thePriceTextView;
        @BindView(R.id.theSrcPriceTextView)
        TextView theSrcPriceTextView;
        @BindView(R.id.theQtyTextView)
        TextView theQtyTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

/*
 * Shows pay bills in a list, one row per bill, with the bill number, amount, trade number and
 * trade time, and highlights one selected row. Rows are recycled: a row is inflated only when the
 * list offers none to reuse, and its holder is kept in the view tag so later calls skip the view
 * lookups. The selected index is read only inside getView, so a caller that changes it must have
 * the list redrawn before the highlight moves.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

public class VerifyPayBillAdapter extends BaseAdapter {
    private ArrayList<VerifyPayBillInfo> mBillInfos;
    private Context mContext;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted at first.
     */
    private int selectIndex = -1;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Only stores the index; rows change colour on their next getView pass.
        this.selectIndex = selectIndex;
    }


    public VerifyPayBillAdapter(Context context, ArrayList<VerifyPayBillInfo> billInfos) {
        mContext = context;
        mBillInfos = billInfos;
    }

    /**
     * Swaps in a new backing list and makes the list redraw every visible row.
     */
    public void setBillInfos(ArrayList<VerifyPayBillInfo> billInfos) {
        mBillInfos = billInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBillInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bill, so a caller that needs the bill reads
        // it from its own list at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerifyPayBillAdapter.ViewHolder holder;
        // A null convertView means nothing can be reused, so a row is inflated and its holder is
        // stored in the tag; otherwise the stored holder is taken back.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_verify_pay_bill, parent, false);
            holder = new VerifyPayBillAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VerifyPayBillAdapter.ViewHolder) convertView.getTag();
        }
        VerifyPayBillInfo item = mBillInfos.get(position);
        // The random flow number is shown only when the global setting asks for it and the bill
        // has a non-empty one; in every other case the plain bill number is shown.
        if (GCFunc.isRandomBillNo() && !TextUtils.isEmpty(item.flowno_rand)) {
            holder.billNoTextView.setText(item.flowno_rand);
        } else {
            holder.billNoTextView.setText(item.billNo);
        }

        // The amount is shown with a leading yuan sign, using the shared double formatter.
        String amtStr = "¥"+ ExtFunc.formatDoubleValue(item.payAmt);
        holder.amtTextView.setText(amtStr);

        // Falls back to the trade number when the outside trade number is null or empty.
        holder.outTradeNoTextView.setText(TextUtils.isEmpty(item.outTradeNo)?item.tradeNo:item.outTradeNo);
        holder.tradeTimeTextView.setText(item.tradeTime);

        // The background is set on both branches because a recycled row may still carry the grey
        // of the position it showed before.
        if(position == selectIndex){
            convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.billNoTextView)
        TextView billNoTextView;
        @BindView(R.id.amtTextView)
        TextView amtTextView;
        @BindView(R.id.outTradeNoTextView)
        TextView outTradeNoTextView;
        @BindView(R.id.tradeTimeTextView)
        TextView tradeTimeTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

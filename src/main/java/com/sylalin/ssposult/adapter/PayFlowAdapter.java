/*
 * Lists payment methods as rows whose icon, background and label depend on pay_way, and reports
 * the chosen pay_way through ActionBlock. Each bind reads from DbDao the amount already paid with
 * that way on the current bill number, and shows it only when it is positive. Row height and icon
 * width are recomputed from the parent's size on every bind.
 */
package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

public class PayFlowAdapter extends BaseAdapter {
    //region Field
    private Context mContext;
    private ArrayList<Payment> mPayments;
    private ActionBlock mCompleteBlock;
    //endregion
    //region Public Construction
    public PayFlowAdapter(Context context, ArrayList<Payment> payments) {
        mContext = context;
        mPayments = payments;
    }
    //endregion
    //region Getter Setter

    public void setActionBlock(ActionBlock completeBlock) {
        mCompleteBlock = completeBlock;
    }
    //endregion

    //region Override Method
    @Override
    public int getCount() {
        return mPayments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the Payment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.payflow_adapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sizes rows so about 5.5 fit in the parent: a 550-pixel parent gives 100-pixel rows, and
        // the icon gets a fifth of the parent's width.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (parent.getHeight() / 5.5)));
        ViewGroup.LayoutParams layoutParams = viewHolder.thePayIconImageView.getLayoutParams();
        layoutParams.width = parent.getWidth() / 5;
        viewHolder.thePayIconImageView.setLayoutParams(layoutParams);

        Payment payment = mPayments.get(position);

        // Read on every bind, so the amount reflects the bill as it stands when the row is drawn.
        double payAmt = DbDao.getPayAmt(BillNoUtil.getBillNo(), payment.pay_way);

        // SWX and WXZ share the WeChat look, and SZF and ZFB the Alipay look. Any other pay_way
        // sets neither icon nor background.
        switch (payment.pay_way) {
            case "SWX":
            case "WXZ":
                viewHolder.thePayIconImageView.setImageResource(R.mipmap.wx_logo);
                viewHolder.theContentView.setBackground(mContext.getDrawable(R.drawable.selector_bk_wxpay));
                // Only SWX and SZF overwrite pay_name, and they do so on the Payment object in
                // mPayments, so the new name stays after this call.
                if (payment.pay_way.equals("SWX"))
                    payment.pay_name = "微信";
                break;
            case "SZF":
            case "ZFB":
                viewHolder.thePayIconImageView.setImageResource(R.mipmap.ali_logo);
                viewHolder.theContentView.setBackground(mContext.getDrawable(R.drawable.selector_bk_alipay));
                if (payment.pay_way.equals("SZF"))
                    payment.pay_name = "支付宝";
                break;
        }
        viewHolder.thePayNameTextView.setText(payment.pay_name);

        // A zero or negative amount hides the amount view.
        if (payAmt > 0) {
            viewHolder.thePayAmtTextView.setVisibility(View.VISIBLE);
            viewHolder.thePayAmtTextView.setText(ExtFunc.formatDoubleValueEx(payAmt));
        } else {
            viewHolder.thePayAmtTextView.setVisibility(View.GONE);
        }
        // The listener is set on every bind and captures this row's Payment, so a recycled row
        // reports its current pay_way.
        viewHolder.theContentView.setOnClickListener(v -> {
            if (mCompleteBlock != null)
                mCompleteBlock.onPayWaySelected(payment.pay_way);
        });
        return convertView;
    }
    //endregion

    public interface ActionBlock {
        void onPayWaySelected(String payWay);
    }

    /**
     * Stored as the row's tag so that a recycled row skips the view lookups.
     */
    static class ViewHolder {
        @BindView(R.id.thePayIconImageView)
        ImageView thePayIconImageView;
        @BindView(R.id.thePayNameTextView)
        TextView thePayNameTextView;
        @BindView(R.id.thePayAmtTextView)
        TextView thePayAmtTextView;
        @BindView(R.id.theContentView)
        LinearLayout theContentView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

package com.sylalin.ssposult.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;

import java.util.ArrayList;

/**
 * Goods grid of the promotions screen: picture (from the server's website_domain), name, price and,
 * when it differs, the struck-through base price. NewGoodsAdapter shows the same cell without the
 * base price.
 */
public class PromotionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ItemInfo> mItemInfos;
    private String mBaseUrl;

    public PromotionAdapter(Context context, ArrayList<ItemInfo> itemInfos) {
        mContext = context;
        mItemInfos = itemInfos;
        mBaseUrl = DbDao.getSysParam("website_domain");
    }

    @Override
    public int getCount() {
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

    protected boolean showBasePrice(ItemInfo itemInfo) {
        return itemInfo.base_price > 0 && itemInfo.base_price != itemInfo.sale_price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promotion_goods, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemInfo itemInfo = mItemInfos.get(position);
        viewHolder.theItemNameTextView.setText(itemInfo.item_name);
        String unit = TextUtils.isEmpty(itemInfo.unit_no) || TextUtils.isEmpty(itemInfo.unit_no.trim()) ? "" : "/" + itemInfo.unit_no.trim();
        viewHolder.theItemPriceTextView.setText("￥" + ExtFunc.formatDoubleValue(itemInfo.sale_price) + unit);
        if (showBasePrice(itemInfo)) {
            viewHolder.theSrcPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.theSrcPriceTextView.setText("￥" + ExtFunc.formatDoubleValue(itemInfo.base_price));
            viewHolder.theSrcPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.theSrcPriceTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(itemInfo.item_picture)) {
            Glide.with(mContext).load(mBaseUrl + itemInfo.item_picture).placeholder(R.drawable.img_picture).into(viewHolder.theItemImageView);
        } else {
            viewHolder.theItemImageView.setImageResource(R.drawable.img_picture);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView theItemImageView;
        TextView theItemNameTextView;
        TextView theItemPriceTextView;
        TextView theSrcPriceTextView;

        ViewHolder(View view) {
            theItemImageView = view.findViewById(R.id.theItemImageView);
            theItemNameTextView = view.findViewById(R.id.theItemNameTextView);
            theItemPriceTextView = view.findViewById(R.id.theItemPriceTextView);
            theSrcPriceTextView = view.findViewById(R.id.theSrcPriceTextView);
        }
    }
}

/*
 * getView reuses row views through a ViewHolder kept in the view tag and fills each cell from the
 * ItemInfo at that position. price and srcPrice choose the two numbers shown. showBasePrice, which
 * subclasses may override, decides whether the second number appears. The picture base URL is read
 * from system parameters once, at construction, so a later change to it shows only in a new
 * adapter. The item list is kept by reference.
 */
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
 * Goods grid of the promotions screen: picture (from the server's website_domain), name, price (the
 * special price when there is one) and, when it differs, the struck-through regular or base price.
 * NewGoodsAdapter shows the same cell without the base price.
 */
public class PromotionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ItemInfo> mItemInfos;
    /**
     * This prefix is joined to item_picture by plain concatenation. If it is empty, every cell
     * shows the placeholder picture.
     */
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

    /** The special price (spec_price) when the item has one, else its price. */
    private static double price(ItemInfo itemInfo) {
        return itemInfo.spec_price > 0 ? itemInfo.spec_price : itemInfo.sale_price;
    }

    /** Struck through: the regular price under a special price, else the base price. */
    private static double srcPrice(ItemInfo itemInfo) {
        return itemInfo.spec_price > 0 ? itemInfo.sale_price : itemInfo.base_price;
    }

    protected boolean showBasePrice(ItemInfo itemInfo) {
        // Example: spec_price 8 and sale_price 10 show 8, with 10 struck through. spec_price 0,
        // sale_price 10 and base_price 12 show 10, with 12 struck through. A second price of 0, or
        // one equal to the shown price, hides the second line.
        return srcPrice(itemInfo) > 0 && srcPrice(itemInfo) != price(itemInfo);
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
        // The unit suffix is added only when unit_no has non-blank text, so " kg " gives "/kg".
        String unit = TextUtils.isEmpty(itemInfo.unit_no) || TextUtils.isEmpty(itemInfo.unit_no.trim()) ? "" : "/" + itemInfo.unit_no.trim();
        viewHolder.theItemPriceTextView.setText("￥" + ExtFunc.formatDoubleValue(price(itemInfo)) + unit);
        if (showBasePrice(itemInfo)) {
            viewHolder.theSrcPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.theSrcPriceTextView.setText("￥" + ExtFunc.formatDoubleValue(srcPrice(itemInfo)));
            // The strike flag is added to the paint's current flags, so the other flags are kept.
            // This view only ever shows the struck price, so the flag is not cleared in the other
            // branch.
            viewHolder.theSrcPriceTextView.getPaint().setFlags(viewHolder.theSrcPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.theSrcPriceTextView.setVisibility(View.GONE);
        }
        // Glide is used only when both parts are non-empty. Otherwise the placeholder is set
        // directly, so a recycled cell does not keep the previous item's picture.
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

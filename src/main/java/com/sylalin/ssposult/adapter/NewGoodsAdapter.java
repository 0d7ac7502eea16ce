package com.sylalin.ssposult.adapter;

import android.content.Context;

import com.sylalin.sspos.core.dao.ItemInfo;

import java.util.ArrayList;

/**
 * Goods grid of the new-products screen: the promotions cell without the base price.
 */
public class NewGoodsAdapter extends PromotionAdapter {

    public NewGoodsAdapter(Context context, ArrayList<ItemInfo> itemInfos) {
        super(context, itemInfos);
    }

    @Override
    protected boolean showBasePrice(ItemInfo itemInfo) {
        return false;
    }
}

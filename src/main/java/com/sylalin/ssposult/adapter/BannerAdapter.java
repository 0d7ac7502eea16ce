/*
 * Fills each banner page from a BannerInfo and turns taps on the page button into member dialogs
 * or promotion screens. When the BannerInfo carries a bitmap, the page shows only that image, with
 * both texts cleared and the button hidden. Otherwise it shows the titles, a background resource
 * and a button whose tag holds the button text. onClick reads that tag back and mClickListener
 * switches on the exact text to pick a MainHelper action, so the button text also serves as the
 * command.
 */
package com.sylalin.ssposult.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.BannerInfo;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.BaseActivity;
import com.sylalin.ssposult.util.MainHelper;

/**
 * banner图适配器
 */
public class BannerAdapter extends BaseBannerAdapter implements View.OnClickListener {
    private BaseActivity mContext;
    /**
     * Matches the button text exactly, so any text not listed here does nothing. "前往领取" opens the
     * VIP password dialog with 2, "前往兑换" with 1 and "立即参与" with 0; "查看新品" opens the promotion
     * screen with 1 and "查看促销商品" with 0.
     */
    private ButtonClickListener mClickListener = text -> {
        switch (text) {
            case "立即注册":
                MainHelper.getInstance().showRegisterVipDialogFragment(mContext);
                break;
            case "前往领取":
                MainHelper.getInstance().showInputVipPasswordDialogFragment(mContext, 2);
                break;
            case "前往兑换":
                MainHelper.getInstance().showInputVipPasswordDialogFragment(mContext, 1);
                break;
            case "立即充值":
                MainHelper.getInstance().showSavingRechargeDialogFragment(mContext);
                break;
            case "立即参与":
                MainHelper.getInstance().showInputVipPasswordDialogFragment(mContext, 0);
                break;
            case "查看新品":
                MainHelper.getInstance().gotoPromotionPreferentialActivity(mContext, 1);
                break;
            case "查看促销商品":
                MainHelper.getInstance().gotoPromotionPreferentialActivity(mContext, 0);
                break;
        }
    };

    public BannerAdapter(BaseActivity context) {
        mContext = context;
    }

    @Override
    protected int createLayout() {
        return R.layout.banner_view;
    }

    @Override
    protected void bindViewData(ViewHolder holder, Object data, int position) {
        BannerInfo bannerInfo = (BannerInfo) data;
        //数据
        String theMainTitle = bannerInfo.getMainTitle();
        String theSubTitle = bannerInfo.getSubTitle();
        String theBtnTitle = bannerInfo.getBtnText();
        int backgroundId = bannerInfo.getBackgroundRes();
        //控件
        ImageView theImageView = holder.findView(R.id.theImageView);
        TextView theMainTitleTextView = holder.findView(R.id.theMainTitle);
        TextView theSubTitleTextView = holder.findView(R.id.theSubTitle);
        Button theGotoDetailButton = holder.findView(R.id.theGotoDetail);
        // A recycled holder may still show a previous text banner, so the texts are cleared and
        // the button hidden before the image is shown.
        if (bannerInfo.bitmap != null) {
            theMainTitleTextView.setText("");
            theSubTitleTextView.setText("");
            theGotoDetailButton.setVisibility(View.GONE);
            theImageView.setImageBitmap(bannerInfo.bitmap);
        } else {
            theGotoDetailButton.setVisibility(View.VISIBLE);
            theMainTitleTextView.setText(theMainTitle);
            theSubTitleTextView.setText(theSubTitle);
            // The tag keeps the button text so onClick can recover the command without access to
            // the BannerInfo.
            theGotoDetailButton.setTag(theBtnTitle);
            theGotoDetailButton.setText(theBtnTitle);
            theImageView.setImageResource(backgroundId);
            theGotoDetailButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // The cast relies on bindViewData having stored a String tag, which only happens for
            // banners without a bitmap.
            mClickListener.onButtonClick((String) v.getTag());
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(String text);
    }
}

/*
 * A banner tile that inflates R.layout.view_mode and fills it from a BannerInfo: background, main
 * title, icon, and an optional sub-icon that opens a recharge dialog. Every constructor calls
 * initView, so the child views are bound before any setter runs. The public setters share one
 * pattern. isTwo decides whether the icon shows in mV1 or mV2, with the other hidden. They differ
 * only in the text sizes and pixel dimensions they apply, and all end in onSubClick, which
 * requires the passed context to be an Activity.
 */
package com.sylalin.ssposult;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalin.sspos.core.dao.BannerInfo;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.fragment.RechargeActivitiesFragment;

public class MyModelView extends RelativeLayout {


    private LinearLayout mBg;
    private ImageView mV1;
    private ImageView mV2;
    private TextView mTv2;

    public MyModelView(Context context) {
        super(context);
        initView(context);
    }

    public MyModelView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public MyModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    public MyModelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
        initView(context);
    }


    private void initView(Context context) {
        // Attaching the layout to this view before the lookups lets findViewById reach its
        // children, including mSubIv, which is declared further down.
        inflate(context, R.layout.view_mode, this);
        mBg = findViewById(R.id.bg);
        mV1 = findViewById(R.id.v1);
        mV2 = findViewById(R.id.v2);
        mTv2 = findViewById(R.id.tv2);
        mSubIv = findViewById(R.id.mSubIv);
    }

    public void setView(Context context,BannerInfo info,boolean isTwo){
        // backgroundRes and icon are used directly as resource IDs.
        mBg.setBackgroundResource(info.backgroundRes);
        mTv2.setText(info.getMainTitle());
        if(isTwo){
            mV1.setVisibility(View.GONE);
            mV2.setVisibility(View.VISIBLE);
            mV2.setImageResource(info.icon);
        }else {
            mV1.setVisibility(View.VISIBLE);
            mV2.setVisibility(View.GONE);
            mV1.setImageResource(info.icon);
        }
        // The cast throws ClassCastException if the context is not an Activity.
        onSubClick((Activity) context,info);
    }

    public void setView1(Context context, BannerInfo info, boolean isTwo){
        mBg.setBackgroundResource(info.backgroundRes);
        mTv2.setText(info.getMainTitle());
        // setTextSize(float) uses sp, so the title is 28 sp on isHp devices and 38 sp otherwise.
        if(ExtFunc.isHp(getContext())){
            mTv2.setTextSize(28f);
        }else {
            mTv2.setTextSize(38f);
        }
        if(isTwo){
            mV1.setVisibility(View.GONE);
            mV2.setVisibility(View.VISIBLE);
            mV2.setImageResource(info.icon);
            // The cast requires mV2 to sit inside a LinearLayout in the layout; width, height and
            // margin are in pixels.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mV2.getLayoutParams();
            layoutParams.width = 75;
            layoutParams.height = 75;
            layoutParams.rightMargin = 20;
            mV2.setLayoutParams(layoutParams);
        }else {
            mV1.setVisibility(View.VISIBLE);
            mV2.setVisibility(View.GONE);
            mV1.setImageResource(info.icon);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mV1.getLayoutParams();
            // The sub-icon gets 50×50 pixels in both branches; only the main icon size depends on
            // isHp.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mSubIv.getLayoutParams();
            if(ExtFunc.isHp(getContext())){
                layoutParams1.width = 75;
                layoutParams1.height = 75;

                layoutParams2.width = 50;
                layoutParams2.height = 50;
            }else {
                layoutParams1.width = 100;
                layoutParams1.height = 100;

                layoutParams2.width = 50;
                layoutParams2.height = 50;
            }
            layoutParams1.bottomMargin = 20;
            mV1.setLayoutParams(layoutParams1);
            mSubIv.setLayoutParams(layoutParams2);
        }
        onSubClick((Activity) context,info);
    }

    private ImageView mSubIv;
    private void onSubClick(Activity context, BannerInfo info) {
        // The sub-icon is made visible and clickable only when a subtitle exists; nothing here
        // sets it back to GONE or removes the listener.
        if(!TextUtils.isEmpty(info.getSubTitle())){
            mSubIv.setVisibility(View.VISIBLE);
            mSubIv.setOnClickListener(v->{

                showRechar(context);
            });
        }
    }

    /**
     * Same flow as setView1 with larger values: title 30 or 38 sp, the mV2 icon 90 px with a 25 px
     * right margin, and the mV1 icon 90 or 100 px; the sub-icon size is left unchanged.
     */
    public void setView0(Context context, BannerInfo info, boolean isTwo){
        mBg.setBackgroundResource(info.backgroundRes);
        mTv2.setText(info.getMainTitle());
        if(ExtFunc.isHp(getContext())){
            mTv2.setTextSize(30f);
        }else {
            mTv2.setTextSize(38f);
        }
        if(isTwo){
            mV1.setVisibility(View.GONE);
            mV2.setVisibility(View.VISIBLE);
            mV2.setImageResource(info.icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mV2.getLayoutParams();
            layoutParams.width = 90;
            layoutParams.height = 90;
            layoutParams.rightMargin = 25;
            mV2.setLayoutParams(layoutParams);
        }else {
            mV1.setVisibility(View.VISIBLE);
            mV2.setVisibility(View.GONE);
            mV1.setImageResource(info.icon);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mV1.getLayoutParams();
            if(ExtFunc.isHp(getContext())){
                layoutParams.width = 90;
                layoutParams.height = 90;
            }else {
                layoutParams.width = 100;
                layoutParams.height =100;
            }
            layoutParams.bottomMargin = 25;
            mV1.setLayoutParams(layoutParams);
        }
        onSubClick((Activity) context,info);
    }

    private void showRechar(Activity context) {

        // A tap that isFastClick(500) flags is dropped, so rapid taps do not open several dialogs.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // The callback ignores the result, and writeToParcel writes nothing, so the block carries
        // no state when parcelled.
        AsyncCompleteBlockWithParcelable<Boolean> block = new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean success, Boolean object, String msg) {
            }

            @Override
            public int describeContents(){
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int parcelableFlags){
            }
        };
        // Shown through the platform FragmentManager with no tag.
        RechargeActivitiesFragment.newInstance(block).show(context.getFragmentManager(), null);

    }

    public String getText() {
        return mTv2.getText().toString();
    }
}

/*
 * Shows the sale screen's grid of marketing entry tiles, sized by how many marketing activities
 * are switched on. initData reads the seven on/off switches from GCFunc. getmFlag rebuilds list
 * from those switches in a fixed order and returns the count. setFlag stores that count in mFlag
 * and calls initView, which inflates view_mode_5 again and picks a tile layout for that count.
 * Tapping a tile sends its text to onItemClick, which opens the matching dialog or screen through
 * MainHelper.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.BannerInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.MyModelView;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SaleModelView1 extends RelativeLayout{

    /**
     * Starts at -1, so the constructors inflate the layout and wire clicks, but the switch in
     * initView reaches default and no tile is filled until setFlag runs.
     */
    int mFlag = -1;  //标记显示营销活动个数，格式数组下标
    /**
     * Only getmFlag fills this list. Its order decides which tile shows which activity.
     */
    List<BannerInfo> list = new ArrayList<>();
    /**
     * The enabled switches below are refreshed by initData on every initView call. getmFlag reads
     * them to build list.
     */
    boolean mIsIntegralDraw = false;//积分抽奖
    boolean mIsPreferentialRecharge = false;//特惠充值
    boolean mIsPromotionPreferential = false;//促销特惠
    boolean mIsNewPreferential = false;//新品推荐
    boolean mIsGiftPreferential = false;//注册有礼
    boolean mIsJfHq = false;//积分换券
    boolean mIsVipLq = false;//会员领券
    /**
     * The tiles are looked up again after each inflate, because initView removes the previous copy
     * of the layout.
     */
    private MyModelView mSuper0;
    private MyModelView mSuper1;
    private MyModelView mSuper2;
    private MyModelView mSuper3;
    private MyModelView mSuper4;
    private MyModelView mSuper5;
    private MyModelView mSuper6;
    private MyModelView mSuper7;
    private LinearLayout mLeftLl;
    private LinearLayout mRightLl;
    private LinearLayout mRight;
    /**
     * Cast to Activity for alerts, dialogs and navigation, so this view must be created with an
     * Activity context.
     */
    private Context context;

    public SaleModelView1(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public SaleModelView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public SaleModelView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }


    /**
     * Does a full refresh. initData must run here because getmFlag reads the switches before
     * initView calls initData again. For example, with recharge and points lottery enabled, mFlag
     * becomes 2.
     */
    public void setFlag(){
        initData();
       int flag  = getmFlag();
        mFlag = flag;
        initView(context);
    }


    /**
     * Uses the given count with whatever list holds now. list is not rebuilt here, so tiles are
     * filled only if an earlier getmFlag left at least flag entries.
     */
    public void setFlag(int flag){
        mFlag = flag;
        initView(context);
    }




    private void initView(Context context) {
        initData();
        // Clears the old inflated layout so repeated setFlag calls do not stack copies of
        // view_mode_5.
        removeAllViews();

        Log.debug("SaleModeView---mFlag: "+ mFlag);
        // A count of 0 means no activity is enabled. The alert is shown only in screen-marketing
        // mode, and in every mode nothing is inflated.
        if(mFlag == 0){
            if (  GCFunc.selfPosType() == GCFunc.SelfPosType.SCREEN_MARKETING) {
                try {
                    // If context is not an Activity, the ClassCastException is caught and printed,
                    // and no alert appears.
                    SylalinAlertDialog.show((Activity) context, context.getString(R.string.notice), "请在服务端至少选择一种营销设置！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        View.inflate(context, R.layout.view_mode_5, this);
        mSuper0 = findViewById(R.id.super_0);
        mSuper1 = findViewById(R.id.super_1);
        mSuper2 = findViewById(R.id.super_2);
        mSuper3 = findViewById(R.id.super_3);
        mSuper4 = findViewById(R.id.super_4);
        mSuper5 = findViewById(R.id.super_5);
        mSuper6 = findViewById(R.id.super_6);
        mSuper7 = findViewById(R.id.super_7);

        mLeftLl = findViewById(R.id.left_ll);
        mRightLl = findViewById(R.id.right_ll);
        mRight = findViewById(R.id.right);

        // Each click is routed by the text the tile shows, so that text must equal one of the
        // labels in onItemClick for anything to happen.
        mSuper0.setOnClickListener(v -> onItemClick(mSuper0.getText()));
        mSuper1.setOnClickListener(v -> onItemClick(mSuper1.getText()));
        mSuper2.setOnClickListener(v -> onItemClick(mSuper2.getText()));
        mSuper3.setOnClickListener(v -> onItemClick(mSuper3.getText()));
        mSuper4.setOnClickListener(v -> onItemClick(mSuper4.getText()));
        mSuper5.setOnClickListener(v -> onItemClick(mSuper5.getText()));
        mSuper6.setOnClickListener(v -> onItemClick(mSuper6.getText()));
        mSuper7.setOnClickListener(v -> onItemClick(mSuper7.getText()));

        // Every case checks that list holds at least mFlag entries before filling any tile. For
        // example, setFlag(3) with a two-entry list only changes visibility and leaves all three
        // tiles unfilled.
        switch (mFlag) {
            case 1://1: 全部显示，1宫格
                mSuper1.setVisibility(View.VISIBLE);
                mLeftLl.setVisibility(View.GONE);
                mRightLl.setVisibility(View.GONE);
                if(list != null && list.size() > 0){
                    mSuper1.setView(context, list.get(0),true);
                }
                break;
            case 2://2: 两个方块各占一半
                mSuper0.setVisibility(View.VISIBLE);
                mSuper1.setVisibility(View.VISIBLE);
                mLeftLl.setVisibility(View.GONE);
                mRightLl.setVisibility(View.GONE);
                if(list != null && list.size() > 1){
                    mSuper0.setView(context, list.get(0),false);
                    mSuper1.setView(context, list.get(1),false);
                }

                // Gives the two tiles equal size. setlayout takes the height first and the width
                // second, so on a non-HP device each tile is dp_648 high and dp_450 wide.
                if(!ExtFunc.isHp(context)){
                    setlayout(R.dimen.dp_648, R.dimen.dp_450);
                }else {
                    setlayout(R.dimen.dp_313, R.dimen.dp_317);
                }

                break;
            case 3://3：三个营销项
                mSuper1.setVisibility(View.VISIBLE);
                mRightLl.setVisibility(View.GONE);
                if(list != null && list.size() > 2){
                    mSuper1.setView(context, list.get(0),false);
                    mSuper2.setView(context, list.get(1),true);
                    mSuper3.setView(context, list.get(2),true);
                }


                break;
            case 4://4：正方形分四块 4分
                mSuper1.setVisibility(View.GONE);
                // Four tiles go in the 2x2 block, with the right column given a margin and the
                // large tile hidden.
                setMargin();
                if(list != null && list.size() > 3){
                    mSuper2.setView(context, list.get(0),true);
                    mSuper3.setView(context, list.get(1),true);
                    mSuper4.setView(context, list.get(2),true);
                    mSuper5.setView(context, list.get(3),true);
                }

                break;
            case 5://5：五个营销项

                mSuper1.setVisibility(View.VISIBLE);
                if(list != null && list.size() > 4){
                    // With five entries, the large tile plus four small ones use the setView0
                    // variant instead of setView.
                    mSuper1.setView0(context, list.get(0),false);
                    mSuper2.setView0(context, list.get(1),true);
                    mSuper3.setView0(context, list.get(2),true);

                    mSuper4.setView0(context, list.get(3),true);
                    mSuper5.setView0(context, list.get(4),true);

                }

                break;
            case 6://6：六个营销项
                mSuper1.setVisibility(View.GONE);
                mSuper6.setVisibility(View.VISIBLE);
                mSuper7.setVisibility(View.VISIBLE);
                setMargin();
                // The extra right column is shown only when the layout defines it, hence the null
                // check.
                if(mRight != null) mRight.setVisibility(View.VISIBLE);

                if(list != null && list.size() > 5){
                    mSuper2.setView1(context, list.get(0),false);
                    mSuper3.setView1(context, list.get(1),false);
                    mSuper4.setView1(context, list.get(2),false);
                    mSuper5.setView1(context, list.get(3),false);

                    mSuper6.setView1(context, list.get(4),false);
                    mSuper7.setView1(context, list.get(5),false);

                }

                break;
            case 7://7：七个营销项
                mSuper1.setVisibility(View.VISIBLE);
                mSuper6.setVisibility(View.VISIBLE);
                mSuper7.setVisibility(View.VISIBLE);
                setMargin();
                if(mRight != null) mRight.setVisibility(View.VISIBLE);

                // With seven entries, the large tile takes the first one through setView and the
                // six small tiles use setView1.
                if(list != null && list.size() > 6){
                    mSuper1.setView(context, list.get(0),false);
                    mSuper2.setView1(context, list.get(1),false);
                    mSuper3.setView1(context, list.get(2),false);
                    mSuper4.setView1(context, list.get(3),false);
                    mSuper5.setView1(context, list.get(4),false);

                    mSuper6.setView1(context, list.get(5),false);
                    mSuper7.setView1(context, list.get(6),false);

                }

                break;
            // Covers -1 and any count above 7. getmFlag cannot return more than 7, so a higher
            // count can only come through setFlag(int).
            default:
                break;
        }
    }

    //右侧布局设置右边距
    private void setMargin() {
        // Assumes right_ll sits inside a LinearLayout, otherwise the cast throws. The 21 is in raw
        // pixels, not dp.
        LinearLayout.LayoutParams params1 =(LinearLayout.LayoutParams) mRightLl.getLayoutParams();
        params1.rightMargin = 21;
        mRightLl.setLayoutParams(params1);
    }

    //两个方块比例调整一下
    private void setlayout(int p, int p2) {
        // getDimension returns pixels as a float, which is cut to int. The same size is applied to
        // both tiles.
        ViewGroup.LayoutParams layoutParams = mSuper0.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension( p);
        layoutParams.width = (int) getResources().getDimension( p2);
        mSuper0.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams layoutParams1 = mSuper1.getLayoutParams();
        layoutParams1.height = (int) getResources().getDimension( p);
        layoutParams1.width = (int) getResources().getDimension( p2);
        mSuper1.setLayoutParams(layoutParams1);
    }

    /**
     * Maps each label to an action. Promotions and new products share one screen, with mode 0 and
     * 1. Points lottery, points-for-coupon and member coupon share the VIP password dialog, with
     * modes 0, 1 and 2.
     */
    private void onItemClick(String text) {
        switch (text) {
            case "注册有礼":
                MainHelper.getInstance().showRegisterVipDialogFragment((Activity) context);
                break;
            case "促销特惠":
                MainHelper.getInstance().gotoPromotionPreferentialActivity((Activity) context, 0);
                break;
            case "特惠充值":
                MainHelper.getInstance().showSavingRechargeDialogFragment((Activity) context);
                break;
            case "新品推荐":
                MainHelper.getInstance().gotoPromotionPreferentialActivity((Activity) context, 1);
                break;
            case "积分抽奖":
                MainHelper.getInstance().showInputVipPasswordDialogFragment((Activity) context, 0);
                break;
            case "会员领券":
                MainHelper.getInstance().showInputVipPasswordDialogFragment((Activity) context, 2);
                break;
            case "积分换券":
                MainHelper.getInstance().showInputVipPasswordDialogFragment((Activity) context, 1);
                break;
            default:
                break;
        }
    }



    /**
     * Rebuilds list in the order register gift, recharge, new products, promotion,
     * points-for-coupon, points lottery, member coupon. The returned count always equals
     * list.size(). For example, if only recharge and member coupon are on, list holds those two in
     * that order and 2 is returned.
     */
    public int getmFlag() {
        list.clear();
        int  flag = 0;//营销个数，格式数组下标
        if (mIsGiftPreferential) {//注册有礼
            list.add(getBannerInfo("注册有礼", "", R.drawable.shape_button_gradient_blue_16,
                    R.drawable.ic_registered0));
            flag += 1;
        }
        if (mIsPreferentialRecharge) {//特惠充值
            flag += 1;
            // Only the recharge tile has a subtitle, read from the system parameter
            // SelfPosVCSubTitle, which falls back to an empty string.
            list.add(getBannerInfo("特惠充值", DbDao.getSysParam("SelfPosVCSubTitle", ""), R.drawable.shape_button_gradient_yellow_16,
                    R.drawable.ic_recharge0));

        }
        if (mIsNewPreferential) {//新品推荐
            list.add(getBannerInfo("新品推荐", "", R.drawable.shape_button_gradient_red_16,
                    R.drawable.ic_new0));
            flag += 1;

        }

        if (mIsPromotionPreferential) {//促销特惠
            flag += 1;
            list.add(getBannerInfo("促销特惠", "", R.drawable.shape_button_gradient_pick_16,
                    R.drawable.ic_promotion0));

        }


        if (mIsJfHq) {//积分换券
            flag += 1;
            list.add(getBannerInfo("积分换券", "", R.drawable.shape_button_gradient_f63_16,
                    R.drawable.ic_point_exchange));
        }

        if (mIsIntegralDraw) {//积分抽奖
            flag += 1;
            list.add(getBannerInfo("积分抽奖","", R.drawable.shape_button_gradient_a77_16,
                    R.drawable.ic_integral0));

        }
        if (mIsVipLq) {//会员领券
            flag += 1;
            list.add(getBannerInfo("会员领券","",  R.drawable.shape_button_gradient_27d_16,
                    R.drawable.ic_member_coupon));
        }

        return flag;
    }

    /**
     * colorID is stored as a background drawable resource, not as a color value.
     */
    private BannerInfo getBannerInfo(String title, String subtitle, int colorID, int icon) {
        BannerInfo bannerInfo = new BannerInfo();
        bannerInfo.setMainTitle(title);
        bannerInfo.setSubTitle(subtitle);
        bannerInfo.backgroundRes = colorID;
        bannerInfo.icon = icon;
        return bannerInfo;
    }

    private void initData(){
        mIsGiftPreferential = GCFunc.isZc();
        mIsNewPreferential = GCFunc.isXp();
        mIsPromotionPreferential = GCFunc.isIp();
        mIsPreferentialRecharge = GCFunc.isVc();
        // The points lottery stays off whenever ExtFunc.isHp(context) is true, whatever the server
        // switch says.
        mIsIntegralDraw = GCFunc.isJf() && !ExtFunc.isHp(context);
        mIsJfHq = GCFunc.isJfHq() ;//积分换券
        mIsVipLq = GCFunc.isVipLq() ;//会员领券

    }

}

/*
 * Gathers the main-screen actions of a self-service POS app behind one lazily created shared
 * instance, reached through getInstance. Most methods open a dialog fragment whose Parcelable
 * completion callback decides the next screen. Member sign-up runs from the register dialog to
 * registerVip(VipInfo, Activity), through an optional new-member coupon lookup, and on to
 * registerVipStatus, which stores the member with DbDao before opening the sale screen. Banner
 * methods load images from configured local paths with blocking HTTP inside
 * GCD.dispatch_async_in_thread, hand the result back through dispatch_async_in_main_thread, and
 * fall back to an online list file and then a bundled drawable. The instance also keeps tap-count
 * state for a hidden button toggle and starts the runtime permission request.
 */
package com.sylalin.ssposult.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.BannerInfo;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.http.HttpSyncResult;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.activity.BaseActivity;
import com.sylalin.ssposult.activity.HqLqActivity;
import com.sylalin.ssposult.activity.IntegralDrawActivity;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.activity.PromotionPreferentialActivity;
import com.sylalin.ssposult.activity.RechargeWithBarcodeActivity;
import com.sylalin.ssposult.activity.SaleActivity;
import com.sylalin.ssposult.fragment.InputCashierDialog;
import com.sylalin.ssposult.fragment.InputVipPasswordDialogFragment;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.RegisterPointDialog;
import com.sylalin.ssposult.fragment.RegisterSuccessDialog;
import com.sylalin.ssposult.fragment.RegisterTicketDialog;
import com.sylalin.ssposult.fragment.RegisterVipDialogFragment;
import com.sylalin.ssposult.fragment.SavingRechargeDialog;
import com.sylalin.ssposult.fragment.ScanWxOrderDialog;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.fragment.VipRegisterWayDialog;
import com.youth.banner.Banner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton holder; its list fields and tap counters are shared by every caller of getInstance, so
 * banner lists from one call are cleared and refilled by the next.
 */
public class MainHelper {
    private static MainHelper instance;
    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static MainHelper getInstance() {
        if (instance == null) {
            instance = new MainHelper();
        }

        return instance;
    }


    /**
     * Holds only the bundled img_banner resource id, used as the one-image fallback when the
     * online list fails or has no usable lines; it is cleared and refilled on each fallback.
     */
    private List<Integer> mAdPage=new ArrayList<>();
    /**
     * Full image URLs built from the online list file: the adImageHost value, then "/image/", then
     * each trimmed non-blank line.
     */
    private List<String> mAdPages=new ArrayList<>();
    /**
     * Bitmaps decoded from the configured local banner paths in fetchAdImage; the banner is given
     * this same list object, and each new run clears it.
     */
    private List<Bitmap> mAdPages1=new ArrayList<>();
    /**
     * No-argument completion signal used by initBannerData and requestPermission.
     */
    public interface AsyncCompleteBlock{
        void onComplete();
    }




    /**
     * Opens the password dialog in the given mode. A second call within 500 ms is dropped by
     * LimitClickUtil. Unsuccessful results do nothing. For flag 0 the callback's info string is a
     * URL for the draw page; for any other flag the returned member opens HqLqActivity with the
     * same flag.
     */
    public void showInputVipPasswordDialogFragment(final Activity activity, final int flag) {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        /* 输入密码 */
        InputVipPasswordDialogFragment.newInstance(flag,
                new AsyncCompleteBlockWithParcelable<VipInfo>() {
                    @Override
                    public void onComplete(boolean success, VipInfo object, String info) {
                        if (success) {
                            if (flag == 0) {
                                // info is trimmed without a null check, so a successful flag-0
                                // result must carry a non-null string; a blank one shows a notice
                                // instead of navigating.
                                if (!info.trim().equalsIgnoreCase("")) {
                                    gotoIntegralDrawActivity(activity,info);
                                } else {
                                    SylalinAlertDialog.show(
                                            activity,
                                            activity.getString(R.string.notice),
                                            "线上返回URL为空！");
                                }
                            } else {
                                // For non-zero flags, a success result with a null member leads to
                                // no navigation and no message.
                                if (object != null) {
                                    gotoHqLqActivity(activity, object, flag);
                                }
                            }
                        }
                    }

                    // The callback is handed over as a Parcelable but writes no fields, so nothing
                    // of its state survives a parcel round trip. The other callbacks in this class
                    // follow the same pattern.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                    }
                }).show(activity.getFragmentManager(), null);
    }

    private void gotoHqLqActivity(Activity activity, VipInfo found, int flag) {
        // Asks the runtime for a collection before the next activity starts; the VM is free to
        // ignore the request.
        System.gc();
        Intent intent = new Intent(activity, HqLqActivity.class);
        // The "vipInfo" and "flag" extra keys must match what the receiving activity reads.
        intent.putExtra("vipInfo", found);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Shows the registration form. On success, the returned member goes to registerVip(VipInfo,
     * Activity). That overload differs from registerVip(Activity, Handler, String), which starts
     * face-based sign-up.
     */
    public void showRegisterVipDialogFragment(Activity activity) {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        RegisterVipDialogFragment.newInstance(
                new AsyncCompleteBlockWithParcelable<VipInfo>() {
                    @Override
                    public void onComplete(boolean success, VipInfo object, String info) {
                        if(success){
                            registerVip(object,activity);
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                    }
                }
        ).show(activity.getFragmentManager(), null);
    }

    /**
     * Chooses between the coupon path and the plain status path. The coupon lookup runs only when
     * GCFunc.isYhq() is on and new_vip equals "Y" in any case. A progress dialog covers the lookup
     * and is dismissed before the result is checked. Example: isYhq true, new_vip "y", two coupons
     * returned → RegisterTicketDialog. A failure, a null list or an empty list falls to
     * registerVipStatus instead. A member with only vip_add "1" skips the lookup even though
     * isNewVip would count them as new.
     */
    public void registerVip(final VipInfo vipInfo, final Activity activity){
        if (GCFunc.isYhq() && (!TextUtils.isEmpty(vipInfo.new_vip) && vipInfo.new_vip.equalsIgnoreCase("Y") )
        ) {
            final ProgressFragment dialog = ProgressFragment.show(activity, activity.getString(R.string.please_waiting));
            Rect.getTicketsForNewVip(activity, vipInfo.card_id, (success, object, info) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A non-empty list opens the ticket dialog. Its completion stores the member and
                // opens sales whatever success flag it reports, so closing the dialog still logs
                // the member in.
                if (success && object != null && object.size() > 0) {
                    //有优惠券
                    RegisterTicketDialog.getInstance((int) vipInfo.vip_accnum, vipInfo.card_id, object,
                            new AsyncCompleteBlockWithParcelable<Integer>() {
                                @Override
                                public void onComplete(boolean success, Integer object, String info) {
                                    DbDao.setVipInfo(vipInfo);
                                    GCFuncWx.gotoSaleActivity(activity, "");
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel parcel, int i) {
                                }
                            }).show(activity.getFragmentManager(), null);
                } else {
                    registerVipStatus(vipInfo, activity);
                }
            });
        } else {
            registerVipStatus(vipInfo, activity);
        }
    }

    /**
     * True when new_vip is "Y" in any case or vip_add is exactly "1"; null or empty fields count
     * as not set. Example: new_vip null and vip_add "1" → true; new_vip "N" and vip_add "0" →
     * false.
     */
    public boolean isNewVip(VipInfo vipInfo){
        if((!TextUtils.isEmpty(vipInfo.new_vip) && vipInfo.new_vip.equalsIgnoreCase("Y") ) ||
                (!TextUtils.isEmpty(vipInfo.vip_add) && vipInfo.vip_add.equalsIgnoreCase("1") )
        ){
            return true;
        }
        return false;
    }

    /**
     * Three outcomes, tested in order. A new member with vip_accnum above 0 sees the points
     * dialog. A new member with zero or negative points sees the success dialog. Anyone else goes
     * straight on. Every path ends with DbDao.setVipInfo followed by gotoSaleActivity with an
     * empty string, and the dialog paths do this regardless of the callback's success flag.
     */
    private void registerVipStatus(final VipInfo vipInfo, final Activity activity){
        //新增会员
        if (isNewVip(vipInfo)
                && vipInfo.vip_accnum > 0) {
            RegisterPointDialog.getInstance(vipInfo.vip_accnum,
                    new AsyncCompleteBlockWithParcelable<Integer>() {
                        @Override
                        public void onComplete(boolean success, Integer object, String info) {
                            DbDao.setVipInfo(vipInfo);
                            GCFuncWx.gotoSaleActivity(activity, "");
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int i) {
                        }
                    }).show(activity.getFragmentManager(), null);
        } else if(isNewVip(vipInfo)){
            RegisterSuccessDialog.getInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
                @Override
                public void onComplete(boolean success, Integer object, String info) {
                    DbDao.setVipInfo(vipInfo);
                    GCFuncWx.gotoSaleActivity(activity, "");
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {
                }
            }).show(activity.getFragmentManager(), null);
        } else {
            DbDao.setVipInfo(vipInfo);
            GCFuncWx.gotoSaleActivity(activity, "");
        }
    }

    /**
     * Devices whose Build.MODEL equals "K1" in any case log the URL and open it through
     * ACTION_VIEW in whatever app handles it. All others load it in IntegralDrawActivity under the
     * "url" extra. Uri.parse does no validation, so a malformed URL is passed on unchanged.
     */
    public void gotoIntegralDrawActivity(Activity activity,String url) {////进入web（大屏抽奖）页面
        System.gc();
        if (Build.MODEL.equalsIgnoreCase("K1")) {
            DbLog.writeLog("直接跳转浏览器：大屏抽奖地址","url",url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, IntegralDrawActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the promotion page, passing the caller's flag through as the "flag" extra.
     */
    public void gotoPromotionPreferentialActivity(Activity activity, int flag) {//进入促销优惠页面
        System.gc();
        Intent intent = new Intent(activity, PromotionPreferentialActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other dialog openers here, this one has no fast-click guard. On success with a
     * non-null request, it forwards the card number, amount and real_amount to gotoRecharge.
     */
    public void showSavingRechargeDialogFragment(final Activity activity) {
        SavingRechargeDialog.newInstance(
                new AsyncCompleteBlockWithParcelable<RechargeRequest>() {
                    @Override
                    public void onComplete(boolean success, RechargeRequest request, String errorInfo) {
                        if (success && request != null) {
                            gotoRecharge(activity, request.as_vipNo, request.amount, request.real_amount);
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                    }
                }
        ).show(activity.getFragmentManager(), null);
    }

    /**
     * amount travels as "recharge_amt" and real_amount as "pay_amt". Both are doubles, so the
     * receiver must read them with getDoubleExtra.
     */
    private void gotoRecharge(Activity activity, final String as_vipNo, final double amt, final double amt_real) {
        Intent intent = new Intent(activity, RechargeWithBarcodeActivity.class);

        intent.putExtra("card_id", as_vipNo);
        intent.putExtra("recharge_amt", amt);
        intent.putExtra("pay_amt", amt_real);

        // Face type 0 adds hide_face_button=true; for any other type the extra is absent. The face
        // dispatchers below accept only 1, 2 and 3 as providers.
        if (GCFunc.getFaceType()==0){
            intent.putExtra("hide_face_button", true);
        }

        // Masking keeps the request code within 0..65535, so whoever handles the result must
        // compute the same expression to recognise it.
        activity.startActivityForResult(intent, RechargeWithBarcodeActivity.class.hashCode() & 0xffff);
    }

    /**
     * Shows the order-scan dialog with no click guard and no callback.
     */
    public void showScanWxOrder(Activity activity) {
        ScanWxOrderDialog dialog=new ScanWxOrderDialog();
        dialog.show(activity.getFragmentManager(),null);
    }

    /**
     * Clears the caller's list first. When local banners are enabled and paths exist, it downloads
     * each path through GetPicSetInfo in a background block and appends a BannerInfo for each
     * successful response. cb is posted to the main thread when the last index is processed,
     * whether that download succeeded or not. Example: paths [a, b, c] with b failing → the list
     * gets a and c, then cb runs after c. Without local banners, cb runs at once on the calling
     * thread. The synchronized lock covers only this setup, because the loop finishes after the
     * method returns.
     */
    public synchronized void initBannerData(final List<BannerInfo> mAdItems, final AsyncCompleteBlock cb) {
        // A call within 500 ms of the previous one returns before clearing the list and without
        // calling cb.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        mAdItems.clear();
        Log.debug("initBannerData mAdItems:" + mAdItems.size());
        final List<String> localBanners = GCFunc.getLocalBanners();

        if (GCFunc.isLocalBanner() && localBanners.size() > 0) {

            GCD.dispatch_async_in_thread(() -> {
                try {
                    for (int i = 0; i < localBanners.size(); i++) {
                        // Each syncGet blocks the background block until it completes, so the
                        // paths are fetched one after another in list order.
                        HttpSyncResult httpSyncResult =Http.syncGet(WebApi.fullApi("GetPicSetInfo?FilePath=" + localBanners.get(i)));

                        if (httpSyncResult.resultCode == HttpResultCode.SUCCESS) {
                            // decodeByteArray returns null for bytes that are not an image, and
                            // that null bitmap is still wrapped and added.
                            ByteArrayOutputStream bos= (ByteArrayOutputStream) httpSyncResult.responseData;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());

                            BannerInfo bannerItem = new BannerInfo();
                            bannerItem.setBitmap(bitmap);
                            // The caller's list is appended from the background block, so it
                            // should not be read until cb runs.
                            mAdItems.add(bannerItem);

                            if (i == localBanners.size() - 1) {
                                GCD.dispatch_async_in_main_thread(() -> cb.onComplete());
                            }
                        } else if (i == localBanners.size() - 1) {
                            GCD.dispatch_async_in_main_thread(() -> cb.onComplete());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DbLog.writeLog("加载广告图片出错", "", e.getLocalizedMessage());
                }
            });

        } else {
            cb.onComplete();
        }
    }

    /**
     * Appends one fixed banner per enabled feature, in the order checked below, each with its own
     * background drawable and button text. The list is appended to, not cleared, so calling this
     * twice gives duplicate entries. The isJf banner is also skipped when ExtFunc.isHp(context) is
     * true.
     */
    public void setBanners(Context context,List<BannerInfo> bannerList){
        if (GCFunc.isZc()) {
            bannerList.add(getBannerInfo("SelfPosZCMainTitle", "SelfPosZCSubTitle", R.drawable.banner_02, "立即注册"));
        }

        if (GCFunc.isVc()) {
            bannerList.add(getBannerInfo("SelfPosVCMainTitle", "SelfPosVCSubTitle", R.drawable.banner_01, "立即充值"));
        }

        if (GCFunc.isXp()) {
            bannerList.add(getBannerInfo("SelfPosXPMainTitle", "SelfPosXPSubTitle", R.drawable.banner_03, "查看新品"));
        }

        if (GCFunc.isIp()) {
            bannerList.add(getBannerInfo("SelfPosIPMainTitle", "SelfPosIPSubTitle", R.drawable.banner_05, "查看促销商品"));
        }

        if (GCFunc.isJfHq()) {
            bannerList.add(getBannerInfo("SelfPosHQMainTitle", "SelfPosHQSubTitle", R.drawable.banner_06, "前往兑换"));
        }

        if (GCFunc.isJf() && !ExtFunc.isHp(context)) {
            bannerList.add(getBannerInfo("SelfPosJFMainTitle", "SelfPosJFSubTitle", R.drawable.banner_04, "立即参与"));
        }

        if (GCFunc.isVipLq()) {
            bannerList.add(getBannerInfo("SelfPosLQMainTitle", "SelfPosLQSubTitle", R.drawable.banner_07, "前往领取"));
        }
    }

    /**
     * Titles come from system params, with "" as the default. Only the "SelfPosVCMainTitle" key
     * gets its subtitle reshaped; other keys use the param as stored.
     */
    private BannerInfo getBannerInfo(String titleKey, String subtitleKey,int res,String btn){
        BannerInfo itemBanner=new BannerInfo();
        itemBanner.setMainTitle(DbDao.getSysParam(titleKey,""));

        if (titleKey.equalsIgnoreCase("SelfPosVCMainTitle")){
            // All spaces are removed before splitting on "~". The result is part one, a newline,
            // part two, then "~" and part three; any parts after the third are dropped. Example:
            // "Top up 100 ~ get 10 ~ today" → "Topup100\nget10~today". A param with no "~", such
            // as "abc", becomes "abc\n" with a trailing newline, and an empty param stays empty.
            String  strSubTitle=DbDao.getSysParam(subtitleKey,"").replace(" ","");
            if (!TextUtils.isEmpty(strSubTitle)){
                String[] split = strSubTitle.split("~");
                if (split != null && split.length > 0) {
                    strSubTitle = split[0].trim() + "\n";
                }
                if (split != null && split.length > 1) {
                    strSubTitle += split[1].trim();
                }
                if (split != null && split.length > 2) {
                    strSubTitle += ("~" + split[2].trim());
                }
            }
            itemBanner.setSubTitle(strSubTitle);
        }else{
            itemBanner.setSubTitle(DbDao.getSysParam(subtitleKey,""));
        }

        itemBanner.setBackgroundRes(res);
        itemBanner.setBtnText(btn);
        return itemBanner;
    }

    /**
     * In a background block, downloads each local banner path into mAdPages1. Once the last index
     * is processed, it starts the banner on the main thread with those bitmaps, or falls back to
     * getOnlienImg when none were added. With local banners off or no paths, it goes straight to
     * getOnlienImg on the main thread. An exception in the loop is printed, and the banner is left
     * untouched.
     */
    public void fetchAdImage(final Banner banner) {
        GCD.dispatch_async_in_thread(() -> {
            final List<String> localBanners = GCFunc.getLocalBanners();

            if (GCFunc.isLocalBanner() && !localBanners.isEmpty()) {
                try {
                    mAdPages1.clear();
                    for (int i = 0; i < localBanners.size(); i++) {
                        HttpSyncResult httpSyncResult = Http.syncGet(WebApi.fullApi("GetPicSetInfo?FilePath=" + localBanners.get(i)));
                        // A failed download at the last index still triggers the hand-off, so
                        // bitmaps from earlier indices are shown. Failures at other indices are
                        // skipped silently.
                        if (httpSyncResult.resultCode != HttpResultCode.SUCCESS) {
                            if (i == localBanners.size() - 1) {
                                GCD.dispatch_async_in_main_thread(() -> {
                                    if (!mAdPages1.isEmpty()) {
                                        banner.setImages(mAdPages1).
                                                setImageLoader(new AdLoader()).start();
                                    } else {
                                        getOnlienImg(banner);
                                    }
                                });
                            }
                        }else{
                            ByteArrayOutputStream bos= (ByteArrayOutputStream) httpSyncResult.responseData;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());

                            // Null decode results are added too, so the list can be non-empty
                            // without holding a real image, and the online fallback is then not
                            // used.
                            mAdPages1.add(bitmap);

                            if (i == localBanners.size() - 1) {
                                GCD.dispatch_async_in_main_thread(() -> {
                                    if (!mAdPages1.isEmpty()) {
                                        try {
                                            banner.setImages(mAdPages1).
                                                    setImageLoader(new AdLoader()).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        getOnlienImg(banner);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                GCD.dispatch_async_in_main_thread(() -> {
                    getOnlienImg(banner);
                });
            }
        });


    }

    /* 本地视屏或者图片 */
    public void fetchAdImage1(final Banner banner) {//本地视屏

        // Reads SelfViderOrPic.txt at the external storage root. Each line becomes one banner
        // entry, and the slide delay comes from pos_viderorpictime in seconds, default 10.
        // Example: a param of "5" → setDelayTime(5000). If the file is missing or cannot be read,
        // the banner is not touched.
        File srcFile = Environment.getExternalStorageDirectory();
        File file = new File(srcFile.getAbsolutePath(), "SelfViderOrPic.txt");

        if (file.exists()) {
            ByteArrayOutputStream os =null;
            try {
                os= ExtFunc.getFileBytes(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Bytes are decoded with the platform default charset. Splitting on \n leaves any \r
            // at the end of a line in the entry.
            String[] strings = (new String(os.toByteArray())).split("\\n");
            // An empty file splits into one empty entry, which still starts the banner. A file
            // holding only newlines splits into zero entries and is skipped.
            if (strings.length > 0) {
                List<String> strings1 = Arrays.asList(strings);
                // A non-numeric param makes Integer.valueOf throw NumberFormatException out of
                // this method.
                int time=Integer.valueOf(DbDao.getSysParam("pos_viderorpictime","10"));
                banner.setImages(strings1).setDelayTime(time*1000)
                        .setImageLoader(new AdLoader())
                        .start();
            }
        }
    }

    /**
     * Fetches weiPosList.txt from the adImageHost param, using the default host when the param is
     * unset, and builds one URL per non-blank line. Example: host H with lines "a.jpg", "" and "
     * b.png " → H/image/a.jpg and H/image/b.png. A failed request, or a list with no usable lines,
     * shows the single img_banner drawable instead. The error callback is empty.
     */
    public void getOnlienImg(Banner banner) {
        Http.asyncGet(DbDao.getSysParam("adImageHost", "http://selfpos.example") + "/image/weiPosList.txt", (success, stream, info) -> {
            int drawable = R.drawable.img_banner;
            if (!success){
                mAdPage.clear();
                mAdPage.add(drawable);
                banner.setImages(mAdPage).
                        setImageLoader(new AdLoader())
                        .start();
                return;
            }

            try {
                // Every Java platform supports the "UTF-8" charset name, so the
                // UnsupportedEncodingException catch does not run for this call.
                String[] strings=(new String(stream.toByteArray(), "UTF-8")).split("\\n");

                mAdPages.clear();
                for (String s : strings) {
                    if (!s.trim().isEmpty()) {
                        mAdPages.add(DbDao.getSysParam("adImageHost", "http://selfpos.example") + "/image/" + s.trim());
                    }
                }

                if (mAdPages.size() > 0) {
                    banner.setImages(mAdPages).
                            setImageLoader(new AdLoader()).start();
                }else{
                    mAdPage.clear();
                    mAdPage.add(drawable);
                    banner.setImages(mAdPage).
                            setImageLoader(new AdLoader())
                            .start();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
    }

    /**
     * Face-based sign-up. After the 500 ms click guard and the POS number check, it dispatches on
     * GCFunc.getFaceType(). Types 1 and 2 call their provider helpers directly. Type 3 lets the
     * user choose in VipRegisterWayDialog. Any other value, including 0, shows a notice asking for
     * the setup QR code to be scanned.
     */
    public void registerVip(final Activity activity,final Handler mHandler, final String barcode){
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        if (!checkPosId(activity, barcode))
            return;

        int faceType= GCFunc.getFaceType();
        if (faceType==1){
            GCFuncAli.registerALI(activity,mHandler,barcode);
        }else if (faceType==2){
            GCFuncWx.registerWX(activity,mHandler,barcode);
        }else if (faceType==3){
            VipRegisterWayDialog.getInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
                @Override
                public void onComplete(boolean success, Integer object, String info) {
                    if (success){
                        // object is unboxed for the comparison, so a successful choice must carry
                        // a non-null value. A value other than 0 or 1, or a failed result, does
                        // nothing.
                        if (object==0){//微信
                            GCFuncWx.registerWX(activity,mHandler,barcode);
                        }else if (object==1){//支付宝
                            GCFuncAli.registerALI(activity,mHandler,barcode);
                        }
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {
                }
            }).show(activity.getFragmentManager(),null);
        }else{
            SylalinAlertDialog.show(activity,activity.getString(R.string.notice),
                    "未选择刷脸技术提供商\n请扫描配置二维码");
        }
    }

    /**
     * Uses the same guard, POS check and provider dispatch as the face registerVip, but calls the
     * bind helpers. save_vipInfo is passed unchanged to whichever helper is chosen.
     */
    public void bindVipFaceId(final BaseActivity activity,final Handler mHandler,
                              final String barcode, SaleActivity.RefreshVipInfo save_vipInfo) {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        if (!checkPosId(activity, barcode))
            return;

        int faceType= GCFunc.getFaceType();
        if (faceType==1){
            GCFuncAli.bindFaceIdALI(activity,mHandler,barcode,save_vipInfo);
        }else if (faceType==2){
            GCFuncWx.bindFaceIdWX(activity,mHandler,barcode,save_vipInfo);
        }else if (faceType==3){
            VipRegisterWayDialog.getInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
                @Override
                public void onComplete(boolean success, Integer object, String info) {
                    if (success){
                        if (object==0){//微信
                            GCFuncWx.bindFaceIdWX(activity,mHandler,barcode,save_vipInfo);
                        }else if (object==1){//支付宝
                            GCFuncAli.bindFaceIdALI(activity,mHandler,barcode,save_vipInfo);
                        }
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {
                }
            }).show(activity.getFragmentManager(),null);
        }else{
            SylalinAlertDialog.show(activity,activity.getString(R.string.notice),
                    "未选择刷脸技术提供商\n请扫描配置二维码");
        }
    }

    /**
     * Returns false and shows a notice when the posID param is empty, and true otherwise; barcode
     * is not used.
     */
    private boolean checkPosId(final Activity activity,String barcode){
        String posId=DbDao.getSysParam("posID");
        if (TextUtils.isEmpty(posId)){
            SylalinAlertDialog.show(activity,activity.getString(R.string.notice),
                    "未能获取到POS机号\n请扫描配置二维码");
            return false;
        }

        return true;
    }

    /**
     * uptimeMillis of the previous tap on the hidden trigger; 0 means no run of taps is in
     * progress.
     */
    private long lastClickTime = 0;
    /**
     * Counts taps that came within 500 ms of the one before; it resets on a longer gap and after
     * reaching 4.
     */
    private int clickCount = 0;
    /**
     * Toggles the two buttons between VISIBLE and INVISIBLE after a quick run of taps. The first
     * tap only records its time, so the toggle fires on the fifth quick tap. Example: taps at 0,
     * 200, 400, 600 and 800 ms → counts 1 to 4 on taps two to five, and the toggle happens on the
     * fifth. A gap over 500 ms resets both fields, and that tap then starts a new run. activity
     * and barcode are not used.
     */
    public void showMoreBtn(Activity activity,String barcode, Button button, Button btn_cancel) {
        if (lastClickTime > 0) {
            if ((SystemClock.uptimeMillis() - lastClickTime) > 500) {
                lastClickTime = 0;
                clickCount = 0;
            } else {
                clickCount++;
                if (clickCount == 4) {
                    clickCount = 0;

                    // Outside self-checkout mode, the count still resets at 4, but visibility is
                    // left alone.
                    if (GCFunc.selfPosType() == GCFunc.SelfPosType.SELF_CHECKOUT) {
                        if (button.getVisibility() == View.VISIBLE) {
                            button.setVisibility(View.INVISIBLE);
                        } else {
                            button.setVisibility(View.VISIBLE);
                        }

                        if (btn_cancel.getVisibility() == View.VISIBLE) {
                            btn_cancel.setVisibility(View.INVISIBLE);
                        } else {
                            btn_cancel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        lastClickTime = SystemClock.uptimeMillis();
    }

    /**
     * After the 500 ms guard, passes callBackFunction straight to the cashier input dialog; the
     * caller learns the result only through that callback.
     */
    public void showMoreFun(final Activity activity, final AsyncCompleteBlockWithParcelable<String> callBackFunction) {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }

        InputCashierDialog dialog = InputCashierDialog.newInstance(callBackFunction);
        dialog.show(activity.getFragmentManager(), null);
    }

    /**
     * The low 16 bits of MainActivity's class hash code; the result from the unknown-sources
     * settings screen comes back with this request code.
     */
    public static int REQUEST_CODE_APP_INSTALL= MainActivity.class.hashCode() & 0xffff;
    /**
     * On API 26 and above, the app must first be allowed to install packages. Without that
     * permission, a confirm dialog leads to the settings screen, and the method returns without
     * requesting anything or calling cb. Otherwise it requests whichever of the four runtime
     * permissions are not yet granted, with request code 0. cb runs only when none are missing or
     * the API level is below 23, so after a request cb is not called here.
     */
    public void requestPermission(final Activity mContext, final AsyncCompleteBlock cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isHasInstallPermissionWithO(mContext)) {
                    SylalinAlertDialog.confirm(mContext,
                            "应用权限被限制",
                            "请进入设备应用权限管理界面进行授权",
                            mContext.getString(R.string.confirm), () -> {
                                startInstallPermissionSettingActivity(mContext);
                            });

                    return;
                }
            }
            List<String> mPermissionList = new ArrayList<>();
            if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }

            if (mPermissionList.size() > 0) {
                // requestPermissions takes an array, so the missing permissions are copied from
                // the list in the order they were checked.
                String[] permissions = new String[mPermissionList.size()];
                for (int i = 0; i < mPermissionList.size(); i++) {
                    permissions[i] = mPermissionList.get(i);
                }
                mContext.requestPermissions(permissions, 0);
            } else {
                if (cb != null) {
                    cb.onComplete();
                }
            }
        } else {
            if (cb != null) {
                cb.onComplete();
            }
        }
    }

    /**
     * canRequestPackageInstalls exists from API 26 onward, which is why it is called only inside
     * the O check above. A null context counts as lacking the permission.
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * context is cast to Activity, so it must be an Activity; requestPermission passes its
     * Activity parameter here.
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }
}

/*
 * Home screen of the self-service terminal. It picks one of three layouts (self checkout, exit
 * verification or screen marketing) from GCFunc.selfPosType, turns scanner key events into codes,
 * and sends each code to reconfiguration, an order query, a verification dialog or a buffered
 * device-status check. Startup runs onCreate, then init once the permission helper calls back,
 * then procedureInit, whose version-check callbacks load logos, sign in and schedule changeView
 * through onPosTypeSuccess. A heartbeat thread, an optional SaaS status poller and a bound vendor
 * service live as long as the activity and are torn down in onDestroy. The screen saver runs off
 * the inherited wait timer: touches, keys, scans and closed dialogs restart it, and
 * didRemainSecondChanged shows thePbBanner when it runs out.
 */
package com.sylalin.ssposult.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.Download;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.Scanner;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.dao.BannerInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.pojo.AutoUpdateInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.AutoScrollRecyclerView;
import com.sylalin.ssposult.GCFuncWx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SoundPoolOpt;
import com.sylalin.ssposult.adapter.BannerAdapter;
import com.sylalin.ssposult.bean.StaffPayBindResult;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.ConnectSettingFragment;
import com.sylalin.ssposult.fragment.MoreFuncDialog;
import com.sylalin.ssposult.fragment.PayVerifyDialog;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;
import com.sylalin.ssposult.fragment.VerifyGoodsDialogFragment;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;
import com.sylalin.ssposult.util.MainHelper;
import com.sylalin.ssposult.util.MyRelativeLayout;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.SaasStatusInterval;
import com.sylalin.ssposult.util.SaleModelView1;
import com.sylalin.ssposult.util.StaffBindFileUtil;
import com.sylalin.ssposult.util.TestRequestThread;
import com.sylalin.ssposult.util.UpdateUtil;
import com.sylalin.ssposult.util.UsbUtil;
import com.tencent.wxpayface.WxPayFace;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首界面
 */
public class MainActivity extends BaseActivity implements BaseActivity.TimeCountDownListener {
    /**
     * Cast from getApplication in onCreate; onCreate calls its initialization method and onDestroy
     * calls deInitialize on the same object.
     */
    private ApplicationEx applicationEx;
    /**
     * Recycler-based banner used in screen-marketing mode; bannerAdapter is bound to it in
     * onCreate and paused and resumed with the activity.
     */
    @BindView(R.id.theBannerView)
    AutoScrollRecyclerView theBannerView;
    /**
     * Adapter created in onCreate, before any banner data arrives, so initBanner1 and the
     * lifecycle methods still null-check it.
     */
    private BannerAdapter bannerAdapter;
    /**
     * Indicator strip for theBannerView; initBanner1 empties it before handing it back to the
     * adapter, and it is hidden whenever theBannerView is hidden.
     */
    @BindView(R.id.theRectangleIndicatorContainer)
    LinearLayout theRectangleIndicatorContainer;
    /**
     * Image banner used when screen marketing is off or unsupported, and as the fallback when
     * initBanner1 finds no banner items.
     */
    @BindView(R.id.theBanner)
    Banner theImageView; // 轮播图ImageView
    /**
     * Screen-saver banner. Any touch, any scanned code and any click on it hide it; only
     * didRemainSecondChanged makes it visible again.
     */
    @BindView(R.id.thePbBanner)
    Banner thePbBanner; // 屏保图ImageView
    @BindView(R.id.theMoreButton)
    Button theMoreButton; // 更多
    @BindView(R.id.theShoppingButton)
    Button theShoppingButton; // 购买
    @BindView(R.id.theRegisterVipButton)
    Button theRegisterVipButton; // 会员
    @BindView(R.id.theRegisterVipText)
    TextView theRegisterVipText;
    /**
     * While this layout is visible, onManualPay returns before starting a sale, so touches on the
     * screen do not open the sale screen.
     */
    @BindView(R.id.theOperateLayout)
    LinearLayout theOperateLayout;
    @BindView(R.id.theLoginOutButton)
    Button theLoginOutButton; // 登出
    @BindView(R.id.theVersionTextView)
    TextView theVersionTextView;
    @BindView(R.id.thePosIdTextView)
    TextView thePosIdTextView;
    @BindView(R.id.theShopLogoImageView)
    ImageView theShopLogoImageView;
    @BindView(R.id.theScanImageView)
    ImageView theScanImageView;
    /**
     * Clicking the gallery restarts the screen-saver countdown and shows the hidden "more" and
     * logout buttons.
     */
    @BindView(R.id.theAdImageGallery)
    MyRelativeLayout theAdImageGallery;

    /**
     * The layout views below are null-checked before use wherever the code touches them.
     */
    @BindView(R.id.theMainViewRl)
    RelativeLayout theMainViewRl;
    @BindView(R.id.theLogoutVerifyView)
    LinearLayout theLogoutVerifyView;
    @BindView(R.id.theScreenMarketingView)
    LinearLayout theScreenMarketingView;
    /**
     * Sale panel for screen-marketing mode; showScreenMarketing calls setFlag on it each time that
     * mode is shown.
     */
    @BindView(R.id.theSaleView)
    SaleModelView1 theSaleView;
    /**
     * Visibility is set by changeView: visible only in self-checkout mode when the OpenGetWOrder
     * parameter is "1".
     */
    @BindView(R.id.theWxOrderButton)
    Button theWxOrderButton;
    @BindView(R.id.theBahTextView)
    TextView theBahTextView;    // 备案号
    @BindView(R.id.theLogoImage)
    ImageView theLogoImage;

    /**
     * Heartbeat thread started in onCreate and told to stop in onDestroy through setClose(true).
     */
    private TestRequestThread testRequestThread;

    /**
     * Holds only the poller that is currently running, so statusCheckCycle and onDestroy can stop
     * it before it is replaced or the activity goes away.
     */
    private SaasStatusInterval mSaasStatusInterval; // 当前SaaS状态轮询

    /**
     * List handed to bannerAdapter; initBanner1 clears it and refills it from mAdItems1.
     */
    private List<BannerInfo> mAdItems = new ArrayList<>(); // 轮播图
    /**
     * Filled by MainHelper.initBannerData before initBanner1 runs, then copied into mAdItems.
     */
    private List<BannerInfo> mAdItems1 = new ArrayList<>(); // 轮播图

    /**
     * Created lazily on the first download progress callback and reused after that; the completion
     * callbacks dismiss it.
     */
    private ProgressFragment mProgressFragment; // 更新进度窗口
    /**
     * Barcode passed on to the sale screen and to member registration. commitBuffer and
     * onNewIntent set it, and checkPosId resets it to "" whenever a POS number exists.
     */
    private String mBarcode; // 存储扫码的条码
    /**
     * Seconds since the epoch, refreshed on every key event in dispatchKeyEvent.
     */
    private long mLatestTouchTime;

    /**
     * Collects accepted scanned codes, each followed by one space, until commitRunnable flushes
     * it.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Bound to the main looper, so commitBuffer and the views it touches run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a delay by resetInputTimer; when it fires, the codes gathered so far are
     * committed as one barcode string.
     */
    private Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            commitBuffer();
        }
    };// Runnable

    /**
     * Key-event decoder used only on the single device model checked in dispatchKeyEvent; each
     * finished code goes to settleCode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(settleCode -> settleCode(settleCode));

    /**
     * Looked up only in onResume on devices where ExtFunc.isHp is true, and left null otherwise,
     * hence the null checks wherever they are used.
     */
    private RelativeLayout theMainActivityRightView, theMainLeftBottomView;
    private TextView theVersionRightView, thePosIdRightView;
    /**
     * Read once in onCreate; decides whether the countdown is restarted and whether the screen
     * saver may appear.
     */
    private boolean isShowPb;   // 是否显示屏保

    // 启动二维码扫描器
    private Scanner mScanner;

    /**
     * 创建首界面
     *
     * @param savedInstanceState 启动参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("MainActivity   onCreate");
        setContentView(R.layout.main_activity);

        // Must run after setContentView and before any @BindView field is used; the listeners set
        // up below depend on it.
        ButterKnife.bind(this);
        // Reset on every creation; onResume checks this flag before asking the server for its
        // version.
        ApplicationEx.isInsertApp = false;
        isShowPb = ExtFunc.isShowPb();

        // init is deferred until the permission helper calls back. It can also run from
        // onRequestPermissionsResult and after returning from an app install.
        MainHelper.getInstance().requestPermission(this, () -> init());
        // Binds the vendor service only on the matching brand; onDestroy undoes it through
        // unBindService.
        bindService();
        // In this skin the ad gallery gives way to a fixed image and the scan image is hidden. A
        // click on the logo area brings up the hidden more/logout buttons.
        if (GCFunc.isThlKhh()) {
            LinearLayout theLogoLayout = (LinearLayout) findViewById(R.id.theLogoLayout);
            ImageView theThlIv = (ImageView) findViewById(R.id.theThlIv);
            theAdImageGallery.setVisibility(View.GONE);
            if (theThlIv != null) theThlIv.setVisibility(View.VISIBLE);
            if (theThlIv != null)
                theThlIv.setBackgroundResource(R.mipmap.thl2);
            theScanImageView.setVisibility(View.GONE);
            if (theLogoLayout != null)
                theLogoLayout.setOnClickListener(v -> MainHelper.getInstance().showMoreBtn(this, mBarcode, theMoreButton, theLoginOutButton));
            // The scan image goes through the shopping button's listener, so the debounce, login
            // and POS checks apply to it too.
            theScanImageView.setOnClickListener(v -> {
                theShoppingButton.performClick();
            });
        }
        // Same layout change for the scan-sale skin. If both skin checks are true, this block runs
        // second, so its drawable replaces the earlier image.
        if (GCFunc.isSelectScanSale()) {
            LinearLayout theLogoLayout = (LinearLayout) findViewById(R.id.theLogoLayout);
            ImageView theThlIv = (ImageView) findViewById(R.id.theThlIv);
            theAdImageGallery.setVisibility(View.GONE);
            if (theThlIv != null) theThlIv.setVisibility(View.VISIBLE);
            if (theThlIv != null)
                theThlIv.setBackgroundResource(R.drawable.sz_main);
            theScanImageView.setVisibility(View.GONE);
            if (theLogoLayout != null)
                theLogoLayout.setOnClickListener(v -> MainHelper.getInstance().showMoreBtn(this, mBarcode, theMoreButton, theLoginOutButton));
            theScanImageView.setOnClickListener(v -> {
                theShoppingButton.performClick();
            });
        }
        // Each click on the gallery counts as user activity, so the screen-saver countdown starts
        // again before the buttons are shown.
        theAdImageGallery.setOnClickListener(v -> {
            startWaitTimer(MAX_WAIT_SECOND, MainActivity.this); //重新计时
            MainHelper.getInstance().showMoreBtn(this, mBarcode, theMoreButton, theLoginOutButton);
        });

        // An error passed in the launching intent is shown to the user once, as an alert, when the
        // activity is created.
        String errMessage = getIntent().getStringExtra("errMessage");
        if (!TextUtils.isEmpty(errMessage)) {
            SylalinAlertDialog.show(this, "检测到程序异常", errMessage);
        }

        GCFuncWx.initWxFace(this);

        applicationEx = (ApplicationEx) getApplication();
        applicationEx.initializeAli();

        // Sets the member-registration buttons from stored parameters now. It runs again after
        // system success and in updateUI, once the configuration may have changed.
        updateFaceBtn();

        theShoppingButton.setOnClickListener(v -> {
            Log.database("Tag ---- theShoppingButton -----");
            // Taps closer than 500 ms apart are ignored, so a double tap opens the sale screen
            // only once.
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }

            // In this mode the device must log in or refresh its SaaS session before a sale. The
            // progress dialog is dismissed in the callback whether the login succeeds or fails.
            if (GCFunc.isSyzx()) {
                ProgressFragment progressFragment = ProgressFragment.newInstance(getString(R.string.please_waiting));
                progressFragment.show(getFragmentManager(), null);
                Rect.saasLoginOrRefresh(MainActivity.this, false, (success, result, message) -> {
                    progressFragment.dismissAllowingStateLoss();
                    if (success) {//成功就购物
                        // checkPosId runs before play here, so no sound plays when the POS number
                        // is missing and only the alert appears.
                        if (!checkPosId()) return;
                        play();
                        GCFuncWx.gotoSaleActivity(MainActivity.this, mBarcode);
                    } else {//失败就提示登录失败
                        SylalinAlertDialog.show(MainActivity.this, "温馨提示", "设备登录失败，无法进行买单，请联系管理员:" + message);
                    }
                });
            } else {//否则只判断posid
                // In this branch the sound plays before the POS check, so it is heard even when
                // the missing-number alert follows.
                play();
                if (!checkPosId()) return;
                GCFuncWx.gotoSaleActivity(MainActivity.this, mBarcode);
            }
        });// theShoppingButton

        theRegisterVipButton.setOnClickListener(v -> {
            // mHandler and the current mBarcode are passed on so the registration flow can post
            // back to this activity.
            MainHelper.getInstance().registerVip(MainActivity.this, mHandler, mBarcode);
        });
// 退出按钮点击事件---------------------------------------
        theLoginOutButton.setOnClickListener(v -> {
            // Finishing triggers onDestroy, which stops the heartbeat and the poller and signs out
            // in connect mode.
            finish();// 退出应用程序
        });// loginOutButton

        theMoreButton.setOnClickListener(v -> {
            // The countdown is stopped while the permission check and the dialog are open, so the
            // screen saver cannot cover them. It restarts when access is denied or the dialog
            // completes.
            if (!checkPosId()) return;
            stopWaitTimer();
            MainHelper.getInstance().showMoreFun(MainActivity.this, new AsyncCompleteBlockWithParcelable<String>() {
                @Override
                public void onComplete(boolean success, String result, String message) {
                    //success是是否有权限
                    if (success) {//有权限
                        // result from the permission check is passed straight to the dialog. When
                        // that dialog completes, the countdown starts again.
                        MoreFuncDialog.newInstance(MainActivity.this, result, new AsyncCompleteBlockWithParcelable<String>() {
                            @Override
                            public void onComplete(boolean success, String result, String message) {
                                startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);
                            }

                            // These callbacks satisfy the Parcelable side of
                            // AsyncCompleteBlockWithParcelable with no state: describeContents
                            // returns 0 and writeToParcel writes nothing.
                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel parcel, int flags) {
                            }
                        });
                    } else {
                        // No permission: no dialog is shown, so the countdown stopped above is
                        // restarted right away.
                        startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            });

        });

        // 微信复扫
        theWxOrderButton.setOnClickListener(v -> {
            // Opens the WeChat order re-scan flow. The button is only visible in self-checkout
            // mode with OpenGetWOrder set to "1".
            MainHelper.getInstance().showScanWxOrder(this);
        });

// 获取版本号---------------------------------------------------------------------------------------
        if (GCFunc.isHisenseHS210R()) {
            // The sound pool is initialized only on the device model that GCFunc detects here.
            SoundPoolOpt.GSoundPoolOpt.InitSound();//海信声音播放
        }
        // The dongle id is appended only when present. For example, version code 12, name "1.2"
        // and id "A1" give "Ver:12(1.2) No:A1", and without an id the text is "Ver:12(1.2)".
        String softDogNo = GCFunc.getSoftDogId();
        if (TextUtils.isEmpty(softDogNo)) {
            softDogNo = "";
        } else {
            softDogNo = " No:" + softDogNo;
        }
        theVersionTextView.setText("Ver:" + ExtFunc.getAppVersionCode(MainActivity.this) + "(" + ExtFunc.getAppVersion(MainActivity.this) + ")" + softDogNo);

// 刷新图片轮播---------------------------------------------------------------------------------------
        bannerAdapter = new BannerAdapter(this);
        bannerAdapter.bindingRecyclerView(theBannerView);
        // Logs the list size at setup. The list is still empty here because banner data arrives
        // later through initBannerData.
        Log.debug("setupRecyclerView mAdItems:" + mAdItems.size());
// 心跳---------------------------------------------------------------------------------------
        testRequestThread = new TestRequestThread(this);
        testRequestThread.setClose(false);
        // setClose(false) is set before start, so the heartbeat loop runs until onDestroy calls
        // setClose(true).
        testRequestThread.start();
// 屏保轮播---------------------------------------------------------------------------------------
        thePbBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                thePbBanner.setVisibility(View.GONE);
                thePbBanner.stopAutoPlay();
                if (isShowPb) {
                    startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);
                }
            }
        });

        // The stored member info is cleared only in the main process, so other processes do not
        // wipe it when they create this activity.
        boolean isMain = isMain(); // 只有主进程才需要清除会员
        if (DbDao.getVipInfo() != null && isMain) {
            DbDao.setVipInfo(null);
        }

        theBahTextView.setOnClickListener(v -> {
            // Opens the filing-number page in a browser. Any exception from startActivity, such as
            // no app handling the view intent, is only logged.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://beian.miit.gov.cn"));
                startActivity(intent);
            } catch (Exception exception) {
                Log.debug( exception.getMessage());
            }
        });

        // 记录设备信息
        DbLog.writeLog("设备信息", "", "M:" + Build.MANUFACTURER + " B:" + Build.BRAND + " M:" + Build.MODEL+ "  安卓版本："+ Build.VERSION.SDK_INT);
    }

    /**
     * 判断当前是否是主进程
     *
     * @return 是否是主进程 true：表示是主进程
     */
    private boolean isMain() {
        // Finds this process in the running-process list by pid and compares its name with the
        // package name. If no entry matches, the name stays "" and the result is false.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }

        if (processName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    private void play() {
        // Selection-sale mode stays silent; in every other mode the how-to prompt plays through
        // the application-wide sound manager.
        if (GCFunc.isSelectSale()) {
            return;
        }
        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_howto);
    }//play

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("MainActivity   onActivityResult" + ("resultCode = " + resultCode) + "requestCode = " + requestCode + "REQUEST_CODE_APP_INSTALL = " + MainHelper.REQUEST_CODE_APP_INSTALL);
        // 扫码会员充值后弹出充值成功dialog
        if (requestCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff) && resultCode == (RechargeWithBarcodeActivity.class.hashCode() & 0xffff)) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "充值成功！");
        }
        // Returning from the app-install request repeats the permission request, so init runs
        // again through the same callback as in onCreate.
        if (requestCode == MainHelper.REQUEST_CODE_APP_INSTALL) {
            MainHelper.getInstance().requestPermission(this, () -> init());
        }
    }

    /**
     * onResume方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("MainActivity   onResume");
        // The right-side and bottom views exist only in this layout variant. They are looked up
        // here and given the same version and POS text as the main labels.
        if (ExtFunc.isHp(this)) {
            theMainActivityRightView = findViewById(R.id.theMainActivityRightView);
            theMainLeftBottomView = findViewById(R.id.theMainLeftBottomView);
            theVersionRightView = findViewById(R.id.theVersionRightView);
            thePosIdRightView = findViewById(R.id.thePosIdRightView);

            theVersionRightView.setText(theVersionTextView.getText());
            thePosIdRightView.setText(thePosIdTextView.getText());
        }

        // A delay of 0 still posts changeView to mHandler, so the layout is re-chosen from the
        // current POS type after the resume finishes.
        onPosTypeSuccess(0);
        if (GCFunc.selfPosType() == GCFunc.SelfPosType.SELF_CHECKOUT) {
            if (GCFunc.isSupportScreenMarketing(ApplicationEx.productVersion)) {
                if (bannerAdapter != null) bannerAdapter.onResume();
            }
        }

        // "cashier" is true when no POS number is stored. The server version check runs only for a
        // configured device with isInsertApp set.
        boolean cashier = TextUtils.isEmpty(DbDao.getSysParam("posID"));
        if (!cashier && ApplicationEx.isInsertApp){
            Rect.checkServerVersion(this, true);
        }

        // With the screen saver enabled, the countdown starts anew on each resume; otherwise the
        // saver banner is kept hidden.
        if (isShowPb) {
            startWaitTimer(MAX_WAIT_SECOND, this);
        } else {
            thePbBanner.setVisibility(View.GONE);
        }

        //读取指定位置的二维码信息
        StaffPayBindResult staffPayBindResult = StaffBindFileUtil.readBindInfo();
        if (staffPayBindResult != null) {
            Log.i(staffPayBindResult.toString());
            ApplicationEx.sCode = staffPayBindResult.SCODE;
            ApplicationEx.sPostId = staffPayBindResult.POSID;
        }
    }

    /**
     * onReStart方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.debug("MainActivity   onRestart");
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen sticky mode is applied again on every focus change, whether focus was gained
        // or lost.
        ExtFunc.setStickFullScreen(getWindow().getDecorView());
    }

    /**
     * onStop方法
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Banner scrolling and the screen-saver countdown stop while the activity is not visible;
        // onResume starts them again.
        if (bannerAdapter != null) bannerAdapter.onPause();
        stopWaitTimer();
    }

    // My function----------------------------------------------------

    /**
     * 扫码购订单查询
     *
     * @param trackingNo 核销单号
     */
    private void smgOrderQuery(String trackingNo) {
        // The countdown is restarted before the query. On failure it is restarted again after the
        // alert so the saver is not delayed by the error dialog.
        startWaitTimer(MAX_WAIT_SECOND, this);
        //正在请求
        ProgressFragment progressFragment = ProgressFragment.newInstance(getString(R.string.please_waiting));
        progressFragment.show(getFragmentManager(), null);
        //请求数据
        Rect.SmgOrderQuery(MainActivity.this, trackingNo, (success, result, message) -> {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            if (success) {//成功
                // On success the goods-verification dialog gets both the tracking number and the
                // query result; the countdown started above keeps running.
                VerifyGoodsDialogFragment.newInstance(MainActivity.this, trackingNo, result);
            } else {//失败
                SylalinAlertDialog.show(MainActivity.this, "扫码购查询失败", message);
                startWaitTimer(MAX_WAIT_SECOND, MainActivity.this);
            }
        });
    }//smgOrderQuery

    /**
     * 改变视图显示
     *
     * @param selfPosType 显示布局类型
     */
    private void changeView(GCFunc.SelfPosType selfPosType) {
        Log.database("changeView == selfPosType: " + selfPosType);

        // Each case sets the WeChat order button and then shows one layout. A type not listed here
        // leaves the views as they are.
        switch (selfPosType) {
            case SELF_CHECKOUT:
                // Any value other than "1" (compared ignoring case, default "0") hides the WeChat
                // order button without collapsing its space.
                if (!DbDao.getSysParam("OpenGetWOrder", "0").equalsIgnoreCase("1")) {
                    theWxOrderButton.setVisibility(View.INVISIBLE);
                } else {
                    theWxOrderButton.setVisibility(View.VISIBLE);
                }
                showSelfCheckout();
                break;
            case LOGOUT_VERIFY:
                theWxOrderButton.setVisibility(View.INVISIBLE);
                showLogoutVerify();
                break;
            case SCREEN_MARKETING:
                theWxOrderButton.setVisibility(View.INVISIBLE);
                showScreenMarketing();
                break;
        }//switch
    }//changeView

    /**
     * 显示自助收银
     */
    private void showSelfCheckout() {
        // The recycler banner is used only when screen marketing is both supported by the product
        // version and switched on. Its data loads asynchronously and initBanner1 runs when it is
        // ready.
        if (GCFunc.isSupportScreenMarketing(ApplicationEx.productVersion) && GCFunc.isScreenMarketingMode()) {
            Log.debug("showSelfCheckout theBannerView:VISIBLE");
            Log.debug("showSelfCheckout theImageView:GONE");
            theBannerView.setVisibility(View.VISIBLE);
            theRectangleIndicatorContainer.setVisibility(View.VISIBLE);
            theImageView.setVisibility(View.GONE);
            MainHelper.getInstance().initBannerData(mAdItems1, () -> {
                initBanner1();
            });

        } else {
            Log.debug("showSelfCheckout theBannerView:GONE");
            Log.debug("showSelfCheckout theImageView:VISIBLE");
            theBannerView.setVisibility(View.GONE);
            theRectangleIndicatorContainer.setVisibility(View.GONE);
            theImageView.setVisibility(View.VISIBLE);
            MainHelper.getInstance().fetchAdImage(theImageView); // 显示轮播图
        }

        // Every show method sets all the mode containers, so switching from any other mode leaves
        // none of its views visible.
        theScreenMarketingView.setVisibility(View.GONE);
        if (theMainLeftBottomView != null) {
            theMainLeftBottomView.setVisibility(View.VISIBLE);
        }
        theLogoutVerifyView.setVisibility(View.GONE);   // 出场验货

        if (theMainViewRl != null) {
            theMainViewRl.setVisibility(View.VISIBLE); // 自助收银
        }

        if (theMainActivityRightView != null) {
            theMainActivityRightView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示验货出场
     */
    private void showLogoutVerify() {
        Log.debug("showLogoutVerify theBannerView:GONE");
        Log.debug("showLogoutVerify theImageView:VISIBLE");
        // Exit verification always uses the plain image banner, whatever the screen-marketing
        // setting.
        theBannerView.setVisibility(View.GONE);
        theRectangleIndicatorContainer.setVisibility(View.GONE);
        theImageView.setVisibility(View.VISIBLE);
        MainHelper.getInstance().fetchAdImage(theImageView); // 显示轮播图

        theScreenMarketingView.setVisibility(View.GONE);
        if (theMainLeftBottomView != null) {
            theMainLeftBottomView.setVisibility(View.VISIBLE); // 自助验货
        }
        theLogoutVerifyView.setVisibility(View.VISIBLE);

        if (theMainViewRl != null) {
            theMainViewRl.setVisibility(View.GONE);
        }
        if (theMainActivityRightView != null) {
            theMainActivityRightView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示智慧屏
     */
    private void showScreenMarketing() {
        // Screen-marketing mode swaps the left bottom view for the right-side panel, which exists
        // only in the isHp layout variant.
        theBannerView.setVisibility(View.GONE);
        theRectangleIndicatorContainer.setVisibility(View.GONE);
        theImageView.setVisibility(View.VISIBLE);
        MainHelper.getInstance().fetchAdImage(theImageView); // 显示轮播图

        theScreenMarketingView.setVisibility(View.VISIBLE);
        if (theMainLeftBottomView != null) {
            theMainLeftBottomView.setVisibility(View.GONE);
        }
        theLogoutVerifyView.setVisibility(View.GONE);

        if (theMainViewRl != null) {
            theMainViewRl.setVisibility(View.GONE);
        }
        if (theMainActivityRightView != null) {
            theMainActivityRightView.setVisibility(View.VISIBLE);
        }

        // Called last, after the panel holding the sale view is visible.
        theSaleView.setFlag();
    }//showScreenMarketing
    // My function----------------------------------------------------

    /**
     * 系统回调
     *
     * @param intent 传递的参数
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //收到条码时从这里跳到购物
        String url = intent.getStringExtra("barcode");
        if (!TextUtils.isEmpty(url)) {
            mBarcode = url;
            GCFuncWx.gotoSaleActivity(MainActivity.this, url);
        }
    }

    /**
     * 销毁时调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: heartbeat, poller, USB receiver, application deinitialization, vendor
        // service. Face-pay release follows, with its failures caught so sign-out still runs.
        if (testRequestThread != null) testRequestThread.setClose(true); // 关闭心跳请求
        if (mSaasStatusInterval != null) mSaasStatusInterval.stopScheduled(); // 停止SaaS状态轮询
        UsbUtil.getInstance(this).toUnRegister();
        applicationEx.deInitialize();
        unBindService();

        try {
            WxPayFace.getInstance().releaseWxpayface(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only connect-type devices sign out from the server, matching the SignIn call in
        // procedureInit.
        if (GCFunc.isConnectType()) {
            Rect.SignOut(MainActivity.this);
        }
    }//onDestroy

    /**
     * 点击扫码销售进入销售页面
     *
     * @param event 事件对象
     */
    public void onManualPay(MotionEvent event) {
        // Called for every touch event that reaches onTouchEvent. Events that follow within 500 ms
        // of an earlier accepted one are dropped here.
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }//判断手动点击

        // 判断是否点击了标题栏，只有自助收银的时候才需要判断
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getRawY() > 150) {
            if (GCFunc.selfPosType() == GCFunc.SelfPosType.SELF_CHECKOUT) {
                play();
            }
        }

        // A visible operate layout means the member buttons are on screen, so the touch does not
        // start a sale.
        if (theOperateLayout.getVisibility() == View.VISIBLE) {
            return;
        }//if
        if (!checkPosId()) return;

        GCFuncWx.gotoSaleActivity(MainActivity.this, mBarcode);
    }// onManualPay

    private boolean checkPosId() {
        // Returns false and shows the configuration hint when no POS number is stored. On success
        // it also resets mBarcode to "", so callers open the sale screen with an empty barcode.
        if (TextUtils.isEmpty(DbDao.getSysParam("posID"))) {
            SylalinAlertDialog.show(this, getString(R.string.notice), "未能获取到POS机号\n请扫描配置二维码");
            return false;
        }//if
        mBarcode = "";
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. Each one hides the screen saver
        // before the manual-pay check.
        thePbBanner.setVisibility(View.GONE);
        onManualPay(event);
        return super.onTouchEvent(event);
    }//onTouchEvent

    /**
     * 恢复屏保等待时间
     */
    private void restartPbWaitIfShown() {
        // Restarts the countdown only when the screen saver is enabled.
        if (isShowPb) {
            startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
        }
    }

    /**
     * 处理扫码结果
     *
     * @param barcode 编码信息
     */
    private void settleScannedCode(String barcode) {
        // Goes through settleCode1, which does not have the brand-specific dialog guard that
        // settleCode has.
        settleCode1(barcode);
    }

    /**
     * 显示设置对话框
     */
    private void showSettingDialog() {
        // The prefilled text shows the layout of a configuration code. The entered text is parsed
        // by settleCode1 exactly like a scanned code.
        SylalinAlertDialog.edit(this, "设置连接信息", "请输入二维码配置信息",
                "[]setting[]selfpos[]203.0.113.2[]20105[]0001[]15[]",
                getString(R.string.cancel), null, "配置", code -> {
                    settleCode1(code);
                });
    }

    /**
     * 显示核验订单对话框
     */
    private void showVerifyOrderDialog() {
        // The entered order number goes straight to smgOrderQuery, without the mode check that
        // scanned codes pass through.
        SylalinAlertDialog.edit(this, "出场核销", "请输入核销单号",
                "0604126505663756619781",
                getString(R.string.cancel), null, getString(R.string.confirm), orderNo -> {
                    smgOrderQuery(orderNo);
                });
    }
    // 事件----------------------------------------------------

    /**
     * 处理权限时间
     *
     * @param requestCode  特定值
     * @param permissions  请求的权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returning from the permission prompt counts as activity, so the screen-saver countdown
        // restarts.
        if (isShowPb) {
            startWaitTimer(MAX_WAIT_SECOND, this);
        }//if

        // init runs for request code 0 whenever any result is returned, whether or not the
        // permission was granted.
        if (requestCode == 0 && grantResults.length > 0) {
            init();
        }//if
    }// onRequestPermissionsResult
    // 事件----------------------------------------------------

    /**
     * 初始化
     */
    private void init() {
        Log.debug("init start");
        try {
            // The library is initialized only when both branch number and POS id exist; otherwise
            // the failure is logged. The SERIAL parameter is written in both cases.
            LibUtil libUtil = new LibUtil(this);
            String branchNo = GCFunc.getBranchNo();
            String posID = GCFunc.getPosID();

            Log.debug(" libUtil.Init:  kBranchNo :" + branchNo + "  kPosID:" + posID);

            if (TextUtils.isEmpty(branchNo) || TextUtils.isEmpty(posID)) {
                DbLog.writeLog(this.getClass().getSimpleName(), BillNoUtil.getBillNo(), "初始化失败：  kBranchNo :" + branchNo + "  kPosID:" + posID);
            } else {
                libUtil.Init(branchNo, posID);
            }

            DbDao.setSysParam("SERIAL", libUtil.GetAppId());
            Log.debug("serial no:" + libUtil.GetAppId());
        } catch (Exception exception) {
            exception.printStackTrace();
            DbLog.writeLog(this.getClass().getSimpleName(), BillNoUtil.getBillNo(), "初始化异常:" + exception.getLocalizedMessage());
        }
        String posNo = GCFunc.getPosID();
        // An empty POS id clears the label instead of showing "PosNo:". The right-side copy exists
        // only on isHp layouts.
        if (!TextUtils.isEmpty(posNo)) {
            thePosIdTextView.setText(String.format("PosNo:%s", posNo));
        } else {
            thePosIdTextView.setText("");
        }
        if (thePosIdRightView != null) {
            thePosIdRightView.setText(thePosIdTextView.getText());
        }
        Log.debug("posID:" + posNo);

        // Failures in procedureInit are swallowed so that log upload and printer lookup below
        // still happen.
        try {
            procedureInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Rect.uploadLog(MainActivity.this);
        // Looks up the printer with an empty callback, so the result is not used here.
        PrinterUtils.getPrinter(this, (success, objectT, message) -> {

        });
    }// init

    /**
     * 轮询检查SaaS 状态
     */
    private void statusCheckCycle() {
        // Stops any running poller before creating a new one, so at most one is running and stored
        // in mSaasStatusInterval.
        if (mSaasStatusInterval != null) mSaasStatusInterval.stopScheduled();
        SaasStatusInterval saasStatusInterval = new SaasStatusInterval(this, true);
        mSaasStatusInterval = saasStatusInterval;
        // Two phases. The first poller (flag true) runs until it reports incomplete; then a second
        // poller (flag false) replaces it. When the second reports complete, it stops and the
        // cycle starts again with a new first-phase poller.
        saasStatusInterval.startScheduled(complete -> {
            if (!complete) {
                saasStatusInterval.stopScheduled();
                SaasStatusInterval saasStatusInterval1 = new SaasStatusInterval(this, false);
                mSaasStatusInterval = saasStatusInterval1;
                saasStatusInterval1.startScheduled(complete1 -> {
                    if (complete1) {
                        saasStatusInterval1.stopScheduled();
                        statusCheckCycle();
                    }
                });
            }
        });
    }

    /**
     * 初始化的流程
     */
    private void procedureInit() {
        // USB permission is requested at the start of every init pass, whether or not a server is
        // configured.
        UsbUtil.getInstance(this).requestUsbPermission();

        String serverIP = DbDao.getSysParam("serverIp", "");
        // The version check and everything in its callbacks run only when a server address is
        // stored. The banner load at the end runs either way.
        if (!TextUtils.isEmpty(serverIP)) {
            // 检查版本更新
            Rect.checkAppVersion(MainActivity.this, new Download.Listener() {
                @Override
                public void onProgress(boolean end, String descript, int progress, String version) {
                    // The first progress callback only creates and shows the dialog. From the
                    // second callback on, progress and message are copied into it.
                    if (mProgressFragment == null) {
                        mProgressFragment = ProgressFragment.newInstance(getString(R.string.dowing_waiting), 3);
                        mProgressFragment.show(getFragmentManager(), null);
                    } else {
                        mProgressFragment.setProgress(progress);
                        mProgressFragment.setMessage(descript);
                    }//if

                    // Runs on every callback that is not the final one, and on a final one that
                    // reports 100. The shop logo and device date are refreshed each time.
                    if (!end || progress == 100) {
                        setLogImg(theShopLogoImageView, -1);
                        Rect.getDeviceDate(MainActivity.this);
                    }
                }//onProgress

                @Override
                public void onSystemSuccess() {
                    Log.database("onSystemSuccess--MainActivity");
                    // Device helpers are initialized with a 1000 ms value, and changeView is
                    // posted with the same delay before the member buttons are refreshed.
                    HisenseUtil.getInstance().initHistone1000(MainActivity.this, mHandler);
                    SedSdkUtil.getInstance().initSedSdk1000(MainActivity.this, mHandler);
                    onPosTypeSuccess(1000);
                    updateFaceBtn();

                    // Ads are fetched after system success, and the screen-saver countdown
                    // restarts when the fetch returns, whatever its result.
                    Rect.getAds(MainActivity.this, (success, result, message) -> {
                        if (isShowPb) {
                            startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
                        }
                    });
                }

                // 更新完成
                @Override
                public void onCompleteSuccess(ArrayList<AutoUpdateInfo> updateInfo) {
                    mProgressFragment.dismissAllowingStateLoss();

                    // SaaS polling starts only in SaaS mode, after the update dialog is gone.
                    if (GCFunc.isSyzx()) {
                        statusCheckCycle();
                    }

                    // Everything below needs a POS number. Without one, the update completes with
                    // the dialog dismissed and nothing more.
                    if (!TextUtils.isEmpty(DbDao.getSysParam("posID"))) {
                        // 更换图标
                        String Img = DbDao.getSysParam("Img", "");
                        Log.debug("Img:" + Img);
                        if (!TextUtils.isEmpty(Img)) {
                            Glide.with(MainActivity.this).load(Img).into(theLogoImage);
                            if (!ExtFunc.isHp(MainActivity.this))
                                theShopLogoImageView.setVisibility(View.GONE);
                        } else {
                            theLogoImage.setImageResource(R.mipmap.abc_product_text);
                            theShopLogoImageView.setVisibility(View.VISIBLE);
                        }

                        // The highest flow number is fetched off the UI thread through GCD.
                        GCD.dispatch_async_in_thread(() -> {
                            Download.getMaxFlowNo(MainActivity.this);
                        });

                        Img = DbDao.getSysParam("Img");
                        if (!TextUtils.isEmpty(Img)) {
                            Glide.with(MainActivity.this).load(Img).into(theLogoImage);
                            if (!ExtFunc.isHp(MainActivity.this))
                                theShopLogoImageView.setVisibility(View.GONE);
                        } else {
                            theLogoImage.setImageResource(R.mipmap.abc_product_text);
                            theShopLogoImageView.setVisibility(View.VISIBLE);
                        }

                        onPosTypeSuccess(1000);
                        // In this skin the method returns here, so update handling and server
                        // sign-in are skipped.
                        if (GCFunc.isThlKhh()) return;

                        // 处理升级信息
                        UpdateUtil.getInstance().handleUpdateInfo(mHandler, MainActivity.this, updateInfo, new Download.Listener() {
                            @Override
                            public void onProgress(boolean end, String descript, int progress, String version) {
                                if (mProgressFragment != null && mProgressFragment.isVisible()) {
                                    mProgressFragment.setProgress(progress);
                                    mProgressFragment.setMessage(descript);
                                }//if
                            }//onProgress

                            // 更新成功就走这个
                            @Override
                            public void onCompleteSuccess(ArrayList<AutoUpdateInfo> pArrUpdateInfo) {
                                mProgressFragment.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onFail(String message) {
                                SylalinAlertDialog.show(MainActivity.this, getString(R.string.notice), message);
                            }

                            @Override
                            public void onSystemSuccess() {

                            }
                        });
                        // Connect-type devices sign in only after a successful update check with a
                        // POS number; onDestroy signs them out.
                        if (GCFunc.isConnectType()) {
                            Rect.SignIn(MainActivity.this);
                        }
                    }//if
                }//onCompleteSuccess

                @Override
                public void onFail(String message) {
                    SylalinAlertDialog.show(MainActivity.this, getString(R.string.notice), message);
                }//onFail
            });
        }//if

        // Banner data is requested whether or not a server is configured; initBanner1 decides
        // between the recycler and the image banner.
        MainHelper.getInstance().initBannerData(mAdItems1, () -> {
            initBanner1();
        });
    }//procedureInit

    /**
     * 分发按键事件
     *
     * @param event 按键事件对象
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event counts as activity: the time is recorded and, with the screen saver
        // enabled, the countdown restarts.
        mLatestTouchTime = System.currentTimeMillis() / 1000;
        if (isShowPb) startWaitTimer(MAX_WAIT_SECOND, this);

        // One device model decodes scanner input with the helper. All others share a lazily
        // created Scanner, and both routes deliver finished codes to settleCode.
        if (TextUtils.equals(Build.MODEL, "SED_RK3288")) {
            scannerKeyEventHelper.analysisKeyEvent(event);
        } else {
            if (mScanner == null) {
                mScanner = new Scanner();
                mScanner.setOnSoftKeyboardValueListener((params, time) -> {
                    Log.debug("onSoftKeyboardValue --" + params);
                });
                mScanner.setmListener(code -> settleCode(code));
            }
            mScanner.analysisKeyEvent(event, 0);
        }

        // The event still goes to the default dispatch, so normal key handling is not blocked by
        // the scanner parsing.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Connection for the vendor service bound in bindService. The connected interface is published
     * through a static field on ApplicationEx and set to null on disconnect.
     */
    private ServiceConnection hisenseSrvConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ApplicationEx.hs650Api = HS650Api.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ApplicationEx.hs650Api = null;
        }
    };

// 事件----------------------------------------------------

    /**
     * 处理保存的结果
     *
     * @param code 扫码返回的条码信息
     */
    @Override
    public void settleCode(String code) {
        // Hides any soft keyboard first so the scan leaves no input view open.
        ExtFunc.hideKeyboard(thePbBanner);
        Log.debug("Tag ---- settleCode");
        // On the brand checked here, scans are ignored while any fragment is on the stack, so
        // codes do not act behind an open dialog.
        if (Build.BRAND.equals("Yimin") && mFragmentStack != null && mFragmentStack.size() > 0) {
            return;
        }
        // The click runs the saver's listener: it hides the saver, stops auto-play and, with the
        // saver enabled, restarts the countdown.
        thePbBanner.performClick();

        // A configuration marker is handled first, whatever the POS mode. All runs of spaces are
        // removed before the code is split.
        if (code.contains("[]setting[]")) { // 配置二维码
            code = code.replaceAll(" +", "");
            try {
                // Splits on the literal "[]". For example, "[]setting[]a[]host[]8080[]01[]7" gives
                // "", "setting", "a", "host", "8080", "01", "7" (trailing empties are dropped):
                // server "host:8080", branch "01", POS "7".
                String[] ipCode = code.split("\\[]");
                if (ipCode.length >= 7) {
                    String serverIp = ipCode[3] + ":" + ipCode[4];
                    String branchNo = ipCode[5];
                    String posID = ipCode[6].trim();
                    DbLog.writeLog("扫码配置", "1111", "Server IP: " + serverIp + " BranchNo: " + branchNo + " PosID: " + posID);

                    Log.debug("Server IP: " + serverIp + " BranchNo: " + branchNo + " PosID: " + posID);

                    // 保存之前的配置信息
                    DbDao.setSysParam("serverIpbk", DbDao.getSysParam("serverIp"));
                    DbDao.setSysParam("branchNobk", DbDao.getSysParam("branchNo"));
                    DbDao.setSysParam("posIDbk", DbDao.getSysParam("posID"));

                    // 插入新的配置信息
                    DbDao.setSysParam("serverIp", serverIp);
                    DbDao.setSysParam("branchNo", branchNo);
                    DbDao.setSysParam("posID", posID);
                    // A fixed salesman code is stored with every new configuration.
                    DbDao.setSysParam("SaleMan", "9999");

                    if (!TextUtils.isEmpty(posID)) {
                        thePosIdTextView.setText(String.format("PosNo:%s", posID));
                    } else {
                        thePosIdTextView.setText("");
                    }

                    if (thePosIdRightView != null) {
                        thePosIdRightView.setText(thePosIdTextView.getText());
                    }
                    // Shows the connection dialog, which stops the countdown and refreshes the
                    // screen or device state when it completes.
                    showConnectFragment();
                } else {
                    // Fewer than seven parts, or an exception while parsing, shows the code back
                    // to the user with the scan hint.
                    SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.scan_result_e) + code + getString(R.string.scan_right_code));
                }
            } catch (Exception e) {
                e.printStackTrace();
                SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.scan_result_e) + code + getString(R.string.scan_right_code));
            }
        } else {
            // In exit-verification mode, every non-configuration code is treated as an order
            // number.
            if (GCFunc.selfPosType() == GCFunc.SelfPosType.LOGOUT_VERIFY) {
                thePbBanner.setVisibility(View.GONE);
                smgOrderQuery(code);
            } else if (code.contains("[]verification[]")) { // 核销表单
                thePbBanner.setVisibility(View.GONE);
                // The countdown is stopped while the verification dialog is open; its completion
                // restarts it when the screen saver is enabled.
                stopWaitTimer();
                PayVerifyDialog.newInstance(new AsyncCompleteBlockWithParcelable<String>() {
                    @Override
                    public void onComplete(boolean success, String result, String message) {
                        if (isShowPb) {
                            startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                }).show(getFragmentManager(), null);
            } else if (TextUtils.isEmpty(DbDao.getSysParam("posID"))) {
                thePbBanner.setVisibility(View.GONE);
                SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.not_fund_posno));
            } else {
                thePbBanner.setVisibility(View.GONE);
                // Ordinary codes are buffered rather than acted on right away; see onScanSuccess.
                onScanSuccess(code);
            }//if
        }//if
    }// settleCode

    /**
     * Handles codes the same way as settleCode, but without the brand-specific check for an open
     * fragment, so it acts even while a dialog is on the stack.
     */
    public void settleCode1(String code) {
        ExtFunc.hideKeyboard(thePbBanner);
        Log.debug("Tag ---- settleCode");

        thePbBanner.performClick();

        // Configuration codes are parsed exactly as in settleCode, and the old values are backed
        // up to the "bk" keys.
        if (code.contains("[]setting[]")) { // 配置二维码
            code = code.replaceAll(" +", "");
            try {
                String[] ipCode = code.split("\\[]");
                if (ipCode.length >= 7) {
                    String serverIp = ipCode[3] + ":" + ipCode[4];
                    String branchNo = ipCode[5];
                    String posID = ipCode[6].trim();
                    DbLog.writeLog("扫码配置", "1111", "Server IP: " + serverIp + " BranchNo: " + branchNo + " PosID: " + posID);

                    Log.debug("Server IP: " + serverIp + " BranchNo: " + branchNo + " PosID: " + posID);

                    // 保存之前的配置信息
                    DbDao.setSysParam("serverIpbk", DbDao.getSysParam("serverIp"));
                    DbDao.setSysParam("branchNobk", DbDao.getSysParam("branchNo"));
                    DbDao.setSysParam("posIDbk", DbDao.getSysParam("posID"));

                    // 插入新的配置信息
                    DbDao.setSysParam("serverIp", serverIp);
                    DbDao.setSysParam("branchNo", branchNo);
                    DbDao.setSysParam("posID", posID);
                    DbDao.setSysParam("SaleMan", "9999");

                    if (!TextUtils.isEmpty(posID)) {
                        thePosIdTextView.setText(String.format("PosNo:%s", posID));
                    } else {
                        thePosIdTextView.setText("");
                    }

                    if (thePosIdRightView != null) {
                        thePosIdRightView.setText(thePosIdTextView.getText());
                    }
                    showConnectFragment();
                } else {
                    SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.scan_result_e) + code + getString(R.string.scan_right_code));
                }
            } catch (Exception e) {
                e.printStackTrace();
                SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.scan_result_e) + code + getString(R.string.scan_right_code));
            }
        } else {
            // Same routing as settleCode: mode check, then verification marker, then POS-number
            // check, then buffering.
            if (GCFunc.selfPosType() == GCFunc.SelfPosType.LOGOUT_VERIFY) {
                thePbBanner.setVisibility(View.GONE);
                smgOrderQuery(code);
            } else if (code.contains("[]verification[]")) { // 核销表单
                thePbBanner.setVisibility(View.GONE);
                stopWaitTimer();
                PayVerifyDialog.newInstance(new AsyncCompleteBlockWithParcelable<String>() {
                    @Override
                    public void onComplete(boolean success, String result, String message) {
                        if (isShowPb) {
                            startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                }).show(getFragmentManager(), null);
            } else if (TextUtils.isEmpty(DbDao.getSysParam("posID"))) {
                thePbBanner.setVisibility(View.GONE);
                SylalinAlertDialog.show(MainActivity.this, null, getString(R.string.not_fund_posno));
            } else {
                thePbBanner.setVisibility(View.GONE);
                onScanSuccess(code);
            }//if
        }//if
    }// settleCode1
    // 事件----------------------------------------------------

    /**
     * 处理扫码成功事件
     *
     * @param code 条码
     */
    private void onScanSuccess(String code) {
        // Each code is logged before buffering, so the database log has every scan even when
        // several are joined into one commit.
        Log.debug("Tag ---- onScanSuccess:" + code);
        DbLog.writeLog("扫码", "", "主界面扫描：" + code);
        // Codes arriving within timeoutDuration are joined. For example, scans "A" then "B" give
        // "A B " when the timer fires.
        stringBuilder.append(code + " ");
        resetInputTimer();
    }

    /**
     * 重置定时器
     */
    private void resetInputTimer() {
        // Removing the pending runnable before posting it again means the commit fires
        // timeoutDuration ms after the last scan, not the first.
        handler.removeCallbacks(commitRunnable);
        handler.postDelayed(commitRunnable, ApplicationEx.timeoutDuration); // timeoutDuration毫秒后
    }

    /**
     * 提交缓冲区
     */
    private void commitBuffer() {
        // The joined string, trailing space included, becomes mBarcode and is sent for the
        // device-status check.
        mBarcode = stringBuilder.toString();
        Log.debug("Tag ---- commitBuffer:" + mBarcode);
        Rect.checkDeviceStatus(MainActivity.this, mBarcode);
        // A new builder is made after the check call, so codes scanned later start a fresh batch.
        stringBuilder = new StringBuilder();
    }

    /**
     * 显示连接对话框
     */
    private void showConnectFragment() {
        // The saver is hidden and the countdown stopped while the dialog is open; ads are fetched
        // when it completes, and that restarts the countdown.
        thePbBanner.setVisibility(View.GONE);
        stopWaitTimer();
        ConnectSettingFragment connectSettingFragment = ConnectSettingFragment.newInstance(true, new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean success, Boolean result, String message) {
                // A failure whose message is "onSystemSuccess" (ignoring case) takes the
                // device-init path with the 1000 ms delay. Every other result refreshes the screen
                // and, in SaaS mode, restarts the status polling.
                if (!success&&message.equalsIgnoreCase("onSystemSuccess")){
                    onPosTypeSuccess(1000);
                    HisenseUtil.getInstance().initHistone1000(MainActivity.this, mHandler);
                    SedSdkUtil.getInstance().initSedSdk1000(MainActivity.this, mHandler);
                }else{
                    updateUI();
                    if (GCFunc.isSyzx()) {
                        statusCheckCycle();
                    }
                }
                Rect.getAds(MainActivity.this, (success1, result1, message1) -> {
                    if (isShowPb) {
                        startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
                    }
                });
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        });

        connectSettingFragment.show(getFragmentManager(), null);
    }// showConnectFragment

    /**
     * 更新主页信息
     */
    private void updateUI() {
        // The check list is fetched only when a POS number exists and no CheckListJson is stored.
        // A failure is shown in a confirm dialog titled with the online-check text.
        String posNo = GCFunc.getPosID();
        if (!TextUtils.isEmpty(posNo)) {
            thePosIdTextView.setText(String.format("PosNo:%s", posNo));
            if (TextUtils.isEmpty( DbDao.getSysParam("CheckListJson", "")) ) {
                Rect.checkList(this, (success, result, message) -> {
                    if (!success) {
                        SylalinAlertDialog.confirm(this, getString(R.string.online_check), message, getString(R.string.confirm), null);
                    }
                });
            }
        } else {
            thePosIdTextView.setText("");
        }//if

        // Builds the version text in the same format as onCreate, so new configuration shows the
        // current dongle id.
        String softDogNo = GCFunc.getSoftDogId();
        if (TextUtils.isEmpty(softDogNo)) {
            softDogNo = "";
        } else {
            softDogNo = " No:" + softDogNo;
        }//if

        theVersionTextView.setText("Ver:" + ExtFunc.getAppVersionCode(MainActivity.this)
                + "(" + ExtFunc.getAppVersion(MainActivity.this) + ")" + softDogNo);
        if (thePosIdRightView != null) {
            thePosIdRightView.setText(thePosIdTextView.getText());
        }
        if (theVersionRightView != null) {
            theVersionRightView.setText(theVersionTextView.getText());
        }
        // Sets the shop logo with the fallback resource passed in.
        setLogImg(theShopLogoImageView, R.mipmap.abc_shop_logo);

        // Banner mode is re-chosen only in self-checkout mode on products that support screen
        // marketing. Other modes keep what changeView set.
        if (GCFunc.isSupportScreenMarketing(ApplicationEx.productVersion) && GCFunc.selfPosType() == GCFunc.SelfPosType.SELF_CHECKOUT) {
            if (GCFunc.isScreenMarketingMode()) {
                Log.debug("updateUI theImageView:GONE");
                theImageView.setVisibility(View.GONE);
                MainHelper.getInstance().initBannerData(mAdItems1, () -> {
                    initBanner1();
                });
            } else {
                Log.debug("updateUI theImageView:VISIBLE");
                theImageView.setVisibility(View.VISIBLE);
                MainHelper.getInstance().fetchAdImage(theImageView); // 显示轮播图
            }
        }
        updateFaceBtn();
    }

    /**
     * 设置信息后更新程序入口的充值和会员按钮状态
     */
    private void updateFaceBtn() {
        // Member buttons are shown only when the parameter is "1" (ignoring case) and face
        // registration is available.
        String faceBtnFlag = DbDao.getSysParam("SelfPosFaceButton", "0");
        if (faceBtnFlag.equalsIgnoreCase("1") && BaseDialogFragment.isFaceRegister()) {//如果是是否显示充值和会员的 0 否 1 是
            theOperateLayout.setVisibility(View.VISIBLE);//显示充值和会员按钮的布局
            theRegisterVipButton.setVisibility(View.VISIBLE);//注册会员
            theRegisterVipText.setVisibility(View.VISIBLE);//注册会员文字
        } else {
            // Otherwise the scan-sale skin hides the whole operate layout, while other skins hide
            // only the member button and text and leave the layout's visibility unchanged.
            if (GCFunc.isSelectScanSale()) {
                theOperateLayout.setVisibility(View.GONE);
            } else {//普通皮肤
                theRegisterVipButton.setVisibility(View.GONE);//注册会员
                theRegisterVipText.setVisibility(View.GONE);//注册会员文字
            }
        }
    }

    private void onPosTypeSuccess(int delayMills) {
        // The POS type is read when the posted runnable runs, not when it is posted. A type saved
        // within the delay is therefore still picked up.
        mHandler.postDelayed(() ->
                        changeView(GCFunc.selfPosType())
                , delayMills);
    }

    private void bindService() {
        try {
            // Binds by package name only, and only when Build.BRAND matches ignoring case; any
            // exception from the bind is printed and ignored.
            if (Build.BRAND.equalsIgnoreCase("hisense")) {
                Intent intent = new Intent();
                intent.setPackage("com.hisense.hs650api");
                bindService(intent, hisenseSrvConn, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unBindService() {
        try {
            // Unbinding uses the same brand check as bindService; an exception here, such as when
            // the service was never bound, is caught.
            if (Build.BRAND.equalsIgnoreCase("hisense")) {
                unbindService(hisenseSrvConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动轮播
     */
    public void initBanner1() {
        // setBanners prepares mAdItems1 first. mAdItems is then cleared and passed to the adapter
        // empty, so any earlier banners and indicators are removed before the new list is copied
        // in.
        MainHelper.getInstance().setBanners(this, mAdItems1);
        mAdItems.clear();

        if (theRectangleIndicatorContainer != null) {
            theRectangleIndicatorContainer.removeAllViews();
        }
        if (bannerAdapter != null)
            bannerAdapter.setData(this, theRectangleIndicatorContainer, mAdItems);//设置布局
        mAdItems.addAll(mAdItems1);
        Log.debug("initBanner1 mAdItems:" + mAdItems.size());
        // With items present, the recycler banner is shown (if it was hidden) and the adapter gets
        // the filled list; with none, the image banner falls back to the online image.
        if (mAdItems.size() > 0 && bannerAdapter != null) {
            if (theBannerView.getVisibility() == View.GONE) {
                theBannerView.setVisibility(View.VISIBLE);
                theRectangleIndicatorContainer.setVisibility(View.VISIBLE);
                theImageView.setVisibility(View.GONE);
            }
            bannerAdapter.setData(this, theRectangleIndicatorContainer, mAdItems);//设置布局
        } else { //如果没有图片显示默认图片
            Log.debug("initBanner1 theBannerView:Gone");
            Log.debug("initBanner1 theImageView:VISIBLE");
            theBannerView.setVisibility(View.GONE);
            theRectangleIndicatorContainer.setVisibility(View.GONE);
            theImageView.setVisibility(View.VISIBLE);
            MainHelper.getInstance().getOnlienImg(theImageView); // 显示轮播图
        }
    }

    @Override
    public void didRemainSecondChanged(int remainSeconds) {
        // Acts only once the countdown reaches zero or below; other ticks are ignored.
        if (remainSeconds <= 0) {
            // The saver is shown only when the activity is visible and the saver is enabled. The
            // timer is stopped first so the saver stays up until a touch, key or scan hides it.
            if (isVisible && isShowPb) {
                Log.debug("显示屏保");
                stopWaitTimer();
                thePbBanner.setVisibility(View.VISIBLE);
                MainHelper.getInstance().fetchAdImage1(thePbBanner);
            } else {
                // When the activity is not visible (for example behind a dialog), the countdown
                // starts over. With the saver disabled, auto-play and the timer stop. Either way
                // the saver stays hidden.
                if (isShowPb) {
                    Log.debug("不可见，应该有弹窗或者没有屏保");
                    startWaitTimer(MAX_WAIT_SECOND, MainActivity.this::didRemainSecondChanged);//重新计时
                } else {
                    thePbBanner.stopAutoPlay();
                    stopWaitTimer();
                }
                thePbBanner.setVisibility(View.GONE);
            }
        }//if
    }//didRemainSecondChanged

}// MainActivity

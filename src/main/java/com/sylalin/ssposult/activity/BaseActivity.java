/*
 * Base activity for the app's screens. On create it sets density, keeps the screen on, goes full
 * screen and blocks screenshots. On create, restart and destroy it logs the device app id,
 * initialising it if empty. It registers a network receiver in onResume and drops it in onPause.
 * On one device brand it registers a scanner receiver in onResume and drops it in onStop. Scanned
 * codes go to the current scanner dialog from add/remove, or else to settleCode. It also runs a
 * per-second countdown for subclasses and has VIP-level and shop-logo display helpers.
 */
package com.sylalin.ssposult.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.NetworkChangeReceiver;
import com.sylalin.sspos.core.common.YiMiScanReceiver;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.Density;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.AuthorizeDialogItemFragment;
import com.sylalin.ssposult.fragment.BaseDialogFragment;
import com.sylalin.ssposult.fragment.InputGiftPayDialogFragment;
import com.sylalin.ssposult.fragment.InputItemDialogFragment;
import com.sylalin.ssposult.fragment.InputPassWordDialogFragment;
import com.sylalin.ssposult.fragment.InputSaveCardDialogFragment;
import com.sylalin.ssposult.fragment.InputVipDialogFragment;
import com.sylalin.ssposult.fragment.InputVipPasswordDialogFragment;
import com.sylalin.ssposult.fragment.PrintReceiptDialog;
import com.sylalin.ssposult.fragment.QuotaPayDialogFragment;
import com.sylalin.ssposult.fragment.ReturnDialog;
import com.sylalin.ssposult.fragment.ScanWxOrderDialog;
import com.sylalin.ssposult.fragment.VipInfoQueryDialog;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.SedSdkUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {

    /**
     * Called on the main thread once a second with the current remaining seconds; the value is
     * passed first and decremented afterwards.
     */
    public interface TimeCountDownListener {
        void didRemainSecondChanged(int remainSecond);
    }

    public final static int MAX_WAIT_SECOND = 300; //最长5分钟
    /**
     * Starting value kept so resetWaitTimer can restore mWaitSecond without rebuilding the timer.
     */
    protected int mMaxWaitSecond;
    protected int mWaitSecond;
    protected Timer mWaitTimer;
    private TimerTask mTimerTask;
    protected TimeCountDownListener mTimeCountDownListener;
    /**
     * Static, so it is shared by every instance. It holds whatever the last onResume (true) or
     * onPause (false) of any subclass set.
     */
    public static boolean isVisible = true;

    private NetworkChangeReceiver netWorkStateReceiver;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private YiMiScanReceiver receiver;

    /**
     * Scanner dialog that receives scanned codes; while null, codes go to this activity's
     * settleCode.
     */
    protected BaseDialogFragment mCurrentFragment;
    protected ArrayList<BaseDialogFragment> mFragmentStack = new ArrayList<>();


    /**
     * True for twelve dialog types; only these can become mCurrentFragment or clear it on removal.
     */
    public boolean isScannerFrag(BaseDialogFragment fragment) {
        return (fragment instanceof AuthorizeDialogItemFragment ||
                fragment instanceof InputSaveCardDialogFragment ||
                fragment instanceof InputGiftPayDialogFragment ||
                fragment instanceof InputItemDialogFragment ||
                fragment instanceof InputVipDialogFragment ||
                fragment instanceof InputVipPasswordDialogFragment ||
                fragment instanceof InputPassWordDialogFragment ||
                fragment instanceof QuotaPayDialogFragment ||
                fragment instanceof ScanWxOrderDialog ||
                fragment instanceof VipInfoQueryDialog ||
                fragment instanceof PrintReceiptDialog ||
                fragment instanceof ReturnDialog);
    }


    /**
     * Every fragment is stacked, but only scanner dialogs take over mCurrentFragment. The last one
     * added wins: adding InputVipDialogFragment then PrintReceiptDialog leaves PrintReceiptDialog
     * current.
     */
    public synchronized void add(BaseDialogFragment f) {
        mFragmentStack.add(f);
        if (isScannerFrag(f)) {
            mCurrentFragment = f;
        }
    }


    /**
     * Removing any scanner dialog clears mCurrentFragment, even if another scanner dialog is still
     * stacked. Codes then go to settleCode until the next scanner dialog is added.
     */
    public void remove(BaseDialogFragment frag) {
        if (mFragmentStack.contains(frag)) {
            mFragmentStack.remove(frag);
        }
        if (isScannerFrag(frag)) {
            if (mCurrentFragment != null) {
                mCurrentFragment = null;
            }
        }
    }


    /**
     * Reads the "decode_data_str" extra and drops null or empty results. It posts dispatch to the
     * main handler so settleCode runs on the UI thread.
     */
    private BroadcastReceiver getReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String decodeResult = intent.getStringExtra("decode_data_str");
                Log.debug(" 一敏机器扫码头扫描：" + decodeResult);
                if (!TextUtils.isEmpty(decodeResult)) {
                    // Removes the literal two characters slash and r, so "ABC/r" becomes "ABC".
                    decodeResult = decodeResult.replace("/r", "");
                    final String finalDecodeResult = decodeResult;
                    mHandler.post(() -> {
                        if (mCurrentFragment != null) {
                            Log.debug(" 存在弹窗，走弹窗的");
                            mCurrentFragment.settleCode(finalDecodeResult);
                        } else {
                            settleCode(finalDecodeResult);
                        }
                    });

                }

            }
        };
    }

    /**
     * Unregistering first sets receiver to null, so a new YiMiScanReceiver and listener are built
     * on every call. This also means a resume without a stop in between does not leave two
     * registrations.
     */
    private void registerSunmiScannerReceiver() {
        //先将旧的广播卸载，再注册新的广播
        unRegisterSunmiScannerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.imin.scanner.api.RESULT_ACTION");
        if (receiver == null) {
            receiver = new YiMiScanReceiver();
            receiver.setOnScannerLister(decodeResult -> {
                if (mCurrentFragment != null) {
                    Log.debug(" 存在弹窗，走弹窗的");
                    mCurrentFragment.settleCode(decodeResult);
                } else {
                    settleCode(decodeResult);
                }
            });
        }
        registerReceiver(receiver, intentFilter);
        Log.debug("一敏机器描头广播注册");
    }

    /**
     * Unregisters only when a receiver exists and then nulls it, so repeated calls do nothing.
     */
    public void unRegisterSunmiScannerReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            Log.debug("一敏机器描头广播取消");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is applied before subclasses inflate layouts in their own onCreate after super.
        Density.setDensity(getApplication(), this);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtFunc.setStickFullScreen(getWindow().getDecorView());
        setAppId("：onCreate");
        // FLAG_SECURE keeps window contents out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        android.util.Log.e("CurrentClass", "" + this.getLocalClassName());
        android.util.Log.e("MODEL", Build.MODEL);
    }

    /**
     * Logs the current app id tagged with class and lifecycle step. When the id is empty, it calls
     * Init only if both branch number and POS id are non-empty. Exceptions are logged to DbLog,
     * not rethrown.
     */
    private void setAppId(String className) {
        LibUtil libUtil = new LibUtil(this);

        DbLog.writeLog(getClass().getSimpleName() + className, BillNoUtil.getBillNo(), "设备ID:" + libUtil.GetAppId());


        if (TextUtils.isEmpty(libUtil.GetAppId())) {
            try {
                String kBranchNo = GCFunc.getBranchNo();
                String kPosID = GCFunc.getPosID();
                Log.debug(" libUtil.Init:  kBranchNo :" + kBranchNo + "  kPosID:" + kPosID);
                if (!TextUtils.isEmpty(kBranchNo) && !TextUtils.isEmpty(kPosID)) {
                    libUtil.Init(kBranchNo, kPosID);
                    DbLog.writeLog(getClass().getSimpleName(), BillNoUtil.getBillNo(), "初始化后设备ID：" + libUtil.GetAppId());
                } else {
                    DbLog.writeLog(getClass().getSimpleName(), BillNoUtil.getBillNo(), "初始化失败：  kBranchNo :" + kBranchNo + "  kPosID:" + kPosID);
                }
            } catch (Exception e) {
                DbLog.writeLog(getClass().getSimpleName(), BillNoUtil.getBillNo(), "初始化异常:" + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Left empty so the back key does nothing in any subclass that does not override it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(getClass().getSimpleName() + " destroy");
        setAppId("：onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setAppId("：onRestart");
        Log.debug(getClass().getSimpleName() + " onRestart");
    }

    /**
     * In MainActivity the timer starts only while ExtFunc.isShowPb() is true. Any running timer is
     * replaced. The first tick is after 1 s, then one per second. With maxWaitSecond 3 the
     * listener sees 3, 2, 1, 0, -1 and so on; counting never stops by itself, so the listener must
     * stop it.
     */
    public void startWaitTimer(int maxWaitSecond, TimeCountDownListener l) {
        try {
            if (TextUtils.equals(getClass().getSimpleName(), "MainActivity")) {
                if (!ExtFunc.isShowPb()) {
                    return;
                }
            }
            Log.debug(getClass().getSimpleName() + " startWaitTimer");
            if (mWaitTimer != null) {
                stopWaitTimer();
            }
            mMaxWaitSecond = maxWaitSecond;
            mWaitSecond = mMaxWaitSecond;
            mTimeCountDownListener = l;
            mWaitTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                    try {
                        // Once the activity is finishing, the timer thread cancels its own timer
                        // instead of posting.
                        if (!isFinishing()) {
                            mHandler.post(() -> {
                                if (mTimeCountDownListener != null) {
                                    // The decrement runs inside the posted runnable, so
                                    // mWaitSecond changes only on the main thread.
                                    mTimeCountDownListener.didRemainSecondChanged(mWaitSecond--);
                                }
                            });
                        } else {
                            stopWaitTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopWaitTimer();
                    }

                }
            };
            mWaitTimer.schedule(mTimerTask, 1000L, 1000L);
        } catch (Exception e) {
            DbLog.writeLog("startWaitTimer异常", "", e.getMessage());

            e.printStackTrace();
            stopWaitTimer();
        }

    }


    /**
     * Safe to call with no timer running. Clearing the listener makes ticks already posted to the
     * handler do nothing, since the runnable checks it for null.
     */
    public void stopWaitTimer() {
        try {
            Log.debug(getClass().getSimpleName() + " stopWaitTimer");
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mWaitTimer != null) {
                mWaitTimer.cancel();
                mWaitTimer.purge();
                mWaitTimer = null;
            }
            mTimeCountDownListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The timer keeps its schedule; the next tick reports the full maximum again.
     */
    protected void resetWaitTimer() {
        mWaitSecond = mMaxWaitSecond;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Printer helpers are initialised on every resume, not only once.
        HisenseUtil.getInstance().initHistone(this);
        SedSdkUtil.getInstance().initSedSdk(this);
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered each resume and paired with the unregister in onPause. The receiver object is
        // kept and reused.
        registerReceiver(netWorkStateReceiver, filter);
        Log.debug(getClass().getSimpleName() + " onResume");
        // The scanner receiver is paired with onStop rather than onPause, so it stays active while
        // paused.
        if (Build.BRAND.equals("Yimin")) {
            registerSunmiScannerReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        Log.debug(getClass().getSimpleName() + " onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.debug(getClass().getSimpleName() + " onStop");
        if (Build.BRAND.equals("Yimin")) {
            unRegisterSunmiScannerReceiver();
        }
    }

    /**
     * Hook for subclasses: gets scanned codes when no scanner dialog is current. The default
     * ignores them.
     */
    public void settleCode(String code) {

    }

    /**
     * vip must be non-null. Levels 0 to 3 pick their own icon and show one higher ("1" to "4").
     * Any other level, such as -1 or 4, gets the generic icon and "0".
     */
    public void setVipLevel(ImageView img, TextView zjbText, VipInfo vip) {
        switch (vip.vip_level) {
            case 0:
                img.setImageResource(R.mipmap.vip_level0);
                zjbText.setText("1");
                break;
            case 1:
                img.setImageResource(R.mipmap.vip_level1);
                zjbText.setText("2");
                break;
            case 2:
                img.setImageResource(R.mipmap.vip_level2);
                zjbText.setText("3");
                break;
            case 3:
                img.setImageResource(R.mipmap.vip_level3);
                zjbText.setText("4");
                break;
            default:
                img.setImageResource(R.mipmap.vip_level);
                zjbText.setText("0");
                break;
        }
    }

    /**
     * Scales the stored logo to a third of the screen width and the navigation bar height. Without
     * a stored logo the view is left unchanged.
     */
    public void setLogImg(ImageView shopName) {
        Bitmap bitmap = ExtFunc.readBitmapFromDataDir("shopLogo.png");
        if (bitmap != null) {
            bitmap = ExtFunc.scaleBitmap(bitmap, ExtFunc.getWidthPixels(BaseActivity.this) / 3, getResources().getDimensionPixelSize(R.dimen.navigationBarHeight));
            shopName.setImageBitmap(bitmap);
        }

    }

    /**
     * Shows the stored logo unscaled. If there is none, defaultImg -1 leaves the view's current
     * image.
     */
    public void setLogImg(ImageView shopName, int defaultImg) {
        Bitmap bitmap = ExtFunc.readBitmapFromDataDir("shopLogo.png");
        if (bitmap != null) {
            shopName.setImageBitmap(bitmap);
        } else {
            if (defaultImg != -1) {
                shopName.setImageResource(defaultImg);
            }
        }

    }


    /**
     * && binds tighter than ||, so the Selfpos_YunVip check applies only to version "21". Versions
     * "20", "23" and "24" are true on their own; version "21" with the parameter "0" gives false.
     * Matching ignores case.
     */
    public static boolean isYvip() {
        return ApplicationEx.productVersion.equalsIgnoreCase("20") ||
                ApplicationEx.productVersion.equalsIgnoreCase("24") ||
                ApplicationEx.productVersion.equalsIgnoreCase("23") ||
                ApplicationEx.productVersion.equalsIgnoreCase("21") && DbDao.getSysParam("Selfpos_YunVip", "").equalsIgnoreCase("1");
    }
}

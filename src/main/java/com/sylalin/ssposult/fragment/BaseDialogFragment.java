/*
 * Base class for full-screen dialogs. Subclasses call setupTheme from onCreateView and setWh from
 * onResume to size the window as fractions of the screen. They may also run a 120-second countdown
 * with startWaitTimer and stopWaitTimer. A java.util.Timer fires the countdown on a background
 * thread, but each tick is posted to a main-looper Handler. There mWaitSecond is decremented and,
 * on expiry, mCompleteBlock is told of failure and the dialog is dismissed. While resumed, each
 * dialog registers with its host BaseActivity and clears the shared BaseActivity.isVisible flag,
 * restoring both on pause.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Reset to false, with mShownByMe set to true, by show on every display; neither flag is read
     * in this class.
     */
    public boolean mDismissed;
    public boolean mShownByMe;
    /**
     * Told of failure with (false, null, null) when the countdown expires; while it is null,
     * expiry only dismisses the dialog.
     */
    protected AsyncCompleteBlockWithParcelable<?> mCompleteBlock;
    /**
     * Seconds left in the countdown; startWaitTimer resets it to MAX_WAIT_SECOND and it is only
     * decremented on the main thread.
     */
    protected int mWaitSecond;
    protected Timer mWaitTimer;
    /**
     * Kept so startWaitTimer reuses an existing task, and so a tick can drop the task once the
     * dialog is no longer visible.
     */
    public TimerTask mTimerTask;
    protected static final int MAX_WAIT_SECOND = 120;
    /**
     * Main-looper handler, so countdown ticks, the failure callback and dismissal run on the UI
     * thread rather than the Timer thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Subclasses call this first in onCreateView, because requestWindowFeature fails once content
     * has been added. Makes the window background transparent, removes the title, disables
     * back-key and outside-touch cancel, and applies ExtFunc's sticky full-screen to the decor
     * view.
     */
    protected void setupTheme() {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        ExtFunc.setStickFullScreen(getDialog().getWindow().getDecorView());
    }

    /**
     * Sizes the window to fractions of the screen: d1 and d2 normally, hpd1 and hpd2 when
     * ExtFunc.isHp is true. For example, a 1080-pixel-wide screen with d1 0.8815 gives (int)
     * 952.02 = 952 pixels, since the cast truncates.
     */
    protected void setWh(double d1, double d2, double hpd1, double hpd2) {
        int w = (int) (ExtFunc.getWidthPixels(getActivity()) * d1);
        int h = (int) (ExtFunc.getHeightPixels(getActivity()) * d2);

        if (ExtFunc.isHp(getActivity())) {
            w = (int) (ExtFunc.getWidthPixels(getActivity()) * hpd1);
            h = (int) (ExtFunc.getHeightPixels(getActivity()) * hpd2);
        }

        getDialog().getWindow().setLayout(w, h);
    }

    /**
     * Resets the count to 120 and schedules a tick every second after a one-second delay. Each
     * tick decrements before testing, so expiry comes on the 121st tick when the value reaches -1,
     * about 121 seconds after start. If a tick finds the dialog not visible, it drops the task and
     * cancels the timer instead. Any exception, including a scheduling failure, is printed and
     * swallowed.
     */
    public void startWaitTimer() {
        Log.debug(BaseDialogFragment.this.getClass().getSimpleName() + " startWaitTimer");
        try {
            if (mWaitTimer == null) {
                mWaitTimer = new Timer();
            }

            mWaitSecond = BaseDialogFragment.MAX_WAIT_SECOND;

            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (isVisible()) {
                                mHandler.post(() -> {
                                    if (--mWaitSecond < 0) {
                                        if (mCompleteBlock != null) {
                                            mCompleteBlock.onComplete(false, null, null);
                                        }
                                        dismissAllowingStateLoss();
                                    }
                                });
                            } else {
                                // Clears the field only while it still points at this task, so a
                                // newer task stored by a later start is kept.
                                if (mTimerTask == this) {
                                    mTimerTask = null;
                                }
                                if (mWaitTimer != null) {
                                    mWaitTimer.cancel();
                                    mWaitTimer.purge();
                                    mWaitTimer = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            mWaitTimer.schedule(mTimerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and nulls both the task and the timer so the next startWaitTimer builds fresh ones;
     * does nothing when neither exists.
     */
    public void stopWaitTimer() {
        Log.debug(BaseDialogFragment.this.getClass().getSimpleName() + " stopWaitTimer");
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mWaitTimer != null) {
                mWaitTimer.cancel();
                mWaitTimer.purge();
                mWaitTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity's window also gets FLAG_SECURE here, and this class never clears that
        // flag when the dialog closes.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.5f; //背景遮罩透明度
                wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; //背景变暗
                window.setAttributes(wlp);
            }

            //禁止截屏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(BaseDialogFragment.this.getClass().getSimpleName() + " destroy");
    }

    /**
     * Commits the add with commitAllowingStateLoss, which does not throw when the host has already
     * saved its state; any other exception is printed and swallowed.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            mDismissed = false;
            mShownByMe = true;

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static BaseActivity.isVisible and registers this dialog with the host; onPause
     * reverses both. The host must be a BaseActivity or the cast throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.isVisible = false;
        Log.debug("show: isVisible" + BaseActivity.isVisible);
        ((BaseActivity) getActivity()).add(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.isVisible = true;
        Log.debug("diss : isVisible" + BaseActivity.isVisible);
        ((BaseActivity) getActivity()).remove(this);
    }


    /**
     * True for a fixed set of productVersion codes, and for "21" only when the Selfpos_YunVip
     * system parameter is not "1". Codes are compared ignoring case, and productVersion must not
     * be null.
     */
    public static boolean isFaceRegister() {

        return ApplicationEx.productVersion.equalsIgnoreCase("15")
                || ApplicationEx.productVersion.equalsIgnoreCase("5")
                || ApplicationEx.productVersion.equalsIgnoreCase("16")
                || ApplicationEx.productVersion.equalsIgnoreCase("19")
                || ApplicationEx.productVersion.equalsIgnoreCase("13")
                || ApplicationEx.productVersion.equalsIgnoreCase("17")
                || ApplicationEx.productVersion.equalsIgnoreCase("23")
                || ApplicationEx.productVersion.equalsIgnoreCase("9")
                || ApplicationEx.productVersion.equalsIgnoreCase("22")
                || ApplicationEx.productVersion.equalsIgnoreCase("11")
                || ApplicationEx.productVersion.equalsIgnoreCase("14")
                || (ApplicationEx.productVersion.equalsIgnoreCase("21") && !DbDao.getSysParam("Selfpos_YunVip", "").equalsIgnoreCase("1"));
    }

    /**
     * Because && binds tighter than ||, the Selfpos_YunVip check applies only to "21"; "20", "23"
     * and "24" match unconditionally. So "21" falls into exactly one of isFaceRegister and isYvip,
     * while "23" satisfies both.
     */
    public boolean isYvip() {
        return ApplicationEx.productVersion.equalsIgnoreCase("20")
                || ApplicationEx.productVersion.equalsIgnoreCase("23")
                || ApplicationEx.productVersion.equalsIgnoreCase("24")
                || ApplicationEx.productVersion.equalsIgnoreCase("21") && DbDao.getSysParam("Selfpos_YunVip", "").equalsIgnoreCase("1");
    }

    /**
     * Only logs the code in this class.
     */
    public void settleCode(String code) {
        Log.debug("BaseDialogFragment  settleCode：" + code);
    }

    /**
     * Case-sensitive match on the device brand reported by Build.BRAND.
     */
    public boolean isYimin() {
        return Build.BRAND.equals("Yimin");
    }

    /**
     * Does nothing when the fragment is detached, since there is no activity to show the toast on.
     */
    public void toastMessage(String message){
        Activity activity = getActivity();
        if(activity != null){
            Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
        }
    }
}

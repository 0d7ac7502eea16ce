/*
 * Base dialog that closes itself after about a minute on screen and tells mCompleteBlock the wait
 * failed. onResume starts a once-per-second Timer whose task posts a countdown step to the main
 * thread. onStop, or a tick while the dialog is hidden, cancels the timer. Each start first
 * cancels any earlier timer, so only one countdown runs at a time.
 */
package com.sylalin.sspos.core.util;

import android.app.DialogFragment;
import android.os.Handler;
import android.os.Looper;

import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;

import java.util.Timer;
import java.util.TimerTask;

/** @noinspection FieldCanBeLocal */
public class TimeoutCloseDialogFragment extends DialogFragment {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected static final int MAX_WAIT_SECOND = 60;

    protected int mWaitSecond;
    protected Timer mWaitTimer;
    private TimerTask mTimerTask;
    protected AsyncCompleteBlockWithParcelable<?> mCompleteBlock;

    protected void startWaitTimer() {
        Log.debug(this.getClass().getSimpleName() + " startWaitTimer");

        stopWaitTimer();

        try {
            mWaitTimer = new Timer();

            // Each resume resets the countdown to the full 60.
            mWaitSecond = MAX_WAIT_SECOND;

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if(isVisible()) {
                            mHandler.post(() -> {
                                // Decremented on the main thread. From 60 it first drops below
                                // zero on the 61st tick, about 61 seconds after start; the
                                // callback then gets (false, null, null) and the dialog closes
                                // even if state was saved.
                                if(--mWaitSecond < 0) {
                                    if (mCompleteBlock != null) {
                                        mCompleteBlock.onComplete(false, null, null);
                                    }

                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                        else {
                            // Cancelling from inside the task is allowed; the timer thread ends
                            // once this run returns.
                            stopWaitTimer();
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mWaitTimer.schedule(mTimerTask,1000, 1000);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopWaitTimer() {
        Log.debug(this.getClass().getSimpleName() + " stopWaitTimer");

        try {
            if(mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if(mWaitTimer != null) {
                mWaitTimer.cancel();
                mWaitTimer.purge();

                mWaitTimer = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopWaitTimer();
    }
}

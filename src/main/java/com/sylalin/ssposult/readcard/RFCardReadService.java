/*
 * Process-wide entry point that picks a reader driver from the configured reader type and starts
 * one read of sector 2, block 0. It plays an alert, then forwards the result to the caller's
 * delegate. With ExtFunc.isMiCheckPwd set, successful content is decrypted first. stop closes the
 * driver and drops the singleton, so the next shareInstance call builds a fresh one.
 */
package com.sylalin.ssposult.readcard;

import android.content.Context;
import android.text.TextUtils;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.sspos.core.util.SoundPoolPlayer;

public class RFCardReadService {

    private RFCardControl mRfCardControl;
    private SoundPoolPlayer mMusicPlayer;
    private static RFCardReadService sInstance = null;

    /**
     * Creates the instance lazily, including again after stop() has cleared it.
     */
    public static RFCardReadService shareInstance() {
        if (sInstance == null) {
            synchronized (RFCardReadService.class) {
                if (sInstance == null) {
                    sInstance = new RFCardReadService();
                }
            }
        }
        return sInstance;
    }

    private RFCardReadService() {

    }

    /**
     * Types 2 and 5 select MHM1U010 and LongFly, and an earlier driver is closed before being
     * replaced. Any other value leaves mRfCardControl as it was; if that is null, nothing is read
     * and the delegate is never called.
     */
    public synchronized void startReadCard(Context context, final RFCardControl.RFCardDelegate delegate) {

        mMusicPlayer = new SoundPoolPlayer(context);

        int reader = GCFunc.getCardReader();
        Log.debug("startReadCard " + reader);
        if ((reader == 2 || reader == 5) && mRfCardControl != null) {
            mRfCardControl.close();
        }
        switch (reader) {
            case 2:
                mRfCardControl = new MHM1U010(context);
                break;
            case 5:
                mRfCardControl = new LongFly(context);
                break;
        }

        if (mRfCardControl != null) {
            if (mRfCardControl.open()) {
                mRfCardControl.readBlock(2, 0, (ok, info, msg) -> {
                    if (mMusicPlayer != null) {
                        mMusicPlayer.playAlert();
                    }

                    if(ok && ExtFunc.isMiCheckPwd() && !TextUtils.isEmpty(info)) {
                        new LibUtil(context);
                        String result = LibUtil.Decrypt(info);
                        if(result.endsWith("/")) {
                            // replace removes every slash, not only the last one: "AB/12/" becomes
                            // "AB12".
                            result = result.replace("/", "").trim();
                        }
                        delegate.onReadCardComplete(true, result, msg);
                        return;
                    }

                    delegate.onReadCardComplete(ok, info, msg);
                });
            }
        }
    }

    /**
     * For MHM1U010, closing clears the open flag, so a running read loop ends without a callback.
     */
    public synchronized void stop() {
        if (mRfCardControl != null) {
            mRfCardControl.close();
            mRfCardControl = null;
        }

        sInstance = null;
        mMusicPlayer = null;
    }

    /*当前读写状态*/
    public int getReadWriteState() {
        // Reports NONE when no driver exists; otherwise it reads the volatile state that the
        // worker thread writes.
        return mRfCardControl == null ? RFCardControl.ReadWriteState.NONE : mRfCardControl.mReadWriteState;
    }
}

/*
 * Preloads one beep into a single-stream SoundPool when constructed and replays it on demand;
 * errors are printed and otherwise ignored.
 */
package com.sylalin.sspos.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sylalin.sspos.core.R;

public class SoundPoolPlayer {
    private SoundPool mSoundPool = null;        //多重语音播放
    private Context mContext = null;
    private int mSoundIDAlert = 0;

    public SoundPoolPlayer(Context context) {
        try {
            this.mContext = context;
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // Stays 0 if construction threw before this point, which playAlert checks.
            mSoundIDAlert = mSoundPool.load(this.mContext, R.raw.beep3, 1);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void playAlert() {
        try {
            if(mSoundIDAlert != 0)
                mSoundPool.play(mSoundIDAlert, 1, 1, 1, 0, 1);      //第2、3个参数为左右音量，0-1.0
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A single shared instance holds one SoundPool with one loaded sample under key 1. InitSound must
 * run before playSound. Playback follows the current music stream volume and is skipped until a
 * sample finishes loading.
 */
package com.sylalin.ssposult;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

//声音播放扩展
public class SoundPoolOpt {
    SoundPool sp;
    HashMap<Integer, Integer> sounddata;
    /**
     * Set by the load callback; playSound checks it so nothing plays before the sample is ready.
     */
    Boolean isLoaded = false;

    private SoundPoolOpt() {
    }

    public final static SoundPoolOpt GSoundPoolOpt = new SoundPoolOpt();


    //初始化声音
    public void InitSound() {
        // 初始化声音
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量

        sounddata = new HashMap<Integer, Integer>();
        // Key 1 maps to the sample ID returned by load; playSound looks up its sound argument
        // here.
        sounddata.put(1, sp.load(ApplicationEx.sContext, R.raw.vc_di, 1));
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                isLoaded = true;
                Log.i("carman", "isLoaded=true;");
            }
        });
    }

    //播放声音
    public void playSound(int sound, int number) {
        AudioManager am = (AudioManager) ApplicationEx.sContext.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的最大音量值
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的音量值
        // Converts the volume to the 0 to 1 range SoundPool expects, e.g. 6 of a maximum 15 gives
        // 0.4 for both channels.
        volumnCurrent = volumnCurrent / audioMaxVolumn;

        if (isLoaded)
            sp.play(sounddata.get(sound), volumnCurrent, volumnCurrent, 1, number, 1.0f);
    }

}

package com.sylalin.ssposult.util;

import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;

import java.util.List;

/**
 * Speaks a sentence made by VoiceTemplate: each name is the raw sound of that name, queued one
 * after the other on PlaySoundManager's player (a later sentence follows the earlier one).
 * A name the app has no sound for is skipped.
 */
public class VoiceSpeaker {

    private static final VoiceSpeaker sInstance = new VoiceSpeaker();

    public static VoiceSpeaker getInstance() {
        return sInstance;
    }

    public void speak(List<String> names) {
        if (names == null || ApplicationEx.sContext == null) {
            return;
        }
        PlaySoundManager player = PlaySoundManager.getInstance(ApplicationEx.sContext);
        for (String name : names) {
            int resId = ApplicationEx.sContext.getResources().getIdentifier(name, "raw", ApplicationEx.sContext.getPackageName());
            if (resId != 0) {
                player.playNotStop(resId);
            }
        }
    }
}

package com.sylalin.ssposult;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's key names: KeyEvent.keyCodeToString gives "KEYCODE_ENTER" and the like, as on a device
 * (Robolectric has no native name table, so it would give the number, "66").
 */
@Implements(KeyEvent.class)
public class KeyCodeNames extends ShadowKeyEvent {
    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) {
        for (Field f : KeyEvent.class.getFields()) {
            try {
                if (f.getName().startsWith("KEYCODE_") && Modifier.isStatic(f.getModifiers()) && f.getInt(null) == keyCode) {
                    return f.getName().substring("KEYCODE_".length());
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // not an int constant
            }
        }
        return null;
    }
}

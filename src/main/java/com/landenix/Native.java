package com.landenix;

/**
 * Loads the JNI library behind Reader's native methods (the mw* reader calls and
 * getErrDescription).
 */
public class Native {

    public static void loadNativeDispatchLibrary() {
        System.loadLibrary("landenix");
    }
}

// Stand-in for the Belratra ESC/POS printer SDK (com.belratra.print): not served by any registry; only the
// members this app calls. Writes to android.util.Log.
package com.belratra.print.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "belratra";

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}

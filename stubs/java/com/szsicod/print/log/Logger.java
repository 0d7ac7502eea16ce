// Stand-in for the SICOD ESC/POS printer SDK (com.szsicod.print): not served by any registry; only the
// members this app calls. Writes to android.util.Log.
package com.szsicod.print.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "szsicod";

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}

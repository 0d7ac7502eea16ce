// Stand-in for the printer SDK com.printer.sdk: not served by any registry; only the members this app calls.
package com.printer.sdk.utils;

import android.graphics.Bitmap;

public class Utils {
    /** Scales to width x height; a height of 0 or less keeps the aspect ratio. */
    public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
        if (height <= 0) {
            height = width * bitmap.getHeight() / bitmap.getWidth();
        }
        return Bitmap.createScaledBitmap(bitmap, (int) width, Math.max(1, (int) height), true);
    }
}

/*
 * Debounces clicks app-wide: one static timestamp holds the last accepted click, and a click
 * within millis of it returns true without moving that timestamp.
 */
package com.sylalin.sspos.core.util;

public class LimitClickUtil {
    private static long lastClick = 0;

    public static boolean isFastClick(long millis) {
        if(millis < 0)
            throw new IllegalArgumentException("ms can't < 0");
        long now = System.currentTimeMillis();
        long diff = now - lastClick;
        if(0 < diff && diff < millis)
            return true;
        else {
            lastClick = now;
            return false;
        }
    }
}

/*
 * Call this for each activity, before its views are inflated. It rewrites the density fields of
 * the application's and the activity's DisplayMetrics, so dp and sp sizes from then on use the
 * scaled values.
 */
package com.sylalin.ssposult;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: scales the density so that the shorter screen side is DESIGN_WIDTH_DP wide,
 * whatever the device's own density; text keeps the user's font scale.
 */
public class Density {

    private static final float DESIGN_WIDTH_DP = 360f;

    private static float sNonCompatDensity;
    private static float sNonCompatScaledDensity;

    public static void setDensity(Application application, Activity activity) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // A zero field means the first call. That call stores the device's own values; later calls
        // reuse them, because appMetrics has been overwritten by then.
        if (sNonCompatDensity == 0) {
            sNonCompatDensity = appMetrics.density;
            sNonCompatScaledDensity = appMetrics.scaledDensity;
        }
        // A 1080×1920 screen gives 1080 / 360 = 3.0.
        float targetDensity = Math.min(appMetrics.widthPixels, appMetrics.heightPixels) / DESIGN_WIDTH_DP;
        // Keeps the user's font scale: an original 2.0 density with 2.3 scaled density gives 3.0 ×
        // 1.15 = 3.45.
        float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);
        // With DENSITY_DEFAULT of 160, a density of 3.0 gives 480 dpi.
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appMetrics.density = targetDensity;
        appMetrics.scaledDensity = targetScaledDensity;
        appMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = targetDensity;
        activityMetrics.scaledDensity = targetScaledDensity;
        activityMetrics.densityDpi = targetDensityDpi;
    }
}

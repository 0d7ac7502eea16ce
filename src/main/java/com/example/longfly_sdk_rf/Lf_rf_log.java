/*
 * Static logger of the RF SDK. Both flags start false, so e() writes nothing until LogInit turns a
 * target on; each later e() call reads the flags again.
 */
package com.example.longfly_sdk_rf;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the RF reader SDK. LogInit chooses where e() writes: the Android log, and/or a line
 * appended to longfly_rf/log_yyyyMMdd.txt on external storage.
 */
public class Lf_rf_log {

    private static boolean sToLogcat = false;
    private static boolean sToFile = false;

    public static void LogInit(boolean toLogcat, boolean toFile) {
        sToLogcat = toLogcat;
        sToFile = toFile;
    }

    public static synchronized void e(String tag, String msg) {
        if (sToLogcat) {
            Log.e(tag, msg);
        }
        if (!sToFile) {
            return;
        }
        // One Date gives both the file name and the line's time, so a line written just after
        // midnight lands in the file for the day its timestamp shows.
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), "longfly_rf");
        dir.mkdirs();
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException ex) {
            Log.e("Lf_rf_log", "write failed: " + ex.getMessage());
        }
    }
}

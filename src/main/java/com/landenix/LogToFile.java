package com.landenix;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reader's file log. Nothing is written until init(true); after that each call appends one
 * line "time level/tag: msg" to landenix/log_yyyyMMdd.txt on external storage. init(false) stops
 * it again. The callers write to the Android log themselves.
 */
public class LogToFile {

    private static volatile boolean sToFile = false;

    public static void init(Boolean toFile) {
        sToFile = toFile != null && toFile;
    }

    public static void i(String tag, String msg) {
        write('I', tag, msg);
    }

    public static void d(String tag, String msg) {
        write('D', tag, msg);
    }

    public static void v(String tag, String msg) {
        write('V', tag, msg);
    }

    public static void w(String tag, String msg) {
        write('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        write('E', tag, msg);
    }

    private static synchronized void write(char level, String tag, String msg) {
        if (!sToFile) {
            return;
        }
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), "landenix");
        dir.mkdirs();
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.e("LogToFile", "write failed: " + e.getMessage());
        }
    }
}

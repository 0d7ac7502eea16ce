/*
 * Writes operation log rows to a separate database file, sspos_log.db. init opens it once and
 * keeps it in a static field that writeLog and clearLog share, so init must run before either is
 * used. When GCD.isMainThread() returns true, the SQL is queued on one background thread, where
 * tasks run one at a time in the order submitted; otherwise it runs on the caller's thread.
 */
package com.sylalin.sspos.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbLog extends SQLiteWrapper
{
    private static SQLiteDatabase sDb;

    /**
     * A single worker thread, so queued inserts and deletes run strictly in submission order.
     */
    private static ExecutorService singThread = Executors.newSingleThreadExecutor();

    private static final String sDbName = "sspos_log.db";
    private static final int sVersion = 1;

    public static void init(Context context)
    {
        DbLogOpenHelper dbLogOpenHelper = new DbLogOpenHelper(context, sDbName, sVersion);
        try
        {
            sDb = dbLogOpenHelper.getWritableDatabase();
        }
        catch (Exception e)
        {
            // Falls back to getReadableDatabase when opening for writing throws.
            sDb = dbLogOpenHelper.getReadableDatabase();
        }
        // Runs even when onCreate did not, so t_sys_log exists in a log file that was already
        // present.
        dbLogOpenHelper.createTable(sDb);
    }

    public static String getDatabasePath(Context context)
    {
        return context.getDatabasePath(sDbName).getPath();
    }

    public synchronized static void writeLog(String operName, String billNo, String operLog)
    {
        try
        {
            if (GCD.isMainThread())
            {
                // The timestamp is taken inside the task, so it records when the insert runs, not
                // when writeLog was called. The surrounding try covers only queuing, and an
                // exception from the queued insert is raised on the worker thread.
                singThread.execute(() -> {
                    String dateStr = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
                    sDb.execSQL("insert into t_sys_log(opername, billno, operlog, opertime) values(?,?,?,?)",
                            new Object[]{operName, billNo, operLog, dateStr});
                    Log.debug(String.format("日志 %s(%s) %s %s", dateStr, billNo, operName, operLog));
                });
            }
            else
            {
                String dateStr = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
                sDb.execSQL("insert into t_sys_log(opername, billno, operlog, opertime) values(?,?,?,?)",
                        new Object[]{operName, billNo, operLog, dateStr});
                Log.debug(String.format("日志 %s(%s) %s %s", dateStr, billNo, operName, operLog));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public synchronized static void clearLog()
    {
        try
        {
            if (GCD.isMainThread())
            {
                // Queued behind any inserts already submitted, so those rows are written first and
                // then deleted by this statement.
                singThread.execute(() -> sDb.execSQL("delete from t_sys_log"));
            }
            else
            {
                sDb.execSQL("delete from t_sys_log");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}

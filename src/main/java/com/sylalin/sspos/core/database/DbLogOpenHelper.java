/*
 * Defines the single log table and creates it for a new log database. DbLog.init also calls
 * createTable on an existing file, and "if not exists" makes that second run a no-op.
 */
package com.sylalin.sspos.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbLogOpenHelper extends SQLiteOpenHelper
{
    DbLogOpenHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
    }

    /**
     * Empty, so raising the version leaves an existing log file unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    protected void createTable(SQLiteDatabase db)
    {
        //日志内容表
        createTableSysLog(db);
    }

    private void createTableSysLog(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_sys_log(\n" +
                "pkid integer primary key autoincrement, " +
                "opername varchar(256)," +
                "billno   varchar(100)," +
                "operlog  text, " +
                "opertime varchar(20)" +
                ")");
    }
}

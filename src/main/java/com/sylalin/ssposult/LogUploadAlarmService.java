/*
 * Runs each time its alarm fires: it uploads the log database at most once per day, checks the
 * device clock against the server, and schedules the next run. The work is posted to the main
 * looper. A successful upload clears the log and stores today's date under "logUploadDate", so a
 * later run the same day skips both the upload and the clock check. startLogUploadAlarm sets an
 * exact alarm that starts this service, and every run calls it again from a worker thread after
 * sleeping 24 hours.
 */
package com.sylalin.ssposult;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class LogUploadAlarmService extends Service {
    /**
     * Set on the alarm intent; onStartCommand does not check it.
     */
    public static String ACTION_ALARM = "ACTION_ALARM";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                Log.debug("日志上传闹钟已到");

                String today = ExtFunc.getDateStr(new Date(), "yyyyMMdd");
                // A missing stored date means no upload yet.
                String lastUploadDay = DbDao.getSysParam("logUploadDate", "");
                // Both values are yyyyMMdd strings; equality means today's upload already
                // succeeded.
                if (!today.equalsIgnoreCase(lastUploadDay)) {
                    String fullPath = DbLog.getDatabasePath(this);
                    File logFile = new File(fullPath);
                    // The file name combines branch number and POS ID, so each terminal uploads
                    // under its own name.
                    String url = WebApi.fullApi("Upload/") + GCFunc.getBranchNo() + "_" + GCFunc.getPosID() + "_SSPOSULT_LOG.db";
                    Log.debug("上传日志 - url:" + url);
                    // On any code other than SUCCESS, nothing is cleared or recorded, so the next
                    // run retries the upload.
                    Http.postFile(url, logFile, (code, json, msg) -> {
                        if (code == HttpResultCode.SUCCESS) {
                            DbLog.clearLog();
                            DbDao.setSysParam("logUploadDate", today);
                            Log.debug("日志上传成功");
                        }
                    });

                    // 顺便看看本机时间是否和服务器时间一致
                    String serviceUrl = WebApi.fullApi("call/DeviceCheck/GetDeviceDate");
                    // The clock check runs only on days when an upload is attempted.
                    Http.asyncPostWithEncryption(this, serviceUrl, null, true, (code, result, message) -> {
                        if (code == HttpResultCode.SUCCESS) {
                            String serviceTimeStr = "";
                            try {
                                // A missing Data object leaves the string empty, which parse
                                // rejects with ParseException, so the flag keeps its previous
                                // value.
                                serviceTimeStr = result.getJSONObject("Data").optString("Temp", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            try {
                                Date serviceTime = format.parse(serviceTimeStr);
                                Date localTime = new Date();
                                // The difference is in seconds; e.g. a 30-minute gap gives 1800 ≤
                                // 3600, so the flag is true, while a two-hour gap gives 7200, so
                                // it is false.
                                long deltaTime = Math.abs(localTime.getTime() - serviceTime.getTime()) / 1000;
                                ApplicationEx.localDateTimeMatchServer = (deltaTime <= 60 * 60);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // 一天后再来
                GCD.dispatch_async_in_thread(() -> {
                    try {
                        // Sleeps 86,400,000 ms; this rescheduling happens on every run, whether or
                        // not an upload took place.
                        Thread.sleep(24 * 60 * 60 * 1000);
                        startLogUploadAlarm(this);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startLogUploadAlarm(Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Only hour, minute and second change, so the target is 08:00:00 GMT+8 of the current
            // day; if that moment has passed, AlarmManager delivers the alarm right away.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(context, LogUploadAlarmService.class);
            intent.setAction(LogUploadAlarmService.ACTION_ALARM);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
            // replaces the previously set alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // With no AlarmManager, nothing is scheduled and no error is raised.
            if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

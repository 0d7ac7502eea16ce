/*
 * Application subclass that sets up process-wide state when the app starts: it publishes itself
 * and its context through static fields, opens the local databases, reads the product version and
 * timeout settings, and installs crash reporting plus a default uncaught-exception handler. A
 * separate path binds to an external print service when the configured printer or device model
 * calls for it, and exposes the AIDL proxy once connected. initializeAli and deInitialize start
 * and stop the Alipay IoT SDK and the Zoloz face-payment component. They share the
 * isIoTSdkIsInitFinished flag, so teardown only happens after the asynchronous init callback has
 * fired.
 */
package com.sylalin.ssposult;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.utils.DetectionIotSystem;
import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.cclyun.printApp.PrintAidlInterface;
import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.activity.MainActivity;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

public class ApplicationEx extends Application {
    /**
     * Public static flag; nothing in this class reads or writes it.
     */
    public static boolean jbPrinterIsContent;

    /**
     * sContext and mGlobalContext hold the same Application object and stay null until onCreate
     * runs.
     */
    public static Context sContext;
    public static Context mGlobalContext;
    public static ApplicationEx instance;
    // 商户参数
    public Map mMerchantInfo;
    // zoloz初始化
    public Zoloz mZoloz;

    /**
     * These statics have no reads or writes here apart from localDateTimeMatchServer, which the
     * crash handler resets to true.
     */
    public static boolean leaveSale;
    public static String sCode = "";
    public static boolean isInsertApp = false;
    public static boolean localDateTimeMatchServer = true;
    public static boolean online = true;
    public static String sPostId = "";

    public static Context getGlobalContext() {
        return mGlobalContext;
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    /**
     * 超时更新时长
     */
    public static int timeoutDuration = 300;

    /**
     * 版本
     */
    public static String productVersion;

    /**
     * hs650 service api
     */
    public static HS650Api hs650Api;

    @Override
    public void onCreate() {
        super.onCreate();

        //main常量配置
        sContext = this;
        mGlobalContext = this;

        instance = this;

        // Both databases are opened before anything else, because the version lookup, the Bugly
        // user id and the printer check all read from DbDao.
        DbDao.init(this);
        DbLog.init(this);

        //获取版本号
        productVersion = DbDao.getSysParam("productVersion", "15");

        // android 崩溃日志
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Tags crash reports as "<dog id>-B<branch>-P<pos id>"; the GCFunc values are presumably
        // read from the database opened just above.
        CrashReport.setUserId(getGlobalContext(), GCFunc.getSoftDogId() + "-B" + GCFunc.getBranchNo() + "-P" + GCFunc.getPosID());
        // exceptionHandler is a field initializer, so it already exists when onCreate runs and is
        // never null here.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        HisenseUtil.getInstance().initHistone0(this);

        initCClYunPrint();
        // 获取超时--耗时等待
        GCD.dispatch_async_in_thread(() -> {

            // An empty default means "not configured", and timeoutDuration then keeps its 300
            // default.
            String timeoutDurationString = DbDao.getSysParam("timeoutDuration", "");
            if (!timeoutDurationString.isEmpty()) {
                //获取超时更新时长
                timeoutDuration = ExtFunc.parseInt(timeoutDurationString);

                // Sets a floor of 200: a stored "150" becomes 200, while "450" stays 450.
                if (timeoutDuration < 200) {
                    timeoutDuration = 200;
                }
            }
        });
    }

    private void initCClYunPrint() {
        GCD.dispatch_async_in_thread(() -> {
            String SelfPosPrint = DbDao.getSysParam("SelfPosPrint", "");
            // Because && binds tighter than ||, this reads (setting is "CCL-Z5", case-insensitive)
            // OR (device model is "CJ"). A "CJ" device binds even when SelfPosPrint is unset.
            if (!TextUtils.isEmpty(SelfPosPrint) && SelfPosPrint.equalsIgnoreCase("CCL-Z5") || Build.MODEL.equalsIgnoreCase("CJ")) {
                // The database read runs off the main thread, and bindService is then posted back
                // to the main thread.
                GCD.dispatch_async_in_main_thread(() -> {
                    Intent intent = new Intent();
                    intent.setAction("com.cclyun.printApp.MyService");
                    intent.setComponent(new ComponentName("com.cclyun.printApp", "com.cclyun.printApp.MyService"));
                    bindService(intent, connection, BIND_AUTO_CREATE);
                });
            }
        });
    }

    /**
     * Returns null until the print service connects, and again after it disconnects, so callers
     * must check before use.
     */
    public PrintAidlInterface aidlInterface() {
        return mPrintAidlInterface;
    }

    private PrintAidlInterface mPrintAidlInterface;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy on disconnect stops callers from holding a dead binder through
            // aidlInterface().
            mPrintAidlInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPrintAidlInterface = PrintAidlInterface.Stub.asInterface(service);
        }
    };

    Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Reopens the databases and Alipay before logging, writes the stack trace to the log,
            // restarts MainActivity in a new task with the trace as "errMessage", and then ends
            // the process. If any of this fails, MainActivity is still restarted and the process
            // still ends.
            try {
                // DbDao and DbLog are opened again before any logging so that the crash can still
                // be recorded.
                throwable.printStackTrace();
                ApplicationEx.localDateTimeMatchServer = true;

                DbDao.init(ApplicationEx.this);
                DbLog.init(ApplicationEx.this);

                //获取版本号
                productVersion = DbDao.getSysParam("productVersion", "15");

                initializeAli();

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final PrintStream printStream = new PrintStream(baos);
                throwable.printStackTrace(printStream);
                // The trace is built with the platform default charset, matching what PrintStream
                // wrote into the buffer.
                final String err = new String(baos.toByteArray());
                DbLog.writeLog("未知异常", BillNoUtil.getBillNo(), err);

                baos.close();
                printStream.close();

                final Intent intent = new Intent(ApplicationEx.this, MainActivity.class);
                intent.putExtra("errMessage", err);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
                final Intent intent = new Intent(ApplicationEx.this, MainActivity.class);
                intent.putExtra("errMessage", String.valueOf(throwable));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } finally {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /************************** 支付宝刷脸免密 ***************************/
    // 是否初始化了IoT系统
    public boolean isIoTSdkIsInitFinished = false;

    public void initializeAli() {
        // With no "ZFB2" payment parameters stored, neither the IoT SDK nor Zoloz is set up.
        MobilePaymentParam mpp = DbDao.getMobilePaymentParam("ZFB2");
        if (mpp == null) {
            return;
        }
        String isvPid = DbDao.getSysParam("kISVPID");
        if (!TextUtils.isEmpty(isvPid)) {
            // Only face types 1 and 3 start the IoT SDK. The Zoloz install further down runs for
            // any face type once kISVPID is non-empty.
            if (GCFunc.getFaceType() == 1 || GCFunc.getFaceType() == 3) {
                GCD.dispatch_async_in_thread(() -> {
                    try {
                        // Both detection checks must return 0, or the SDK initialize is skipped.
                        if (DetectionIotSystem.getInstance().ifInstallIotService(this) != 0) {
                            // 无IoT系统
                            return;
                        }
                        if (DetectionIotSystem.getInstance().ifInstallIotMaster(this) != 0) {
                            // 无IoT系统
                            return;
                        }
                        // This passes GCFunc.getIsvPid() rather than the isvPid local checked
                        // above.
                        APIManager.getInstance().initialize(getApplicationContext(), GCFunc.getIsvPid(), initSuccess ->
                        {
                            final String msg;
                            if (initSuccess) {
                                msg = "支付宝交易校验SDK初始化成功";
                            } else {
                                msg = "支付宝交易校验SDK初始化失败";
                            }
                            DbLog.writeLog("支付宝初始化", "", msg);
                            // The flag is set whether the init succeeded or failed, so it marks
                            // that the callback has run, not that the SDK is usable.
                            isIoTSdkIsInitFinished = true;
                        });

                    } catch (APIManager.APIInitException initException) {
                        initException.printStackTrace();
                    }
                });
            }
            //解码
            AlipayParamV2 alipayParamV2 = mpp.mapToAlipayParamV2();

            // zoloz
            mZoloz = Zoloz.getInstance(this);
            mMerchantInfo = GCFunc.mockInfo(alipayParamV2);
            // Runs synchronously on the calling thread, and may finish before the background IoT
            // initialization does.
            mZoloz.zolozInstall(mMerchantInfo);
        }
    }

    // 释放过程(支付宝免ipn)
    public void deInitialize() {

        // Uses the same guards as initializeAli (ZFB2 parameters and a non-empty kISVPID), so it
        // only tears down what that method could have started.
        MobilePaymentParam mpp = DbDao.getMobilePaymentParam("ZFB2");
        if (mpp == null) return;

        String kISVPID = DbDao.getSysParam("kISVPID");
        if (TextUtils.isEmpty(kISVPID)) return;

        try {
            // Skips the teardown if the init callback has not yet set the flag; clearing it
            // afterwards lets a later initializeAli run again.
            if (!isIoTSdkIsInitFinished) return;
            if (GCFunc.getFaceType() == 1 || GCFunc.getFaceType() == 3) {
                if (DetectionIotSystem.getInstance().ifInstallIotService(this) != 0) {
                    // 无IoT系统
                    return;
                }
                if (DetectionIotSystem.getInstance().ifInstallIotMaster(this) != 0) {
                    // 无IoT系统
                    return;
                }
                DbLog.writeLog("支付宝反初始化", "", "支付宝反初始化");
                APIManager.getInstance().deinitialize();
                isIoTSdkIsInitFinished = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

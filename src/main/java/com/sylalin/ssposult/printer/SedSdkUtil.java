/*
 * Owns the USB connection of the shared PrinterAPI for the printer configured as SED_RK3288_SDK in
 * the system parameters. Each initSedSdk variant reads that parameter on a background thread, then
 * on the main thread either builds the logging handler and calls registerSedSdk, or calls
 * stopServers. registerSedSdk returns early when already connected; otherwise a new thread
 * registers a receiver for USB attach and detach, connects, and posts 0 or 1 to the handler, which
 * logs the result. The receiver disconnects when a device is removed during a USB connection and
 * reconnects when one is attached. stopServers disconnects, clears the printer and receiver
 * fields, and unregisters, so a later registerSedSdk starts over.
 */
package com.sylalin.ssposult.printer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.InterfaceAPI;
import com.szsicod.print.io.USBAPI;
import com.szsicod.print.io.UsbNativeAPI;
import com.szsicod.print.log.Logger;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;

import java.lang.ref.WeakReference;

public class SedSdkUtil {
    private static final int NO_CONNECT = 10;
    private static final int GETPRINTERVERSION = 101;
    /**
     * Set to null by stopServers; registerSedSdk fetches the singleton again.
     */
    public PrinterAPI mPrinter = PrinterAPI.getInstance();
    Handler handler;
    private UsbBroadCastReceiver mUsbBroadCastReceiver = null;
    /**
     * Kept so that stopServers unregisters the receiver from the same context it was registered
     * with.
     */
    private Context mReceiverContext;
    private Activity mActivity;
    /**
     * Shared by registerSedSdk and the receiver's attach branch; each overwrites it before
     * starting its thread.
     */
    private Runnable runnable;

    private static SedSdkUtil instance;

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static SedSdkUtil getInstance() {
        if (instance == null) {
            instance = new SedSdkUtil();
        }
        return instance;
    }

    //异步操作   初始化Sdk  注册广播
    public void initSedSdk0(Activity context) {
        // Unlike initSedSdk, does nothing when the parameter does not match, so an existing
        // connection and receiver stay in place.
        mActivity = context;
        try {
            GCD.dispatch_async_in_thread(() -> {
                //所有不要在UI线程执行的 异步操作  在子线程中
                boolean isSedSdk = isSED();
                if (isSedSdk) {
                    //切换到主线程，讲UI执行 放在 主线程中执行
                    GCD.dispatch_async_in_main_thread(() -> {
                        setHandler();
                        registerSedSdk();
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHandler() {
        // Message codes 0 and 1 come from registerSedSdk's connect result; every code only writes
        // a log entry.
        handler = new NoLeakHandler(mActivity) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        DbLog.writeLog("打印", "SedSdkUtil", "操作成功");
                        break;
                    case 1:
                        DbLog.writeLog("打印", "SedSdkUtil", "操作失败");
                        break;
                    case 2:
                        DbLog.writeLog("打印", "SedSdkUtil", "socket连接失败");
                        break;
                    case -1:
                        DbLog.writeLog("打印", "SedSdkUtil", "打印失败");
                        break;
                    case -2:
                        DbLog.writeLog("打印", "SedSdkUtil", "参数错误");
                        break;
                    case -3:
                        DbLog.writeLog("打印", "SedSdkUtil", "字符串太长");
                        break;
                    case -4:
                        DbLog.writeLog("打印", "SedSdkUtil", "字符串不支持");
                        break;
                    case NO_CONNECT:
                        DbLog.writeLog("打印", "SedSdkUtil", "当前没有连接");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void initSedSdk(Activity context) {
        mActivity = context;
        try {
            GCD.dispatch_async_in_thread(() -> {
                boolean isSedSdk = isSED();
                //切换到主线程，讲UI执行 放在 主线程中执行
                GCD.dispatch_async_in_main_thread(() -> {
                    if (isSedSdk) {
                        setHandler();
                        registerSedSdk();
                    } else {
                        stopServers();
                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSedSdk1000(Activity context, Handler handler) {
        mActivity = context;
        try {
            // Waits 1000 ms on the caller's handler, then follows the same path as initSedSdk.
            handler.postDelayed(() -> GCD.dispatch_async_in_thread(() -> {
                boolean isSedSdk = isSED();
                //切换到主线程，讲UI执行 放在 主线程中执行
                GCD.dispatch_async_in_main_thread(() -> {
                    if (isSedSdk) {
                        setHandler();
                        registerSedSdk();
                    } else {
                        stopServers();
                    }
                });
            }), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSED() {
        String selfPosPrint = DbDao.getSysParam("SelfPosPrint", "");
        // Matching ignores case, so sed_rk3288_sdk also counts; an unset parameter reads as empty
        // and gives false.
        if (!TextUtils.isEmpty(selfPosPrint) && selfPosPrint.equalsIgnoreCase("SED_RK3288_SDK")) {
            return true;
        } else {
            return false;
        }
    }

    public void stopServers() {
        if (handler != null) {
            // Passing null removes every pending callback and message on the handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (mPrinter != null) {
            mPrinter.disconnect();
            mPrinter = null;
            Log.i("stopServers", "资源已经关闭");
        }
        // Unregistered from the context it was registered with. mActivity is cleared afterwards.
        if (mUsbBroadCastReceiver != null && null != mReceiverContext){
            mReceiverContext.unregisterReceiver(mUsbBroadCastReceiver);
            mReceiverContext = null;
        }
        // Cleared even when it was never registered, because registration is skipped when the
        // activity is gone, so the next registerSedSdk builds a fresh receiver.
        mUsbBroadCastReceiver = null;
        mActivity = null;
    }

    public void registerSedSdk() {
        if (mPrinter == null) {
            mPrinter = PrinterAPI.getInstance();
        }
        if (handler == null) {
            // Reached only when setHandler has not run, for example on a direct call; new
            // Handler() binds to the calling thread's Looper, so that thread needs one.
            handler = new Handler();
        }
        if (mPrinter != null && mPrinter.isConnect()) {
            return;
        }
        runnable = () -> {
            if (mUsbBroadCastReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                mUsbBroadCastReceiver = new UsbBroadCastReceiver();
                // The receiver is registered on the application context so it does not depend on
                // the activity's lifetime; a destroyed or missing activity leaves it unregistered.
                if (null != mActivity && !mActivity.isDestroyed()){
                    mReceiverContext = mActivity.getApplicationContext();
                    mReceiverContext.registerReceiver(mUsbBroadCastReceiver, intentFilter);
                }
            }
            USBAPI usbapi = new USBAPI(mActivity);
            // A result of 0 means connected; any other value is reported to the handler as failure
            // code 1.
            int ret = mPrinter.connect(usbapi);
            if (ret == 0) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        };
        // The USB connect runs on its own thread, so registerSedSdk returns before the result is
        // known.
        new Thread(runnable).start();
    }

    private class UsbBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i("action", action);
            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice mUsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (mUsbDevice != null) {
                    InterfaceAPI ia = PrinterAPI.getInstance().getIO();
                    // Disconnects only when the current connection goes over one of the two USB
                    // interfaces, leaving other connections open; the removed device is not
                    // compared with the printer.
                    if (ia instanceof USBAPI || ia instanceof UsbNativeAPI) {
                        PrinterAPI.getInstance().disconnect();
                        Log.e("SedSdkUtil", "断开连接");
                        DbLog.writeLog("打印", BillNoUtil.getBillNo(), "桑达sdk：断开连接");
                    }
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                //已经连接则不再重连
                if (PrinterAPI.getInstance().isConnect()) {
                    return;
                }

                // Reconnects on a new thread so the broadcast callback is not blocked by the USB
                // connect.
                runnable = () -> {
                    USBAPI usbapi = new USBAPI(mActivity);
                    String msg;
                    if (PrinterAPI.getInstance().connect(usbapi) == 0) {
                        msg = "连接成功";
                    } else {
                        msg = "连接失败";
                    }
                    Log.e("SedSdkUtil", msg);
                    DbLog.writeLog("打印", BillNoUtil.getBillNo(), "桑达sdk：" + msg);
                };
                new Thread(runnable).start();

            }
        }
    }

    /**
     * Holds the activity only through a weak reference, so a pending message does not keep the
     * activity alive.
     */
    private static class NoLeakHandler extends Handler {
        WeakReference<Activity> wf = null;

        private NoLeakHandler(Activity activity) {
            wf = new WeakReference<>(activity);
        }

    }

}

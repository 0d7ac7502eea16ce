/*
 * Picks and opens a receipt printer driver for the current device, and sends kitchen tickets to a
 * network printer. getPrinter runs on a background thread through GCD. It checks a configured USB
 * printer first, then the stored SelfPosPrint model name, and otherwise the Build model, brand and
 * manufacturer. It then reports the opened PrintFun, or null, to an AsyncCompleteBlock through
 * main-thread dispatch. Some drivers are opened through main-thread dispatch and polled for up to
 * a second before they report, and ZqPrinter receives the callback itself. printCd opens the
 * configured kitchen printer, and on failure it shows a dialog whose retry action calls printCd
 * again.
 */
package com.sylalin.ssposult.printer;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.printer.PrintFun;
import com.sylalin.sspos.core.printer.SerialPortPrinter;
import com.sylalin.sspos.core.printer.USBPrinter;
import com.sylalin.sspos.core.printer.WifiPrinter;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

public class PrinterUtils {
    /**
     * callBack receives a success flag, a printer and a message. true with a null printer means no
     * driver matched the device. A failed Open in the shared step gives false with a
     * connection-failure message, and an exception caught here gives false with its localized
     * message.
     */
    public static void getPrinter(Activity activity, AsyncCompleteBlock<PrintFun> callBack) {
        // This Handler is bound to the main looper, so each handler.post delivers to callBack on
        // the main thread even though the selection work runs on a background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        GCD.dispatch_async_in_thread(()->{
            try {
                // The setting is read once up front. An empty value sends the model choice to the
                // Build-field checks further down.
                String selfPosPrint = DbDao.getSysParam("SelfPosPrint", "");
                // When GCFunc.getPrinter() returns 4 and a USB printer type is configured, this
                // path is taken before any model-name setting is looked at.
                if (GCFunc.getPrinter() == 4 && !TextUtils.isEmpty(GCFunc.getUsbPrinterType())) {
                    // On a device whose Build model is CJ, this path uses JbPrinter instead of the
                    // generic USBPrinter.
                    if (Build.MODEL.equalsIgnoreCase("CJ")) {
                        DbLog.writeLog("打印","", "使用了CJ打印 ");
                        GCD.dispatch_async_in_main_thread(() -> {
                            JbPrinter jbPrinter = new JbPrinter(activity);
                            try {
                                jbPrinter.Open();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Busy-waits on a background thread until jiaboPrintUtil is set or
                            // 1000 ms have passed. Success is reported with the printer in both
                            // cases, whether or not the field was set.
                            GCD.dispatch_async_in_thread(() -> {
                                long time = System.currentTimeMillis();
                                while (true) {
                                    if (jbPrinter.jiaboPrintUtil != null) {
                                        break;
                                    }
                                    if (System.currentTimeMillis() - time >= 1000) {
                                        break;
                                    }
                                }
                                GCD.dispatch_async_in_main_thread(() -> callBack.onComplete(true, jbPrinter, null));
                            });
                        });
                    } else {
                        DbLog.writeLog("打印","", "使用了USB打印 ");
                        // Here the two IDs come from the stored USB printer settings, while the
                        // branches below use fixed ID pairs.
                        PrintFun printFun = new USBPrinter(activity, GCFunc.getUsbPrinterProductID(), GCFunc.getUsbPrinterVendorID());
                        // The result is posted to the main thread through handler, as in the
                        // shared step below.
                        if (printFun.Open()) {
                            handler.post(() -> callBack.onComplete(true, printFun, null));
                        } else {
                            handler.post(() -> callBack.onComplete(false, null, "打印机连接失败！"));
                        }
                    }
                } else {
                    // printFun stays null when no branch matches, and the shared step then reports
                    // success with no printer.
                    PrintFun printFun = null;
                    if (!TextUtils.isEmpty(selfPosPrint)) {
                        DbLog.writeLog("打印","", "打印机型号 selfPosPrint = " + selfPosPrint);
                        if (selfPosPrint.equalsIgnoreCase("ZQ-ZN200")) {
                            // ZqPrinter is given callBack and reports by itself, so this branch
                            // returns before the shared Open step below.
                            ZqPrinter zqPrinter = new ZqPrinter(activity, callBack);
                            zqPrinter.Open();
                            return;
                        } else if (selfPosPrint.equalsIgnoreCase("wintec_anypos") || selfPosPrint.equalsIgnoreCase("ZKYT-L1")
                                || selfPosPrint.equalsIgnoreCase("RK3288_ZKYT") || selfPosPrint.equalsIgnoreCase("Selfpos68")) {
                            printFun = new SelfPos60Printer(activity.getApplicationContext());
                        } else if (selfPosPrint.equalsIgnoreCase("rk3288") ||
                                selfPosPrint.equalsIgnoreCase("CJ-70") ||
                                selfPosPrint.equalsIgnoreCase("CCL-S1") ||
                                selfPosPrint.equalsIgnoreCase("EJT-S721") ||
                                selfPosPrint.equalsIgnoreCase("EJT-S727") ||
                                selfPosPrint.equalsIgnoreCase("S721") ||
                                selfPosPrint.equalsIgnoreCase("EJT-S521") ||
                                selfPosPrint.equalsIgnoreCase("B1")||
                                selfPosPrint.equalsIgnoreCase("B2") ||
                                selfPosPrint.equalsIgnoreCase("RK3288_ZKYTUSB") ||
                                selfPosPrint.equalsIgnoreCase("Selfpos68USB")
                                || selfPosPrint.equalsIgnoreCase("P8003")
                        ) {
                            // Uses fixed IDs 8211 and 1305. For CCL-S1 only, Open is tried right
                            // here, and if it fails a second ID pair is used. If this first Open
                            // succeeds, the shared step below calls Open again on the same object.
                            printFun = new USBPrinter(activity, 8211, 1305);
                            if (selfPosPrint.equalsIgnoreCase("CCL-S1")) {
                                if (!printFun.Open()) {
                                    printFun = new USBPrinter(activity, 28681, 8401);
                                }

                            }
                        } else if (selfPosPrint.equalsIgnoreCase("SED_RK3288") || selfPosPrint.startsWith("KONKA_PUBLIC_RK3288")) {
                            // Opens the serial port at 38400 baud. The H2-S branch uses the same
                            // port at 115200.
                            printFun = new SerialPortPrinter(activity, "/dev/ttyS1", 38400);
                        }else if(selfPosPrint.equalsIgnoreCase("SED_RK3288_SDK")){
                            // SedSdkPrinter is opened through main-thread dispatch and then polled
                            // for isConnect for up to one second. Unlike the other polled drivers,
                            // it passes the printer only when connected; otherwise it passes null
                            // with the failure message. The success flag is true in both cases.
                            GCD.dispatch_async_in_main_thread(()->{
                            SedSdkPrinter printer = new SedSdkPrinter(activity);
                                try {
                                    printer.Open();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GCD.dispatch_async_in_thread(()-> {
                                    long time = System.currentTimeMillis();
                                    while(true){
                                        if(printer.isConnect()){
                                            break;
                                        }
                                        if(System.currentTimeMillis()-time >= 1000){
                                            break;
                                        }
                                    }
                                    GCD.dispatch_async_in_main_thread(()->callBack.onComplete(true, printer.isConnect()?printer:null, printer.isConnect()?"":"打印机连接失败！"));
                                });
                            });
                            // Returns so the shared Open step doesn't run; callBack is reached
                            // only from the dispatched work above.
                            return;
                        }else if (selfPosPrint.equalsIgnoreCase("H2-S")) {
                            printFun = new SerialPortPrinter(activity, "/dev/ttyS1", 115200);
                        } else if (selfPosPrint.equalsIgnoreCase("hisense")) {
                            printFun = new HisensePrinter(activity, ApplicationEx.hs650Api);
                        }else if (selfPosPrint.equalsIgnoreCase("HS6500A")) {
                            printFun = new HisensePrinter1(activity, ApplicationEx.hs650Api);
                        } else if (selfPosPrint.equalsIgnoreCase("HS330R")) {
                            // HiStonePrinter follows the same pattern: open through main-thread
                            // dispatch, then poll its printer field for up to 1000 ms. It reports
                            // success with the printer even if the field is still null.
                            GCD.dispatch_async_in_main_thread(()->{
                                HiStonePrinter printer = new HiStonePrinter(activity);
                                try {
                                    printer.Open();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GCD.dispatch_async_in_thread(()-> {
                                    long time = System.currentTimeMillis();
                                    while(true){
                                        if(printer.printer != null){
                                            break;
                                        }
                                        if(System.currentTimeMillis()-time >= 1000){
                                            break;
                                        }
                                    }
                                    GCD.dispatch_async_in_main_thread(()->callBack.onComplete(true,printer, null));
                                });
                            });
                            return;
                        } else if (selfPosPrint.contains("SUNMI") || selfPosPrint.equalsIgnoreCase("K1-MY") || selfPosPrint.equalsIgnoreCase("K1") || selfPosPrint.equalsIgnoreCase("K2")) {
                            printFun = new SunK1Printer(activity);
                        }else if (selfPosPrint.equalsIgnoreCase("T2") || selfPosPrint.equalsIgnoreCase("K2_MINI") || selfPosPrint.equalsIgnoreCase("K2 MINI")) {
                            printFun = new SunT2Printer(activity);
                        } else if (selfPosPrint.equalsIgnoreCase("ZK-R321")
                                || selfPosPrint.equalsIgnoreCase("EJT-S521KY")
                                || selfPosPrint.contains("superwin")
                                || selfPosPrint.equalsIgnoreCase("SED_RK3288USB")) {
                            // 0x7540 and 0x483 equal 30016 and 1155, the pair the Build-model path
                            // uses for ZK-R321 and superwin.
                            printFun = new USBPrinter(activity, 0x7540, 0x483);
                        } else if (selfPosPrint.equalsIgnoreCase("F24A")) {
                            printFun = new USBPrinter(activity, 0x5720, 0x483);
                        }else if (selfPosPrint.contains("FounPad")) {
                            printFun = new USBPrinter(activity, 0x5720, 0x483);
                        }else if (selfPosPrint.equalsIgnoreCase("LANDI")) {
                            printFun = new LanDiPrinter(activity);
                        } else if (selfPosPrint.equalsIgnoreCase("GT238")) {
                            // This driver is opened here and then opened again by the shared step
                            // below; the CCL-Z5 branch does the same.
                            printFun = new SpPrinter(activity, 0x5720, 0x483);
                            printFun.Open();
                        } else if (selfPosPrint.equalsIgnoreCase("CCL-Z5")) {
                            printFun = new CCLZ5Printer(activity);
                            printFun.Open();
                        }
                    } else {
                        // With no stored model name, the choice falls back to Build.MODEL, BRAND
                        // and MANUFACTURER. They are tested in this order, and the first branch
                        // that matches wins.
                        DbLog.writeLog("打印","", "打印机型号 MODEL = " + Build.MODEL + "   BRAND  = " + Build.BRAND);
                        if (Build.MODEL.equalsIgnoreCase("H2-S")) {
                            printFun = new SerialPortPrinter(activity, "/dev/ttyS1", 115200);
                        } else if (Build.MODEL.equalsIgnoreCase("wintec_anypos") || Build.MODEL.equalsIgnoreCase("ZKYT-L1")
                                || Build.MODEL.equalsIgnoreCase("RK3288_ZKYT") || Build.MODEL.equalsIgnoreCase("Selfpos68")) {
                            // The SelfPosWinTecUSB value 1 switches only RK3288_ZKYT and Selfpos68
                            // to the USB driver. wintec_anypos and ZKYT-L1 keep SelfPos60Printer
                            // whatever the setting is.
                            String strEnableWinTecUSB = DbDao.getSysParam("SelfPosWinTecUSB", "0");
                            if (strEnableWinTecUSB.equalsIgnoreCase("1")
                                    && (Build.MODEL.equalsIgnoreCase("RK3288_ZKYT")|| Build.MODEL.equalsIgnoreCase("Selfpos68"))) {
                                printFun = new USBPrinter(activity,8211,1305);
                            } else {
                                printFun = new SelfPos60Printer(activity.getApplicationContext());
                            }
                        } else if (Build.MODEL.equalsIgnoreCase("rk3288") ||
                                Build.MODEL.equalsIgnoreCase("CJ-70") ||
                                Build.MODEL.equalsIgnoreCase("CCL-S1") ||
                                Build.MODEL.equalsIgnoreCase("EJT-S721") ||
                                Build.MODEL.equalsIgnoreCase("EJT-S727") ||
                                Build.MODEL.equalsIgnoreCase("S721") ||
                                Build.MODEL.equalsIgnoreCase("EJT-S521") ||
                                Build.MODEL.equalsIgnoreCase("B1")||
                                Build.MODEL.equalsIgnoreCase("B2") ||
                                Build.MODEL.equalsIgnoreCase("P8003")) {

                            printFun = new USBPrinter(activity, 8211, 1305);
                            if (Build.MODEL.equalsIgnoreCase("CCL-S1")) {
                                // As in the model-name path, CCL-S1 falls back to the second ID
                                // pair when Open on the first pair fails.
                                Boolean bRet = printFun.Open();
                                if (!bRet) {
                                    printFun = new USBPrinter(activity, 28681, 8401);
                                }
                            }
                        }else if (Build.MODEL.equalsIgnoreCase("SED_RK3288")
                                || Build.MODEL.startsWith("KONKA_PUBLIC_RK3288")) {
                            // The same setting selects USB with IDs 30016 and 1155 only for
                            // SED_RK3288. KONKA_PUBLIC_RK3288 models use the serial port whatever
                            // the setting is.
                            String strEnableWinTecUSB = DbDao.getSysParam("SelfPosWinTecUSB", "0");

                            if (strEnableWinTecUSB.equalsIgnoreCase("1")
                                    && Build.MODEL.equalsIgnoreCase("SED_RK3288") ) {
                                printFun = new USBPrinter(activity, 30016, 1155);
                            }else{
                                printFun = new SerialPortPrinter(activity, "/dev/ttyS1", 38400);
                            }
                        } else if (Build.MODEL.equalsIgnoreCase("HS330R")) {
                            GCD.dispatch_async_in_main_thread(()->{
                                HiStonePrinter printer = new HiStonePrinter(activity);
                                try {
                                    printer.Open();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GCD.dispatch_async_in_thread(()-> {
                                    long time = System.currentTimeMillis();
                                    while(true){
                                        if(printer.printer != null){
                                            break;
                                        }
                                        if(System.currentTimeMillis()-time >= 1000){
                                            break;
                                        }
                                    }
                                    GCD.dispatch_async_in_main_thread(()->callBack.onComplete(true,printer, null));
                                });
                            });
                            // Returns because the dispatched work delivers the result itself.
                            return;
                        } else if (Build.BRAND.equalsIgnoreCase("hisense")) {
                            // HS6500A gets HisensePrinter1 and every other hisense model gets
                            // HisensePrinter. Both receive the shared ApplicationEx.hs650Api.
                            if (Build.MODEL.equalsIgnoreCase("HS6500A")) {
                                printFun = new HisensePrinter1(activity, ApplicationEx.hs650Api);
                            } else {
                                printFun = new HisensePrinter(activity, ApplicationEx.hs650Api);
                            }
                        } else if (Build.BRAND.contains("SUNMI")) {
                            // A SUNMI brand whose model is in neither list leaves printFun null,
                            // which is reported as success with no printer.
                            if (Build.MODEL.equalsIgnoreCase("K1-MY") || Build.MODEL.equalsIgnoreCase("K1") || Build.MODEL.equalsIgnoreCase("K2")) {
                                printFun = new SunK1Printer(activity);
                            }else if (Build.MODEL.equalsIgnoreCase("T2") || Build.MODEL.equalsIgnoreCase("K2 MINI") || (selfPosPrint.equalsIgnoreCase("K2_MINI"))) {
                                printFun = new SunT2Printer(activity);
                            }
                        } else if (Build.MODEL.equalsIgnoreCase("ZK-R321")
                                || Build.MODEL.contains("superwin")) {
                            //0x7540  30016
                            //0x483   1155
                            printFun = new USBPrinter(activity, 30016, 1155);
                        } else if (Build.MODEL.equalsIgnoreCase("F24A")) {
                            //0x5720, 0x483
                            printFun = new USBPrinter(activity, 0x5720, 0x483);
                        } else if (Build.BRAND.contains("FounPad")|| Build.MODEL.contains("Founpad")) {
                            //0x5720, 0x483
                            printFun = new USBPrinter(activity, 0x5720, 0x483);
                        } else if (Build.BRAND.equalsIgnoreCase("LANDI")){
                            printFun = new LanDiPrinter(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("rockchip")
                                && Build.MODEL.equalsIgnoreCase("rk3288")) {
                            ZqPrinter zqPrinter = new ZqPrinter(activity, callBack);
                            zqPrinter.Open();
                            return;
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("rockchip")
                                && Build.MODEL.equalsIgnoreCase("GT238")) {
                            printFun = new SpPrinter(activity, 0x5720, 0x483);
                            printFun.Open();
                        } else if (Build.MODEL.equalsIgnoreCase("CJ")) {
                            printFun = new CCLZ5Printer(activity);
                            printFun.Open();
                        }
                    }
                    // In this shared final step, every driver still selected is opened here, and
                    // the result is posted through the main-looper handler.
                    if (printFun == null) {
                        handler.post(() -> callBack.onComplete(true, null, null));
                    } else {
                        // The value is copied into an effectively final local so the posted
                        // lambdas can capture it.
                        PrintFun finalPrintFun = printFun;
                        if (finalPrintFun.Open()) {
                            handler.post(() -> callBack.onComplete(true, finalPrintFun, null));
                        } else {
                            handler.post(() -> callBack.onComplete(false, null, "打印机连接失败！"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown on this background thread is reported as failure with its
                // localized message. That covers the settings reads, the driver constructors and
                // Open.
                handler.post(() -> callBack.onComplete(false, null, e.getLocalizedMessage()));
            }
        });
    }

    /**
     * 厨打打印
     */
    public static void printCd(Activity activity, AccountQueryResponse response, boolean bRetry) {
        // Does nothing unless kitchen printing is selected. All printing work runs on a background
        // thread.
        if (GCFunc.isSelectSalePrintCd()) {
            GCD.dispatch_async_in_thread(() -> {
                DbLog.writeLog("结账", response.mPayNo, "开始获取厨打打印机准备打印");
                // A new WifiPrinter is built on each call from the stored address and port
                // settings. Both fall back to empty strings when unset.
                WifiPrinter printer = new WifiPrinter(activity, DbDao.getSysParam("CdPrinterAddress", ""), DbDao.getSysParam("CdPrinterPort", ""));
                try {
                    if (printer.Open()) {
                        printer.printAccountBillCd(response, bRetry);
                    } else {
                        DbLog.writeLog("结账", response.mPayNo, "厨打无法连接到打印机");
                        // The retry dialog appears only while the activity is not destroyed. Its
                        // retry action calls printCd again with the same response and bRetry, so
                        // each failure can lead to another attempt.
                        if (!activity.isDestroyed()) {
                            GCD.dispatch_async_in_main_thread(() ->
                                    SylalinAlertDialog.choice(activity, "厨打小票打印失败", "请联系工作人员或点击[重打印]按钮", "重打印", () ->
                                            printCd(activity, response, bRetry), activity.getString(R.string.cancel), null));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from Open or from printing gets the same logging and retry
                    // dialog as a failed connection.
                    DbLog.writeLog("结账", response.mPayNo, "厨打打印异常");
                    if (!activity.isDestroyed()) {
                        GCD.dispatch_async_in_main_thread(() ->
                                SylalinAlertDialog.choice(activity, "厨打小票打印失败", "请联系工作人员或点击[重打印]按钮", "重打印", () ->
                                        printCd(activity, response, bRetry), activity.getString(R.string.cancel), null));
                    }
                }
            });
        }
    }
}

/*
 * Puts a receipt-printer SDK behind the app's PrintFun printing interface by way of the shared
 * PrinterAPI instance. Text goes out as GBK-encoded strings, each with an alignment mode and a
 * line feed; QR codes and bitmaps go to the SDK's own calls, and cutting uses a half cut. Open
 * starts the USB setup in SedSdkUtil when needed, then sets the paper width and line spacing. Most
 * output methods first check isConnect and swallow exceptions, so their true result does not mean
 * anything was printed.
 */
package com.sylalin.ssposult.printer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.szsicod.print.escpos.PrinterAPI;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.printer.PrintFun;

import java.io.IOException;

public class SedSdkPrinter extends PrintFun {

    /**
     * Set to null by Close; Open fetches the singleton again, and until then isConnect reports
     * false.
     */
    public PrinterAPI printer = PrinterAPI.getInstance();
    private Activity mContext;

    public SedSdkPrinter(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns false when no connection exists after asking SedSdkUtil to connect; otherwise
     * configures the printer and returns true.
     */
    public boolean Open() {
        if (printer == null) {
            printer = PrinterAPI.getInstance();
        }
        if (!printer.isConnect()) {
            // initSedSdk does its work on other threads and returns at once, so the check below
            // can still see no connection and return false even when a later call would succeed.
            SedSdkUtil.getInstance().initSedSdk(mContext);
        }
        if (!printer.isConnect()) {
            return false;
        }
        //初始化打印模式,是58还是80的打印纸
        if (bytesOfLine == 32) {
            printer.set58mm();
        } else {
            printer.set80mm();
        }

        //设置打印行间距
        printer.setLineSpace(8);
        return true;
    }

    @Override
    public void Close() {
        super.Close();
        try {
            printer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPrint1Y() {

    }

    public void setPrint2Y() {

    }

    protected void SendData(byte[] bytes) {

    }

    @Override
    protected void PrintQrCode(String str) {
        // Skipped silently when disconnected, with nothing reported to the caller.
        if (isConnect()) {
            printer.printQRCode2(str);
        }
    }

    @Override
    public void printQrCode(Bitmap bmp) {
        if (isConnect()) {
            try {
                // Start and end entries frame the raster print in the database log, so a missing
                // end entry shows where a print stopped.
                DbLog.writeLog("打印", "桑达U口Sdk打印", "开始打印发票图片");
                printer.printRasterBitmap(bmp);
                DbLog.writeLog("打印", "桑达U口Sdk打印", "结束打印发票图片");
            } catch (IOException e) {
                e.printStackTrace();
                DbLog.writeLog("打印", "桑达U口Sdk打印", "打印发票图片异常=" + e.getMessage());
            }
        }
    }

    public void PrintBarCode(String strCode) {

    }

    @Override
    public boolean SendLineText(String str) {
        // Only this method reconnects on demand: with no printer or no connection it calls Open
        // first, then prints left-aligned exactly as the connected branch does.
        if (printer == null || !printer.isConnect()) {
            try {
                if (Open() && isConnect()) {
                    printer.setAlignMode(0);
                    printer.printString(str, "GBK", true);
                    printer.printFeed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (isConnect()) {
                    printer.setAlignMode(0);
                    printer.printString(str, "GBK", true);
                    printer.printFeed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True even when nothing was printed or an exception was caught.
        return true;
    }

    @Override
    public boolean PrintCut() {
        try {
            if (isConnect()) {
                printer.halfCut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Null-safe, so it can be called after Close.
     */
    public boolean isConnect() {
        if (printer != null && printer.isConnect()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean PrintLeftString(String str) {
        try {
            if (isConnect()) {
                // Alignment 0 is left in ESC/POS; PrintCenterString and PrintTitle use 1, center.
                printer.setAlignMode(0);
                printer.printString(str, "GBK", true);
                printer.printFeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean PrintCenterString(String str) {
        try {
            if (isConnect()) {
                printer.setAlignMode(1);
                printer.printString(str, "GBK", true);
                printer.printFeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean PrintTitle(String str) {
        try {
            if (isConnect()) {
                printer.setAlignMode(1);
                printer.printString(str, "GBK", true);
                printer.printFeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}

/*
 * Handles the printer the same way as HisensePrinter and differs only in the configuration passed
 * at open: 9600 with 1 and false, instead of 115200 with 0 and false. Open fetches the printer
 * from the caller's device API, configures it and initializes it. Print calls go straight to that
 * printer and are skipped when none was obtained. Close runs the base close before closing the
 * printer.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.sspos.core.printer.PrintFun;

public class HisensePrinter1 extends PrintFun {
    private HS650Api hs650Api;
    private com.hisense.hs650service.aidl.Printer printer;

    public HisensePrinter1(Context context, HS650Api hs650Api) {
        super(context);

        mContext = context;
        this.hs650Api = hs650Api;
    }

    /**
     * Returns false when the API object is missing, when it yields no printer, or when configuring
     * or initializing fails remotely.
     */
    @Override
    public boolean Open() {
        if (hs650Api == null) {
            return false;
        }
        try {
            printer = hs650Api.getPrinter();
            if (printer == null) {
                return false;
            }

            printer.printerConfig(9600, 1, false);
            printer.initPrinter(1);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

        return printer != null;
    }

    @Override
    public void Close() {
        super.Close();
        try {
            if (printer != null) {
                printer.closePrinter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void SendData(byte[] data) {

    }

    @Override
    protected void PrintQrCode(String code) {
        try {
            if (printer != null) {
                printer.printQR(code, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void PrintBarCode(String code) {
        try {
            if (printer != null) {
                printer.printBar(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printQrCode(Bitmap bitmap) {
        try {
            if (printer != null) {
                printer.printImage(bitmap, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call prints one line because a newline is appended. False means either that no printer
     * was obtained or that the remote call failed.
     */
    @Override
    public boolean SendLineText(String str) {
        if (printer != null) {
            try {
                printer.printTextStr(str + "\n", 0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Errors are printed and swallowed, so callers always see true.
     */
    @Override
    public boolean PrintCut() {
        try {
            if (printer != null) {
                printer.cutPaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A remote failure yields the base class's status instead. The printer is used without a null
     * check, so this belongs after a successful Open.
     */
    @Override
    public long getPrinterStatus() {
        try {
            return printer.printStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return super.getPrinterStatus();
        }
    }
}

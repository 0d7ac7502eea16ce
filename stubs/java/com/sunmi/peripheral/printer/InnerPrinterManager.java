// Stand-in for the Sunmi built-in printer SDK (com.sunmi.peripheral.printer): not served by any registry; only
// the members this app calls.
// bindService() connects (posted to the main looper, like a service connection) to a stand-in printer
// service that prints into stubs.PrinterOut; it returns false when stubs.PrinterOut.present() is false.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import stubs.PrinterOut;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();
    private final SunmiPrinterService service = new SunmiPrinterService() {
        @Override
        public void printText(String text, InnerResultCallback callback) {
            PrinterOut.text(text);
        }

        @Override
        public void printQRCode(String code, int moduleSize, int errorLevel, InnerResultCallback callback) {
            PrinterOut.line("[QR:" + code + "]");
        }

        @Override
        public void printBarCode(String code, int symbology, int height, int width, int textPosition, InnerResultCallback callback) {
            PrinterOut.line("[BARCODE:" + code + "]");
        }

        @Override
        public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
            PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void cutPaper(InnerResultCallback callback) {
            PrinterOut.line("[CUT]");
        }
    };

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (!PrinterOut.present()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(service));
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) {
    }
}

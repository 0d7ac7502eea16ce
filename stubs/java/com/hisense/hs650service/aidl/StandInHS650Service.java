// Stand-in for the Hisense HS650 service (com.hisense.hs650service.aidl) behind its AIDL: its printer prints
// into stubs.PrinterOut and reports status 0 (ready), or -1 when stubs.PrinterOut.present() is false.
package com.hisense.hs650service.aidl;

import android.graphics.Bitmap;
import android.os.IBinder;

import stubs.PrinterOut;

/**
 * Prints into stubs.PrinterOut instead of on paper: alignment and size are ignored, as are the
 * config, init and close calls that set up the device's printer.
 */
class StandInHS650Service extends HS650Api.Stub {
    private final Printer printer = new Printer() {
        @Override
        public void printerConfig(int baudRate, int mode, boolean flowControl) {
        }

        @Override
        public void initPrinter(int mode) {
        }

        @Override
        public void closePrinter() {
        }

        @Override
        public void printQR(String code, int size) {
            PrinterOut.line("[QR:" + code + "]");
        }

        @Override
        public void printBar(String code) {
            PrinterOut.line("[BARCODE:" + code + "]");
        }

        @Override
        public void printImage(Bitmap bitmap, int alignment) {
            PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void printTextStr(String text, int alignment, int size) {
            PrinterOut.text(text);
        }

        @Override
        public void cutPaper() {
            PrinterOut.line("[CUT]");
        }

        @Override
        public int printStatus() {
            return PrinterOut.present() ? 0 : -1;
        }

        @Override
        public IBinder asBinder() {
            return StandInHS650Service.this;
        }
    };

    @Override
    public Printer getPrinter() {
        return printer;
    }
}

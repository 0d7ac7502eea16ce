// Stand-in for the SICOD ESC/POS printer SDK (com.szsicod.print): not served by any registry; only the
// members this app calls.
// connect() succeeds (0) unless stubs.PrinterOut.present() is false (-1); what is printed goes into
// stubs.PrinterOut; getStatus() is 0 (ready) while connected, else -1.
package com.szsicod.print.escpos;

import android.graphics.Bitmap;

import com.szsicod.print.io.InterfaceAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import stubs.PrinterOut;

public class PrinterAPI {
    private static final PrinterAPI instance = new PrinterAPI();
    private volatile InterfaceAPI io;

    public static PrinterAPI getInstance() {
        return instance;
    }

    public int connect(InterfaceAPI interfaceAPI) {
        if (!PrinterOut.present()) {
            return -1;
        }
        io = interfaceAPI;
        return 0;
    }

    public void disconnect() {
        io = null;
    }

    public boolean isConnect() {
        return io != null;
    }

    public InterfaceAPI getIO() {
        return io;
    }

    public void set58mm() {
    }

    public void set80mm() {
    }

    public void setLineSpace(int space) {
    }

    public void setAlignMode(int mode) {
    }

    public void printString(String text, String charsetName, boolean lineFeed) throws UnsupportedEncodingException {
        PrinterOut.text(new String(text.getBytes(charsetName), charsetName) + (lineFeed ? "\n" : ""));
    }

    public void printFeed() {
    }

    public void halfCut() {
        PrinterOut.line("[CUT]");
    }

    public void cutPaper(int mode, int distance) {
        PrinterOut.line("[CUT]");
    }

    public int getStatus() {
        return io != null ? 0 : -1;
    }

    public void printQRCode2(String code) {
        PrinterOut.line("[QR:" + code + "]");
    }

    public void printRasterBitmap(Bitmap bitmap) throws IOException {
        PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
    }
}

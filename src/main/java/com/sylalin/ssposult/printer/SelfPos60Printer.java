/*
 * Drives a USB receipt printer through the PrinterAPI library. Open connects it over a USBAPI
 * built from the context, and the text, QR bitmap, cut and status calls all go to the one
 * PrinterAPI instance that Open connected, so Open has to succeed before them. Raw byte sending
 * and barcode printing do nothing here.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.sylalin.sspos.core.printer.PrintFun;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SelfPos60Printer extends PrintFun {
    /**
     * This field is never reassigned, so Close disconnects this same object and a later Open
     * reconnects it.
     */
    private PrinterAPI mPrinter = new PrinterAPI();

    public SelfPos60Printer(Context context) {
        super(context);
    }

    @Override
    public boolean Open() throws Exception {
        USBAPI usbInstance = new USBAPI(mContext);
        // Only a return code of 0 from connect counts as success; any other code makes Open report
        // false.
        return mPrinter.connect(usbInstance) == 0;
    }

    @Override
    public void Close() {
        try {
            mPrinter.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void SendData(byte[] data) {

    }

    @Override
    protected void PrintQrCode(String text) {
        mPrinter.printQRCode2(text);
    }

    @Override
    protected void PrintBarCode(String text) {

    }

    @Override
    public void printQrCode(Bitmap qrcode) {
        try {
            mPrinter.printRasterBitmap(qrcode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean SendLineText(String text) {
        try {
            // Text is encoded as GBK. An encoding failure is only logged, and the method still
            // returns true.
            mPrinter.printString(text, "GBK", true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean PrintCut() {
        mPrinter.cutPaper(66, 0);
        return true;
    }

    @Override
    public long getPrinterStatus() {
        return mPrinter.getStatus();
    }

    @Override
    public void setPrint1Y() {
        super.setPrint1Y();
    }

    @Override
    public void setPrint2Y() {
        super.setPrint2Y();
    }
}

// Stand-in for the CCL printer service (com.cclyun.printApp) behind its AIDL: prints into stubs.PrinterOut.
package com.cclyun.printApp;

import stubs.PrinterOut;

/**
 * Init, alignment, bold, size, feed and finish do nothing here, unlike a printer; only text, cuts,
 * codes and images reach PrinterOut.
 */
class StandInPrintService extends PrintAidlInterface.Stub {
    @Override
    public void printerInit(String mode) {
    }

    @Override
    public void setAlignment(int alignment) {
    }

    @Override
    public void setFontBold(int bold) {
    }

    @Override
    public void setFontSize(int width, int height) {
    }

    @Override
    public void printText(String text) {
        PrinterOut.text(text);
    }

    @Override
    public void printAndFeedLines(int lines) {
    }

    @Override
    public void cutPaper() {
        PrinterOut.line("[CUT]");
    }

    @Override
    public void printFinish() {
    }

    @Override
    public void setPrintQRCode(String code, int size, int width, int errorLevel, int alignment, int mode) {
        PrinterOut.line("[QR:" + code + "]");
    }

    @Override
    public void printBitmap(int width, BitmapInfo bitmapInfo) {
        PrinterOut.image(bitmapInfo.getmBitmap().getWidth(), bitmapInfo.getmBitmap().getHeight());
    }

    @Override
    public void setPrintBarcode(int type, int height, int hriPosition, int width, int left, String code, int alignment) {
        PrinterOut.line("[BARCODE:" + code + "]");
    }
}

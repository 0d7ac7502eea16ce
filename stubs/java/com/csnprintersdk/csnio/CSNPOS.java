// Stand-in for the CSN printer SDK (com.csnprintersdk.csnio): not served by any registry; only the members
// this app calls.
// Prints into stubs.PrinterOut while its CSNUSBPrinting is open; the real-time status then reads 0x12 (the
// fixed bits of an ESC/POS status byte: no error).
package com.csnprintersdk.csnio;

import android.graphics.Bitmap;

import stubs.PrinterOut;

public class CSNPOS {
    private CSNUSBPrinting io;

    public void Set(CSNUSBPrinting printing) {
        io = printing;
    }

    private boolean open() {
        return io != null && io.isOpen();
    }

    public void POS_Reset() {
    }

    public void POS_S_Align(int align) {
    }

    public boolean POS_TextOut(String text, int x, int font, int widthTimes, int heightTimes, int fontType, int fontStyle) {
        if (!open()) {
            return false;
        }
        PrinterOut.text(text.replace("\r", ""));
        return true;
    }

    public void POS_PrintPicture(Bitmap bitmap, int width, int binaryAlgorithm, int compressMethod) {
        if (open()) {
            PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void POS_HalfCutPaper() {
        if (open()) {
            PrinterOut.line("[CUT]");
        }
    }

    public boolean POS_RTQueryStatus(byte[] status, int type, int timeout, int retries) {
        if (!open()) {
            return false;
        }
        status[0] = 0x12;
        return true;
    }
}

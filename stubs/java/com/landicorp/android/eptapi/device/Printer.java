// Stand-in for the Landi payment-terminal SDK (com.landicorp.android.eptapi): not served by any registry; only
// the members this app calls.
// A Progress runs its own doPrint and then its steps, in order, on a stand-in printer that prints into
// stubs.PrinterOut, then calls onFinish(0), or onCrash() if a step fails.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.PrinterOut;

public class Printer {
    private Printer() {
    }

    /**
     * The format is ignored, so text size and scale never change what PrinterOut gets.
     */
    public void setFormat(Format format) {
    }

    public void printText(Alignment alignment, String text) {
        PrinterOut.text(text);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int height) {
        PrinterOut.line("[QR:" + qrCode + "]");
    }

    /** The image is a BMP file image. */
    public void printImage(Alignment alignment, InputStream image) throws IOException {
        // Only the BMP header is read and no pixels are printed: the width is the little-endian
        // int at byte 18, and the height is the one at byte 22, taken as absolute because a
        // negative BMP height marks a top-down image.
        byte[] header = new byte[26];
        int read = 0;
        while (read < header.length) {
            int n = image.read(header, read, header.length - read);
            if (n < 0) {
                throw new IOException("not a BMP image");
            }
            read += n;
        }
        PrinterOut.image(littleEndian(header, 18), Math.abs(littleEndian(header, 22)));
    }

    private static int littleEndian(byte[] data, int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | data[at + 3] << 24;
    }

    public void printBarCode(String code) {
        PrinterOut.line("[BARCODE:" + code + "]");
    }

    public void cutPaper() {
        PrinterOut.line("[CUT]");
    }

    public enum Alignment {
        LEFT, CENTER
    }

    public interface Step {
        void doPrint(Printer printer) throws Exception;
    }

    public abstract static class Progress implements Step {
        private final List<Step> steps = new ArrayList<>();

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            Printer printer = new Printer();
            try {
                doPrint(printer);
                for (Step step : steps) {
                    step.doPrint(printer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onCrash();
                return;
            }
            onFinish(0);
        }
    }

    public static class Format {
        public static final int ASC_SC1x1 = 0;
        public static final int ASC_DOT24x12 = 1;
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_DOT24x24 = 1;

        public void setAscScale(int scale) {
        }

        public void setAscSize(int size) {
        }

        public void setHzScale(int scale) {
        }

        public void setHzSize(int size) {
        }
    }
}

// Stand-in for the printer SDK com.printer.sdk: not served by any registry; only the members this app calls.
// openConnection() opens the USB device through the UsbManager (and needs stubs.PrinterOut.present());
// while open, what it is given is printed into stubs.PrinterOut. A Barcode of type 102 is a QR code (as the
// app makes them), any other a barcode.
package com.printer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import stubs.PrinterOut;

public class PrinterInstance {
    private final Context context;
    private final UsbDevice device;
    private UsbDeviceConnection connection;

    private PrinterInstance(Context context, UsbDevice device) {
        this.context = context;
        this.device = device;
    }

    public static PrinterInstance getPrinterInstance(Context context, UsbDevice device, Handler handler) {
        return new PrinterInstance(context, device);
    }

    public boolean openConnection() {
        if (connection == null && PrinterOut.present() && device != null) {
            connection = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).openDevice(device);
        }
        return connection != null;
    }

    public void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void sendBytesData(byte[] data) {
        if (connection != null) {
            PrinterOut.escpos(data);
        }
    }

    public void initPrinter() {
    }

    public void setFont(int charWidth, int charHeight, int bold, int underline, int font) {
    }

    public void setPrinter(int command, int value) {
    }

    public void printText(String text) {
        if (connection != null) {
            PrinterOut.text(text);
        }
    }

    public void printBarCode(Barcode barcode) {
        if (connection != null) {
            PrinterOut.line((barcode.type == 102 ? "[QR:" : "[BARCODE:") + barcode.content + "]");
        }
    }

    public void printImage(Bitmap bitmap, PrinterConstants.PAlign align, int left, int threshold) {
        if (connection != null) {
            PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void cutPaper(int mode, int distance) {
        if (connection != null) {
            PrinterOut.line("[CUT]");
        }
    }
}

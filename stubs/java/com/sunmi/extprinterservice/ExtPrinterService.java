// Stand-in for the Sunmi external printer service AIDL (com.sunmi.extprinterservice): not served by any
// registry; only the members this app calls. Stub.asInterface gives the local Stub a binder carries, else the
// stand-in printer service behind the bound binder, which prints into stubs.PrinterOut.
package com.sunmi.extprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import stubs.PrinterOut;

public interface ExtPrinterService extends IInterface {
    void printText(String text) throws RemoteException;

    void printQrCode(String code, int size, int errorLevel) throws RemoteException;

    void printBarCode(String code, int symbology, int height, int width, int textPosition) throws RemoteException;

    void printBitmap(Bitmap bitmap, int mode) throws RemoteException;

    void cutPaper(int mode, int distance) throws RemoteException;

    abstract class Stub extends Binder implements ExtPrinterService {
        static final String DESCRIPTOR = "com.sunmi.extprinterservice.ExtPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ExtPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ExtPrinterService) {
                return (ExtPrinterService) local;
            }
            // Where a generated AIDL Stub.asInterface wraps a remote binder in a Proxy that
            // forwards each call through transact(), this stub ignores the binder and returns a
            // local object that writes straight to stubs.PrinterOut.
            return new Stub() {
                @Override
                public void printText(String text) {
                    PrinterOut.text(text);
                }

                @Override
                public void printQrCode(String code, int size, int errorLevel) {
                    PrinterOut.line("[QR:" + code + "]");
                }

                @Override
                public void printBarCode(String code, int symbology, int height, int width, int textPosition) {
                    PrinterOut.line("[BARCODE:" + code + "]");
                }

                @Override
                public void printBitmap(Bitmap bitmap, int mode) {
                    PrinterOut.image(bitmap.getWidth(), bitmap.getHeight());
                }

                @Override
                public void cutPaper(int mode, int distance) {
                    PrinterOut.line("[CUT]");
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
// The stand-in printer service queues what a transaction is given and prints it into stubs.PrinterOut on
// commit.
package com.histonepos.npsdk.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import stubs.PrinterOut;

public interface IPrinterService extends IInterface {
    void setConfig(Bundle config) throws RemoteException;

    void registerStatusListener(IPrinterStatusListener listener) throws RemoteException;

    void unRegisterStatusListener() throws RemoteException;

    void beginTranscation() throws RemoteException;

    int endTranscation() throws RemoteException;

    void commit(int token) throws RemoteException;

    void addCommand(byte[] command) throws RemoteException;

    void addQRCode(String code, int size) throws RemoteException;

    void addBarcode(String code) throws RemoteException;

    void addImage(Bitmap bitmap) throws RemoteException;

    void addText(String text, int alignment) throws RemoteException;

    void addFeedLine(int lines) throws RemoteException;

    void addCut() throws RemoteException;

    void addTextSizeDouble() throws RemoteException;

    void addTextSizeNormal() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        static final String DESCRIPTOR = "com.histonepos.npsdk.printer.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPrinterService ? (IPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The device's printer service. */
    class StandIn extends Stub {
        private final List<Runnable> pending = new ArrayList<>();

        @Override
        public void setConfig(Bundle config) {
        }

        /**
         * The listener is never called, so the app gets no printer status change from this stub.
         */
        @Override
        public void registerStatusListener(IPrinterStatusListener listener) {
        }

        @Override
        public void unRegisterStatusListener() {
        }

        @Override
        public synchronized void beginTranscation() {
            pending.clear();
        }

        /**
         * The token is always 1 and commit ignores its argument, so any token prints the queued
         * steps.
         */
        @Override
        public int endTranscation() {
            return 1;
        }

        @Override
        public synchronized void commit(int token) {
            for (Runnable step : pending) {
                step.run();
            }
            pending.clear();
        }

        @Override
        public synchronized void addCommand(byte[] command) {
            byte[] copy = command.clone();
            pending.add(() -> PrinterOut.escpos(copy));
        }

        @Override
        public synchronized void addQRCode(String code, int size) {
            pending.add(() -> PrinterOut.line("[QR:" + code + "]"));
        }

        @Override
        public synchronized void addBarcode(String code) {
            pending.add(() -> PrinterOut.line("[BARCODE:" + code + "]"));
        }

        @Override
        public synchronized void addImage(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            pending.add(() -> PrinterOut.image(width, height));
        }

        /**
         * Alignment is ignored; only the text goes to PrinterOut.
         */
        @Override
        public synchronized void addText(String text, int alignment) {
            pending.add(() -> PrinterOut.text(text));
        }

        /**
         * Feed lines and the text-size switches below are dropped, so nothing of them reaches
         * PrinterOut.
         */
        @Override
        public void addFeedLine(int lines) {
        }

        @Override
        public synchronized void addCut() {
            pending.add(() -> PrinterOut.line("[CUT]"));
        }

        @Override
        public void addTextSizeDouble() {
        }

        @Override
        public void addTextSizeNormal() {
        }
    }
}

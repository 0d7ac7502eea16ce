// Stand-in for the CCL printer service AIDL (com.cclyun.printApp): not served by any registry; only the
// members this app calls. Stub.asInterface gives the local Stub a binder carries, else the stand-in printer
// service behind the bound binder (StandInPrintService), which prints into stubs.PrinterOut.
package com.cclyun.printApp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrintAidlInterface extends IInterface {
    void printerInit(String mode) throws RemoteException;

    void setAlignment(int alignment) throws RemoteException;

    void setFontBold(int bold) throws RemoteException;

    void setFontSize(int width, int height) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printAndFeedLines(int lines) throws RemoteException;

    void cutPaper() throws RemoteException;

    void printFinish() throws RemoteException;

    void setPrintQRCode(String code, int size, int width, int errorLevel, int alignment, int mode) throws RemoteException;

    void printBitmap(int width, BitmapInfo bitmapInfo) throws RemoteException;

    void setPrintBarcode(int type, int height, int hriPosition, int width, int left, String code, int alignment) throws RemoteException;

    abstract class Stub extends Binder implements PrintAidlInterface {
        static final String DESCRIPTOR = "com.cclyun.printApp.PrintAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrintAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrintAidlInterface) {
                return (PrintAidlInterface) local;
            }
            return new StandInPrintService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

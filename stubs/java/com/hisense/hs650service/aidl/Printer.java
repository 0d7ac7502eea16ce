// Stand-in for the Hisense HS650 service AIDL (com.hisense.hs650service.aidl): not served by any registry;
// only the members this app calls.
package com.hisense.hs650service.aidl;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface Printer extends IInterface {
    void printerConfig(int baudRate, int mode, boolean flowControl) throws RemoteException;

    void initPrinter(int mode) throws RemoteException;

    void closePrinter() throws RemoteException;

    void printQR(String code, int size) throws RemoteException;

    void printBar(String code) throws RemoteException;

    void printImage(Bitmap bitmap, int alignment) throws RemoteException;

    void printTextStr(String text, int alignment, int size) throws RemoteException;

    void cutPaper() throws RemoteException;

    int printStatus() throws RemoteException;
}

// Stand-in for the Sunmi built-in printer SDK (com.sunmi.peripheral.printer): not served by any registry; only
// the members this app calls.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface SunmiPrinterService {
    void printText(String text, InnerResultCallback callback) throws RemoteException;

    void printQRCode(String code, int moduleSize, int errorLevel, InnerResultCallback callback) throws RemoteException;

    void printBarCode(String code, int symbology, int height, int width, int textPosition, InnerResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;
}

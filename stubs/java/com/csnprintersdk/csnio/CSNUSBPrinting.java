// Stand-in for the CSN printer SDK (com.csnprintersdk.csnio): not served by any registry; only the members
// this app calls.
// Open() opens the given USB device through the UsbManager; it reports OnOpen when that works (and
// stubs.PrinterOut.present() is not false), else OnOpenFailed.
package com.csnprintersdk.csnio;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.csnprintersdk.csnio.csnbase.CSNIOCallBack;

import stubs.PrinterOut;

public class CSNUSBPrinting {
    private CSNIOCallBack callBack;
    private UsbDeviceConnection connection;

    public void SetCallBack(CSNIOCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean Open(UsbManager usbManager, UsbDevice usbDevice, Context context) {
        UsbDeviceConnection opened = PrinterOut.present() && usbDevice != null ? usbManager.openDevice(usbDevice) : null;
        synchronized (this) {
            connection = opened;
        }
        if (callBack != null) {
            if (opened != null) {
                callBack.OnOpen();
            } else {
                callBack.OnOpenFailed();
            }
        }
        return opened != null;
    }

    public void Close() {
        UsbDeviceConnection closing;
        synchronized (this) {
            closing = connection;
            connection = null;
        }
        if (closing != null) {
            closing.close();
            if (callBack != null) {
                callBack.OnClose();
            }
        }
    }

    synchronized boolean isOpen() {
        return connection != null;
    }
}

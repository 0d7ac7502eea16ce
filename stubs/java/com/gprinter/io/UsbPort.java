// Stand-in for the Gprinter (Jiabo) printer SDK (com.gprinter): not served by any registry; only the members this
// app calls.
// openPort() opens the USB device through the UsbManager (and needs stubs.PrinterOut.present()) and reports
// onSuccess or onFailure; the ESC/POS bytes written to the open port are printed into stubs.PrinterOut; the
// status of an open port is 0 (normal).
package com.gprinter.io;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

import java.io.IOException;
import java.util.Vector;

import stubs.PrinterOut;

public class UsbPort extends PortManager {
    private final PrinterDevices devices;
    private UsbDeviceConnection connection;

    public UsbPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        CallbackListener listener = devices.getCallbackListener();
        if (PrinterOut.present() && devices.getUsbDevice() != null && devices.getContext() != null) {
            UsbManager manager = (UsbManager) devices.getContext().getSystemService(Context.USB_SERVICE);
            connection = manager.openDevice(devices.getUsbDevice());
        }
        if (listener != null) {
            if (connection != null) {
                listener.onSuccess(devices);
            } else {
                listener.onFailure();
            }
        }
        return connection != null;
    }

    @Override
    public void writeDataImmediately(Vector<Byte> data) throws IOException {
        if (connection == null) {
            throw new IOException("USB printer port is not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        PrinterOut.escpos(bytes);
    }

    @Override
    public Command getCommand() {
        return devices.getCommand();
    }

    @Override
    public int getPrinterStatus(Command command) throws IOException {
        if (connection == null) {
            throw new IOException("USB printer port is not open");
        }
        return 0;
    }
}

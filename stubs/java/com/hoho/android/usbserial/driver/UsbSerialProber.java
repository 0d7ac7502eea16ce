// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): not served by Maven Central (jitpack only);
// only the members this app calls.
// Probes the UsbManager's devices: an FTDI device (vendor 0x0403) gets a driver with one port per interface;
// other devices are not probed. No device attached gives an empty list.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private static final int VENDOR_FTDI = 0x0403;

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_FTDI) {
                drivers.add(new UsbSerialDriver(device));
            }
        }
        return drivers;
    }
}

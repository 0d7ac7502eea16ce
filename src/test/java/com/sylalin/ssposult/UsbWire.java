/*
 * Shadows UsbDeviceConnection for Robolectric. Bulk writes to a device whose first interface has
 * the printer class are passed to PrinterOut as ESC/POS bytes. Reads always fail.
 */
package com.sylalin.ssposult;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.PrinterOut;

/**
 * The host's USB wire (named in robolectric.properties): what the app sends to the USB printer
 * comes out on its paper (stubs.PrinterOut); the printer sends nothing back.
 */
@Implements(UsbDeviceConnection.class)
public class UsbWire extends ShadowUsbDeviceConnection {
    /**
     * The real connection being shadowed; its device is read from the private mDevice field.
     */
    @RealObject
    private UsbDeviceConnection connection;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            // Returning -1 makes every read from any device fail, so the app never receives bytes
            // back.
            return -1;
        }
        if (device.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
            // Only the bytes offset to offset+length are passed on; with offset 4 and length 10,
            // that is bytes 4 through 13.
            PrinterOut.escpos(Arrays.copyOfRange(buffer, offset, offset + length));
        }
        // The whole length is reported as sent, even for devices that are not printers, whose
        // bytes are dropped.
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // The overload without an offset sends from the start of the buffer.
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}

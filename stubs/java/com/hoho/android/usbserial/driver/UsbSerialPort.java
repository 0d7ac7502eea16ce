// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): not served by Maven Central (jitpack only);
// only the members this app calls.
// A port of an FTDI device: bulk transfers on its interface's endpoints; each USB packet read from the
// device starts with two FTDI status bytes, which read() drops. setParameters sends nothing.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;
    private static final int FTDI_STATUS_BYTES = 2;

    private final UsbSerialDriver driver;
    private final int interfaceIndex;
    private UsbDeviceConnection connection;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;

    UsbSerialPort(UsbSerialDriver driver, int interfaceIndex) {
        this.driver = driver;
        this.interfaceIndex = interfaceIndex;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    public void open(UsbDeviceConnection usbDeviceConnection) throws IOException {
        if (interfaceIndex >= driver.getDevice().getInterfaceCount()) {
            throw new IOException("USB device has no interface " + interfaceIndex);
        }
        UsbInterface usbInterface = driver.getDevice().getInterface(interfaceIndex);
        if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
            throw new IOException("could not claim USB interface " + interfaceIndex);
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
        }
        if (readEndpoint == null || writeEndpoint == null) {
            throw new IOException("USB interface " + interfaceIndex + " has no bulk endpoints");
        }
        connection = usbDeviceConnection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
    }

    public void write(byte[] data, int timeoutMillis) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        int written = 0;
        while (written < data.length) {
            byte[] chunk = java.util.Arrays.copyOfRange(data, written, data.length);
            int n = connection.bulkTransfer(writeEndpoint, chunk, chunk.length, timeoutMillis);
            if (n <= 0) {
                throw new IOException("USB write failed after " + written + " of " + data.length + " bytes");
            }
            written += n;
        }
    }

    /** Reads what the device sent (status bytes dropped); 0 when nothing came in the time. */
    public int read(byte[] buffer, int timeoutMillis) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        int packetSize = Math.max(FTDI_STATUS_BYTES + 1, readEndpoint.getMaxPacketSize());
        byte[] raw = new byte[buffer.length + (buffer.length / packetSize + 1) * FTDI_STATUS_BYTES];
        int n = connection.bulkTransfer(readEndpoint, raw, raw.length, timeoutMillis);
        int length = 0;
        for (int packet = 0; packet < Math.max(0, n); packet += packetSize) {
            int from = packet + FTDI_STATUS_BYTES;
            int to = Math.min(n, packet + packetSize);
            for (int i = from; i < to && length < buffer.length; i++) {
                buffer[length++] = raw[i];
            }
        }
        return length;
    }
}

// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): not served by Maven Central (jitpack only);
// only the members this app calls.
// A port of an FTDI serial board, with the board behind it: the bag dispenser. What is written to it is
// appended, a frame a line in hex, to the file of system property "stub.usbserial.out" (default
// <java.io.tmpdir>/stub-usbserial.txt). The board answers its 9-byte frames AA BB 09 <type> ... FF:
// a dispense (type 05, bin, count) with type 06 (bin, count given out, jam flag, empty flag) after system
// property "stub.bag": "out" (the default, the bags come out), "jam" or "empty"; a reset (0B) with 0C 01.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UsbSerialPort {
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final UsbSerialDriver driver;
    private final int interfaceIndex;
    private UsbDeviceConnection connection;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    UsbSerialPort(UsbSerialDriver driver, int interfaceIndex) {
        this.driver = driver;
        this.interfaceIndex = interfaceIndex;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    public void open(UsbDeviceConnection usbDeviceConnection) throws IOException {
        if (interfaceIndex >= driver.getDevice().getInterfaceCount()
                || !usbDeviceConnection.claimInterface(driver.getDevice().getInterface(interfaceIndex), true)) {
            throw new IOException("could not claim USB interface " + interfaceIndex);
        }
        connection = usbDeviceConnection;
    }

    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        connection.releaseInterface(driver.getDevice().getInterface(interfaceIndex));
        connection = null;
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
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        try (FileWriter out = new FileWriter(new File(System.getProperty("stub.usbserial.out",
                new File(System.getProperty("java.io.tmpdir"), "stub-usbserial.txt").getPath())), true)) {
            out.write(hex + "\n");
        }
        if (data.length == 9 && data[0] == (byte) 0xAA && data[1] == (byte) 0xBB && data[3] == 0x05) {
            String bag = System.getProperty("stub.bag", "out");
            boolean jam = bag.equals("jam"), empty = bag.equals("empty");
            replies.add(new byte[]{(byte) 0xAA, (byte) 0xBB, 9, 6, data[4], jam || empty ? 0 : data[5],
                    (byte) (jam ? 1 : 0), (byte) (empty ? 1 : 0), (byte) 0xFF});
        } else if (data.length == 9 && data[0] == (byte) 0xAA && data[1] == (byte) 0xBB && data[3] == 0x0B) {
            replies.add(new byte[]{(byte) 0xAA, (byte) 0xBB, 9, 0x0C, 1, 0, 0, 0, (byte) 0xFF});
        }
    }

    /** Reads what the board answered; 0 when nothing came in the time. */
    public int read(byte[] buffer, int timeoutMillis) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        byte[] reply;
        try {
            reply = replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (reply == null) {
            return 0;
        }
        System.arraycopy(reply, 0, buffer, 0, reply.length);
        return reply.length;
    }
}

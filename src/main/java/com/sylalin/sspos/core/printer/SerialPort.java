package com.sylalin.sspos.core.printer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial port device file (e.g. /dev/ttyS1) opened raw at the given baud rate by the native
 * library serial_port, and read and written through the streams on its descriptor.
 */
public class SerialPort {

    static {
        System.loadLibrary("serial_port");
    }

    private FileDescriptor mFd;
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    /**
     * @param flags extra open(2) flags, 0 for none
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        mFd = open(device.getAbsolutePath(), baudrate, flags);
        if (mFd == null) {
            throw new IOException("cannot open " + device.getAbsolutePath() + " at " + baudrate);
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    public FileInputStream getInputStream() {
        return mFileInputStream;
    }

    public FileOutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /** Opens the device, sets it raw at baudrate; null when it cannot. */
    private static native FileDescriptor open(String path, int baudrate, int flags);

    /** Closes the descriptor held in mFd. */
    public native void close();
}

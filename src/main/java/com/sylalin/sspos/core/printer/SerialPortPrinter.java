/*
 * Sends printer bytes to a serial device file. The constructor logs the devices SerialPortFinder
 * lists, then opens the given path at the given baud and keeps the port's output stream. If that
 * fails, mOut stays null and Open returns false. Every send method writes to mOut and flushes at
 * once, catching and logging any exception, so after a failed open each call ends in its catch
 * block and nothing is printed.
 */
package com.sylalin.sspos.core.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.sylalin.sspos.core.util.ESCUtil;
import com.sylalin.sspos.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * 串口打印机
 */
public class SerialPortPrinter extends PrintFun {

    private SerialPort mSerialPort;
    private FileOutputStream mOut;

    /**
     * True if the port opened in the constructor is available.
     */
    @Override
    public boolean Open() {
        return mOut != null;
    }

    /**
     * 构造打印函数方法
     *
     * @param context  应用程序上下文
     * @param deviceId 串口设备路径
     * @param baud     波特率
     */
    public SerialPortPrinter(Context context, String deviceId, int baud) {
        super(context);
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        // The device list only feeds the debug log; the port opened below does not depend on it.
        String[] entryValues = serialPortFinder.getAllDevices();
        for (String entryValue : entryValues) {
            Log.debug(entryValue);
        }
        try {
            mSerialPort = new SerialPort(new File(deviceId), baud,0);
            mOut = mSerialPort.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void SendData(byte[] buffer) {
        try {
            mOut.write(buffer);
            mOut.flush();
        } catch (Exception e) {
            android.util.Log.e("发送数据异常", e.getMessage(), e);
        }
    }


    @Override
    protected void PrintQrCode(String content) {
        try {
            mOut.write(ESCUtil.getPrintQRCode2(content, 300));
            mOut.flush();
        } catch (Exception e) {
            android.util.Log.e("发送数据异常", e.getMessage(), e);
        }
    }

    /**
     * 生成位图的打印序列
     *
     * @param bitmap 要打印的bitmap
     * @param print  置位模式字节的第 0 位
     * @param cut    置位模式字节的第 1 位
     */
    private static byte[] genBitmapCode(Bitmap bitmap, boolean print, boolean cut) {
        int temWidth = bitmap.getWidth();
        int temHeight = bitmap.getHeight();
        // Each row packs 8 pixels per byte, rounded up. A 385-pixel-wide image takes 49 bytes; the
        // loop covers 392 columns but skips the 7 past the edge, leaving their bits 0.
        int desWidth = (temWidth + 7) / 8;//每行字节数
        int desHeight = temHeight;
        temWidth = desWidth * 8;
        // Width in bytes and height in rows are each written as a low byte followed by a high
        // byte, so 300 rows give 0x2C, 0x01.
        byte[] bitmapinfo = {0x1D, 0x76, 0x30, 0x00, (byte) (desWidth & 0xFF),
                (byte) ((desWidth >> 8) & 0xFF), (byte) (desHeight & 0xFF), (byte) ((desHeight >> 8) & 0xFF)};
        int datSize = desWidth * desHeight;
        byte[] data = new byte[datSize];
        if (print)
            bitmapinfo[3] |= 1;
        if (cut)
            bitmapinfo[3] |= 2;
        for (int y = 0; y < temHeight; y++) {
            for (int x = 0; x < temWidth; x++) {
                if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
                    // Only the lowest byte of the ARGB pixel, the blue channel, is tested. A value
                    // below 0x80 sets the pixel's bit, with the most significant bit holding the
                    // leftmost pixel of each byte.
                    int posR = bitmap.getPixel(x, y) & 0xff;
                    if (posR < 0x80) {
                        data[y * desWidth + x / 8] |= 0x80 >> (x % 8);
                    }
                }
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(datSize + bitmapinfo.length);
        buffer.put(bitmapinfo);
        buffer.put(data);
        return buffer.array();
    }



    @Override
    public void printQrCode(Bitmap bitmap) {
        try {
            byte[] code = genBitmapCode(ESCUtil.convertGreyImgByFloyd(bitmap), true,true);
            mOut.write(code);
            mOut.flush();
        } catch (Exception e) {
            android.util.Log.e("发送数据异常", e.getMessage(), e);
        }
    }

    @Override
    protected void PrintBarCode(String content) {
        try {
            // All four settings fall in the ranges GetBarCodeBytes accepts, so none is replaced by
            // a default.
            mOut.write(GetBarCodeBytes(content, 8, 80, 2, 2));
            mOut.flush();
        } catch (Exception e) {
            android.util.Log.e("发送数据异常", e.getMessage(), e);
        }
    }


    /**
     * 关闭设备打印端口
     */
    @Override
    public void Close() {
        try {
            // Each stream or port is closed only if it was created, so Close also works after a
            // failed open.
            if (mOut != null) {
                mOut.close();
            }
            if (mSerialPort != null) {
                mSerialPort.close();
            }
        } catch (Exception ex) {
            android.util.Log.d("关闭串口异常", ex.getMessage());
        }
    }
}

/*
 * Drives a receipt printer over USB host mode, turning PrintFun's print requests into raw command
 * bytes written to a bulk OUT endpoint. Open finds the device by vendor and product id and
 * requests permission if it is missing; once permission exists, Open claims interface 0 and
 * records its bulk endpoints. Without that connection the send methods do nothing and ReadData
 * returns -2. getPrinterStatus uses ReadData to write a status request and read the reply, and
 * checkStatus reduces that reply to one code.
 */
package com.sylalin.sspos.core.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sylalin.sspos.core.util.ESCUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class USBPrinter extends PrintFun {
    private UsbManager mUsbManager;
    private UsbDevice mDevice;
    private UsbDeviceConnection mDeviceConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpoint;
    private UsbEndpoint mReadEndpoint;
    private int mProductId;
    private int mVendorId;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.sylalin.sspos.printer.USB_PERMISSION";

    private ArrayList<UsbDevice> mUsbDevices = new ArrayList<>();

    /**
     * Lets Open register the receiver at most once and lets Close unregister only what was
     * registered.
     */
    private boolean mReceiverRegistered = false;


    // USB权限请求结果的广播接收器，收到后不做处理
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }


    };


    public USBPrinter(Context ctx, int nProductId, int nVendorId) {
        super(ctx);
        mProductId = nProductId;
        mVendorId = nVendorId;
    }

    /**
     * Returns false when no matching device is attached, when permission is not yet granted, when
     * the device has no interface, or when opening or claiming fails. The receiver does nothing,
     * so after a permission request the caller has to call Open again.
     */
    public boolean Open() {
        boolean bResult = false;
        try {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (mUsbManager != null) {

                // mUsbDevices is refilled from the current device list on each Open call. The
                // first matching id pair wins.
                mUsbDevices.clear();
                for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
                    mUsbDevices.add(usbDevice);
                }

                if (mUsbDevices.size() > 0) {
                    for (UsbDevice usbDevice : mUsbDevices) {
                        if (usbDevice.getProductId() == mProductId
                                && usbDevice.getVendorId() == mVendorId) {
                            mDevice = usbDevice;
                            break;
                        }

                    }
                }
                if (mDevice != null) {
                    // This branch only issues the permission request and leaves bResult false, so
                    // no connection is made on this call.
                    if (!mUsbManager.hasPermission(mDevice)) {
                        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                                new Intent(ACTION_USB_PERMISSION), 0);
                        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                        if (!mReceiverRegistered) {
                            mContext.registerReceiver(usbReceiver, filter);
                            mReceiverRegistered = true;
                        }
                        mUsbManager.requestPermission(mDevice, mPermissionIntent);
                    } else {

                        if (mDevice.getInterfaceCount() == 0) {
                            return false;
                        }
                        mInterface = mDevice.getInterface(0);
                        // When interface 0 lists several bulk endpoints in one direction, the last
                        // one listed is kept.
                        for (int index = 0; index < mInterface.getEndpointCount(); index++) {
                            UsbEndpoint ep = mInterface.getEndpoint(index);
                            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                    && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                mEndpoint = ep;
                            } else if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                    && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                mReadEndpoint = ep;
                            }
                        }

                        mDeviceConnection = mUsbManager.openDevice(mDevice);
                        if (mDeviceConnection != null
                                && mDeviceConnection.claimInterface(mInterface, true)) {
                            bResult = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            bResult = false;
            ex.printStackTrace();
        }

        return bResult;

    }


    public void Close() {
        super.Close();
        try {
            if (mDeviceConnection != null) {
                mDeviceConnection.releaseInterface(mInterface);
                mDeviceConnection.close();
            }
            if (mReceiverRegistered) {
                // The flag is cleared before unregistering, so a failing unregister still leaves
                // it false and a later Close does not try again.
                mReceiverRegistered = false;
                mContext.unregisterReceiver(usbReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so that calls from different threads reach the single OUT endpoint one at a
     * time; the timeout passed is 0 and the transferred count is not checked.
     */
    protected synchronized void SendData(byte[] data) {
        try {
            if (mDeviceConnection != null && mEndpoint != null) {
                mDeviceConnection.bulkTransfer(mEndpoint, data, data.length, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes inData, then waits up to 100 ms for the reply and returns bulkTransfer's result: the
     * number of bytes read into outData, or a negative value on failure. It returns -2 when the
     * device is not open or either endpoint is missing.
     */
    public int ReadData(byte[] inData, byte[] outData) {
        int rst = -2;
        if (mDeviceConnection == null || mEndpoint == null
                || mReadEndpoint == null) {
            return rst;
        }
        SendData(inData);
        rst = mDeviceConnection.bulkTransfer(mReadEndpoint, outData,
                outData.length, 100);
        return rst;
    }

    protected void PrintQrCode(String content) {
        // Centers the code and then restores left alignment, so the text that follows prints
        // left-aligned whatever alignment was set before.
        setAlign(1);
        SendData(ESCUtil.getPrintQRCode2(content, 300));
        setAlign(0);
    }

    public void printQrCode(Bitmap bmp) {
        setAlign(1);
        SendData(genBitmapCode(ESCUtil.convertGreyImgByFloyd(bmp),true,true));
        setAlign(0);
    }

    /**
     * Builds a raster command made of an 8-byte header followed by one bit per pixel, row by row,
     * with the most significant bit leftmost. For example, a 100 by 300 bitmap pads each row to
     * 104 dots, giving widthBytes 13, head[4..5] = 13, 0 and head[6..7] = 44, 1.
     */
    private static byte[] genBitmapCode(Bitmap bit, boolean isDoubleWidth, boolean isDoubleHeight) {
        int width, height;

        width = bit.getWidth();
        height = bit.getHeight();
        //每行宽度补齐到8的倍数后的字节数
        int tmp = (width + 7) / 8 * 8;

        int widthBytes = tmp / 8;

        byte[] head = new byte[8];

        head[0] = (byte) 0x1D;
        head[1] = (byte) 0x76;
        head[2] = (byte) 0x30;
        head[3] = (byte) 0x00;
        head[4] = (byte) (widthBytes & 0xFF);
        head[5] = (byte) ((widthBytes >> 8) & 0xFF);
        head[6] = (byte) (height & 0xFF);
        head[7] = (byte) ((height >> 8) & 0xFF);

        // Bit 0 of head[3] carries the double-width flag and bit 1 carries the double-height flag.
        head[3] |= ((isDoubleWidth ? 1 : 0) << 0);//0000-0001
        head[3] |= ((isDoubleHeight ? 1 : 0) << 1);//0000-0010


        byte[] data = new byte[widthBytes * height];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int color = bit.getPixel(j, i);
                int blue = color & 0xFF;
                // Only the blue channel is tested, and a value below 128 prints as a dot. In the
                // 13-byte example, pixel j = 10 of row i sets 0x80 >> 2 = 0x20 in data[i * 13 +
                // 1].
                if (blue < 128) {
                    //从高位到低位依次为:1000 0000
                    int wn = j / 8;
                    data[i * widthBytes + wn] |= (0x80 >> (j % 8));
                }
            }
        }

        ByteBuffer buffer = ByteBuffer.allocate(head.length + data.length);
        buffer.put(head);
        buffer.put(data);
        return buffer.array();
    }

    protected void PrintBarCode(String content) {
        setAlign(1);
        SendData(GetBarCodeBytes(content, 0x08, 0x50, 0x02, 2));
        setAlign(0);
    }


    /**
     * Returns -1 whenever ReadData gives 0 or less, including -2 when the device is not open. A
     * short reply leaves the unfilled response bytes at 0 when checkStatus reads them.
     */
    public long getPrinterStatus() {
        byte[] response = new byte[4];
        // 0-3 分别代表了不同的状态   response[0]最常找的问题是打印机脱机
        // 开盖，卡纸，切刀未复位等情况；
        int status = ReadData(getStatus(), response);

        if (status > 0) {
            return checkStatus(response);

        } else {
            return -1;
        }
    }

    /**
     * 打印机两倍字高
     */
    public void setPrint2Y() {
        // On a device whose model is rk3288, this class uses its own size command;
        // setSizeChinese(1, 0, 0, 0) gives a size byte of 1 * 8 = 8.
        if (Build.MODEL.equalsIgnoreCase("rk3288")) {
            SendData(setSizeChinese(1, 0, 0, 0));
        } else {
            super.setPrint2Y();
        }
    }

    /**
     * 打印机原始字高
     */
    public void setPrint1Y() {
        if (Build.MODEL.equalsIgnoreCase("rk3288")) {
            // The rk3288 path sends setSizeChinese(0, 0, 0, 1), whose size byte is 1.
            SendData(setSizeChinese(0, 0, 0, 1));
        } else {
            super.setPrint1Y();
        }
    }

    private byte[] getStatus() {
        try {
            byte[] bb = new byte[]{0x10, 0x04, 0x01, 0x10, 0x04, 0x02, 0x10,
                    0x04, 0x03, 0x10, 0x04, 0x04};
            return bb;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * The checks run in a fixed order and the first match decides the result, so codes 2 to 8 each
     * report one condition and 0 means no check matched. For example, statusByte[0] = 0x16 with
     * statusByte[1] = 0x04 returns 3 without reading the last two bytes.
     */
    public int checkStatus(byte[] statusByte) {
        int status = 0x00;
        int res = statusByte[0] & 0x16;
        if (res != 0x16) // 打印机脱机
            return 2;

        res = statusByte[1] & 0x04;
        if (res == 0x04) { // 0x04代表上盖开, 0x00代表上盖合上; table [1]
            return 3;
        }
        res = statusByte[2] & 0x08;
        if (res == 0x08)
            return 4; // 卡纸
        res = statusByte[2] & 0x40;
        if (res == 0x40)
            return 5; // 请切纸
        res = statusByte[2] & 0x20;
        if (res == 0x20) {// table[3] 0x60代表钱箱开，0x40代表前盖开
            return 6;
        }
        res = statusByte[3] & 0x60;
        if (res == 0x60) {
            return 7; // 钱箱开,前盖开
        }
        res = statusByte[3] & 0x0C;
        if (res == 0x0C) { // 表示初始化状态
            return 8;
        }
        return status;
    }

    //布局打印
    public void setAlign(int align) {
        // Any align other than 0, 1 or 2 leaves data null; SendData's catch then absorbs the
        // resulting exception and nothing is sent.
        byte[] data = null;
        switch (align) {
            case 0:
                // 左对齐
                data = ESCUtil.alignLeft();
                break;
            case 1:
                // 居中对齐
                data = ESCUtil.alignCenter();
                break;
            case 2:
                // 右对齐
                data = ESCUtil.alignRight();
                break;
        }
        SendData(data);
    }

    /**
     * Clamps the first three flags to at most 1 and packs them with bold into one byte, weighted
     * height 8, width 4, underline 128 and bold 1. That byte follows two fixed leading bytes.
     */
    private byte[] setSizeChinese(int isHeight, int isWidth, int under, int bold) {
        // 字体样张指令
        byte tmp = 28;
        byte data2 = 33;

        if (isHeight > 1) {
            isHeight = 1;
        }
        if (isWidth > 1) {
            isWidth = 1;
        }
        if (under > 1) {
            under = 1;
        }
        int temp = isHeight * 8 + isWidth * 4 + under * 128 + bold * 1;
        byte fnt = (byte) temp;
        byte[] commStr = new byte[3];
        commStr[0] = tmp;
        commStr[1] = data2;
        commStr[2] = fnt;
        return commStr;
    }
}

/*
 * Finds an attached USB printer by the product and vendor ids given to the constructor, opens it
 * through the PrinterInstance library, and prints text, barcodes, QR codes, images and cuts
 * through that instance. If USB permission is already held, Open connects at once. Otherwise it
 * registers a broadcast receiver and asks for permission, and the receiver connects once a grant
 * arrives for the same device. The device, the printer instance and the device name are static, so
 * every SpPrinter shares them and they outlive any one instance.
 */
package com.sylalin.ssposult.printer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.printer.sdk.Barcode;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.utils.Utils;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.printer.PrintFun;

import java.util.Collection;

public class SpPrinter extends PrintFun {
    /**
     * The same action names the PendingIntent passed to requestPermission and the receiver's
     * filter, so the system's answer comes back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    public static String devicesName = "未知设备";
    public static PrinterInstance myPrinter;
    private static UsbDevice mUSBDevice;
    /**
     * It is registered only by Open when permission is missing. It unregisters itself on the first
     * permission broadcast, so each request gets a single answer.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    mContext.unregisterReceiver(mUsbReceiver);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // It connects only when permission was granted and the reported device equals
                    // the one doDiscovery found; a denial or a different device is logged instead.
                    // The default of false means a missing grant extra counts as a denial.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && mUSBDevice.equals(usbDevice)) {
                        myPrinter.openConnection();
                    } else {
                        DbLog.writeLog("方派SP-RME3打印", "", "USB授权失败");
                    }
                }
            }
        }
    };
    private int mProductId;
    private int mVendorId;
    private Activity context;

    public SpPrinter(Context context, final int productId,
                     final int vendorId) {
        super(context);
        mProductId = productId;
        mVendorId = vendorId;
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException here.
        this.context = (Activity) context;
    }

    @Override
    public boolean Open() throws Exception {
        /* 注册Receiver来获取USB权限 */
        UsbManager mUSBManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        {
            doDiscovery(mUSBManager);
            // Open returns false only when no attached device matches both ids. When permission
            // still has to be asked, it returns true before any connection exists.
            if (mUSBDevice == null) {
                DbLog.writeLog("方派SP-RME3打印", "", "未找到USB设备");
                return false;
            }
            myPrinter = PrinterInstance.getPrinterInstance(mContext, mUSBDevice, null);
            // 获取设备名称
            devicesName = mUSBDevice.getDeviceName();
            if (mUSBManager.hasPermission(mUSBDevice)) {
                myPrinter.openConnection();
            } else {
                // The system answers requestPermission by broadcasting this intent with
                // EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED added, and mUsbReceiver reads both of
                // these.
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                mContext.registerReceiver(mUsbReceiver, filter);
                mUSBManager.requestPermission(mUSBDevice, mPermissionIntent);
            }
        }
        return true;
    }

    @Override
    protected void SendData(byte[] data) {
        myPrinter.sendBytesData(data);
    }

    @Override
    protected void PrintQrCode(String text) {
        myPrinter.setPrinter(13, 1);
        // The QR code and the barcode both set setPrinter(13, 1) first; they differ only in the
        // Barcode type byte and the size arguments.
        Barcode qrcode = new Barcode((byte) 102, 2, 3, 6, text);
        myPrinter.printBarCode(qrcode);
    }

    @Override
    protected void PrintBarCode(String text) {
        myPrinter.setPrinter(13, 1);
        Barcode qrcode = new Barcode((byte) 73, 2, 150, 2, text);
        myPrinter.printBarCode(qrcode);
    }

    @Override
    public void printQrCode(Bitmap bitmap) {
        //图片宽于纸宽时按纸宽缩放
        bitmap = bitmap.getWidth() > PrinterConstants.paperWidth ? Utils.zoomImage(bitmap, PrinterConstants.paperWidth, 0) : bitmap;
        myPrinter.printImage(bitmap, PrinterConstants.PAlign.NONE, 0, 128);
    }

    @Override
    public boolean SendLineText(String text) {
        // initPrinter and setFont at the start of each text call clear any mode left by a previous
        // call. Every text method also ends with setPrinter(1, 0) after the text.
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 1);
        myPrinter.printText(text);
        myPrinter.setPrinter(1, 0);
        return true;
    }

    @Override
    public boolean PrintCenterString(String text) {
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 1);
        myPrinter.printText(text);
        myPrinter.setPrinter(1, 0);
        return true;
    }

    @Override
    public boolean PrintLeftString(String text) {
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        // The sequence is the same as in SendLineText and PrintCenterString, except that
        // setPrinter(13, ...) is passed 0 instead of 1.
        myPrinter.setPrinter(13, 0);
        myPrinter.printText(text);
        myPrinter.setPrinter(1, 0);
        return true;
    }

    @Override
    public boolean PrintTitle(String text) {
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 1);
        myPrinter.printText(text);
        myPrinter.setPrinter(1, 0);
        return true;
    }

    @Override
    protected boolean Print2LeftString(String leftTxt, String rightTxt) {
        // initPrinter runs once, and then the two parts are printed as separate texts. The left
        // part uses setPrinter(13, 0) and the right part uses setPrinter(13, 2), each followed by
        // setPrinter(1, 0).
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 0);
        myPrinter.printText(leftTxt);
        myPrinter.setPrinter(1, 0);
        myPrinter.setPrinter(13, 2);
        myPrinter.printText(rightTxt);
        myPrinter.setPrinter(1, 0);
        return true;
    }

    @Override
    public boolean PrintCut() {
        myPrinter.cutPaper(66, 50);
        return true;
    }

    @Override
    public void Close() {
        super.Close();
        // myPrinter is set only in Open, so every print method needs an earlier Open that found a
        // device.
        if (myPrinter != null) {
            myPrinter.closeConnection();
        }
    }

    /**
     * Scans the attached USB devices and keeps the first one whose product and vendor ids both
     * match. When none matches, mUSBDevice keeps its old value, which is null unless an earlier
     * Open set it.
     */
    private void doDiscovery(UsbManager manager) {
        Collection<UsbDevice> deviceList = manager.getDeviceList().values();
        for (UsbDevice device : deviceList) {
            int pid = device.getProductId();
            int vid = device.getVendorId();
            if ((pid == mProductId) && (vid == mVendorId)) {
                mUSBDevice = device;
                break;
            }
        }
    }
}

/*
 * Lists attached USB devices whose vendor and product IDs are on a fixed allow-list, finds a
 * device by its system name, and opens an ESC-command USB port to a chosen device.
 * getUsbDeviceList or getUsbDeviceFromName supplies the UsbDevice that init then opens. init
 * stores the port in the shared Global.mPort and registers this object as the listener. The
 * listener callbacks keep ApplicationEx.jbPrinterIsContent and the database log in step with the
 * connection state.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.UsbPort;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.ssposult.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrintUtil implements CallbackListener {

    /**
     * Only getUsbDeviceList assigns this field; getUsbDeviceFromName fetches its own local
     * UsbManager instead.
     */
    static UsbManager manager;
    /**
     * Static and refilled on each getUsbDeviceList call, which returns this same list object.
     */
    private static List<String> mDeviceAddress = new ArrayList<>();

    /**
     * 根据USB设备名称，查询出USB设备
     */
    public static UsbDevice getUsbDeviceFromName(Context context, String usbDeviceName) {
        UsbManager usbManager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        // The map is keyed by device name, so a name that matches no attached device gives null.
        return usbDeviceList.get(usbDeviceName);
    }

    public static List<String> getUsbDeviceList(Context context) {
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The list is cleared first so entries from an earlier scan don't survive. A list a caller
        // kept from an earlier call changes too, since it is the same object.
        mDeviceAddress.clear();
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // With no attached devices at all, the result is one placeholder text entry. If devices
        // are attached but none passes the ID check, the result is an empty list.
        if (deviceList.size() > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();
                String szName = usbDevice.getDeviceName();
                // Devices are listed by their system device name, which getUsbDeviceFromName
                // accepts as its lookup key.
                if(checkUsbDevicePidVid(usbDevice)){
                    mDeviceAddress.add(szName);
                }
            }
        } else {
            mDeviceAddress.add("无USB设备");
        }

        return mDeviceAddress;
    }

    /**
     * Returns true only when the vendor/product pair equals one of the fixed pairs. For example,
     * vendor 26728 passes with product 512 but fails with product 300.
     */
    static boolean checkUsbDevicePidVid(UsbDevice dev) {
        int Pid = dev.getProductId();
        int Vid = dev.getVendorId();
        return (Vid == 34918 && Pid == 256) ||
                ((Vid== 1137) && (Pid == 85)) ||
                ((Vid== 6790) && (Pid == 30084)) ||
                ((Vid== 26728) && (Pid == 256)) ||
                ((Vid== 26728) && (Pid == 512)) ||
                ((Vid== 26728) && (Pid == 256)) ||
                ((Vid== 26728) && (Pid == 768)) ||
                ((Vid== 26728) && (Pid == 1024)) ||
                ((Vid== 26728) && (Pid == 1280)) ||
                ((Vid== 26728) && (Pid == 1536));
    }


    /**
     * Returns 0 when the port opens and -1 otherwise. The new port replaces Global.mPort whether
     * or not it opens, and later connection changes arrive through this object's callbacks.
     */
    public int init(Context context,UsbDevice mUsbDevice) {
        int ret = -1;
        PrinterDevices printerDevices = new PrinterDevices.Build()
                .setContext(context)
                .setConnMethod(ConnMethod.USB)//设置连接方式
                .setUsbDevice(mUsbDevice)
                .setCommand(Command.ESC)//设置打印的指令
                .setCallbackListener(this)
                .build();
        Global.mPort = new UsbPort(printerDevices);
        if(Global.mPort.openPort()){
            ret = 0;
        }
        return ret;
    }

    @Override
    public void onSuccess(PrinterDevices printerDevices) {
        // Sets the shared flag that marks the printer as connected.
        ApplicationEx.jbPrinterIsContent = true;
        DbLog.writeLog("打印","", "佳博打印机连接成功");
    }

    @Override
    public void onFailure() {
        // Failure and disconnect both clear the same shared flag, so code reading it stops
        // treating the printer as connected.
        ApplicationEx.jbPrinterIsContent = false;
        DbLog.writeLog("打印","", "佳博打印连接失败");
    }

    @Override
    public void onReceive(byte[] bytes) {

    }

    @Override
    public void onDisconnect() {
        ApplicationEx.jbPrinterIsContent = false;
        DbLog.writeLog("打印","", "佳博打印机断开连接");
    }

    @Override
    public void onCheckCommand() {

    }

    @Override
    public void onConnecting() {

    }
}

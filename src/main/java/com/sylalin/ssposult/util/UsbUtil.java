/*
 * Obtains USB access for every attached device by asking for permission one device at a time, and
 * asks again whenever a new device is attached. requestUsbPermission must run first: it registers
 * both receivers and sets mUsbManager and mPermissionIntent, which the receivers then use. Each
 * permission reply advances a chain through mUsbDevices, and a refusal closes the activity.
 * toUnRegister removes the receivers and drops both the activity and the shared instance, while
 * showUsbInfo lists attached devices in a dialog.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类统一管理Usb相关的代码
 */
public class UsbUtil {

    /**
     * Private broadcast action that carries permission replies from requestPermission back to
     * usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.sylalin.USB_PERMISSION";

    private static UsbUtil instance;

    private Activity activity;

    private UsbManager mUsbManager;
    /**
     * Devices waiting in the permission chain; mUsbGrantDeviceIndex points at the device whose
     * reply is pending.
     */
    private ArrayList<UsbDevice> mUsbDevices = new ArrayList<>();
    private int mUsbGrantDeviceIndex = 0;
    private PendingIntent mPermissionIntent;

    public UsbUtil(Activity act) {
        activity = act;
    }

    /**
     * The activity is used only on the first call; later calls return the existing instance until
     * toUnRegister clears it.
     */
    public static UsbUtil getInstance(Activity act) {
        if (instance == null) {
            instance = new UsbUtil(act);
        }
        return instance;
    }

    /**
     * Logs the display metrics and device IDs, and shows a dialog with device and build details
     * only when at least one device is attached.
     */
    public void showUsbInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.debug("dpi: " + dm.densityDpi + " pixels: " + dm.widthPixels + "x" + dm.heightPixels);
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            ArrayList<UsbDevice> devices = new ArrayList<>(manager.getDeviceList().values());
            if (devices.size() > 0) {
                String deviceInfo = "";
                for (UsbDevice device : devices) {
                    deviceInfo += "usb:productId:" + device.getProductId() + " vendorId:" + device.getVendorId() + "\n";
                    Log.debug("usb:productId:" + device.getProductId() + " vendorId:" + device.getVendorId());
                }
                SylalinAlertDialog.show(activity, "检测到USB设备", deviceInfo + "brand:" + Build.BRAND + "\n" + "model:" + Build.MODEL + "\n" + "device:" + Build.DEVICE + "\n" + "MANUFACTURER:" + Build.MANUFACTURER + "\n" + "BOOTLOADER:" + Build.BOOTLOADER);
            }
        }
    }

    public void requestUsbPermission() {
        // One pending intent serves both the initial chain and later attach requests, so every
        // reply arrives at usbReceiver.
        try {
            // request usb permission
            mPermissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            activity.registerReceiver(usbReceiver, filter);

            //监听otg插入 拔出
            IntentFilter usbDeviceStateFilter = new IntentFilter();
            usbDeviceStateFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            usbDeviceStateFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//监听otg插入
            usbDeviceStateFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//监听otg播出
            activity.registerReceiver(usbStateReceiver, usbDeviceStateFilter);

            mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
            if (mUsbManager != null) {
                HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
                // Devices are appended, not replaced, and the index is reset so the chain starts
                // from the first entry. Only that first device is asked here; the rest are asked
                // from usbReceiver.
                mUsbDevices.addAll(deviceMap.values());

                Log.debug("usb devices size:" + mUsbDevices.size());
                mUsbGrantDeviceIndex = 0;
                if (mUsbDevices.size() > 0) {
                    UsbDevice device = mUsbDevices.get(0);
                    Log.debug("request usb device permission, deviceId:" + device.getDeviceId() + " deviceClass:" + device.getDeviceClass() + String.format(" productId:0x%x", device.getProductId()) + String.format(" vendorId:0x%x", device.getVendorId()));
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    // Replies are handled one at a time under the receiver's own lock.
                    synchronized (this) {
                        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        if (granted) {
                            // Each grant of the pending device advances to the next device; the
                            // chain stops once the index reaches the list size.
                            UsbDevice grantedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            // A grant advances the chain only when it is for the pending device.
                            // With three devices, grants for index 0, 1 and 2 raise the index to
                            // 1, 2 and 3. A grant for any other device, such as one asked from
                            // usbStateReceiver, leaves the chain unchanged.
                            if (mUsbGrantDeviceIndex < mUsbDevices.size() && mUsbDevices.get(mUsbGrantDeviceIndex).equals(grantedDevice)) {
                                mUsbGrantDeviceIndex++;
                                if (mUsbGrantDeviceIndex < mUsbDevices.size()) {
                                    UsbDevice device = mUsbDevices.get(mUsbGrantDeviceIndex);
                                    Log.debug("request usb device permission, deviceId:" + device.getDeviceId() + " deviceClass:" + device.getDeviceClass() + String.format(" productId:0x%x", device.getProductId()) + String.format(" vendorId:0x%x", device.getVendorId()));
                                    mUsbManager.requestPermission(device, mPermissionIntent);
                                }
                            }
                        } else {
                            // A refusal for any device shows a warning and finishes the activity.
                            SylalinAlertDialog.show(activity, "警告", "你禁止了程序访问USB设备的权限，这可能导致摄像头和打印机无法使用");
                            activity.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 监听otg插入 拔出
    private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only device attachment is acted on; accessory-attached and detached broadcasts
                // are received but ignored.
                if (action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {//接收已插入otg设备
                    try {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        Log.debug("request usb device permission, deviceId:" + device.getDeviceId() + " deviceClass:" + device.getDeviceClass() + String.format(" productId:0x%x", device.getProductId()) + String.format(" vendorId:0x%x", device.getVendorId()));
                        // Relies on requestUsbPermission having set mUsbManager and
                        // mPermissionIntent; any exception is caught and printed.
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Because the instance is cleared in finally, even when unregistering throws, the next
     * getInstance call builds a fresh helper bound to the activity it is given.
     */
    public void toUnRegister() {
        try {
            if (usbStateReceiver != null) {
                activity.unregisterReceiver(usbStateReceiver);
            }
            if (usbReceiver != null) {
                activity.unregisterReceiver(usbReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity = null;
            instance = null;
        }
    }
}

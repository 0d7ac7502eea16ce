/*
 * Calls hidden pairing and connection methods of BluetoothDevice by name through reflection, so
 * none of these calls is checked at compile time. The methods are independent and keep no state.
 * Each returns false when the target method is missing, inaccessible or throws, so a false result
 * cannot tell a refused request from an unavailable method.
 */
package com.szsicod.print.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.szsicod.print.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 蓝牙操作工具类
 */
public class BluetoothUtils {
    /**
     * 与设备配对
     */
    public static boolean createBond(BluetoothDevice btDevice) {
        // getMethod finds only public methods, inherited ones included. A missing method, an
        // inaccessible one or one that throws leaves the result false and is logged through
        // Logger.
        Class<?> btClass = btDevice.getClass();
        boolean returnValue = false;
        try {
            Method createBondMethod = btClass.getMethod("createBond");
            returnValue = (boolean) createBondMethod.invoke(btDevice);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return returnValue;
    }

    /**
     * 判断设备是否已连接
     */
    public static boolean isConnected(BluetoothDevice btDevice) {
        // Follows the same pattern as createBond: false covers both a disconnected device and a
        // missing or failing isConnected.
        Class<?> btClass = btDevice.getClass();
        boolean isConnected = false;
        try {
            Method createBondMethod = btClass.getMethod("isConnected");
            isConnected = (boolean) createBondMethod.invoke(btDevice);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return isConnected;
    }

    /**
     * 与设备解除配对
     */
    public static boolean removeBond(BluetoothDevice btDevice) {
        // Mirrors createBond; false also results when removeBond cannot be found or invoked.
        Class<?> btClass = btDevice.getClass();
        boolean returnValue = false;
        try {
            Method removeBondMethod = btClass.getMethod("removeBond");
            returnValue = (boolean) removeBondMethod.invoke(btDevice);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return returnValue;
    }

    /**
     * 设置配对PIN码
     */
    public static boolean setPin(BluetoothDevice btDevice, String str) {
        // Unlike the other methods, this one uses getDeclaredMethod, which searches only the
        // device's runtime class. The catch-all turns every failure, including a null PIN string,
        // into false.
        boolean returnValue = false;
        try {
            // 1.获取setPin方法
            Method removeBondMethod = btDevice.getClass().getDeclaredMethod("setPin", byte[].class);
            // 2.调用setPin方法进行配对...
            Object[] objects = new Object[1];
            // The PIN string becomes bytes in the platform default charset, and the array is
            // wrapped in Object[] so invoke passes it as the single byte[] argument.
            objects[0] = str.getBytes();
            returnValue = (boolean) removeBondMethod.invoke(btDevice, objects);
            // Logs the result with android.util.Log rather than Logger.
            Log.e("returnValue", "" + returnValue);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 取消用户输入，调用结果不返回，始终返回false
     */
    public static boolean cancelPairingUserInput(BluetoothDevice device)
            throws Exception {
        Class<?> btClass = device.getClass();
        try {
            // The invocation result is discarded. Only the three reflective exceptions are caught
            // and logged; other exceptions propagate to the caller.
            Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
            Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        return false;
    }

    /**
     * 取消配对过程
     */
    public static boolean cancelBondProcess(BluetoothDevice btDevice) {
        // Uses the raw Class type but otherwise follows createBond: false also covers a missing or
        // failing cancelBondProcess.
        Class btClass = btDevice.getClass();
        boolean returnValue = false;
        try {
            Method removeBondMethod = btClass.getMethod("cancelBondProcess");
            returnValue = (boolean) removeBondMethod.invoke(btDevice);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return returnValue;
    }
}

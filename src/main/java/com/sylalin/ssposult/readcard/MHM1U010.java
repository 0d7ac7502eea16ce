/*
 * Drives a USB contactless card reader to read one card block, and possibly the next one, then
 * hands the text back through a delegate. initUsb opens the first supported USB device that
 * already has permission and stores it in the static reader fields; it requests permission for
 * devices that lack it and skips them on that pass. readBlock runs on a worker thread and claims
 * the shared read/write state. It retries reconnect, card open and auth for up to 30 passes, then
 * posts the result on the main thread. open and close toggle the open flag that readBlock's loop
 * watches.
 */
package com.sylalin.ssposult.readcard;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.landenix.Reader;
import com.landenix.ReaderAndroidUsb;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.R;

/**
 * 明华M1读卡器
 */
public class MHM1U010 extends RFCardControl {

    /**
     * Action of the broadcast PendingIntent that UsbManager fires once a permission request is
     * answered.
     */
    private static final String ACTION_USB_PERMISSION = "com.sylalin.rfcard.mhmiu010.USB_PERMISSION";
    /**
     * Static, so the opened reader is shared by every instance; close sets it to null only when
     * closeReader succeeds.
     */
    public static Reader mReader;
    public static ReaderAndroidUsb mReaderAndroidUsb;
    /**
     * Set only after openReader succeeds; readBlock checks its permission to decide whether to
     * reconnect.
     */
    private UsbDevice mUsbDevice;
    private UsbManager mUsbManager;
    /*下一块数据以此结尾时拼接到卡内容后*/
    private String EXTFLAG = "#";
    private PendingIntent mPermissionIntent;

    public MHM1U010(Context context) {
        super(context);
        mContext = context;
        // Built once per instance and reused for every permission request initUsb makes.
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    /**
     * Returns false only when the USB service is missing or openReader throws; it returns true
     * even if no device was opened, so callers must check mReader afterwards, as readBlock does.
     */
    public boolean initUsb() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            return false;
        }
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {

            if (!ReaderAndroidUsb.isSupported(usbDevice)) {
                continue;
            }
            if (!mUsbManager.hasPermission(usbDevice)) {
                // The request is answered asynchronously, so this pass skips the device; a later
                // initUsb call can open it once permission is granted, since readBlock retries
                // about once a second.
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                continue;
            }
            // A fresh wrapper per candidate device; it becomes mReader only if openReader returns
            // a non-negative value.
            mReaderAndroidUsb = new ReaderAndroidUsb(mUsbManager);

            try {
                if (mReaderAndroidUsb.openReader(usbDevice) >= 0) {
                    mUsbDevice = usbDevice;
                    mReader = mReaderAndroidUsb;
                } else {
                    DbLog.writeLog("明华M3读卡器", "","读卡器连接失败...");
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception ends the whole scan with false, even if later devices in the list
                // could have been opened.
                return false;
            }
            // Stops at the first device that opened, so with several supported readers only the
            // first one found is used.
            break;
        }
        return true;
    }

    @Override
    public boolean open() {
        // No I/O happens here; the connection is made lazily by readBlock through initUsb.
        mDeviceOpen = true;
        return true;
    }

    @Override
    public boolean close() {
        // Clearing the flag first makes a running readBlock loop exit at its next check instead of
        // reconnecting.
        mDeviceOpen = false;
        try {
            // If no reader was ever opened, mReader is null and the resulting exception is caught
            // here, so close still returns true.
            if (mReader.closeReader() >= 0) {
                mReader = null;
            } else {
                Log.i("读卡器设备已断开连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean auth(int section, int block) {        /*卡认证*/
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mCardPassword) && mCardPassword.length() == 6) {
            byte[] bytes = mCardPassword.getBytes();
            for (byte aByte : bytes) {
                sb.append(String.format("%02x", aByte));
            }
            mCardPassword = sb.toString();
        }
        try {
            int result = mReader.mifareAuth(0, section, mCardPassword);
            if (result < 0) {
                return false;
            }
            Log.i("读卡器密码验证成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("读卡器密码验证失败");
            DbLog.writeLog("明华M3读卡", "", "读卡器密码验证失败");
            return false;
        }
        return true;
    }

    @Override
    public synchronized void readBlock(final int section, final int block, final RFCardDelegate delegate) {
        GCD.dispatch_async_in_thread(() -> {
            try {
                // Check and set happen under the instance lock, so two concurrent reads cannot
                // both start; the second caller gets the wait-and-retry message.
                synchronized (MHM1U010.this) {
                    if (mReadWriteState != ReadWriteState.NONE) {
                        GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(false, null, mContext.getString(R.string.read_card_wait_tragain)));
                        return;
                    }
                    mReadWriteState = ReadWriteState.READ;
                }
                // At most 30 passes, and failing passes sleep about 1 s each, so a read with no
                // card gives up after roughly 30 s.
                int tryVal = 30;
                while (isDeviceOpen()) {
                    if (tryVal-- <= 0) {
                        break;
                    }
                    // Reconnects when the reader, USB service or device is missing or permission
                    // was lost; if that still leaves no reader, it waits 1 s before the pass
                    // continues.
                    if ((mReader == null || mUsbManager == null || mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice)) && (!initUsb() || mReader == null)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mReader != null) {
                        try {
                            // A thrown exception here ends the pass with a 1 s sleep and a retry.
                            Log.i("打开卡片序列号为:" + mReader.openCard(0));
                        } catch (Exception e) {
                            Thread.sleep(1000);
                            continue;
                        }

                        // A failed auth waits 1 s and retries on the next pass.
                        if (!auth(section, block)) {
                            Thread.sleep(1000);
                            continue;
                        }

                        // Four blocks per sector: section 2, block 0 reads absolute block 8, and
                        // the continuation read uses block 9.
                        int sl = section * 4;
                        // The hex reply is parsed into a 16-byte buffer; a reply longer than 32
                        // hex digits overflows it, and the outer catch reports that exception's
                        // message.
                        byte[] bytes = bytesFromHex(MHM1U010.mReader.mifareRead(sl + block), 16);
                        if (bytes == null) {    // 密码检验失败
                            GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(false, null, "密码校验失败"));
                            mReadWriteState = ReadWriteState.NONE;
                            return;
                        }
                        for (int i = 0; i < bytes.length; i++) {
                            if (bytes[i] == 0) {
                                break;
                            }
                        }
                        // One char per byte, zeros included, so the first block always gives
                        // exactly 16 characters.
                        String strCard = byteArrToString(bytes);

                        if (strCard.length() >= 16) {
                            // Reads the following block as a possible continuation of the card
                            // content.
                            byte[] bt9 = bytesFromHex(MHM1U010.mReader.mifareRead(sl + block + 1), 16);
                            if (bt9 != null) {
                                for (int i = 0; i < bt9.length; i++) {
                                    if (bt9[i] == 0) {
                                        break;
                                    }
                                }
                                String str9 = byteArrToString(bt9);
                                android.util.Log.e("明华读卡器", "第九扇区：str9 = " + str9);
                                if (!TextUtils.isEmpty(str9)) {
                                    // trim also strips the zero padding, because those chars sort
                                    // below space, so "12345#" followed by zeros still ends with
                                    // the flag.
                                    str9 = str9.trim();
                                }
                                if (!str9.isEmpty() && str9.endsWith(EXTFLAG) && str9.length() > 1) {
                                    // "12345#" appends "12345", while a lone "#" appends nothing;
                                    // strCard itself is not trimmed, so any zero padding from the
                                    // first block stays in front of the appended text.
                                    strCard += str9.substring(0, str9.length() - 1);
                                }
                                Log.i("卡内容:" + strCard);
                                final String cardContent = strCard;
                                GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(true, cardContent, null));
                                // Every exit path resets the state to NONE so the next readBlock
                                // call is accepted.
                                mReadWriteState = ReadWriteState.NONE;
                                return;
                            }
                            // 数据读取失败
                            GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(false, null, "未能读取到卡数据"));
                            mReadWriteState = ReadWriteState.NONE;
                            return;
                        }
                        Thread.sleep(1000);
                        mReadWriteState = ReadWriteState.NONE;
                    }
                }
                // Reached when the passes run out or the device was closed; only the first case
                // sends a failure, so a close during reading ends without a callback.
                if (isDeviceOpen()) {
                    GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(false, null, "未能读取到卡数据"));
                }
                mReadWriteState = ReadWriteState.NONE;
            } catch (Throwable e) {
                DbLog.writeLog("明华M3读卡", "", "异常:" + e.getMessage());
                GCD.dispatch_async_in_main_thread(() -> delegate.onReadCardComplete(false, null, e.getMessage()));
                e.printStackTrace();
                mReadWriteState = ReadWriteState.NONE;
            }
        });
    }

    /**
     * Authenticates the sector with a fixed key string and returns true on a non-negative result;
     * any exception gives false.
     */
    private boolean isEmptyCard(int section) {
        try {
            int result = mReader.mifareAuth(0, section, "FFFFFFFFFFFF");
            return result >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

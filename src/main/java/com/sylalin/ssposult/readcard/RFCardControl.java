/*
 * Base for the card-reader drivers. It holds the open flag, the read/write state shared across
 * threads, the card password, and helpers that turn hex reply text into bytes and bytes into a
 * string. The constructor loads the password from a system parameter and decrypts it with one of
 * two LibUtil routines chosen by ExtFunc.isMiCheckPwd, using fixed values when the parameter is
 * blank.
 */
package com.sylalin.ssposult.readcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LibUtil;

import java.nio.ByteBuffer;

/**
 * 读卡器抽象类
 */

public abstract class RFCardControl {
    protected volatile boolean mDeviceOpen = false;
    /**
     * Volatile, so RFCardReadService on the main thread sees the value a worker thread writes; it
     * holds one of the ReadWriteState values.
     */
    protected volatile int mReadWriteState = ReadWriteState.NONE;
    protected String mCardPassword;
    public RFCardDelegate mDelegate = null;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Context mContext;

    /**
     * Plain int constants, so the state fits in the volatile int field.
     */
    public interface ReadWriteState {
        int NONE = 0;
        int READ = 1;
        int WRITE = 2;
    }

    public RFCardControl(Context context) {
        mContext = context;
        mCardPassword = DbDao.getSysParam("ic_m1_password");
        LibUtil libUtil = new LibUtil(context);
        if (TextUtils.isEmpty(mCardPassword.trim())) {
            if (ExtFunc.isMiCheckPwd()) {
                mCardPassword = LibUtil.Decrypt("65@#Oo");
            } else {
                mCardPassword = "FFFFFFFFFFFF";
            }
        } else {
            // Decrypt is static, while NewDecrypt needs the LibUtil instance built above.
            if (ExtFunc.isMiCheckPwd()) {
                mCardPassword = LibUtil.Decrypt(mCardPassword);
            } else {
                mCardPassword = libUtil.NewDecrypt(mCardPassword);
            }
        }
    }

    public interface RFCardDelegate {
        void onReadCardComplete(final boolean ok, final String info, final String msg);
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean auth(int section, int block);

    public abstract void readBlock(final int section, final int block, final RFCardDelegate delegate);

    public boolean isDeviceOpen() {
        return mDeviceOpen;
    }

    /**
     * Maps one hex digit of either case to 0 to 15; anything else throws, and bytesFromHex passes
     * that on.
     */
    protected static int valueFromHex(char charValue) throws Exception {
        if (charValue >= '0' && charValue <= '9') {
            return charValue - '0';
        }
        if (charValue >= 'a' && charValue <= 'f') {
            return charValue - 'a' + 10;
        }
        if (charValue >= 'A' && charValue <= 'F') {
            return charValue - 'A' + 10;
        }
        throw new Exception("failed to convert hex.");
    }

    /**
     * Reads pairs of hex digits into a zero-filled buffer of the given length: "3A 0F" gives 0x3A,
     * 0x0F, then zeros. Spaces are skipped only between pairs, because i is advanced inside the
     * loop to take the second digit. An odd digit count throws, and more pairs than length
     * overflow the buffer.
     */
    protected static byte[] bytesFromHex(String hexValue, int length) throws Throwable {
        ByteBuffer data = ByteBuffer.allocate(length);

        char[] chars = hexValue.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            char current = chars[i];
            if (current == ' ') {
                continue;
            }
            if (++i >= chars.length) {
                throw new Exception("failed to convert hex string.");
            }
            data.put((byte) ((valueFromHex(current) * 16) + valueFromHex(chars[i])));
        }

        return (data.hasArray()) ? data.array() : null;
    }

    public String byteArrToString(byte[] byte_array) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte_array : byte_array) {
            int i = aByte_array & 0xFF;
            sb.append(Character.toString((char) i));
        }
        return sb.toString();
    }
}

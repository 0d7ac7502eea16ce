/*
 * Loads the native core-lib library when the class is first used and exposes its functions as
 * native instance methods. Beside them are two Java routines. Decrypt undoes a per-character shift
 * and then reverses the text, using charToByte and bytes2HexString to get each char's numeric
 * code. getCjSn reads the device serial through whichever API fits the Android version, logs each
 * stage, and returns an empty string when the lookup throws.
 */
package com.sylalin.sspos.core.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sylalin.sspos.core.database.DbLog;

import java.lang.reflect.Method;

/*********************************************************************************
 * 基础类
 ********************************************************************************/

public class LibUtil {
    private Context mContext;

    static {
        try {
            // If loading fails the error is only printed, so the class still initializes and any
            // later native call throws UnsatisfiedLinkError.
            System.loadLibrary("core-lib");
        }
        catch(UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public LibUtil(Context context) {
        mContext = context;
    }

    public static String Decrypt(String text) {
        String decrypted = "";
        if(TextUtils.isEmpty(text))     //如果没有数据需要解密
            return decrypted;
        char[] code = text.toCharArray();
        int code_length = code.length;
        //对密文进行第一步的还原 每个字符-(密文总长度-其所在位置-2)×2
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code_length; i++) {
            // The hex round trip gives the char's 16-bit code, e.g. 'A' becomes bytes 00 41, text
            // "0041", value 65. The shift falls along the string and turns negative: for length 5,
            // position 0 loses 4 and position 4 gains 4.
            char ch = (char) (Integer.parseInt(bytes2HexString(charToByte(code[i])), 16) - ((code_length - (i + 1) - 2) * 2));
            sb.append(ch);
        }
        //对还原出来的字符串进行反转
        String reversed = sb.toString();
        char temp;
        char[] reverse = reversed.toCharArray();
        int len = reverse.length;
        // Swaps mirrored pairs for the first len/2 positions; for length 5 it swaps 0 with 4 and 1
        // with 3, and the middle char stays put.
        for (int i = 0; i < len; i++) {
            //这里除以2是为了循环一半就可以了
            if (i <= len / 2 - 1) {
                temp = reverse[i];
                reverse[i] = reverse[len - 1 - i];
                reverse[len - 1 - i] = temp;
                continue;
            }
            break;
        }
        //反转后数组转字符串就是最终的结果
        decrypted = new String(reverse);
        return decrypted;
    }
    //下面两个工具方法供上面的解密方法使用。
    public static byte[] charToByte(char c) {
        byte[] b = new byte[2];
        // High byte first: char 0x1234 gives {0x12, 0x34}.
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }
    //byte[]型转16进制string
    public static String bytes2HexString(byte[] bytes) {
        String ret = "";
        for (byte aByte : bytes) {
            // Masking with 0xFF drops sign extension, so byte -1 becomes ff, not ffffffff; with
            // the padding below, each byte yields exactly two uppercase digits.
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    public String getCjSn() {
        String sn = "";

        try {
            Log.debug("1111111111111111");
            DbLog.writeLog("getCjSn", "", "进入获取CjSn");
            if (android.os.Build.VERSION.SDK_INT >= 28/*android.os.Build.VERSION_CODES.P*/) {
                // On API 28 and above Build.getSerial() throws SecurityException without
                // phone-state permission, and the catch below then leaves sn empty.
                sn = android.os.Build.getSerial();

            } else if (android.os.Build.VERSION.SDK_INT > 24/*android.os.Build.VERSION_CODES.N*/) {
                sn = android.os.Build.SERIAL;

            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // The hidden get method is static, so the first argument to invoke is ignored.
                sn = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("222222222222222");
            DbLog.writeLog("getCjSn", "", "获取CjSn异常：" + e.getMessage());
        }


        Log.debug("3333333333333333333" + sn);
        DbLog.writeLog("getCjSn", "", "获取CjSn：" + sn);

        return sn;
    }


    /**
     * Bound to the library loaded in the static block.
     */
    public native byte[] CreateRequest(String urlPath, String parameter);

    public native String commDataDecrypt(String pText);

    public native String GetAppId();

    public native String GetDeviceInfo();

    public native int Init(String first, String second);

    public native String DeCardData(String cardData);

    public native String NewEncrypt(String value);

    public native String NewDecrypt(String cipherText);

    public native String RsaAlipayEncrypt(String plainText);

    public native String GetMyTest();
    
    public native String GetMD5String(String text);



}

package com.sylalin.ssposult;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers of the USB device protocols: hex text of bytes and byte list/array conversion.
 */
public class ByteUtil {

    /** Two upper-case hex digits of one byte, e.g. 0x0a gives "0A". */
    public static String formatHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Hex text of the bytes, one "XX " group each, e.g. {0xAA, 0x01} gives "AA 01 ". */
    public static String BinaryToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(formatHexString(b)).append(' ');
            }
        }
        return sb.toString();
    }

    public static List<Byte> arrayToList(byte[] bytes) {
        List<Byte> list = new ArrayList<>();
        if (bytes != null) {
            for (byte b : bytes) {
                list.add(b);
            }
        }
        return list;
    }

    public static byte[] listToArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}

package com.landenix;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Byte and text helpers for the reader: hex conversion of the device data, and decoding of the
 * ID-card text block (UTF-16LE fields, nation codes).
 */
public class Utils {

    /**
     * Nations by their two-digit code (GB/T 3304), as the ID card stores them: "01" is at index 1.
     */
    private static final String[] NATIONS = {"", "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依",
            "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山",
            "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南",
            "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固",
            "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /** Text fields of the ID card are UTF-16LE; the zero padding decodes to '\0', which trim() drops. */
    public static String byteToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_16LE);
    }

    /** "0A1b" gives {0x0A, 0x1B}; null or "" gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /** Upper-case hex of len bytes of src from off, two digits per byte. */
    public static String bytesToHexString(byte[] src, int off, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", src[i] & 0xFF));
        }
        return sb.toString();
    }

    /** The bytes as one unsigned little-endian number in decimal: {0x39, 0x30, 0, 0} gives "12345". */
    public static String byteToIntString(byte[] data) {
        long value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return Long.toString(value);
    }

    /** Country name for the ISO 3166 three-letter code of a foreigner's card ("CHN" gives 中国). */
    public static String getNationalName(String code) {
        for (String country : Locale.getISOCountries()) {
            Locale locale = new Locale("", country);
            if (locale.getISO3Country().equalsIgnoreCase(code)) {
                return locale.getDisplayCountry(Locale.CHINA);
            }
        }
        return code;
    }

    /** Nation name for the two-digit code ("01" gives 汉); unknown codes are returned as they are. */
    public static String getNation(String code) {
        try {
            int n = Integer.parseInt(code);
            if (n >= 1 && n < NATIONS.length) {
                return NATIONS[n];
            }
            if (n == 97) {
                return "其他";
            }
            if (n == 98) {
                return "外国血统中国籍人士";
            }
        } catch (NumberFormatException e) {
            // not a number: returned as it is
        }
        return code;
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }
}

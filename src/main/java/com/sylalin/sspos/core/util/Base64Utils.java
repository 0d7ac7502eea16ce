package com.sylalin.sspos.core.util;

import android.util.Base64;

/**
 * Base64 for the AES/RSA helpers: encode gives one line with no line breaks (it goes into JSON
 * fields); decode also accepts text with line breaks, as PEM keys have.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

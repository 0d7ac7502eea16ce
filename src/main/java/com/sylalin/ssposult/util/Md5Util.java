/*
 * Hashes the GBK bytes of the text with MD5 and returns lowercase hex, or an empty string for null
 * or empty input or on any failure.
 */
package com.sylalin.ssposult.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

  public static String md5(String text) {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(text.getBytes("GBK"));
      StringBuffer buf = new StringBuffer();
      for (byte b : md.digest()) {
        // The mask with 0xff gives an unsigned value, so %02x always prints two digits; for
        // example, byte -1 prints as ff.
        buf.append(String.format("%02x", b & 0xff));
      }
      return buf.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}

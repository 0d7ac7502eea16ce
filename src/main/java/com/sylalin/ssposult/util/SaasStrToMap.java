/*
 * Maps six newline-separated lines, trimmed, to fixed keys by position. Because split drops
 * trailing empty strings, a final newline is accepted; any other line count throws
 * IllegalArgumentException.
 */
package com.sylalin.ssposult.util;

import java.util.HashMap;
import java.util.Map;

public class SaasStrToMap {

  private static final String[] KEYS = new String[]{"DeviceId", "SaasId", "BranchNo", "PosId", "OperId", "TimeStamp"};

  public static Map<String, String> convertStringToMap(String str) {
    Map<String, String> map = new HashMap<>();
    String[] keyValueArray = str.split("\n");
    if (keyValueArray.length != KEYS.length) {
      throw new IllegalArgumentException("Saas接口返回的字符串格式不符合要求");
    }
    for (int i = 0; i < KEYS.length; ++i) {
      map.put(KEYS[i], keyValueArray[i].trim());
    }
    return map;
  }
}

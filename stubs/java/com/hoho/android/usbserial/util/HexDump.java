// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): not served by Maven Central (jitpack only);
// only the members this app calls.
package com.hoho.android.usbserial.util;

public class HexDump {
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

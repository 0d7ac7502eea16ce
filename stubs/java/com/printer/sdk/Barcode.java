// Stand-in for the printer SDK com.printer.sdk: not served by any registry; only the members this app calls.
package com.printer.sdk;

public class Barcode {
    final byte type;
    final String content;

    public Barcode(byte type, int param1, int param2, int param3, String content) {
        this.type = type;
        this.content = content;
    }
}

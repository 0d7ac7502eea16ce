// Stand-in for the Landi payment-terminal SDK (com.landicorp.android.eptapi): not served by any registry; only
// the members this app calls.
package com.landicorp.android.eptapi.utils;

public class QrCode {
    final String text;

    public QrCode(String text, int errorLevel) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

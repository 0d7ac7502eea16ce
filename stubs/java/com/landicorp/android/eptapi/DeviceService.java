// Stand-in for the Landi payment-terminal SDK (com.landicorp.android.eptapi): not served by any registry; only
// the members this app calls.
// login() fails (IllegalStateException) when stubs.PrinterOut.present() is false: no device service.
package com.landicorp.android.eptapi;

import android.content.Context;

import stubs.PrinterOut;

public class DeviceService {
    public static void login(Context context) {
        if (!PrinterOut.present()) {
            throw new IllegalStateException("no Landi device service on this device");
        }
    }

    public static void logout() {
    }
}

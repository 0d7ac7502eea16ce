// Stand-in for the Belratra ESC/POS printer SDK (com.belratra.print): not served by any registry; only the
// members this app calls.
package com.belratra.print.io;

import android.content.Context;

public class USBAPI implements InterfaceAPI {
    public USBAPI(Context context) {
    }
}

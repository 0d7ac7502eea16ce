// Stand-in for the SICOD ESC/POS printer SDK (com.szsicod.print): not served by any registry; only the members
// this app calls.
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI implements InterfaceAPI {
    public USBAPI(Context context) {
    }
}

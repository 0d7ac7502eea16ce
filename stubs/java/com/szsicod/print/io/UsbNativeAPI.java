// Stand-in for the SICOD ESC/POS printer SDK (com.szsicod.print): not served by any registry; only the
// members this app calls.
package com.szsicod.print.io;

public class UsbNativeAPI implements InterfaceAPI {
}

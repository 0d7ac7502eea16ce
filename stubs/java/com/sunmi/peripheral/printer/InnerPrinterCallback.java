// Stand-in for the Sunmi built-in printer SDK (com.sunmi.peripheral.printer): not served by any registry; only
// the members this app calls.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}

// Stand-in for the Sunmi built-in printer SDK (com.sunmi.peripheral.printer): not served by any registry; only
// the members this app calls.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}

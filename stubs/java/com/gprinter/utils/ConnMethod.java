// Stand-in for the Gprinter (Jiabo) printer SDK (com.gprinter): not served by any registry; only the members this
// app calls.
package com.gprinter.utils;

public enum ConnMethod {
    USB
}

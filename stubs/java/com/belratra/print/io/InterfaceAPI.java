// Stand-in for the Belratra ESC/POS printer SDK (com.belratra.print): not served by any registry; only the
// members this app calls.
package com.belratra.print.io;

public interface InterfaceAPI {
}

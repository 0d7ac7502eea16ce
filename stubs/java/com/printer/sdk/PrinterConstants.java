// Stand-in for the printer SDK com.printer.sdk: not served by any registry; only the members this app calls.
package com.printer.sdk;

public class PrinterConstants {
    /** Printable width in dots of an 80 mm roll. */
    public static int paperWidth = 576;

    public enum PAlign {
        NONE
    }
}

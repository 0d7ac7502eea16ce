// Stand-in for the Gprinter (Jiabo) printer SDK (com.gprinter): not served by any registry; only the members this
// app calls.
package com.gprinter.io;

import com.gprinter.utils.Command;

import java.io.IOException;
import java.util.Vector;

public abstract class PortManager {
    public abstract boolean openPort();

    public abstract void writeDataImmediately(Vector<Byte> data) throws IOException;

    public abstract Command getCommand();

    public abstract int getPrinterStatus(Command command) throws IOException;
}

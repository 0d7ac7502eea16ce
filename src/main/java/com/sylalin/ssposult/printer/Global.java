/*
 * Holds one process-wide printer port connection, null until assigned.
 */
package com.sylalin.ssposult.printer;

import com.gprinter.io.PortManager;

public class Global {
	public static PortManager mPort = null; //io连接打印机方式
}

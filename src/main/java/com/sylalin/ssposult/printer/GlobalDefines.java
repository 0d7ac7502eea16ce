/*
 * Process-wide holders for the service manager, the printer and scale services and the application
 * context. HiStonePrinter reads the first two, and each stays null until assigned.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;

import com.histonepos.npsdk.api.IServiceManager;
import com.histonepos.npsdk.printer.IPrinterService;
import com.histonepos.npsdk.scale.IScaleService;

public class GlobalDefines {
	public static IServiceManager sm = null;//打印机
	public static IPrinterService printerService = null;//远程方式打印机
	public static IScaleService uartScale = null;//秤
	public static Context mApplicationContext = null;
}

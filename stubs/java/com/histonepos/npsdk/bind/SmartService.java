// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
// register() connects (posted to the main looper, like a service connection) to a stand-in service manager
// whose printer prints into stubs.PrinterOut (absent when stubs.PrinterOut.present() is false), whose scale
// reads system property "stub.scale.weight" and whose light and buzzer accept every command.
package com.histonepos.npsdk.bind;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.histonepos.npsdk.api.IServiceManager;
import com.histonepos.npsdk.light.ILightService;
import com.histonepos.npsdk.printer.IPrinterService;
import com.histonepos.npsdk.scale.IScaleService;

import stubs.PrinterOut;

public class SmartService {
    private static final SmartService instance = new SmartService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IServiceConnector connector;

    public static SmartService getInstance() {
        return instance;
    }

    public void register(Context context, IServiceConnector serviceConnector) {
        connector = serviceConnector;
        IServiceManager serviceManager = type -> {
            switch (type) {
                case 0:
                    return PrinterOut.present() ? new IPrinterService.StandIn().asBinder() : null;
                case 6:
                    return new ILightService.StandIn().asBinder();
                case 9:
                    return new IScaleService.StandIn().asBinder();
                default:
                    return (IBinder) null;
            }
        };
        mainHandler.post(() -> {
            if (connector == serviceConnector) {
                serviceConnector.onServiceConnected(serviceManager);
            }
        });
    }

    public void unregister() {
        connector = null;
    }
}

// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
package com.histonepos.npsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

public interface IServiceManager {
    /** 0 = printer, 6 = light, 9 = scale; null for a service the device lacks. */
    IBinder getService(int type) throws RemoteException;
}

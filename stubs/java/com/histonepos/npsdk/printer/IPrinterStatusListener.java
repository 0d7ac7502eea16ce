// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
package com.histonepos.npsdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterStatusListener extends IInterface {
    void onPrinterStatusChanged(int status, String data) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterStatusListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

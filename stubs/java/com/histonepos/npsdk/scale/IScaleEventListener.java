// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
package com.histonepos.npsdk.scale;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScaleEventListener extends IInterface {
    void onWeightBack(String status, float weight, float tare, String data) throws RemoteException;

    void dataMessage(String data) throws RemoteException;

    void weightChange(String keyName, String batteries, String weight, String keyDown, String errorInfo) throws RemoteException;

    abstract class Stub extends Binder implements IScaleEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

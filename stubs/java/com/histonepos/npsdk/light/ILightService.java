// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
package com.histonepos.npsdk.light;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILightService extends IInterface {
    boolean setLight(String command) throws RemoteException;

    void buzzerCtrl(String command) throws RemoteException;

    abstract class Stub extends Binder implements ILightService {
        static final String DESCRIPTOR = "com.histonepos.npsdk.light.ILightService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILightService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILightService ? (ILightService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The device's light and buzzer: every command is taken. */
    class StandIn extends Stub {
        @Override
        public boolean setLight(String command) {
            return true;
        }

        @Override
        public void buzzerCtrl(String command) {
        }
    }
}

// Stand-in for the Hisense HS650 service AIDL (com.hisense.hs650service.aidl): not served by any registry;
// only the members this app calls. Stub.asInterface gives the local Stub a binder carries, else the stand-in
// HS650 service behind the bound binder, whose Printer prints into stubs.PrinterOut.
package com.hisense.hs650service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface HS650Api extends IInterface {
    Printer getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements HS650Api {
        static final String DESCRIPTOR = "com.hisense.hs650service.aidl.HS650Api";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HS650Api asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof HS650Api) {
                return (HS650Api) local;
            }
            return new StandInHS650Service();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

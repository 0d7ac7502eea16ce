// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
// The stand-in scale opens only while system property "stub.scale.weight" (kg) is set, or the file named by
// property "stub.scale.weight.file" holds a weight (kg), so a run changes the weight by writing that file.
// After getWeight it reports every 200 ms, on its own thread like a binder thread, onWeightBack(status, net,
// tare, raw) with the status from property "stub.scale.status" (default "ST", stable) and the weight read
// afresh from the file or "stub.scale.weight", less the zero and tare it was set to; close() stops it.
package com.histonepos.npsdk.scale;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScaleService extends IInterface {
    void config(Bundle config) throws RemoteException;

    boolean open(String port) throws RemoteException;

    boolean close() throws RemoteException;

    void getWeight(IScaleEventListener listener) throws RemoteException;

    int setTareWeight() throws RemoteException;

    int exitTareWeight() throws RemoteException;

    int setZeroWeight() throws RemoteException;

    abstract class Stub extends Binder implements IScaleService {
        static final String DESCRIPTOR = "com.histonepos.npsdk.scale.IScaleService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScaleService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScaleService ? (IScaleService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The device's scale. */
    class StandIn extends Stub {
        private static float zero;
        private static float tare;
        private static Thread reporter;

        private static Float raw() {
            String weight = System.getProperty("stub.scale.weight"), file = System.getProperty("stub.scale.weight.file");
            if (file != null) {
                try {
                    weight = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file)), "UTF-8");
                } catch (java.io.IOException e) {
                    weight = null;
                }
            }
            if (weight == null) {
                return null;
            }
            try {
                return Float.parseFloat(weight.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public void config(Bundle config) {
        }

        @Override
        public boolean open(String port) {
            return raw() != null;
        }

        @Override
        public boolean close() {
            synchronized (StandIn.class) {
                if (reporter != null) {
                    reporter.interrupt();
                    reporter = null;
                }
            }
            return true;
        }

        @Override
        public void getWeight(IScaleEventListener listener) {
            synchronized (StandIn.class) {
                close();
                reporter = new Thread(() -> {
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            Float raw = raw();
                            if (raw != null) {
                                listener.onWeightBack(System.getProperty("stub.scale.status", "ST"),
                                        raw - zero - tare, tare, String.valueOf(raw));
                            }
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException | RemoteException e) {
                        // closed, or the listener has gone
                    }
                }, "stub-scale");
                reporter.setDaemon(true);
                reporter.start();
            }
        }

        @Override
        public int setTareWeight() {
            Float raw = raw();
            if (raw == null) {
                return -1;
            }
            tare = raw - zero;
            return 0;
        }

        @Override
        public int exitTareWeight() {
            tare = 0;
            return 0;
        }

        @Override
        public int setZeroWeight() {
            Float raw = raw();
            if (raw == null) {
                return -1;
            }
            zero = raw;
            tare = 0;
            return 0;
        }
    }
}

/*
 * Prints through an external printer service in another package, reached by binding to it. Open
 * starts the bind, and the ServiceConnection callbacks set mPrinterService when the binding
 * completes and clear it when it drops. Because binding is asynchronous, each print method first
 * checks mPrinterService. If it is null, the method calls Open and retries the same call once
 * after 1000 ms on a Handler; if the service still is not connected then, the call is silently
 * dropped. Remote errors are only logged, and the boolean methods return true whatever happened.
 */
package com.sylalin.ssposult.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.sylalin.sspos.core.printer.PrintFun;
import com.sunmi.extprinterservice.ExtPrinterService;

public class SunK1Printer extends PrintFun {
    private ExtPrinterService mPrinterService = null;
    /**
     * This is true from an accepted bindService until Close, which reads it to decide whether
     * unbindService is needed.
     */
    private boolean mBound = false;
    /**
     * Holds the constructor's context for binding and unbinding. Other PrintFun subclasses use an
     * mContext from the base class, but in this class the name refers to this field.
     */
    private Context mContext;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process goes away. Clearing the field sends
            // the next print call back through Open and the delayed retry.
            mPrinterService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in an ExtPrinterService proxy. From here on, print
            // calls go straight to the service without the delay.
            mPrinterService = ExtPrinterService.Stub.asInterface(service);
        }
    };

    public SunK1Printer(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public boolean Open() {
        // With a service already connected, Open does nothing and reports true. Otherwise it asks
        // for a bind with BIND_AUTO_CREATE, which starts the service if needed. A true result then
        // means only that the bind was accepted, not that mPrinterService is set yet.
        if (mPrinterService == null) {
            //第一步：创建一个Intent
            Intent intent = new Intent();
            //第二步：指定一个包名
            intent.setPackage("com.sunmi.extprinterservice");
            //第三步：指定action
            intent.setAction("com.sunmi.extprinterservice.PrinterService");
            //绑定Service
            if (mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                mBound = true;
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void Close() {
        super.Close();
        try {
            // Unbinding is skipped unless a bind was requested, including the time between
            // Open and onServiceConnected.
            if (mBound) {
                mContext.unbindService(serviceConnection);
                mBound = false;
            }
            // The service is cleared even when mBound was false, so the next print call starts
            // over with Open.
            mPrinterService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void SendData(byte[] data) {

    }

    @Override
    protected void PrintQrCode(String text) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    // new Handler() uses the calling thread's Looper, so the retry runs on that
                    // thread; that thread must have a Looper or the constructor throws. The
                    // one-second wait gives onServiceConnected time to arrive. If it has not
                    // arrived, the null check drops the QR print without another retry.
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                mPrinterService.printQrCode(text, 8, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.printQrCode(text, 8, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void PrintBarCode(String text) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    // The retry follows the same pattern as for QR codes: one attempt after 1000
                    // ms, skipped if the service is still null.
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                mPrinterService.printBarCode(text, 8, 30, 7, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.printBarCode(text, 8, 30, 7, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printQrCode(Bitmap qrcode) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                // The bitmap captured by the lambda is printed after the delay, so
                                // the caller must not recycle it in the meantime.
                                mPrinterService.printBitmap(qrcode, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.printBitmap(qrcode, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean SendLineText(String text) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                // A newline is appended so that each call prints one line.
                                mPrinterService.printText(text + "\n");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.printText(text + "\n");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns true at once, even when the text is only scheduled for later or failed to print.
        return true;
    }

    @Override
    public boolean PrintCut() {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                mPrinterService.cutPaper(0, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.cutPaper(0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // This also returns true when the cut is only scheduled or is dropped because the service
        // never connected.
        return true;
    }
}

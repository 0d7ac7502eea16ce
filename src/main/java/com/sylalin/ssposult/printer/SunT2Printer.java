/*
 * Prints through the service that InnerPrinterManager binds to; innerPrinterCallback stores the
 * SunmiPrinterService when connected and clears it when disconnected. If the service is already
 * held, each print method calls it at once. Otherwise Open requests a bind, and the call is
 * retried once after 1000 ms on a Handler and dropped if the service is still null. The QR,
 * bitmap, barcode and text calls pass innerResultCallbcak, whose methods are empty, so results
 * reported through it are ignored; cutPaper gets null. Close unbinds when a bind was requested or
 * a service is held.
 */
package com.sylalin.ssposult.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;

import com.sylalin.sspos.core.printer.PrintFun;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public class SunT2Printer extends PrintFun {
    private SunmiPrinterService mPrinterService = null;
    /**
     * All four callback methods are empty, so print results, raised exceptions, returned strings
     * and run results are discarded.
     */
    private InnerResultCallback innerResultCallbcak;
    /**
     * Records whether the last bindService request was accepted. Close checks it together with
     * mPrinterService so that it can also unbind while a connection is still pending.
     */
    private boolean mBindRequested = false;
    private Context mContext;
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // InnerPrinterManager calls this once the bind completes; after that, the print
            // methods skip Open and the delay.
            mPrinterService = service;
        }

        @Override
        protected void onDisconnected() {
            // Clearing the service sends the next print call back through Open and the delayed
            // retry.
            mPrinterService = null;
        }
    };

    public SunT2Printer(Context context) {
        super(context);
        this.mContext = context;
        innerResultCallbcak = new InnerResultCallback() {
            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {

            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {

            }

            @Override
            public void onReturnString(String result) throws RemoteException {

            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {

            }
        };
    }

    @Override
    public boolean Open() {
        // When no service is held, Open asks InnerPrinterManager to bind. The result only says the
        // request was accepted, because mPrinterService is set later in onConnected. An
        // InnerPrinterException is logged and reported as false.
        if (mPrinterService == null) {
            try {
                mBindRequested = InnerPrinterManager.getInstance().bindService(mContext,
                        innerPrinterCallback);
                return mBindRequested;
            } catch (InnerPrinterException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void SendData(byte[] data) {

    }

    @Override
    protected void PrintQrCode(String text) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    // The Handler uses the calling thread's Looper. If onConnected has not run
                    // within the one-second wait, the QR code is not printed and nothing is
                    // reported.
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                mPrinterService.printQRCode(text, 8, 0, innerResultCallbcak);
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
                mPrinterService.printQRCode(text, 8, 0, innerResultCallbcak);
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
                                // The bitmap is read only when this lambda runs, one second after
                                // the call.
                                mPrinterService.printBitmap(qrcode, innerResultCallbcak);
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
                mPrinterService.printBitmap(qrcode, innerResultCallbcak);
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
                    new Handler().postDelayed(() -> {
                        try {
                            if (mPrinterService != null) {
                                mPrinterService.printBarCode(text, 8, 162, 2, 2, innerResultCallbcak);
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
                mPrinterService.printBarCode(text, 8, 162, 2, 2, innerResultCallbcak);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Close() {
        super.Close();
        try {
            // Unbinding is skipped while no binding was requested and mPrinterService is null.
            if (mPrinterService != null || mBindRequested) {
                // The flag is reset before unBindService, so it is false even if unbinding throws;
                // such an exception is only logged. mPrinterService is left for onDisconnected to
                // clear.
                mBindRequested = false;
                InnerPrinterManager.getInstance().unBindService(mContext,
                        innerPrinterCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean SendLineText(String text) {
        if (mPrinterService == null) {
            try {
                if (Open()) {
                    new Handler().postDelayed(() -> {
                        // The null check is needed here because PrintText calls the service
                        // without checking it.
                        if (mPrinterService != null) {
                            PrintText(text);
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // PrintText handles RemoteException itself, so this catch logs only other
                // exceptions.
                PrintText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
                                // Passing null gives no result callback, so the outcome of the cut
                                // is never reported.
                                mPrinterService.cutPaper(null);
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
                mPrinterService.cutPaper(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether the cut ran, was scheduled or was dropped.
        return true;
    }

    /**
     * Appends a newline and prints. It uses mPrinterService directly, so callers must first make
     * sure a service is connected, as SendLineText does.
     */
    public void PrintText(String text) {
        try {
            mPrinterService.printText(text + "\n", innerResultCallbcak);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

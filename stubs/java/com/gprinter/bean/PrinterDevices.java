// Stand-in for the Gprinter (Jiabo) printer SDK (com.gprinter): not served by any registry; only the members this
// app calls.
package com.gprinter.bean;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

/**
 * The value given to setConnMethod is stored, but no getter returns it in this stub, while the
 * SDK's device record also gives it back.
 */
public class PrinterDevices {
    private final Build build;

    private PrinterDevices(Build build) {
        this.build = build;
    }

    public Context getContext() {
        return build.context;
    }

    public UsbDevice getUsbDevice() {
        return build.usbDevice;
    }

    public Command getCommand() {
        return build.command;
    }

    public CallbackListener getCallbackListener() {
        return build.callbackListener;
    }

    public static class Build {
        private Context context;
        private ConnMethod connMethod;
        private UsbDevice usbDevice;
        private Command command;
        private CallbackListener callbackListener;

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            this.connMethod = connMethod;
            return this;
        }

        public Build setUsbDevice(UsbDevice usbDevice) {
            this.usbDevice = usbDevice;
            return this;
        }

        public Build setCommand(Command command) {
            this.command = command;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            return this;
        }

        public PrinterDevices build() {
            return new PrinterDevices(this);
        }
    }
}

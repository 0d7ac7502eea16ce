// Stand-in for the Alipay IoT SDK (com.alipay.iot.sdk): not served by any registry; only the members this app
// calls. No Alipay IoT system is installed here. initialize() throws APIInitException, as the SDK does without
// that system; the callers check DetectionIotSystem first, which answers "not installed".
package com.alipay.iot.sdk;

import android.content.Context;

import com.alipay.iot.sdk.payment.PaymentAPI;

public class APIManager {
    private static final APIManager instance = new APIManager();

    public static APIManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String isvPid, InitFinishCallback callback) throws APIInitException {
        throw new APIInitException("no Alipay IoT system on this device");
    }

    public void deinitialize() throws InterruptedException {
    }

    public PaymentAPI getPaymentAPI() {
        return new PaymentAPI();
    }

    public interface InitFinishCallback {
        void initFinished(boolean success);
    }

    public static class APIInitException extends Exception {
        public APIInitException(String message) {
            super(message);
        }
    }
}

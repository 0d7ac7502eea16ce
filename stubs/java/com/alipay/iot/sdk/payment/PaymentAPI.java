// Stand-in for the Alipay IoT SDK (com.alipay.iot.sdk): not served by any registry; only the members this app
// calls. No Alipay IoT system is installed here.
package com.alipay.iot.sdk.payment;

public class PaymentAPI {
    public String signWithFaceToken(String faceToken) {
        throw new IllegalStateException("no Alipay IoT system on this device");
    }
}

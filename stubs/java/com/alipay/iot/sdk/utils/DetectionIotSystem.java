// Stand-in for the Alipay IoT SDK (com.alipay.iot.sdk): not served by any registry; only the members this app
// calls. No Alipay IoT system is installed here. Both checks answer -1 (not installed; 0 would mean installed).
package com.alipay.iot.sdk.utils;

import android.content.Context;

public class DetectionIotSystem {
    private static final DetectionIotSystem instance = new DetectionIotSystem();

    public static DetectionIotSystem getInstance() {
        return instance;
    }

    public int ifInstallIotService(Context context) {
        return -1;
    }

    public int ifInstallIotMaster(Context context) {
        return -1;
    }
}

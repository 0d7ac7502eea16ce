// Stand-in for the WeChat face-pay SDK (com.tencent.wxpayface): not served by any registry; only the members
// this app calls.
package com.tencent.wxpayface;

import android.os.RemoteException;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map info) throws RemoteException;
}

// Stand-in for the CSN printer SDK (com.csnprintersdk.csnio): not served by any registry; only the members
// this app calls.
package com.csnprintersdk.csnio.csnbase;

public interface CSNIOCallBack {
    void OnOpen();

    void OnOpenFailed();

    void OnClose();
}

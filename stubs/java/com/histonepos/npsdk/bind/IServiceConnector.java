// Stand-in for the Histone HS330R device SDK (com.histonepos.npsdk): not served by any registry; only the
// members this app calls.
package com.histonepos.npsdk.bind;

import com.histonepos.npsdk.api.IServiceManager;

public interface IServiceConnector {
    void onServiceConnected(IServiceManager serviceManager);

    void onServiceDisconnected();
}

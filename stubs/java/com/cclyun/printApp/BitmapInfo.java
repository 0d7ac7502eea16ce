// Stand-in for the CCL printer service AIDL (com.cclyun.printApp): not served by any registry; only the
// members this app calls.
package com.cclyun.printApp;

import android.graphics.Bitmap;

public class BitmapInfo {
    private final Bitmap mBitmap;

    public BitmapInfo(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}

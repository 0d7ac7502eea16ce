/*
 * Turns a scanner broadcast into a listener callback. It reads the decode_data_str extra, drops
 * empty results, strips carriage returns and hands the text to the registered listener.
 */
package com.sylalin.sspos.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylalin.sspos.core.util.Log;

/**
 * 一米机器扫码帽扫描获取数据广播
 */
public class YiMiScanReceiver extends BroadcastReceiver {
    public ScannerKeyEventHelper.OnScanSuccessListener mLister;

    public void setOnScannerLister(ScannerKeyEventHelper.OnScanSuccessListener l) {
        mLister = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("decode_data_str");
        Log.debug(" 一敏机器扫码头扫描：" + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // replace removes every carriage return, so 6901234\r is delivered as 6901234.
        if (content.endsWith("\r")) {
            content = content.replace("\r", "");
        }

        // With no listener set, scans are logged and dropped.
        if (mLister != null) {
            mLister.onScanSuccess(content);
        }
    }
}

/*
 * Reads card data from a contactless reader through the Longfly_RF SDK as an RFCardControl
 * implementation. open and close set the inherited mDeviceOpen flag, and auth loads a sector key
 * built from the inherited mCardPassword. readBlock runs a background job that polls for a card,
 * authenticates, reads one or two blocks and reports to the delegate on the main thread. The
 * inherited mReadWriteState works as a busy flag so only one read runs at a time; it is set under
 * a lock and cleared on each exit path.
 */
package com.sylalin.ssposult.readcard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.longfly_sdk_rf.Longfly_RF;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.GCD;

import java.util.concurrent.TimeUnit;

public class LongFly extends RFCardControl {

    private final Longfly_RF longFlyRf;
    /**
     * Suffix that the second block's text must end with before it is appended to the card data; it
     * is stripped off first.
     */
    private String EXTFLAG = "#";

    public LongFly(Context context) {
        super(context);
        longFlyRf = new Longfly_RF(context);
    }

    @Override
    public boolean open() {
        if(longFlyRf == null) {
            return false;
        }
        // Only a 0 from OpenDev counts as open. The flag also lets a running readBlock loop keep
        // polling only while it stays true.
        mDeviceOpen = longFlyRf.OpenDev() == 0;
        Log.e("龙飞读卡器", "open result:" + mDeviceOpen);
        return mDeviceOpen;
    }

    @Override
    public boolean close() {
        // The flag is cleared before the SDK call, so a read loop in progress stops at its next
        // check even if CloseDev fails. Success is reported only when CloseDev returns 1.
        mDeviceOpen = false;
        if(longFlyRf == null) {
            return false;
        }
        int closeDev = longFlyRf.CloseDev();
        Log.e("龙飞读卡器", "close result:" + closeDev);
        return closeDev == 1;
    }

    @Override
    public boolean auth(int nSector, int nBlock) {
        if(longFlyRf == null) {
            return false;
        }
        try {
            byte[] byPassword = null;
            // Default key of six 0xFF bytes. It is used when the password is neither 6 nor 12
            // characters long, or when bytesFromHex throws.
            byte[] bytes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            byPassword = bytes;

            // A null or blank password is replaced in the shared field itself, so later calls also
            // see the 12-character default.
            if (null == mCardPassword || TextUtils.isEmpty(mCardPassword) || TextUtils.isEmpty(mCardPassword.trim())) {
                mCardPassword = "FFFFFFFFFFFF";
            }

            // A 6-character password is used as its raw string bytes; a 12-character one goes
            // through bytesFromHex with the key length of 6.
            if (mCardPassword.length() == 6) {
                byPassword = mCardPassword.getBytes();
            } else if (mCardPassword.length() == 12) {
                try {
                    byPassword = bytesFromHex(mCardPassword, bytes.length);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Only a 0 return from LoadPSW counts as authenticated.
            int result = longFlyRf.LoadPSW(nSector, nBlock, byPassword);
            return result == 0;
        } catch (Exception ex) {
            DbLog.writeLog("龙飞读卡器", "", "授权异常:" + ex.getMessage());
            return false;
        }
    }

    @Override
    public void readBlock(int sector, int block, RFCardDelegate delegate) {
        Log.e("龙飞读卡器", "sector:" + sector + " block:" + block);
        // The whole read runs on a background thread, and every outcome reaches the delegate
        // through the main thread.
        GCD.dispatch_async_in_thread(() -> {
            try {
                // Checking and setting the busy flag happen under one lock, so two overlapping
                // calls cannot both start; the second call gets the busy message at once. The
                // later resets to 0 happen outside the lock.
                synchronized (LongFly.this) {
                if (mReadWriteState != 0) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        delegate.onReadCardComplete(false, null, "读卡器忙碌，请稍后重试");
                    });
                    return;
                }

                mReadWriteState = 1;
                }


                // 最多寻卡 30 次
                int nAuthFailCount;
                boolean finished = false;
                // Up to 30 card searches one second apart, stopping early if mDeviceOpen becomes
                // false. Finding a card always ends the loop with break before the decrement, so
                // the count stays above zero in that case.
                for (nAuthFailCount = 30; mDeviceOpen && nAuthFailCount > 0; --nAuthFailCount) {
                    Log.e("龙飞读卡器", "寻卡: " + (nAuthFailCount - 1));
                    if (longFlyRf.SerchCard() != 0) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("龙飞读卡器", "寻卡成功");

                        boolean passwordMatch = auth(sector, block);
                        if (!passwordMatch) {
                            GCD.dispatch_async_in_main_thread(() -> {
                                delegate.onReadCardComplete(false, null, "密码校验失败");
                            });
                            mReadWriteState = 0;
                            finished = true;
                            break;
                        }
                        Log.e("龙飞读卡器", "验证密码成功");

                        // Bytes are copied up to the first zero byte and turned into a string, so
                        // the card text ends at its first zero byte.
                        byte cardData[] = new byte[32];
                        int readBlock = longFlyRf.ReadBlock(sector, block, cardData);
                        if (readBlock != 0) {
                            GCD.dispatch_async_in_main_thread(() -> {
                                delegate.onReadCardComplete(false, null, "未能读取到卡数据");
                            });
                            mReadWriteState = 0;
                            finished = true;
                            break;
                        }

                        //第八扇区, 位数 0-15
                        byte strTemp8[] = new byte[16];
                        for (int i = 0; i < cardData.length; i++) {
                            if (cardData[i] != 0) {
                                strTemp8[i] = cardData[i];
                            } else {
                                break;
                            }
                        }
                        String strCardData = byteArrToString(strTemp8);
                        Log.e("龙飞读卡器", "第八扇区：strCardData = " + strCardData);

                        //条码 超过16位, 还有一个扇区
                        if (strCardData.length() >= 16) {
                            byte[] byData2 = new byte[32];
                            int readBlock80 = longFlyRf.ReadBlock(sector, 1, byData2);
                            if (readBlock80 == 0) {
                                byte[] strTemp9 = new byte[16];
                                for (int i = 0; i < cardData.length; i++) {
                                    if (byData2[i] != 0) {
                                        strTemp9[i] = byData2[i];
                                    } else {
                                        break;
                                    }
                                }
                                String str9 = byteArrToString(strTemp9);
                                Log.e("龙飞读卡器", "第九扇区：str9 = " + str9);
                                if (!TextUtils.isEmpty(str9)) {
                                    str9 = str9.trim();
                                }
                                if (!str9.isEmpty() && str9.endsWith(EXTFLAG)) {
                                    if (str9.length() > 1) { //有数据
                                        str9 = str9.substring(0, str9.length() - 1);
                                        strCardData += str9;
                                    }
                                }
                            }
                        }

                        final String resultCardData;
                        // An empty result is reported as a failure saying the card may not have
                        // been written, not as a success with an empty string.
                        if (TextUtils.isEmpty(strCardData)) {
                            GCD.dispatch_async_in_main_thread(() -> {
                                delegate.onReadCardComplete(false, null, "读取到的数据为空，当前卡片可能未写卡。");
                            });
                        } else {
                            resultCardData = strCardData;
                            GCD.dispatch_async_in_main_thread(() -> {
                                delegate.onReadCardComplete(true, resultCardData, null);
                            });
                        }
                        Log.e("龙飞读卡器", "读取到的卡数据：" + strCardData);
                        mReadWriteState = 0;
                        finished = true;
                        break;
                    }
                }
                // After the loop, a count of zero means all 30 searches failed. Otherwise, an
                // unfinished loop means mDeviceOpen was false, either from the start or after
                // close.
                if (nAuthFailCount <= 0) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        delegate.onReadCardComplete(false, null, "读卡失败，已达到最大尝试次数");
                    });
                    mReadWriteState = 0;
                } else if (!finished) {
                    GCD.dispatch_async_in_main_thread(() -> {
                        delegate.onReadCardComplete(false, null, "读卡器未打开");
                    });
                    mReadWriteState = 0;
                }
            } catch (Exception ex) {
                // Any exception is written to the database log and passed to the delegate as its
                // message, and the busy flag is cleared so later reads can run.
                DbLog.writeLog("龙飞读卡器", "", "异常:" + ex.getMessage());
                GCD.dispatch_async_in_main_thread(() -> {
                    delegate.onReadCardComplete(false, null, ex.getMessage());
                });
                ex.printStackTrace();
                mReadWriteState = 0;
            }
        });
    }
}

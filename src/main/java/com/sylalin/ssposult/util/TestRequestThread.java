/*
 * Runs a background loop that, every three minutes, posts a request to the "Test" web API on the
 * main thread and ignores the reply. The loop runs until setClose(true) is called.
 */
package com.sylalin.ssposult.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.http.GCD;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpCompleteBlock;
import com.sylalin.sspos.core.http.HttpResultCode;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TestRequestThread extends Thread {

    private final String TAG = "TestRequestThread";
    private Context context;
    /**
     * volatile so that a setClose call from another thread is seen by the loop in run.
     */
    private volatile boolean isClose = false;
    WeakReference<Context> weakReference;


    public TestRequestThread(Context context) {
        this.context = context;
        this.weakReference = new WeakReference<>(context);
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    /**
     * notify wakes one thread waiting on this object's monitor. synchronized is needed because
     * notify may only be called while holding that monitor.
     */
    public synchronized void onThreadResume() {//置于多线程操作的方法的方法头部，决定了线程的是要等待还是可以直接进去获取锁
        Log.i(TAG, "------onThreadResume------");
        notify();//唤醒等待中的线程
    }

    @Override
    public void run() {
        super.run();
        while (!isClose) {
            // Sleeps 180000 ms, which is three minutes. The close flag is checked only after
            // test() runs, so closing during a sleep still lets one more request go out.
            SystemClock.sleep(180000);//延迟片刻
            Log.d(TAG, "====定时测试====");

            test();

        }
    }

    private void test() {
        // The request is started from the main thread through GCD, and its completion callback
        // does nothing.
        GCD.dispatch_async_in_main_thread(() -> {

            Http.asyncPost(WebApi.fullApi("Test"), null, true,new HttpCompleteBlock() {
                @Override
                public void onComplete(HttpResultCode result, JSONObject resultObj, String err) {
                }
            });
        });
    }
}

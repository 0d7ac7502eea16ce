/*
 * Runs DispatchTask work either on a background pool thread or on the Android main thread, and
 * reports whether the caller is on the main thread.
 */
package com.sylalin.sspos.core.http;

import android.os.Handler;
import android.os.Looper;

import com.geek.thread.GeekThreadManager;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekRunnable;

/**
 * @brief 项目中常用的一些线程处理
 */
public class GCD
{
    /**
     * Bound to the main looper, so every posted task runs on the UI thread whichever thread posts
     * it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     *
     * @param task 执行任务
     * @note <br>该方法保证task会在子线程中执行
     */
    public static void dispatch_async_in_thread(final DispatchTask task)
    {
        GeekThreadManager.getInstance().execute(new GeekRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                task.execute();
            }
        }, ThreadType.NORMAL_THREAD);
    }

    /**
     *
     * @param task 执行任务
     * @note <br>该方法保证task会在主线程中执行
     */
    public static void dispatch_async_in_main_thread(final DispatchTask task) {
        mHandler.post(task::execute);
    }

    /**
     * 判断当前处于是否在主线程
     * @return 是否处于主线程
     */
    public static boolean isMainThread() {
        Looper looper = Looper.myLooper();
        // A thread that never prepared a Looper cannot be the main thread.
        if(looper == null)
            return false;
        if(looper == Looper.getMainLooper())
            return true;else
            return false;
    }
}

/*
 * Runs a SaaS login or refresh check right away and then repeatedly on one scheduler thread. Each
 * result updates ApplicationEx.online and is passed to the listener.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;

import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ApplicationEx;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SaasStatusInterval {

  //定时任务 定时检查超市服务器状态
  private ScheduledExecutorService mScheduledExecutorService;
  /**
   * The interval is in minutes and is converted to milliseconds when the task is scheduled.
   */
  private long time = 3;//每隔3分钟检查一次服务器状态
  private Activity context;
  private boolean refresh;

  public interface OnCompleteListener {
    void onComplete(boolean result);
  }

  public SaasStatusInterval(Activity context, boolean refresh) {
    this.context = context;
    this.refresh = refresh;
    //表示执行登录，登录比刷新更加频繁
    if (!refresh) {
      time = 1;
    }
  }

  public void startScheduled(OnCompleteListener listener) {
    if (mScheduledExecutorService == null) {
      mScheduledExecutorService = Executors.newScheduledThreadPool(1);
    }
    // The catch keeps the schedule alive, because scheduleAtFixedRate stops all later runs once a
    // task throws. A period of 3 becomes 180000 ms. Calling this twice adds a second task to the
    // same pool.
    mScheduledExecutorService.scheduleAtFixedRate(() -> {
      try {
        checkServer(context, refresh, listener);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }, 0, time * 60 * 1000, TimeUnit.MILLISECONDS);
  }

  public static void checkServer(Activity context, boolean refresh, OnCompleteListener listener) {
    // The listener is called from the callback of saasLoginOrRefresh, with the same true or false
    // result that was stored in ApplicationEx.online.
    Rect.saasLoginOrRefresh(context, refresh, (result, code, msg) -> {
      String title = refresh ? "saas执行刷新--" : "saas执行登录--";
      if (result) {
        Log.i(title.concat("成功"));
        ApplicationEx.online = true;
        listener.onComplete(true);
      } else {
        Log.i(title + "失败" + msg);
        ApplicationEx.online = false;
        listener.onComplete(false);
      }
    });
  }

  public void stopScheduled() {
    if (mScheduledExecutorService != null) {
      // Clearing the field lets a later startScheduled create a new pool, because a shut-down pool
      // rejects new tasks.
      mScheduledExecutorService.shutdown();
      mScheduledExecutorService = null;
    }
  }
}

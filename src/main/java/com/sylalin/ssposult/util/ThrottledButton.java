/*
 * A button that ignores clicks within 1000 ms of the last accepted one. performClick lets a click
 * through only while canClick is true. It then clears the flag and posts resetRunnable, which sets
 * the flag back to true after the delay.
 */
package com.sylalin.ssposult.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 防抖自定义按钮，阻止1秒内连续点击
 */

public class ThrottledButton extends AppCompatButton {
    private View.OnClickListener externalListener;//用于存储外部设置的点击监听器。
    private final int throttleTimeMs = 1000; // 1秒内防抖
    private boolean canClick = true; // 是否可以点击标志

    public ThrottledButton(Context context) {
        this(context, null);
    }

    public ThrottledButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThrottledButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 重置按钮可点击状态的任务
    private Runnable resetRunnable = () -> canClick = true;

    @Override
    public boolean performClick() {
        if (canClick) {
            canClick = false;
            // 在延迟后重置可点击状态
            postDelayed(resetRunnable, throttleTimeMs);
            return super.performClick(); //触发按钮的默认点击行为。默认的 performClick()方法会调用所有的点击监听器，如果设置了点击监听器的话。

        } else {
            // 如果在1秒内重复点击，则不处理点击事件
            Log.e("tag","**ThrottledButton快速点击无效**");
            // Returns false so callers see that the rejected click was not handled.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touch handling to the parent class unchanged. The standard View tap handling then
        // calls performClick, which applies the throttle.
        return super.onTouchEvent(event);
    }
}

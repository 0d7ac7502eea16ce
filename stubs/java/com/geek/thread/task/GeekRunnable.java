// Stand-in for the com.geek.thread task library: not served by any registry; only the members this app calls.
package com.geek.thread.task;

import com.geek.thread.ThreadPriority;

public abstract class GeekRunnable implements Runnable {
    private final ThreadPriority priority;

    public GeekRunnable(ThreadPriority priority) {
        this.priority = priority;
    }

    public ThreadPriority getPriority() {
        return priority;
    }
}

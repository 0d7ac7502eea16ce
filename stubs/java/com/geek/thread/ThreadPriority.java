// Stand-in for the com.geek.thread task library: not served by any registry; only the members this app calls.
package com.geek.thread;

public enum ThreadPriority {
    NORMAL(Thread.NORM_PRIORITY);

    public final int javaPriority;

    ThreadPriority(int javaPriority) {
        this.javaPriority = javaPriority;
    }
}

// Stand-in for the com.geek.thread task library: not served by any registry; only the members this app calls.
package com.geek.thread;

public enum ThreadType {
    /** A background thread of the manager's pool. */
    NORMAL_THREAD
}

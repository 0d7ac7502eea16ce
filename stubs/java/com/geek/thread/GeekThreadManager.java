// Stand-in for the com.geek.thread task library: not served by any registry; only the members this app
// calls. Runs each task on a background thread of a shared pool, at the task's priority.
package com.geek.thread;

import com.geek.thread.task.GeekRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeekThreadManager {
    private static final GeekThreadManager instance = new GeekThreadManager();
    private final ExecutorService normalThreads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "geek-normal");
        thread.setDaemon(true);
        return thread;
    });

    public static GeekThreadManager getInstance() {
        return instance;
    }

    public void execute(GeekRunnable task, ThreadType type) {
        normalThreads.execute(() -> {
            Thread.currentThread().setPriority(task.getPriority().javaPriority);
            task.run();
        });
    }
}

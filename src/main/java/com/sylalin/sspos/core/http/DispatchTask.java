/*
 * Unit of work that GCD runs on a worker or the main thread.
 */
package com.sylalin.sspos.core.http;

/**
 * @brief 处理线程中任务
 */
public interface DispatchTask {
    void execute();
}

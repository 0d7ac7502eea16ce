/*
 * Callback that receives progress as a long count.
 */
package com.sylalin.sspos.core.http;

/**
 * @brief 进度条
 */
public interface ProgressBlock {
    void didReceived(long progress);
}

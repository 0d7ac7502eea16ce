package com.sylalin.sspos.core.http;

/**
 * @brief 处理异步完成
 */
public interface AsyncCompleteBlock<T> {
    /**
     *
     * @param isSuccess true-成功,false-失败
     * @param resultItem 结果(T may be null)
     * @param info 失败信息
     */
    void onComplete(boolean isSuccess, T resultItem, String info);
}

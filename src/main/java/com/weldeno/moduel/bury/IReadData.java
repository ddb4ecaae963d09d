package com.weldeno.moduel.bury;

/**
 * 读取缓存内容的回调
 */
public interface IReadData {
    void read(String content);
}

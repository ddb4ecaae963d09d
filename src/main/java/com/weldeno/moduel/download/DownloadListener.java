package com.weldeno.moduel.download;

/**
 * 下载进度回调
 */
public interface DownloadListener {

    void start(long max);

    // 百分比 0-100
    void loading(long progress);

    void failed(String message);

    void complete(String path);
}

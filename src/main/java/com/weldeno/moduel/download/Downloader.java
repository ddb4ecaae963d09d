/*
 * Base for downloads that run through OkHttp's asynchronous callback. A subclass's download(url)
 * enqueues a call with this object as its Callback. A successful HTTP exchange is handed to
 * handleResponse, and a transport failure is turned into a message for the listener.
 */
package com.weldeno.moduel.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.weldeno.http.okhttp.OkHttpManager;
import com.weldeno.utils.LogUtil;

import java.io.IOException;

public abstract class Downloader implements Callback {
    DownloadListener downloadListener;
    OkHttpClient okHttpClient;

    public Downloader() {
        okHttpClient = OkHttpManager.getInstance().getClient();
    }

    public void setListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("Downloader onFailure");
        String exceptionMsg = OkHttpManager.getExceptionMsg(e, "");
        // Failures are reported only when a listener has been set; otherwise they are only logged.
        if (downloadListener != null) {
            downloadListener.failed(exceptionMsg);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(response);
    }

    public abstract void handleResponse(Response response);

    public abstract void download(String url);
}

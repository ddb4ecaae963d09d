/*
 * Lazily creates one OkHttpClient with 15-second connect and read timeouts behind a synchronized
 * singleton, and maps I/O exceptions to user-facing messages.
 */
package com.weldeno.http.okhttp;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 共用的OkHttpClient
 */
public class OkHttpManager {

    private static OkHttpManager instance;

    private final OkHttpClient client;

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Timeouts are checked first, then unknown hosts and refused connections. After that a
     * non-empty default wins; otherwise the exception's simple class name goes into a generic
     * message.
     */
    public static String getExceptionMsg(IOException e, String defaultMsg) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        }
        if (defaultMsg != null && defaultMsg.length() > 0) {
            return defaultMsg;
        }
        return "网络异常(" + e.getClass().getSimpleName() + ")";
    }
}

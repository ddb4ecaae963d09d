/*
 * OkHttp interceptor that rebuilds each request with a User-Agent of the form ChatSDK/version
 * (flavor), using values from the build config.
 */
package com.dalrolio.chat.http.interceptor;

import com.lanvetor.chatui.sdk.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给聊天 SDK 的请求加上 User-Agent
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "ChatSDK/" + BuildConfig.VERSION_NAME + " (" + BuildConfig.FLAVOR + ")")
                .build();
        return chain.proceed(request);
    }
}

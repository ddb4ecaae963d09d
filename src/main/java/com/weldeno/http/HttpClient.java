/*
 * Sends SDK requests through the shared OkHttp client and unwraps the code/msg/data envelope. Each
 * async entry point builds a request from Params and enqueues it with a ResultCallBack whose
 * convert turns the data field into the listener's type. Signed parameters go into a form body for
 * POST or into the query string for GET. postSyncJson makes the same exchange but blocks and fills
 * a RequestSyncResult. The web helpers reuse the same signed parameters to build page URLs or POST
 * bodies for a WebView.
 */
package com.weldeno.http;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.http.okhttp.BaseCallBack;
import com.weldeno.http.okhttp.OkHttpManager;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK请求。服务器返回 {"code":200,"msg":"","data":...}，code为200时成功，回调data；否则failed(code,msg)
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    public static void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        enqueue(params, false, new ResultCallBack<JSONObject>(params, listener) {
            @Override
            JSONObject convert(Object data) {
                // A missing or non-object data field gives an empty object instead of null.
                return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
            }
        });
    }

    public static void getGetJson(Params params, IRequestListener<JSONObject> listener) {
        enqueue(params, true, new ResultCallBack<JSONObject>(params, listener) {
            @Override
            JSONObject convert(Object data) {
                return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
            }
        });
    }

    public static void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        enqueue(params, false, new ResultCallBack<JSONArray>(params, listener) {
            @Override
            JSONArray convert(Object data) {
                return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            }
        });
    }

    public static void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        enqueue(params, false, new ResultCallBack<Map<String, String>>(params, listener) {
            @Override
            Map<String, String> convert(Object data) {
                // Flattens a data object into string values with optString, so nested values
                // become their JSON text; data that is not an object gives an empty map.
                Map<String, String> map = new HashMap<>();
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, json.optString(key));
                    }
                }
                return map;
            }
        });
    }

    public static void postGetString(Params params, IRequestListener<String> listener) {
        enqueue(params, false, new ResultCallBack<String>(params, listener) {
            @Override
            String convert(Object data) {
                return data == null ? "" : String.valueOf(data);
            }
        });
    }

    /**
     * 同步请求，须在工作线程调用
     */
    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        RequestSyncResult<JSONObject> result = new RequestSyncResult<>();
        try {
            // Uses the per-request timeout client when one is set; execute blocks the calling
            // thread until the reply arrives.
            Response response = client(params).newCall(buildRequest(params, false)).execute();
            JSONObject json = new JSONObject(response.body().string());
            // A reply without code counts as -3, the same code used when the body is not JSON.
            result.code = json.optInt("code", -3);
            result.msg = json.optString("msg");
            // data is filled only on success; on any failure it stays null and code and msg
            // describe the error.
            if (result.isSuccess()) {
                Object data = json.opt("data");
                result.data = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
            }
        } catch (IOException e) {
            LogUtil.e(e, TAG, "postSyncJson", params.getUrl());
            // Network failures map to -1, with a readable message from OkHttpManager.
            result.code = -1;
            result.msg = OkHttpManager.getExceptionMsg(e, null);
        } catch (JSONException e) {
            LogUtil.e(e, TAG, "postSyncJson", params.getUrl());
            result.code = -3;
            result.msg = "未知错误(111)";
        } catch (IllegalArgumentException e) {
            // 地址无效（未配置服务器地址）
            LogUtil.e(e, TAG, "postSyncJson", params.getUrl());
            result.code = -1;
            result.msg = "网络连接失败，请检查网络";
        }
        return result;
    }

    /**
     * 带公共参数的网页地址
     */
    public static String getWebUrl(Params params) {
        String url = params.getUrl();
        // The separator depends on the existing URL: page?x=1 becomes page?x=1&g=...&sn=..., while
        // page becomes page?g=...
        return url + (url.contains("?") ? "&" : "?") + query(params);
    }

    public static void getWebUrl(WebView webView, Params params) {
        webView.loadUrl(getWebUrl(params));
    }

    public static void postWebUrl(WebView webView, Params params) {
        // The same URL-encoded query is sent as the POST body, not appended to the URL.
        webView.postUrl(params.getUrl(), query(params).getBytes());
    }

    /**
     * 链接加上公共参数
     */
    public static String getWebData(String url) {
        // Empty or null URLs come back unchanged instead of gaining parameters.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return getWebUrl(new WebParams(url));
    }

    /**
     * 公共参数编码后的数据（Base64的JSON）
     */
    public static String getWebData(Params params) {
        // Every signed parameter, sn included, is put into one JSON object before Base64 encoding.
        return CryptionUtil.enBase64(new JSONObject(params.getSignedParams()).toString());
    }

    /**
     * Uri.Builder percent-encodes keys and values; the result is the encoded query without a
     * leading '?'.
     */
    private static String query(Params params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : params.getSignedParams().entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    private static OkHttpClient client(Params params) {
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        // A positive per-request timeout derives a copy of the shared client with both timeouts
        // replaced; zero or less keeps the shared 15-second client.
        if (params.getTimeOut() > 0) {
            client = client.newBuilder()
                    .connectTimeout(params.getTimeOut(), TimeUnit.MILLISECONDS)
                    .readTimeout(params.getTimeOut(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private static Request buildRequest(Params params, boolean get) {
        LogUtil.d(TAG, get ? "get" : "post", params.getUrl());
        if (get) {
            // GET carries the signed parameters in the URL through getWebUrl, so it is signed the
            // same way as POST.
            return new Request.Builder().url(getWebUrl(params)).get().build();
        }
        // POST sends each signed parameter as a form field to the URL as it is.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.getSignedParams().entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(params.getUrl()).post(body.build()).build();
    }

    private static void enqueue(Params params, boolean get, ResultCallBack<?> callBack) {
        Request request;
        try {
            // An invalid URL fails while the request is built, so it is caught here and reported
            // through the normal failure path instead of reaching the client.
            request = buildRequest(params, get);
        } catch (IllegalArgumentException e) {
            // 地址无效（未配置服务器地址）
            LogUtil.e(e, TAG, "enqueue", params.getUrl());
            callBack.onFailure(-1, "网络连接失败，请检查网络");
            return;
        }
        client(params).newCall(request).enqueue(callBack);
    }

    /**
     * 解析返回的code/msg/data
     */
    abstract static class ResultCallBack<T> extends BaseCallBack<T> {

        ResultCallBack(Params params, IRequestListener<T> listener) {
            super(params, listener);
        }

        /**
         * Turns the raw data value, possibly null, into the listener's type; each implementation
         * here returns an empty value rather than null.
         */
        abstract T convert(Object data);

        @Override
        protected void onFailure(int code, String msg) {
            super.onFailure(code, msg);
        }

        @Override
        protected void handleResult(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // Only code 200 counts as success. A missing code becomes -3, and any other code,
                // token errors included, goes to onFailure with the server's msg.
                int code = json.optInt("code", -3);
                if (code == HttpConsts.CODE_SUCCESS) {
                    onSuccessCallBack(convert(json.opt("data")));
                } else {
                    onFailure(code, json.optString("msg"));
                }
            } catch (JSONException e) {
                LogUtil.e(e, TAG, "handleResult");
                // A body that is not JSON reports -3 with a generic message.
                onFailure(-3, "未知错误(111)");
            }
        }
    }
}

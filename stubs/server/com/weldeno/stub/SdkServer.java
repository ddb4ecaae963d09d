// Stand-in for the SDK's own servers (the passport host: sign-in, init, stats; the pay host: billing) and the
// demo game's order server, on 127.0.0.1 with a free port. Answers are computed from what is sent.
package com.weldeno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Requests are answered by path relative to the base URL: "passport/..." (passport host), "pay/..." (pay host),
 * anything else (e.g. "game-server/..."). Passport and pay requests must carry the SDK's signature: "g" (app id)
 * and "sn" = upper-case MD5 of the other parameters sorted as k=v&amp;... followed by the app key; otherwise the
 * answer is an error. Answers are {"code":200,"msg":...,"data":...}; any other code is an error.
 * <p>
 * Each area adds its requests in a class with {@code static void register(SdkServer s)} that calls
 * {@link #on(String, Api)} or {@link #onRaw(String, HttpHandler)}; add one line for it to {@link #start()}.
 */
public class SdkServer {

    /** One request: its path (e.g. "passport/sdk/init") and its parameters (query and form body). */
    public static class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String get(String key) {
            return params.get(key);
        }
    }

    /** Answers one request with the whole answer (use {@link #ok(Object)} / {@link #error(int, String)}). */
    public interface Api {
        JSONObject answer(Call call) throws Exception;
    }

    public static final int CODE_OK = 200;
    public static final int CODE_APP_UNKNOWN = 1001;
    public static final int CODE_BAD_SIGN = 1002;

    private static SdkServer server;

    private final HttpServer http;
    private final String baseUrl;
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    /** Registered apps: app id -> app key. */
    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    /** Server-side settings that the areas' handlers read (see each register class for its keys). */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // the demo app's registration (its manifest's CH_AppID / CH_AppKey)
        appKeys.put("1001", "demo-app-key");
    }

    /** Starts the server once and returns its base URL, e.g. http://127.0.0.1:PORT/ */
    public static synchronized String start() throws IOException {
        if (server == null) {
            SdkServer s = new SdkServer();
            // one line per area
            InitApi.register(s);
            GameServerApi.register(s);
            GameApi.register(s);
            PayApi.register(s);
            LoginApi.register(s);
            FloatApi.register(s);
            PushApi.register(s);
            s.http.start();
            server = s;
        }
        return server.baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.http.stop(0);
            server = null;
        }
    }

    /** The running server, or null. */
    public static SdkServer get() {
        return server;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    /** A request answered by the handler itself (e.g. file downloads); no signature check. */
    public void onRaw(String path, HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    /** The last request received on a path, or null. */
    public Call lastCall(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static JSONObject ok(Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", CODE_OK).put("msg", "success");
        return data == null ? json : json.put("data", data);
    }

    public static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sn".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new TreeMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        Call call = new Call(path, params);
        String answer;
        try {
            Api api = apis.get(path);
            if (api == null) {
                answer = error(404, "接口不存在: " + path).toString();
            } else if ((path.startsWith("passport/") || path.startsWith("pay/")) && !appKeys.containsKey(call.get("g"))) {
                answer = error(CODE_APP_UNKNOWN, "应用未注册").toString();
            } else if ((path.startsWith("passport/") || path.startsWith("pay/"))
                    && !sign(params, appKeys.get(call.get("g"))).equals(call.get("sn"))) {
                answer = error(CODE_BAD_SIGN, "签名错误").toString();
            } else {
                answer = api.answer(call).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":\"服务器错误: " + e.getClass().getSimpleName() + "\"}";
        }
        // recorded once answered, so a test that sees the call also sees what its handler stored
        calls.add(call);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}

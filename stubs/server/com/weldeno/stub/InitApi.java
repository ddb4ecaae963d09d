// Stand-in for the SDK passport host's init requests (sdk/init, stat/deviceActive) and the update APK download.
package com.weldeno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings read (SdkServer.settings):
 * <ul>
 * <li>"init.latest_version" (number): the newest game version; a client that sends an older "sv" gets the update
 * fields apk_url, force_update, version_state, version_code, file_size.</li>
 * <li>"init.force_update" (0/1, default 0), "init.apk_size" (bytes, default 4096): that update's kind and size.</li>
 * <li>any other "init.KEY": answered as field KEY of sdk/init (e.g. "init.login_method" -> login_method).</li>
 * </ul>
 */
public class InitApi {

    public static final String LATEST_VERSION = "init.latest_version";
    public static final String FORCE_UPDATE = "init.force_update";
    public static final String APK_SIZE = "init.apk_size";

    /** Device numbers activated through stat/deviceActive. */
    public static final Set<String> activatedDevices = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextUser = new AtomicInteger(100000);

    public static void register(final SdkServer s) {
        s.on("passport/sdk/init", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return SdkServer.ok(init(s, call));
            }
        });
        s.on("passport/stat/deviceActive", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String deviceNo = call.get("dn");
                if (deviceNo == null || deviceNo.isEmpty()) {
                    return SdkServer.error(400, "缺少设备号");
                }
                activatedDevices.add(deviceNo);
                return SdkServer.ok(new JSONObject().put("dn", deviceNo));
            }
        });
        s.onRaw("download/update.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(s, exchange);
            }
        });
    }

    /** The update offer, as settings without "init.", e.g. {"latest_version":2.5,"force_update":0,"apk_size":10000}. */
    public static void setUpdate(String json) throws Exception {
        JSONObject offer = new JSONObject(json);
        for (String key : offer.keySet()) {
            SdkServer.get().settings.put("init." + key, offer.get(key));
        }
    }

    /** WeChat login on (1) or off (0): sdk/init's "wxsw". */
    public static void setWxsw(int wxsw) {
        SdkServer.get().settings.put("init.wxsw", wxsw);
    }

    static JSONObject init(SdkServer s, SdkServer.Call call) throws Exception {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Object> e : s.settings.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("init.") && !key.equals(LATEST_VERSION) && !key.equals(FORCE_UPDATE)
                    && !key.equals(APK_SIZE)) {
                data.put(key.substring(5), e.getValue());
            }
        }
        // a name offered for quick registration when the game has no saved account yet
        if ("1".equals(call.get("ra"))) {
            data.put("username", "ch" + nextUser.incrementAndGet());
        }
        Number latest = (Number) s.settings.get(LATEST_VERSION);
        float current = Float.parseFloat(call.params.getOrDefault("sv", "0"));
        if (latest != null && current < latest.floatValue()) {
            data.put("apk_url", s.getBaseUrl() + "download/update.apk");
            data.put("force_update", ((Number) s.settings.getOrDefault(FORCE_UPDATE, 0)).intValue());
            data.put("version_state", "<b>新版本 " + latest + "</b><br/>当前版本 " + current);
            data.put("version_code", latest.doubleValue());
            data.put("file_size", apkSize(s));
        }
        return data;
    }

    private static int apkSize(SdkServer s) {
        return ((Number) s.settings.getOrDefault(APK_SIZE, 4096)).intValue();
    }

    /** The update file: apkSize bytes; "RANGE: bytes=N-" gets the rest from N (206). */
    private static void download(SdkServer s, HttpExchange exchange) throws IOException {
        int size = apkSize(s);
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(size, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        byte[] body = new byte[size - from];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (from + i);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}

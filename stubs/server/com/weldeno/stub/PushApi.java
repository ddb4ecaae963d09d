// Stand-in for the SDK passport host's push requests (sdk/promote, float/redDotStatus, sdk/promote_link,
// game/infoNotify, stat/pushClick, the push image) and its report requests (sdk/updateException, sdk/errorEvent,
// stat/buryData, stat/eventLog, stat/beforeCreateRole). It keeps the pushes a test or run gives it and the reports
// it receives.
package com.weldeno.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * State: the pushes to hand out ({@link #pushes}, sdk/promote "list" entries; each device gets each push once),
 * the task notice ({@link #taskNotify}) and gift notice ({@link #gift}) or null, and everything reported.
 * The push image is served at "push/img.png" (a 200x300 PNG).
 */
public class PushApi {

    public static final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    public static volatile JSONObject taskNotify;
    public static volatile JSONObject gift;
    /** stat/pushClick requests. */
    public static final List<SdkServer.Call> clicks = new CopyOnWriteArrayList<>();
    /** The "d" JSON of each sdk/updateException (crash) report. */
    public static final List<JSONObject> crashReports = new CopyOnWriteArrayList<>();
    /** The "d" JSON of each signed sdk/errorEvent report. */
    public static final List<JSONObject> errorEvents = new CopyOnWriteArrayList<>();
    /** Every event of stat/buryData, with the batch number it came in as "batch". */
    public static final List<JSONObject> buryEvents = new CopyOnWriteArrayList<>();
    /** stat/eventLog and stat/beforeCreateRole requests. */
    public static final List<SdkServer.Call> eventLogs = new CopyOnWriteArrayList<>();
    private static final Map<String, Set<String>> delivered = new ConcurrentHashMap<>();
    private static int batches;

    public static void register(final SdkServer s) {
        s.on("passport/sdk/promote", call -> promote(call));
        s.on("passport/float/redDotStatus", call -> SdkServer.ok(new JSONObject()
                .put("red_dot_status", unclicked(call.get("dn")) ? 1 : 0)));
        s.on("passport/sdk/promote_link", call -> {
            JSONObject p = find(call.get("reach_id"));
            return p == null ? SdkServer.error(404, "推广不存在")
                    : SdkServer.ok(new JSONObject().put("link", s.getBaseUrl() + "page/promote/" + p.optString("id")));
        });
        s.on("passport/game/infoNotify", call -> {
            JSONObject err = GameApi.checkToken(call);
            return err != null ? err : SdkServer.ok(gift == null ? new JSONObject()
                    : new JSONObject().put("gift_notify", gift));
        });
        s.on("passport/stat/pushClick", call -> record(clicks, call, "log_id"));
        s.on("passport/stat/eventLog", call -> record(eventLogs, call, "et"));
        s.on("passport/stat/beforeCreateRole", call -> record(eventLogs, call, "et"));
        s.on("passport/stat/buryData", call -> bury(call));
        s.on("passport/sdk/updateException", call -> {
            JSONObject d = new JSONObject(call.params.getOrDefault("d", "{}"));
            if (d.optString("error").isEmpty()) {
                return SdkServer.error(400, "缺少错误信息");
            }
            crashReports.add(d);
            return SdkServer.ok(null);
        });
        s.onRaw("passport/sdk/errorEvent", exchange -> errorEvent(s, exchange));
        s.onRaw("push/img.png", exchange -> image(exchange));
    }

    /** A run's or test's push: a sdk/promote list entry (JSON). */
    public static void addPush(String json) throws Exception {
        pushes.add(entry(json));
    }

    /** A push entry from JSON; a link without "://" is a page of this server. */
    static JSONObject entry(String json) throws Exception {
        JSONObject p = new JSONObject(json);
        if (!p.optString("promote_link").contains("://")) {
            p.put("promote_link", SdkServer.get().getBaseUrl() + p.optString("promote_link"));
        }
        return p;
    }

    /** The gift notice of game/infoNotify: {gift_id, gift_name, gift_desc, url, gift_notify_count (a day)}. */
    public static void setGift(String json) throws Exception {
        gift = new JSONObject(json);
    }

    /** The task notice of sdk/promote, e.g. {"task_award":1,"task_award_count":2,"des":"…","menu_id":"3"}. */
    public static void setTaskNotify(String json) throws Exception {
        taskNotify = new JSONObject(json);
    }

    /** A push list entry: mode 1 picture, 2 message, 6 web page (others as the SDK reads promote_mode). */
    public static JSONObject push(int mode, String id, String link, String text, String image) throws Exception {
        JSONObject source = new JSONObject().put("text", text).put("portrait", image).put("landscape", image);
        return new JSONObject().put("promote_mode", mode).put("id", id).put("log_id", "log" + id)
                .put("promote_link", link).put("promote_source", source.toString());
    }

    private static JSONObject promote(SdkServer.Call call) throws Exception {
        JSONObject err = GameApi.checkToken(call);
        if (err != null) {
            return err;
        }
        Set<String> seen = delivered.computeIfAbsent(String.valueOf(call.get("dn")), k -> ConcurrentHashMap.newKeySet());
        JSONArray list = new JSONArray();
        for (JSONObject p : pushes) {
            if (seen.add(p.optString("id"))) {
                list.put(p);
            }
        }
        JSONObject data = new JSONObject().put("list", list);
        if (taskNotify != null) {
            data.put("notify", taskNotify);
        }
        return SdkServer.ok(data);
    }

    private static JSONObject find(String id) {
        for (JSONObject p : pushes) {
            if (p.optString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** A push handed to this device that has no click yet. */
    private static boolean unclicked(String dn) {
        Set<String> seen = delivered.get(String.valueOf(dn));
        if (seen == null) {
            return false;
        }
        for (String id : seen) {
            boolean clicked = false;
            for (SdkServer.Call c : clicks) {
                clicked |= id.equals(c.get("id"));
            }
            if (!clicked) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject record(List<SdkServer.Call> into, SdkServer.Call call, String required) throws Exception {
        if (call.params.getOrDefault(required, "").isEmpty()) {
            return SdkServer.error(400, "缺少" + required);
        }
        into.add(call);
        return SdkServer.ok(null);
    }

    private static JSONObject bury(SdkServer.Call call) throws Exception {
        JSONArray bd;
        try {
            bd = new JSONArray(call.params.getOrDefault("bd", ""));
        } catch (Exception e) {
            return SdkServer.error(400, "bd格式错误");
        }
        int batch;
        synchronized (PushApi.class) {
            batch = ++batches;
        }
        for (int i = 0; i < bd.length(); i++) {
            JSONObject e = bd.getJSONObject(i);
            for (String key : new String[]{"sp", "tl", "tt", "ct", "bnw"}) {
                if (!e.has(key)) {
                    return SdkServer.error(400, "缺少" + key);
                }
            }
            buryEvents.add(e.put("batch", batch));
        }
        return SdkServer.ok(new JSONObject().put("count", bd.length()));
    }

    /** Form body data = Base64 of the JSON {hv, hc, hpt, g, v, ts, d, sn}; sn signs the other fields. */
    private static void errorEvent(SdkServer s, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            String data = URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
            Map<String, String> fields = new TreeMap<>();
            for (String key : json.keySet()) {
                fields.put(key, json.getString(key));
            }
            String key = s.appKeys.get(fields.get("g"));
            if (key == null) {
                answer = SdkServer.error(SdkServer.CODE_APP_UNKNOWN, "应用未注册").toString();
            } else if (!SdkServer.sign(fields, key).equals(fields.get("sn"))) {
                answer = SdkServer.error(SdkServer.CODE_BAD_SIGN, "签名错误").toString();
            } else {
                errorEvents.add(new JSONObject(fields.get("d")));
                answer = SdkServer.ok(new JSONObject().put("count", errorEvents.size())).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":400,\"msg\":\"数据错误\"}";
        }
        send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        BufferedImage img = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF8C1A));
        g.fillRect(0, 0, 200, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(exchange, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

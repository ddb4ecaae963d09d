// Stand-in for the SDK server's float-menu requests (float/getFloatInfo, float/getFloatArticle, stat/reportData,
// the push reach stats and the system-message red dot) and for the web pages the float screens open ("page/...":
// a small HTML page whose script calls the SDK's JS bridge). Answers are computed from what is sent and held.
package com.weldeno.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Held content (SdkServer.settings, JSONArray values, seeded at register and again when a test has cleared the
 * settings, replaceable by a test):
 * "float.tags" [{id, tag_name, tag_icon, tag_url, go_url_type, is_new}], "float.banners" [{id, banner_name, banner,
 * banner_url, go_url_type}], "float.classes" [{class_id, class_name, count, topic}] (count articles per class, one
 * top article each; topic true adds a topic block to page 1). Tag "1" is the gift tag: NEW until the gift page was
 * opened with the user's token. The system-message dot shows until the red-dot request marks it read.
 */
public class FloatApi {

    public static final String TAGS = "float.tags";
    public static final String BANNERS = "float.banners";
    public static final String CLASSES = "float.classes";
    public static final int PAGE_SIZE = 10;

    /** Tokens whose user read the system messages / opened the gift page. */
    public static final Set<String> msgRead = ConcurrentHashMap.newKeySet();
    public static final Set<String> giftSeen = ConcurrentHashMap.newKeySet();

    public static void register(final SdkServer s) {
        seed(s);
        s.on("passport/float/getFloatInfo", call -> floatInfo(s, call));
        s.on("passport/float/getFloatArticle", call -> article(s, call));
        s.on("passport/stat/reportData", call -> empty(call.get("et")) || empty(call.get("dt"))
                ? SdkServer.error(400, "缺少事件类型") : SdkServer.ok(null));
        s.on("passport/stat/reachData", call -> empty(call.get("log_id"))
                ? SdkServer.error(400, "缺少log_id") : SdkServer.ok(null));
        s.on("passport/sdk/reddot", call -> {
            if (empty(call.get("token"))) {
                return SdkServer.error(401, "未登录");
            }
            msgRead.add(call.get("token"));
            return SdkServer.ok(null);
        });
        s.onRaw("page", exchange -> page(s, exchange));
    }

    private static void seed(SdkServer s) {
        String page = s.getBaseUrl() + "page/";
        try {
            JSONArray tags = new JSONArray();
            String[] names = {"礼包", "活动", "攻略", "论坛", "客服", "福利"};
            for (int i = 0; i < names.length; i++) {
                tags.put(new JSONObject().put("id", String.valueOf(i + 1)).put("tag_name", names[i]).put("tag_icon", "")
                        .put("tag_url", page + "tag" + (i + 1)).put("go_url_type", "1").put("is_new", i == 0 ? "1" : "0"));
            }
            JSONArray banners = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                banners.put(new JSONObject().put("id", "b" + i).put("banner_name", "广告" + i).put("banner", "")
                        .put("banner_url", page + "banner" + i).put("go_url_type", "1"));
            }
            JSONArray classes = new JSONArray()
                    .put(new JSONObject().put("class_id", "11").put("class_name", "攻略").put("count", 25).put("topic", true))
                    .put(new JSONObject().put("class_id", "12").put("class_name", "活动").put("count", 3).put("topic", false));
            s.settings.putIfAbsent(TAGS, tags);
            s.settings.putIfAbsent(BANNERS, banners);
            s.settings.putIfAbsent(CLASSES, classes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static JSONObject floatInfo(SdkServer s, SdkServer.Call call) throws Exception {
        seed(s);
        String token = call.get("token");
        if (empty(token)) {
            return SdkServer.error(401, "未登录");
        }
        String page = s.getBaseUrl() + "page/";
        JSONArray tags = new JSONArray(s.settings.get(TAGS).toString());
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            if ("1".equals(tag.optString("id")) && giftSeen.contains(token)) {
                tag.put("is_new", "0");
            }
        }
        JSONArray classes = new JSONArray();
        JSONArray held = (JSONArray) s.settings.get(CLASSES);
        for (int i = 0; i < held.length(); i++) {
            JSONObject c = held.getJSONObject(i);
            classes.put(new JSONObject().put("class_id", c.getString("class_id")).put("class_name", c.getString("class_name")));
        }
        return SdkServer.ok(new JSONObject()
                .put("system_msg", msgRead.contains(token) ? "0" : "1")
                .put("system_url", page + "systemmsg")
                .put("service_url", page + "kf")
                .put("float_background", "")
                .put("center_background", "")
                .put("tag_list", tags)
                .put("banner_list", s.settings.get(BANNERS))
                .put("article_class_type", classes));
    }

    private static JSONObject article(SdkServer s, SdkServer.Call call) throws Exception {
        seed(s);
        if (empty(call.get("token"))) {
            return SdkServer.error(401, "未登录");
        }
        JSONArray held = (JSONArray) s.settings.get(CLASSES);
        JSONObject cls = null;
        for (int i = 0; i < held.length(); i++) {
            if (held.getJSONObject(i).getString("class_id").equals(call.get("ctp"))) {
                cls = held.getJSONObject(i);
            }
        }
        if (cls == null) {
            return SdkServer.error(404, "分类不存在");
        }
        int p = Integer.parseInt(empty(call.get("p")) ? "1" : call.get("p"));
        int count = cls.getInt("count");
        int totalPage = (count + PAGE_SIZE - 1) / PAGE_SIZE;
        String page = s.getBaseUrl() + "page/article?ctp=" + cls.getString("class_id") + "&id=";
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * PAGE_SIZE + 1; i <= Math.min(count, p * PAGE_SIZE); i++) {
            list.put(new JSONObject().put("id", String.valueOf(i)).put("title", cls.getString("class_name") + "文章" + i)
                    .put("add_time", "2026-12-" + String.format("%02d", 1 + i % 28)).put("article_img", "")
                    .put("url", page + i).put("go_url_type", "1").put("title_color", ""));
        }
        JSONObject data = new JSONObject().put("total_page", totalPage).put("list", list);
        if (p == 1) {
            data.put("top_list", new JSONArray().put(new JSONObject().put("id", "top").put("title", "置顶: " + cls.getString("class_name"))
                    .put("url", page + "top").put("go_url_type", "1").put("title_color", "#ff3b30")));
            if (cls.optBoolean("topic")) {
                data.put("topic", new JSONObject().put("title", "专题")
                        .put("more", new JSONObject().put("show", 1).put("url", s.getBaseUrl() + "page/topics").put("go_url_type", "1"))
                        .put("list", new JSONArray().put(new JSONObject().put("id", "t1").put("topic_img", "")
                                .put("url", s.getBaseUrl() + "page/topic1").put("go_url_type", "1"))));
            }
        }
        return SdkServer.ok(data);
    }

    /**
     * Any "page/NAME": the page's script asks the bridge for the base info, shows the user name and toasts the
     * page name; "close" in the query makes it close itself. Opening "page/tag1" (the gift page) with a token
     * marks the gift as seen.
     */
    private static void page(SdkServer s, HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().substring("/page/".length());
        String query = exchange.getRequestURI().getRawQuery();
        s.calls.add(new SdkServer.Call("page/" + name, new java.util.TreeMap<>()));
        if ("tag1".equals(name) && query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("token=") && kv.length() > 6) {
                    giftSeen.add(java.net.URLDecoder.decode(kv.substring(6), StandardCharsets.UTF_8));
                }
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<p id=\"user\"></p><script>\n"
                + "function call(m, a, cb) {\n"
                + "  var arg = {data: a};\n"
                + "  if (cb) { var n = 'cb' + Date.now(); window[n] = cb; arg._dscbstub = n; }\n"
                + "  return JSON.parse(window._dsbridge.call(m, JSON.stringify(arg)));\n"
                + "}\n"
                + "call('getBaseInfo', null, function (info) {\n"
                + "  document.getElementById('user').innerText = JSON.parse(info).user_name;\n"
                + "});\n"
                + "call('toast', {msg: '" + name + "', type: 1});\n"
                + (query != null && query.contains("close") ? "call('close', {});\n" : "")
                + "</script></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

// Stand-in for the SDK passport host's in-game requests: game/enterGame, game/roleLevel, sdk/refreshToken and the
// stat/gameHeart heartbeat that counts play time. Answers are computed from what is sent.
package com.weldeno.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State: the roles that entered (by server no + role id), the user each token belongs to (learned from
 * enterGame, issued by refreshToken), the tokens that a refresh replaced (refused afterwards with 401) and the
 * seconds each user played (summed from the heartbeats' dura_seg; sent back in enterGame's identity as
 * last_login_duration).
 * <p>
 * Settings read (SdkServer.settings): "game.pay_sort" (JSON array string, default all pay types the SDK knows),
 * "game.pay_discount_des" (JSON array string of {pay_type, des, rcmd}; absent by default).
 */
public class GameApi {

    public static final String PAY_SORT = "game.pay_sort";
    public static final String PAY_DISCOUNT_DES = "game.pay_discount_des";
    public static final int CODE_TOKEN_INVALID = 401;

    /** A role that entered the game. */
    public static class Role {
        public String userName;
        public String sdkRoleId;
        public String name;
        public int level;
    }

    /** Roles that entered, by "serverNo/roleId". */
    public static final Map<String, Role> roles = new ConcurrentHashMap<>();
    private static final Map<String, String> userByToken = new ConcurrentHashMap<>();
    private static final Set<String> replacedTokens = ConcurrentHashMap.newKeySet();
    /** Seconds played, by user name. */
    public static final Map<String, Long> playedSeconds = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);
    private static volatile String vip;

    /** The VIP notice answered by enterGame as "market", e.g. {"text":"VIP专属福利","link":"…"}. */
    public static void setVip(String json) {
        vip = json;
    }

    public static void register(final SdkServer s) {
        s.on("passport/game/enterGame", call -> enterGame(s, call));
        s.on("passport/game/roleLevel", call -> roleLevel(call));
        s.on("passport/sdk/refreshToken", call -> refreshToken(call));
        s.on("passport/stat/gameHeart", call -> heart(call));
    }

    /** The user a token belongs to, or null when unknown. */
    public static String userOf(String token) {
        return token == null ? null : userByToken.get(token);
    }

    /** An error answer when the request carries no token or one that a refresh replaced; else null. */
    static JSONObject checkToken(SdkServer.Call call) throws Exception {
        String token = call.get("token");
        if (token == null || token.isEmpty()) {
            return SdkServer.error(CODE_TOKEN_INVALID, "未登录");
        }
        if (replacedTokens.contains(token)) {
            return SdkServer.error(CODE_TOKEN_INVALID, "token已失效");
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject enterGame(SdkServer s, SdkServer.Call call) throws Exception {
        JSONObject err = checkToken(call);
        if (err != null) {
            return err;
        }
        String user = call.get("un");
        if (empty(user) || empty(call.get("sno")) || empty(call.get("rid"))) {
            return SdkServer.error(400, "缺少账号或角色信息");
        }
        userByToken.put(call.get("token"), user);
        String key = call.get("sno") + "/" + call.get("rid");
        Role role = roles.get(key);
        boolean created = role == null;
        if (created) {
            role = new Role();
            role.sdkRoleId = String.valueOf(nextId.incrementAndGet());
            roles.put(key, role);
        } else if (!role.userName.equals(user)) {
            return SdkServer.error(403, "角色不属于当前账号");
        }
        role.userName = user;
        role.name = call.get("rna");
        role.level = toInt(call.get("rl"));
        JSONObject data = new JSONObject();
        data.put("is_create_role", created ? "1" : "0");
        data.put("server_id", "s" + call.get("sno"));
        data.put("role_id", role.sdkRoleId);
        data.put("session_id", String.valueOf(nextId.incrementAndGet()));
        data.put("pay_sort", s.settings.getOrDefault(PAY_SORT, "[30,27,22,41,42,36,20,24]"));
        if (s.settings.containsKey(PAY_DISCOUNT_DES)) {
            data.put("pay_discount_des", s.settings.get(PAY_DISCOUNT_DES));
        }
        data.put("market", vip);
        long played = playedSeconds.getOrDefault(user, 0L);
        data.put("identity", new JSONObject().put("last_login_duration", String.valueOf(played)).toString());
        return SdkServer.ok(data);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Updates the level of a role that entered with this token's user. */
    private static JSONObject roleLevel(SdkServer.Call call) throws Exception {
        JSONObject err = checkToken(call);
        if (err != null) {
            return err;
        }
        Role role = roles.get(call.get("sno") + "/" + call.get("rid"));
        if (role == null) {
            return SdkServer.error(404, "角色未进入游戏");
        }
        if (!role.userName.equals(userOf(call.get("token")))) {
            return SdkServer.error(403, "角色不属于当前账号");
        }
        int level = toInt(call.get("rl"));
        if (level < 0) {
            return SdkServer.error(400, "等级错误");
        }
        role.level = level;
        role.name = call.get("rna");
        return SdkServer.ok(new JSONObject());
    }

    /** Issues a new token for an account of LoginApi whose password matches; its earlier tokens are refused from now on. */
    private static JSONObject refreshToken(SdkServer.Call call) throws Exception {
        String user = call.get("un");
        LoginApi.Account account = user == null ? null : LoginApi.accounts.get(user);
        if (account == null || !account.pwd.equals(call.get("pw"))) {
            return SdkServer.error(402, "账号或密码错误");
        }
        for (Map.Entry<String, String> e : userByToken.entrySet()) {
            if (e.getValue().equals(user)) {
                replacedTokens.add(e.getKey());
                userByToken.remove(e.getKey());
            }
        }
        String token = "rt" + nextId.incrementAndGet() + user.hashCode();
        userByToken.put(token, user);
        return SdkServer.ok(new JSONObject().put("token", token));
    }

    /**
     * tp 1 (enter game) and 2 (foreground) start a session and get a new server_time; tp 0 (timer) and 3
     * (background) must send that session's st. dura_seg seconds are added to the user's play time.
     */
    private static JSONObject heart(SdkServer.Call call) throws Exception {
        JSONObject err = checkToken(call);
        if (err != null) {
            return err;
        }
        String user = call.get("un");
        int tp = toInt(call.get("tp"));
        if (empty(user) || tp < 0 || tp > 3) {
            return SdkServer.error(400, "心跳参数错误");
        }
        String st = call.get("st");
        if (tp == 1 || tp == 2) {
            st = String.valueOf(System.currentTimeMillis() / 1000);
        } else if (empty(st)) {
            return SdkServer.error(400, "缺少st");
        }
        long seg = Math.max(0, toInt(call.get("dura_seg")));
        playedSeconds.merge(user, seg, Long::sum);
        return SdkServer.ok(new JSONObject().put("server_time", st));
    }
}

// Stand-in for the SDK passport host's sign-in requests: account registration and login, auto login, SMS codes for
// phone login and phone binding, one-key (carrier) login, WeChat and TapTap login, real-name checks and password
// changes.
package com.weldeno.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Passwords are kept as the client sends them (MD5). State: the accounts by name, the session token of each
 * login, and the SMS codes issued ("reg:PHONE" for login/register codes, "bind:PHONE" for binding codes).
 * Settings read (SdkServer.settings): "login.show_auth_tip" (int, default 0): show_auth_tip answered for accounts
 * without real-name (1 during login, 2 forced after login, 3 optional after login); "login.bound_count" (int,
 * default 0): when above 0, accounts without a phone get login_bound=1 and that daily prompt count.
 */
public class LoginApi {

    public static class Account {
        public String userId;
        public String name;
        public String pwd;
        public String autoToken;
        public String phone;
        public boolean realName;
        public boolean adult;
    }

    public static final String SHOW_AUTH_TIP = "login.show_auth_tip";
    public static final String BOUND_COUNT = "login.bound_count";
    public static final int CODE_ERROR = 400;

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** SMS codes issued, by "reg:PHONE" / "bind:PHONE". */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private static final Map<String, String> phoneUserIds = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(20000);
    private static final Random codes = new Random(14);

    public static void register(final SdkServer s) {
        s.on("passport/register/fastReg", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String name;
                do {
                    name = "wd" + nextId.incrementAndGet();
                } while (accounts.containsKey(name));
                return SdkServer.ok(new JSONObject().put("username", name));
            }
        });
        s.on("passport/register/normalReg", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String name = call.get("un");
                if (name == null || !name.matches("[a-zA-Z0-9_]{5,12}")) {
                    return SdkServer.error(CODE_ERROR, "用户名需要输入5-12位字母或数字");
                }
                if (empty(call.get("pw"))) {
                    return SdkServer.error(CODE_ERROR, "密码不能为空");
                }
                if (accounts.containsKey(name)) {
                    return SdkServer.error(CODE_ERROR, "用户名已存在");
                }
                return SdkServer.ok(login(s, create(name, call.get("pw"))));
            }
        });
        s.on("passport/login/normalLogin", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = accounts.get(String.valueOf(call.get("un")));
                if (account == null) {
                    return SdkServer.error(CODE_ERROR, "账号不存在");
                }
                if (!account.pwd.equals(call.get("pw"))) {
                    return SdkServer.error(CODE_ERROR, "密码错误");
                }
                return SdkServer.ok(login(s, account));
            }
        });
        s.on("passport/login/autoLogin", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = accounts.get(String.valueOf(call.get("un")));
                if (account == null || empty(call.get("auto_token")) || !call.get("auto_token").equals(account.autoToken)) {
                    return SdkServer.error(CODE_ERROR, "登录已失效，请重新登录");
                }
                return SdkServer.ok(login(s, account));
            }
        });
        s.on("passport/register/authCode", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String phone = call.get("un");
                if (!isPhone(phone)) {
                    return SdkServer.error(CODE_ERROR, "请输入正确的手机号码");
                }
                smsCodes.put("reg:" + phone, newCode(phone));
                String userId = phoneUserIds.get(phone);
                if (userId == null) {
                    Account account = accounts.get(phone);
                    userId = account != null ? account.userId : String.valueOf(nextId.incrementAndGet());
                    phoneUserIds.put(phone, userId);
                }
                return SdkServer.ok(new JSONObject().put("userid", userId));
            }
        });
        s.on("passport/register/verifyCode", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String phone = call.get("un");
                String code = smsCodes.get("reg:" + phone);
                if (code == null || !code.equals(call.get("ac"))) {
                    return SdkServer.error(CODE_ERROR, "验证码错误");
                }
                if (!String.valueOf(call.get("ui")).equals(phoneUserIds.get(phone))) {
                    return SdkServer.error(CODE_ERROR, "请先发送验证码");
                }
                smsCodes.remove("reg:" + phone);
                Account account = accounts.get(phone);
                if (account == null) {
                    account = create(phone, md5(UUID.randomUUID().toString()));
                    account.userId = phoneUserIds.get(phone);
                    account.phone = phone;
                }
                JSONObject data = login(s, account);
                JSONArray bound = new JSONArray();
                for (Account a : accounts.values()) {
                    if (phone.equals(a.phone)) {
                        bound.put(new JSONObject().put("username", a.name).put("passwd", a.pwd));
                    }
                }
                return SdkServer.ok(data.put("user_list", bound.toString()));
            }
        });
        SdkServer.Api oneKey = new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                // The carrier stand-in issues no one-key tokens, so none can be checked.
                return SdkServer.error(CODE_ERROR, "一键登录token无效");
            }
        };
        s.on("passport/flash/login", oneKey);
        s.on("passport/flash/bindMobile", oneKey);
        s.on("passport/login/wechat", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return outsideUser(s, "wx", call.get("code"));
            }
        });
        s.on("passport/login/tapLogin", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (empty(call.get("clid")) || empty(call.get("makey"))) {
                    return SdkServer.error(CODE_ERROR, "TapTap授权信息不完整");
                }
                return outsideUser(s, "tap", call.get("acto"));
            }
        });
        s.on("passport/smrz/identity", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = byToken.get(String.valueOf(call.get("token")));
                if (account == null) {
                    account = byToken.get(String.valueOf(call.get("t")));
                }
                if (account == null) {
                    return SdkServer.error(CODE_ERROR, "请先登录");
                }
                if (empty(call.get("rln"))) {
                    return SdkServer.error(CODE_ERROR, "请输入真实姓名");
                }
                String id = String.valueOf(call.get("idcd")).toUpperCase();
                if (!isIdNumber(id)) {
                    return SdkServer.error(CODE_ERROR, "身份证号码错误");
                }
                Calendar adultBirthday = Calendar.getInstance();
                adultBirthday.add(Calendar.YEAR, -18);
                String limit = String.format("%tY%<tm%<td", adultBirthday);
                account.realName = true;
                account.adult = id.substring(6, 14).compareTo(limit) <= 0;
                return SdkServer.ok(new JSONObject().put("is_bind_mobile", account.phone != null ? 1 : 0)
                        .put("is_adult", account.adult ? 1 : 0));
            }
        });
        s.on("passport/user/bindAuthCode", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (byToken.get(String.valueOf(call.get("token"))) == null) {
                    return SdkServer.error(CODE_ERROR, "请先登录");
                }
                if (!isPhone(call.get("bm"))) {
                    return SdkServer.error(CODE_ERROR, "请输入正确的手机号码");
                }
                smsCodes.put("bind:" + call.get("bm"), newCode(call.get("bm")));
                return SdkServer.ok(null);
            }
        });
        s.on("passport/user/bindVerifyCode", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = byToken.get(String.valueOf(call.get("token")));
                String code = smsCodes.get("bind:" + call.get("bm"));
                if (account == null) {
                    return SdkServer.error(CODE_ERROR, "请先登录");
                }
                if (code == null || !code.equals(call.get("ac"))) {
                    return SdkServer.error(CODE_ERROR, "验证码错误");
                }
                smsCodes.remove("bind:" + call.get("bm"));
                account.phone = call.get("bm");
                return SdkServer.ok(null);
            }
        });
        s.on("passport/passwd/modifyPwd", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = accounts.get(String.valueOf(call.get("un")));
                if (account == null || !account.pwd.equals(call.get("pw"))) {
                    return SdkServer.error(CODE_ERROR, "原密码错误");
                }
                if (empty(call.get("npw"))) {
                    return SdkServer.error(CODE_ERROR, "新密码不能为空");
                }
                account.pwd = call.get("npw");
                return SdkServer.ok(new JSONObject().put("passwd", account.pwd));
            }
        });
    }

    /** The real-name request: show_auth_tip for accounts without real name (see SHOW_AUTH_TIP). */
    public static void setAuthTip(int showAuthTip) {
        SdkServer.get().settings.put(SHOW_AUTH_TIP, showAuthTip);
    }

    /** The phone-binding request: the daily prompt count for accounts without a phone (see BOUND_COUNT). */
    public static void setBoundCount(int count) {
        SdkServer.get().settings.put(BOUND_COUNT, count);
    }

    private static Account create(String name, String pwd) {
        Account account = new Account();
        account.userId = String.valueOf(nextId.incrementAndGet());
        account.name = name;
        account.pwd = pwd;
        accounts.put(name, account);
        return account;
    }

    /** A WeChat code or a TapTap token stands for one outside user, whose account is made at its first login. */
    private static JSONObject outsideUser(SdkServer s, String prefix, String id) throws Exception {
        if (empty(id)) {
            return SdkServer.error(CODE_ERROR, "授权失败，请重试");
        }
        // The code or token is never exchanged with WeChat or TapTap; its hash names the account
        // directly, so the same code always signs into the same account. This differs from
        // WeChat's OAuth, where each code is single-use and the user is the openid it is exchanged
        // for.
        String name = prefix + md5(id).substring(0, 10);
        Account account = accounts.get(name);
        return SdkServer.ok(login(s, account != null ? account : create(name, md5(UUID.randomUUID().toString()))));
    }

    /** A new session: fresh token and auto-login token, and the login fields the SDK reads. */
    private static JSONObject login(SdkServer s, Account account) throws Exception {
        String token = UUID.randomUUID().toString();
        account.autoToken = UUID.randomUUID().toString();
        byToken.put(token, account);
        int boundCount = toInt(s.settings.get(BOUND_COUNT));
        JSONObject data = new JSONObject()
                .put("userid", account.userId)
                .put("username", account.name)
                .put("token", token)
                .put("auto_token", account.autoToken)
                .put("passwd", account.pwd)
                .put("thpla", "caohua")
                .put("is_bind_mobile", account.phone != null ? "1" : "0")
                .put("auth_state", account.realName ? "1" : "0")
                .put("is_under_age", account.realName ? (account.adult ? "2" : "1") : "0")
                .put("show_auth_tip", account.realName ? "0" : String.valueOf(toInt(s.settings.get(SHOW_AUTH_TIP))));
        if (boundCount > 0 && account.phone == null) {
            data.put("login_bound", "1").put("login_bound_count", String.valueOf(boundCount));
        }
        return data;
    }

    /** 18 characters, the last a check digit (GB 11643). */
    private static boolean isIdNumber(String id) {
        // Only the pattern and the check digit are tested here; GB 11643 also requires a valid
        // region code and a real birth date in characters 7 to 14, and this stub accepts any
        // digits there that give the right check digit.
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A new code "sent" to the phone: printed, as the phone's inbox would show it. The codes come from a fixed seed,
     * so the same steps get the same codes again: a code that one run printed can be typed in the next.
     */
    static String newCode(String phone) {
        String code = String.valueOf(100000 + codes.nextInt(900000));
        System.out.println("  SMS to " + phone + ": " + code);
        return code;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

// Stand-in for the SDK pay host's billing requests: wallet balances, coupons, orders, the order-status queries,
// wallet payments and the pay password, digital-RMB wallet signing (digitalwallet/quickApply, quickSign, quickPay),
// and the passport's real-name check before paying. Billing answers unpaid:
// an order counts as paid only after a test's own call to markPaid(order).
package com.weldeno.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Users are known by their token (see GameApi.userOf). Settings read (SdkServer.settings): "pay.market_des" (JSON
 * array string answered by pay/orderConsult as pay_discount_des; "[]" by default).
 */
public class PayApi {

    public static final String MARKET_DES = "pay.market_des";
    public static final int CODE_UNPAID = 256;
    public static final int CODE_INPUT_PWD = 412;
    public static final int CODE_PWD_ERROR = 413;
    public static final int CODE_NO_WALLET = 455;
    private static final List<Integer> PAY_TYPES = Arrays.asList(2, 20, 22, 24, 25, 27, 28, 29, 30, 35, 36, 41, 42);

    /** An order made by pay/orderInfo or sdkact/cardOrder. */
    public static class Order {
        public String user;
        public int payType;
        public int amount; // cents, after the coupon
        public String couponCode;
        public volatile boolean paid;
    }

    /** A digital-RMB signing begun by quickApply; quickSign must quote its number (mer_msg_tran_no) and code. */
    public static class Sign {
        public String user;
        public String mobile;
        public String smsCode; // the code "sent" to the mobile
        public volatile boolean signed;
    }

    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Signings by mer_msg_tran_no. */
    public static final Map<String, Sign> signs = new ConcurrentHashMap<>();
    /** Digital-RMB wallets opened at the bank, by ID card number: {name, mobile}. */
    private static final Map<String, String[]> digitalWallets = new ConcurrentHashMap<>();
    private static final Map<String, int[]> wallets = new ConcurrentHashMap<>();
    private static final Map<String, String> payPasswords = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<>();
    private static final Set<String> usedCoupons = ConcurrentHashMap.newKeySet();
    private static volatile String reminder;
    private static final AtomicInteger nextOrder = new AtomicInteger(50000);

    /** The test's own call: the order is paid from now on. */
    public static void markPaid(String sdkOrder) {
        Order order = orders.get(sdkOrder);
        order.paid = true;
        if (order.couponCode != null) {
            usedCoupons.add(order.user + "/" + order.couponCode);
        }
    }

    public static void setWallet(String user, int chb, int silver) {
        wallets.put(user, new int[]{chb, silver});
    }

    /** The bank's side: a digital-RMB wallet exists for this ID card, name and mobile. */
    public static void openDigitalWallet(String certNo, String name, String mobile) {
        digitalWallets.put(certNo, new String[]{name, mobile});
    }

    /**
     * The unpaid-order reminder answered with each order (reach_data): a push entry (see PushApi.addPush) with its
     * condition, e.g. "condition":{"type":1,"value":"5"} (shown 5 s after the order while it is unpaid).
     */
    public static void setReminder(String json) throws Exception {
        reminder = PushApi.entry(json).toString();
    }

    public static void setPayPassword(String user, String pwd) {
        payPasswords.put(user, pwd);
    }

    /**
     * @param limitCents the least order amount the coupon needs (0 = none)
     * @param payTypes   JSON array string of the pay types it serves, or null for all
     */
    public static void giveCoupon(String user, String code, String name, int amountCents, int limitCents,
                                  String payTypes) throws Exception {
        JSONObject c = new JSONObject().put("use_code", code).put("name", name).put("coupon_amt", amountCents)
                .put("limit", limitCents);
        if (payTypes != null) {
            c.put("pay_type", payTypes);
        }
        coupons.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(c);
    }

    public static void register(final SdkServer s) {
        s.on("pay/user/walletInfo", call -> {
            JSONObject err = GameApi.checkToken(call);
            String user = GameApi.userOf(call.get("token"));
            if (err != null || user == null) {
                return err != null ? err : SdkServer.error(GameApi.CODE_TOKEN_INVALID, "未登录");
            }
            int[] w = wallets.getOrDefault(user, new int[2]);
            JSONObject data = new JSONObject();
            for (String type : String.valueOf(call.get("uw")).split(",")) {
                if (type.equals("20")) {
                    data.put("chb", String.valueOf(w[0]));
                } else if (type.equals("24")) {
                    data.put("silver", String.valueOf(w[1]));
                } else if (type.equals("51")) {
                    data.put("chd", "0");
                }
            }
            return SdkServer.ok(data);
        });
        s.on("pay/pay/couponList", call -> couponList(call));
        s.on("pay/pay/orderInfo", call -> order(s, call));
        s.on("pay/sdkact/cardOrder", call -> order(s, call));
        s.on("pay/user/setpayPasswd", call -> {
            String user = GameApi.userOf(call.get("token"));
            String pwd = call.get("ppw");
            if (user == null || pwd == null || !pwd.matches("\\d{6}")) {
                return SdkServer.error(400, "支付密码须为6位数字");
            }
            payPasswords.put(user, pwd);
            return SdkServer.ok(new JSONObject());
        });
        s.on("pay/pay/orderConsult", call -> SdkServer.ok(new JSONObject()
                .put("pay_discount_des", s.settings.getOrDefault(MARKET_DES, "[]"))));
        for (String path : new String[]{"pay/tenpay/orderstatus", "pay/tenpay/nativeOrderStatus",
                "pay/alipay/qrOrderStatus", "pay/paynow/orderStatus", "pay/chb/payment", "pay/silver/payment"}) {
            s.on(path, call -> status(call.get("so")));
        }
        s.on("pay/digitalwallet/quickApply", call -> quickApply(call));
        s.on("pay/digitalwallet/quickSign", call -> quickSign(call));
        s.on("pay/digitalwallet/quickPay", call -> {
            String user = GameApi.userOf(call.get("token"));
            for (Sign sign : signs.values()) {
                if (sign.signed && sign.user.equals(user)) {
                    return status(call.get("sdk_orderno"));
                }
            }
            return SdkServer.error(400, "未签约数字人民币钱包");
        });
        // the real-name check before paying: the account's state in LoginApi
        s.on("passport/account/identityInfo", call -> {
            String user = GameApi.userOf(call.get("token"));
            LoginApi.Account account = user == null ? null : LoginApi.accounts.get(user);
            if (account == null) {
                return SdkServer.error(GameApi.CODE_TOKEN_INVALID, "未登录");
            }
            return SdkServer.ok(new JSONObject().put("authStatus", account.realName ? "1" : "0"));
        });
    }

    /** Starts signing when the ID card has a wallet (else 455) whose name and mobile match what is sent. */
    private static JSONObject quickApply(SdkServer.Call call) throws Exception {
        JSONObject err = GameApi.checkToken(call);
        String user = GameApi.userOf(call.get("token"));
        if (err != null || user == null) {
            return err != null ? err : SdkServer.error(GameApi.CODE_TOKEN_INVALID, "未登录");
        }
        String[] wallet = digitalWallets.get(String.valueOf(call.get("cert_no")));
        if (wallet == null) {
            return SdkServer.error(CODE_NO_WALLET, "未查询到数字人民币钱包");
        }
        if (!wallet[0].equals(call.get("cus_name")) || !wallet[1].equals(call.get("mobile_no"))) {
            return SdkServer.error(400, "姓名或手机号与钱包信息不符");
        }
        Sign sign = new Sign();
        sign.user = user;
        sign.mobile = wallet[1];
        sign.smsCode = LoginApi.newCode(sign.mobile);
        String no = "DW" + nextOrder.incrementAndGet();
        signs.put(no, sign);
        return SdkServer.ok(new JSONObject().put("mer_msg_tran_no", no).put("bank_serial_no", "BS" + no));
    }

    /** Signs when the number is this user's, the mobile is the applied one and the SMS code matches. */
    private static JSONObject quickSign(SdkServer.Call call) throws Exception {
        JSONObject err = GameApi.checkToken(call);
        if (err != null) {
            return err;
        }
        String no = call.get("mer_msg_tran_no");
        Sign sign = no == null ? null : signs.get(no);
        if (sign == null || !sign.user.equals(GameApi.userOf(call.get("token")))) {
            return SdkServer.error(400, "签约流水号无效");
        }
        if (!sign.mobile.equals(call.get("mobile_no"))) {
            return SdkServer.error(400, "手机号与申请时不符");
        }
        if (!sign.smsCode.equals(call.get("sign_msg_text"))) {
            return SdkServer.error(400, "短信验证码错误");
        }
        sign.signed = true;
        return SdkServer.ok(new JSONObject());
    }

    private static Order find(String sdkOrder) {
        return sdkOrder == null ? null : orders.get(sdkOrder);
    }

    /** Paid only after markPaid; otherwise 256 (unpaid). */
    private static JSONObject status(String sdkOrder) throws Exception {
        Order order = find(sdkOrder);
        if (order == null) {
            return SdkServer.error(404, "订单不存在");
        }
        if (!order.paid) {
            return SdkServer.error(CODE_UNPAID, "订单未支付");
        }
        return SdkServer.ok(new JSONObject().put("so", sdkOrder).put("market", ""));
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private static JSONObject findCoupon(String user, String code) {
        for (JSONObject c : coupons.getOrDefault(user, new ArrayList<>())) {
            if (c.optString("use_code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    private static boolean serves(JSONObject coupon, int payType) throws Exception {
        if (!coupon.has("pay_type")) {
            return true;
        }
        JSONArray types = new JSONArray(coupon.getString("pay_type"));
        for (int i = 0; i < types.length(); i++) {
            if (types.optInt(i) == payType) {
                return true;
            }
        }
        return false;
    }

    /** The user's unused coupons; one is active when the order amount (oa, cents) reaches its limit. */
    private static JSONObject couponList(SdkServer.Call call) throws Exception {
        String user = GameApi.userOf(call.get("token"));
        if (user == null) {
            return SdkServer.error(GameApi.CODE_TOKEN_INVALID, "未登录");
        }
        int amount = toInt(call.get("oa"));
        JSONArray list = new JSONArray();
        for (JSONObject c : coupons.getOrDefault(user, new ArrayList<>())) {
            if (usedCoupons.contains(user + "/" + c.optString("use_code"))) {
                continue;
            }
            int limit = c.getInt("limit");
            boolean active = amount >= limit;
            JSONObject item = new JSONObject().put("use_code", c.get("use_code")).put("name", c.get("name"))
                    .put("coupon_amt", c.getInt("coupon_amt")).put("active", active ? 1 : 0)
                    .put("use_type", "1").put("use_amt", String.valueOf(c.getInt("coupon_amt") / 100f))
                    .put("limit_order_amt", limit > 0 ? "满" + limit / 100f + "元可用" : "")
                    .put("err_msg", active ? "" : "订单金额不足");
            if (c.has("pay_type")) {
                item.put("pay_type", c.get("pay_type"));
            }
            list.put(item);
        }
        return SdkServer.ok(list);
    }

    /**
     * Makes an unpaid order. Checks: amount and pay type; the coupon (cpc/cpa) must be the user's, unused, reached
     * and serve the pay type; wallet payments (20/24) of a user with a pay password need it (412 none, 413 wrong).
     */
    private static JSONObject order(SdkServer s, SdkServer.Call call) throws Exception {
        JSONObject err = GameApi.checkToken(call);
        if (err != null) {
            return err;
        }
        String user = GameApi.userOf(call.get("token"));
        if (user == null || !user.equals(call.get("un"))) {
            return SdkServer.error(GameApi.CODE_TOKEN_INVALID, "账号与登录状态不符");
        }
        int amount = toInt(call.get("oa"));
        int payType = toInt(call.get("pt"));
        if (amount <= 0) {
            return SdkServer.error(400, "金额错误");
        }
        if (!PAY_TYPES.contains(payType)) {
            return SdkServer.error(400, "不支持的支付方式");
        }
        String code = call.get("cpc");
        if (code != null) {
            JSONObject c = findCoupon(user, code);
            if (c == null || usedCoupons.contains(user + "/" + code) || amount < c.getInt("limit") || !serves(c, payType)
                    || c.getInt("coupon_amt") != toInt(call.get("cpa"))) {
                return SdkServer.error(400, "优惠券不可用");
            }
            amount = Math.max(0, amount - c.getInt("coupon_amt"));
        }
        String pwd = payPasswords.get(user);
        if ((payType == 20 || payType == 24) && pwd != null) {
            String sent = call.get("ppw");
            if (sent == null || sent.isEmpty()) {
                return SdkServer.error(CODE_INPUT_PWD, "请输入支付密码");
            }
            if (!sent.equals(pwd)) {
                return SdkServer.error(CODE_PWD_ERROR, "支付密码错误");
            }
        }
        Order order = new Order();
        order.user = user;
        order.payType = payType;
        order.amount = amount;
        order.couponCode = code;
        String no = "SO" + nextOrder.incrementAndGet();
        orders.put(no, order);
        String base = s.getBaseUrl();
        JSONObject data = new JSONObject().put("sdk_orderno", no).put("pay_status", "0")
                .put("pay_amt", String.valueOf(amount)).put("pay_passwd", pwd != null ? "1" : "0")
                .put("pay_bound", "0").put("tn", "TN" + no).put("pay_url", base + "h5pay/" + no)
                .put("pay_domain", base).put("qr_code", base + "qr/" + payType + "/" + no)
                .put("reach_data", reminder == null ? "[]" : "[" + reminder + "]");
        return SdkServer.ok(data);
    }
}

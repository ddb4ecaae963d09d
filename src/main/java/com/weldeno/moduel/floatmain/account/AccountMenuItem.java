/*
 * Defines the rows of the account menu and the web address each row opens. create builds a fixed,
 * ordered list in which the account row comes first and the message row is included only for
 * callers from main. Addresses sit in a static map keyed by row type, and the message and
 * customer-service entries can be replaced at runtime by their setters. A static red-dot flag is
 * copied into each new message row.
 */
package com.weldeno.moduel.floatmain.account;

import com.weldeno.internal.GameParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountMenuItem {

    /**
     * The type string also forms each row's drawable name through getIconPath and is the key into
     * urls.
     */
    private static final String TYPE_ACCOUNT = "account";// 账号的ItemType
    private static final String TYPE_SYSTEM_MSG = "msg";// 消息
    private static final String TYPE_MENBER = "member";
    private static final String TYPE_WALLET = "wallet";
    private static final String TYPE_COUPON = "coupon";
    private static final String TYPE_GIFT = "gift";
    private static final String TYPE_RECORD = "record";
    private static final String TYPE_PHONE = "phone";
    private static final String TYPE_PWD = "pwd";
    private static final String TYPE_INFO = "info";
    private static final String TYPE_ADDRESS = "address";
    private static final String TYPE_KF = "kf";
    private static final String TYPE_AUTH = "auth";
    private static final String TYPE_LOGOUT = "logout";
    private static final String TYPE_YHXY = "yhxy";
    private static final String TYPE_YSZZ = "yszz";

    public String type;
    public String tile;
    public String des;
    public String img;
    public String linkUrl;
    public boolean showRed;
    /**
     * Shared by all instances. create copies it into the message row, so a change affects only
     * lists built afterwards.
     */
    private static boolean sRedState = false;
    public boolean showDivider;

    /**
     * Static and shared by every menu. A replaced entry holds for all later lookups until it is
     * replaced again.
     */
    private static Map<String, String> urls = new HashMap<>();

    static {
        // The account row maps to an empty string, so it has an entry but no address.
        urls.put(TYPE_ACCOUNT, "");
        // 消息界面功能可以自定义处理
        urls.put(TYPE_SYSTEM_MSG, "https://wap.sdkvendor.example/society/systemmsg.html");
        urls.put(TYPE_MENBER, "https://wap.sdkvendor.example/main/vip");
        urls.put(TYPE_WALLET, "https://wap.sdkvendor.example/center/wallet");
        urls.put(TYPE_COUPON, "https://wap.sdkvendor.example/center/myYhq");
        urls.put(TYPE_GIFT, "https://wap.sdkvendor.example/center/myGift");
        urls.put(TYPE_RECORD, "https://wap.sdkvendor.example/center/huojiang");
        urls.put(TYPE_PHONE, "https://wap.sdkvendor.example/center/bindView?item=mobile");
        urls.put(TYPE_PWD, "https://wap.sdkvendor.example/center/passwd");
        urls.put(TYPE_INFO, "https://wap.sdkvendor.example/center/info");
        urls.put(TYPE_ADDRESS, "https://wap.sdkvendor.example/center/address");
        urls.put(TYPE_KF, "https://kf.sdkvendor.example");
        urls.put(TYPE_AUTH, "https://wap.sdkvendor.example/center/realName");
        urls.put(TYPE_LOGOUT, "https://wap.sdkvendor.example/center/zhuxiao");
        urls.put(TYPE_YHXY, "https://www.sdkvendor.example/user/xy");
        urls.put(TYPE_YSZZ, "https://www.sdkvendor.example/user/ys");
    }

    /**
     * Replaces the message row's address for every later lookup, including rows created earlier,
     * because getLinkUrl reads the map each time.
     */
    public static void setSystemMsgUrl(String systemMsgUrlParam) {
        urls.put(TYPE_SYSTEM_MSG, systemMsgUrlParam);
    }

    public static void setServiceUrl(String serviceUrlParam) {
        urls.put(TYPE_KF, serviceUrlParam);
    }

    /**
     * For example, the wallet type gives "ch_floatmain_menu_wallet". The adapter resolves this
     * name to a drawable id.
     */
    public String getIconPath() {
        return "ch_floatmain_menu_" + type;
    }

    /**
     * Looked up on each call. A type with no map entry returns null.
     */
    public String getLinkUrl() {
        return urls.get(type);
    }

    /**
     * Returns 16 rows when callFromMain is true and 15 otherwise, in a fixed order. Only the
     * message row copies the red-dot flag.
     */
    public static List<AccountMenuItem> create(boolean callFromMain) {
        List<AccountMenuItem> infoList = new ArrayList<>();
        AccountMenuItem item = new AccountMenuItem();
        item.type = TYPE_ACCOUNT;
        item.tile = "账号";
        item.des = GameParams.getInstance().getUserName();
        infoList.add(item);

        // With the message row present, the divider moves from under the account row to under the
        // message row.
        if (callFromMain) {
            item.showDivider = false;
            item = new AccountMenuItem();
            item.type = TYPE_SYSTEM_MSG;
            item.tile = "消息";
            item.showRed = sRedState;
            item.showDivider = true;
            infoList.add(item);
        } else {
            item.showDivider = true;
        }

        item = new AccountMenuItem();
        item.type = TYPE_MENBER;
        item.tile = "会员中心";
        // Dividers are set on the member, record and customer-service rows. The other rows keep
        // the default false.
        item.showDivider = true;
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_WALLET;
        item.tile = "我的钱包";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_COUPON;
        item.tile = "我的优惠券";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_GIFT;
        item.tile = "我的礼包";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_RECORD;
        item.tile = "获奖记录";
        item.showDivider = true;
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_PHONE;
        item.tile = "绑定手机";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_PWD;
        item.tile = "修改密码";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_INFO;
        item.tile = "个人资料";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_ADDRESS;
        item.tile = "收件地址";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_KF;
        item.tile = "联系客服";
        item.showDivider = true;
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_AUTH;
        item.tile = "实名认证";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_LOGOUT;
        item.tile = "注销账号";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_YHXY;
        item.tile = "用户协议";
        infoList.add(item);

        item = new AccountMenuItem();
        item.type = TYPE_YSZZ;
        item.tile = "隐私政策";
        infoList.add(item);

        return infoList;
    }

    public boolean isMemberItem() {
        return TYPE_MENBER.equals(type);
    }

    public boolean isAccountItem() {
        return TYPE_ACCOUNT.equals(type);
    }

    public boolean isKfItem() {
        return TYPE_KF.equals(type);
    }

    public boolean isSystemItem() {
        return TYPE_SYSTEM_MSG.equals(type);
    }

    /**
     * 获取系统消息对应的url
     *
     * @return url
     */
    public static String getSystemMsgUrl() {
        // Reads the current map entry, so a value passed to setSystemMsgUrl is returned here.
        return urls.get(TYPE_SYSTEM_MSG);
    }

    /**
     * 设置系统消息小红点状态，新建的消息菜单项会沿用该状态
     *
     * @param isReded true 小红点显示出来
     */
    public static void setSystemMsgRedState(boolean isReded) {
        sRedState = isReded;
    }
}

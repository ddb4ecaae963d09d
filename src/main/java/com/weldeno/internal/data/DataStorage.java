/*
 * Persists small SDK values through SpUtil, with one static setter and getter per key. The values
 * include device identifiers, update info, the float icon position, the last pay type and login
 * plan, per-user timestamps and messages, and two rate limits. Keys that take a user name are
 * built by concatenation, e.g. KEY_USER_FIRST_LOGIN + "user1" gives "first_login_user1"; the other
 * keys are used as they are, even where they end in an underscore. Getters pass a fixed default to
 * SpUtil, usually "", 0 or a value from the caller. canGetMsgPush and addMsgPushCount together
 * limit message pushes per user per day, and isPostErrorInInterval limits how often errors are
 * reported.
 */
package com.weldeno.internal.data;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.SpUtil;

public class DataStorage {
    /**
     * Used here as the whole key; the trailing underscore never gets a suffix in this class.
     */
    private static final String KEY_DEVICE_NO = "device_no_";
    private static final String KEY_IMEI = "imei_";
    private static final String KEY_SIM_SERIAL = "sim_serial_";
    private static final String KEY_SUBSCRIBER_ID = "subscriber_id_";
    private static final String KEY_USER_INFO_SAVE_INTERNAL = "user_info_save_internal_";
    private static final String KEY_REQUEST_PERMISSION_DIALOG = "request_permission_dialog_";
    private static final String KEY_IMEI_PERMISSION_FLAG = "imei_flag_";
    private static final String KEY_SEND_SMS_PERMISSION = "send_sms_permission";
    private static final String KEY_BOUND_DAY_LIST = "bound_day_list";
    private static final String KEY_USER_FIRST_SHOW_BOUND = "first_show_bound_";
    /**
     * Unlike the other per-user keys it has no trailing underscore, so the user name is appended
     * directly, e.g. "act_show_timeuser1".
     */
    private static final String KEY_ACT_SHOW_TIME = "act_show_time";

    // 上次发生错误上报的时间
    private static final String KEY_LAST_ERROR_REPORT_TIME = "last_error_report_time";

    // 更新相关
    private static final String KEY_UPDATE_FORCE = "update_force_";
    /**
     * There is one entry per update key, not one per user or per version, so each save overwrites
     * the previous update info.
     */
    private static final String KEY_UPDATE_VERSION = "update_version_";
    private static final String KEY_UPDATE_URL = "update_url_";
    private static final String KEY_UPDATE_CONTENT = "update_content_";

    // 用户首次登录的时间戳
    private static final String KEY_USER_FIRST_LOGIN = "first_login_";

    // 浮标位置
    public static final String KEY_FLOAT_X = "fx_";
    /**
     * Both float keys are public, so code outside this class can name the same entries that
     * saveFloatPosition writes.
     */
    public static final String KEY_FLOAT_Y = "fy_";

    // 保存上次的支付渠道
    private static final String KEY_LAST_PAY_TYPE = "pt_";

    // 缓存注册的用户名/密码
    private static final String KEY_REG_USER = "reg_user_";

    /**
     * 缓存用户的会员消息（避免会员用户登录的时候没显示会员消息）
     */
    private static final String KEY_VIP_MSG = "vip_msg_new_";
    // 上次登录方案
    private static final String KEY_LAST_LOGIN_PLAN = "last_login_plan_";

    // 消息推送次数
    private static final String KEY_MSG_PUSH_COUNT = "msg_push_count_";
    // 消息推送的时间戳(每天推送两次)
    private static final String KEY_MSG_PUSH_TIME = "msg_push_time_";

    /**
     * OAID
     */
    private static final String KEY_OAID = "oaid_";
    /**
     * 保存加载的OAID
     */
    private static final String KEY_OAID_LOAD = "oaid_load_";

    /**
     * Save device no
     *
     * @param context  Context
     * @param deviceNo The device no value
     */
    public static void setDeviceNo(Context context, String deviceNo) {
        SpUtil.putString(context, KEY_DEVICE_NO, deviceNo);
    }

    /**
     * Returns the device no if stored
     *
     * @param context Context
     * @return The stored device no
     */
    public static String getDeviceNo(Context context) {
        // An unset value comes back as "" rather than null, so callers can test it with
        // TextUtils.isEmpty.
        return SpUtil.getString(context, KEY_DEVICE_NO, "");
    }

    /**
     * 保存发送短信验证码权限的状态
     *
     * @param context Context
     * @param state   int
     */
    public static void saveSendSmsPermissionState(Context context, int state) {
        SpUtil.putInt(context, KEY_SEND_SMS_PERMISSION, state);
    }

    /**
     * 获取发送短信验证码权限的状态
     *
     * @param context Context
     * @return
     */
    public static int getSendSmsPermissionState(Context context) {
        // 0 is what callers see before any state has been saved.
        return SpUtil.getInt(context, KEY_SEND_SMS_PERMISSION, 0);
    }

    public static boolean canGetMsgPush(Context context, String userName) {
        // An empty or null user name never allows a push and writes nothing.
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        long pushTime = SpUtil.getLong(context, KEY_MSG_PUSH_TIME + userName, 0);
        long currentTime = System.currentTimeMillis();
        // The counter resets on a new calendar day as judged by DeviceUtil.isSameDay. A first call
        // sees a stored time of 0, which is not the same day, and a stored time ahead of the clock
        // also resets. Resetting stamps the current time, sets the count to 0 and allows the push.
        if (currentTime < pushTime || !DeviceUtil.isSameDay(pushTime, currentTime)) {
            SpUtil.putLong(context, KEY_MSG_PUSH_TIME + userName, currentTime);
            SpUtil.putInt(context, KEY_MSG_PUSH_COUNT + userName, 0);
            return true;
        } else {
            // Within the same day at most two pushes pass: count 0 or 1 gives true, count 2 gives
            // false until the next day. This only checks; addMsgPushCount must be called after
            // each push or the count never rises.
            int count = SpUtil.getInt(context, KEY_MSG_PUSH_COUNT + userName, 0);
            return count < 2;
        }
    }

    public static void addMsgPushCount(Context context, String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        // The day is not checked here; the method relies on canGetMsgPush having reset the count
        // when the day changed.
        int count = SpUtil.getInt(context, KEY_MSG_PUSH_COUNT + userName, 0);
        SpUtil.putInt(context, KEY_MSG_PUSH_COUNT + userName, count + 1);
    }

    /**
     * 避免短时间多次发送错误上报
     *
     * @param context  Context
     * @param interval long
     * @return
     */
    public static boolean isPostErrorInInterval(Context context, long interval) {
        // true means "inside the interval, skip this report". The time is stored only when false
        // is returned, so repeated calls inside the interval do not move the window forward. E.g.
        // interval 60000 and last 10000: a call at 50000 gives true and stores nothing; a call at
        // 70000 gives false and stores 70000.
        long lastSendTime = SpUtil.getLong(context, KEY_LAST_ERROR_REPORT_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // A stored time ahead of the clock is reset to now, and that call still counts as inside
        // the interval.
        if (currentTime < lastSendTime) {
            SpUtil.putLong(context, KEY_LAST_ERROR_REPORT_TIME, currentTime);
            return true;
        } else if ((currentTime - lastSendTime) < interval) {
            // 在指定的间隔内
            return true;
        } else {
            SpUtil.putLong(context, KEY_LAST_ERROR_REPORT_TIME, currentTime);
            return false;
        }
    }

    /**
     * Save the imei
     *
     * @param context Context
     * @param imei    The imei
     */
    public static void saveIMEI(Context context, String imei) {
        SpUtil.putString(context, KEY_IMEI, imei);
    }

    public static String getIMEI(Context context) {
        return SpUtil.getString(context, KEY_IMEI, "");
    }

    public static void saveSimSerial(Context context, String simSerial) {
        SpUtil.putString(context, KEY_SIM_SERIAL, simSerial);
    }

    public static String getSimSerial(Context context) {
        return SpUtil.getString(context, KEY_SIM_SERIAL, "");
    }

    public static void saveSubscriberId(Context context, String subscriberId) {
        SpUtil.putString(context, KEY_SUBSCRIBER_ID, subscriberId);
    }

    public static String getSubscriberId(Context context) {
        return SpUtil.getString(context, KEY_SUBSCRIBER_ID, "");
    }

    /**
     * 用户信息是否已经保存到内部存储
     *
     * @param context Context
     */
    public static void setUserInfoSaveInternal(Context context) {
        // Stored as the int 1 rather than a boolean; only 1 reads as true, and nothing in this
        // class sets it back.
        SpUtil.putInt(context, KEY_USER_INFO_SAVE_INTERNAL, 1);
    }

    public static boolean isUserInfoSaveInternal(Context context) {
        return SpUtil.getInt(context, KEY_USER_INFO_SAVE_INTERNAL, 0) == 1;
    }

    /**
     * 敏感权限对话框是否已展示
     *
     * @param context Context
     * @return true / false
     */
    public static boolean isReqeustPermissionDialogShown(Context context){
        // Same int-as-flag scheme: only 1 means shown, and requestPermissionDialogShown is the
        // only writer here.
        return SpUtil.getInt(context, KEY_REQUEST_PERMISSION_DIALOG, 0) == 1;
    }

    /**
     * 敏感权限对话框已经展示
     *
     * @param context Context
     */
    public static void requestPermissionDialogShown(Context context){
        SpUtil.putInt(context, KEY_REQUEST_PERMISSION_DIALOG, 1);
    }

    /**
     * 保存用户 IMEI 权限的标记
     *
     * @param context Context
     * @param flag    int
     */
    public static void saveIMEIFlag(Context context, int flag) {
        SpUtil.putInt(context, KEY_IMEI_PERMISSION_FLAG, flag);
    }

    public static int getIMEIFlag(Context context) {
        return SpUtil.getInt(context, KEY_IMEI_PERMISSION_FLAG, 0);
    }

    /**
     * 保存绑定天数列表
     *
     * @param context Context
     * @param list    The bound day list
     */
    public static void saveBoundDayList(Context context, String list) {
        SpUtil.putString(context, KEY_BOUND_DAY_LIST, list);
    }

    /**
     * 获取保存的天列表数据
     *
     * @param context Context
     * @return
     */
    public static String getBoundDayList(Context context) {
        return SpUtil.getString(context, KEY_BOUND_DAY_LIST, "");
    }

    /**
     * 记录用户首次登录时间
     */
    public static void saveFirstLoginTime(Context context, String userName) {
        // Each call overwrites the stored time, so a caller that wants the first login kept must
        // check getFirstLoginTime for 0 before saving.
        SpUtil.putLong(context, KEY_USER_FIRST_LOGIN + userName, System.currentTimeMillis());
    }

    public static long getFirstLoginTime(Context context, String userName) {
        return SpUtil.getLong(context, KEY_USER_FIRST_LOGIN + userName, 0);
    }

    /**
     * 保存首次显示绑定弹窗
     *
     * @param userName
     */
    public static void saveFirstBoundTime(Context context, String userName) {
        // Stamps the current time; the overload below stores a time chosen by the caller under the
        // same key.
        SpUtil.putLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, System.currentTimeMillis());
    }

    /**
     * 保存首次显示绑定弹窗
     *
     * @param userName
     * @param time
     */
    public static void saveFirstBoundTime(Context context, String userName, long time) {
        SpUtil.putLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, time);
    }

    /**
     * 获取首次显示绑定弹窗的时间戳
     *
     * @param context
     * @return
     */
    public static long getFirstBoundTime(Context context, String userName) {
        return SpUtil.getLong(context, KEY_USER_FIRST_SHOW_BOUND + userName, 0);
    }

    /**
     * 保存活动通知展示时间
     *
     * @param context
     * @param userName
     */
    public static void saveActShowTime(Context context, String userName) {
        // The user name is appended without a separator because the key has no trailing
        // underscore.
        SpUtil.putLong(context, KEY_ACT_SHOW_TIME + userName, System.currentTimeMillis());
    }

    /**
     * 获取活动通知展示时间
     */
    public static long getActShowTime(Context context, String userName) {
        return SpUtil.getLong(context, KEY_ACT_SHOW_TIME + userName, 0);
    }

    /**
     * 保存更新的相关信息
     */
    public static void saveUpdateForce(Context context, int force) {
        SpUtil.putInt(context, KEY_UPDATE_FORCE, force);
    }

    public static int getUpdateForce(Context context) {
        return SpUtil.getInt(context, KEY_UPDATE_FORCE, 0);
    }

    public static void saveUpdateVersion(Context context, float version) {
        SpUtil.putFloat(context, KEY_UPDATE_VERSION, version);
    }

    public static float getUpdateVersion(Context context) {
        // 0 stands for "no update version saved".
        return SpUtil.getFloat(context, KEY_UPDATE_VERSION, 0);
    }

    public static void saveUpdateUrl(Context context, String url) {
        SpUtil.putString(context, KEY_UPDATE_URL, url);
    }

    public static String getUpdateUrl(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_URL, "");
    }

    public static void saveUpdateContent(Context context, String content) {
        SpUtil.putString(context, KEY_UPDATE_CONTENT, content);
    }

    public static String getUpdateContent(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_CONTENT, "");
    }

    /**
     * 保存浮标位置
     *
     * @param context Context
     * @param x       int 水平位置
     * @param y       int 垂直位置
     */
    public static void saveFloatPosition(Context context, int x, int y) {
        // The two coordinates are written as separate entries; getFloatX and getFloatY return the
        // caller's default for any coordinate that was never saved.
        SpUtil.putInt(context, KEY_FLOAT_X, x);
        SpUtil.putInt(context, KEY_FLOAT_Y, y);
    }

    public static int getFloatX(Context context, int def) {
        return SpUtil.getInt(context, KEY_FLOAT_X, def);
    }

    public static int getFloatY(Context context, int def) {
        return SpUtil.getInt(context, KEY_FLOAT_Y, def);
    }

    /**
     * 保存上次的支付方式
     *
     * @param context Context
     * @param payType int 支付方式
     */
    public static void saveLastPayType(Context context, int payType) {
        SpUtil.putInt(context, KEY_LAST_PAY_TYPE, payType);
    }

    public static int getLastPayType(Context context, int def) {
        return SpUtil.getInt(context, KEY_LAST_PAY_TYPE, def);
    }

    /**
     * 保存注册的用户信息
     *
     * @param context  Context
     * @param userName String 用户名
     * @param pwdMd5   String 加密后的密码
     */
    public static void saveRegisterUser(Context context, String userName, String pwdMd5) {
        // One entry per user name, holding the hashed password the caller passes; saving again
        // overwrites it.
        SpUtil.putString(context, KEY_REG_USER + userName, pwdMd5);
    }

    public static String getRegisterUser(Context context, String userName) {
        // Returns null, not "" as most getters here do, when no registered user is stored under
        // that name.
        return SpUtil.getString(context, KEY_REG_USER + userName, null);
    }

    /**
     * 清除注册用户名/密码
     *
     * @param context  Context
     * @param userName String 用户名
     */
    public static void deleteRegisterUser(Context context, String userName) {
        SpUtil.remove(context, KEY_REG_USER + userName);
    }

    /**
     * 缓存用户的会员消息（避免会员用户登录的时候没显示会员消息）
     *
     * @param context
     * @param userName
     * @param msg
     */
    public static void saveVipMsg(Context context, String userName, String msg) {
        // Only this method returns quietly on a null Context; the others pass it straight on to
        // SpUtil.
        if (context == null) {
            return;
        }
        SpUtil.putString(context, KEY_VIP_MSG + userName, msg);
    }

    /**
     * 获取会员登录的消息
     *
     * @param context
     * @param userName
     * @return
     */
    public static String getVipMsg(Context context, String userName) {
        return SpUtil.getString(context, KEY_VIP_MSG + userName, "");
    }

    /**
     * 保存上次登录方案
     *
     * @param context
     * @param plan
     */
    public static void saveLastLoginPlan(Context context, int plan) {
        SpUtil.putInt(context, KEY_LAST_LOGIN_PLAN, plan);
    }

    public static int getLastLoginPlan(Context context) {
        // Defaults to -1 so that "never saved" can be told apart from a saved plan 0.
        return SpUtil.getInt(context, KEY_LAST_LOGIN_PLAN, -1);
    }

    /**
     * 保存OAID
     * @param context
     * @param oaid
     */
    public static void saveOaid(Context context, String oaid) {
        // Kept apart from the KEY_OAID_LOAD entry, so saving one value never changes the other.
        SpUtil.putString(context, KEY_OAID, oaid);
    }

    public static String getOaid(Context context) {
        return SpUtil.getString(context, KEY_OAID, "");
    }

    /**
     * 保存SDK加载的OAID
     * @param context
     * @param oaid
     */
    public static void saveOaidLoad(Context context, String oaid) {
        // Stored under its own key, separate from the one saveOaid writes.
        SpUtil.putString(context, KEY_OAID_LOAD, oaid);
    }

    public static String getOaidLoad(Context context) {
        return SpUtil.getString(context, KEY_OAID_LOAD, "");
    }
}

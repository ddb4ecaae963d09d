package com.weldeno.moduel.auth;

import android.text.TextUtils;

import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 实名+防沉迷状态，来自登录结果，进入游戏时由identity更新。时长字段的服务端单位为秒，这里保存为毫秒
 */
public class LoginAuthData {
    public boolean authState;       // 已实名 (auth_state 1)
    public int isUnderAge;          // 0 未知, 1 未成年, 2 成年 (is_under_age)
    public int showAuthTip;         // 登录实名: 1 登录中, 2 登录后强制, 3 登录后可取消 (show_auth_tip)
    public int showAuthTip2;        // 进游戏实名: 1 强制, 2/3 可取消 (show_auth_tip2)
    public int authSwitch;          // 0/2 防沉迷检查关闭 (auth_switch)
    public boolean loginDurationSwitch; // login_duration_switch 1
    public long totalDuration;      // 未成年人可玩时长 (total_duration)
    public long totalDuration2;     // 未实名可玩时长 (total_duration2)
    public long lastLoginDuration;  // 今日已玩时长 (last_login_duration)
    public boolean isNewUser;       // is_new_user 1
    public int payAuthSwitch;       // pay_auth_switch
    public String validTime;        // 未成年人可玩时段 "HH:mm-HH:mm" (valid_time)

    public LoginAuthData(Map<String, String> loginMap) {
        if (loginMap != null) {
            update(loginMap);
        }
    }

    private void update(Map<String, String> map) {
        authState = flag(map.get("auth_state"), authState);
        isUnderAge = toInt(map.get("is_under_age"), isUnderAge);
        showAuthTip = toInt(map.get("show_auth_tip"), showAuthTip);
        showAuthTip2 = toInt(map.get("show_auth_tip2"), showAuthTip2);
        authSwitch = toInt(map.get("auth_switch"), authSwitch);
        loginDurationSwitch = flag(map.get("login_duration_switch"), loginDurationSwitch);
        totalDuration = toMs(map.get("total_duration"), totalDuration);
        totalDuration2 = toMs(map.get("total_duration2"), totalDuration2);
        lastLoginDuration = toMs(map.get("last_login_duration"), lastLoginDuration);
        isNewUser = flag(map.get("is_new_user"), isNewUser);
        payAuthSwitch = toInt(map.get("pay_auth_switch"), payAuthSwitch);
        if (map.containsKey("valid_time")) {
            validTime = map.get("valid_time");
        }
    }

    private static boolean flag(String value, boolean def) {
        return TextUtils.isEmpty(value) ? def : "1".equals(value);
    }

    private static long toMs(String seconds, long def) {
        return TextUtils.isEmpty(seconds) ? def : toInt(seconds, 0) * 1000L;
    }

    private static int toInt(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtil.e(e);
            return def;
        }
    }

    /**
     * 当前时间是否在未成年人可玩时段内；没有时段限制时为true
     */
    public boolean isInValidTime() {
        if (TextUtils.isEmpty(validTime) || !validTime.contains("-")) {
            return true;
        }
        String[] range = validTime.split("-");
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minute >= toMinute(range[0]) && minute < toMinute(range[1]);
    }

    private static int toMinute(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return toInt(parts[0], 0) * 60 + (parts.length > 1 ? toInt(parts[1], 0) : 0);
    }

    /**
     * 登录完成后需要实名
     */
    public boolean authAfterLogin() {
        return !authState && (showAuthTip == 2 || showAuthTip == 3);
    }

    /**
     * 登录过程中需要实名（实名通过后才算登录成功）
     */
    public boolean authInLoginProgress() {
        return !authState && showAuthTip == 1;
    }

    /**
     * 进入游戏接口返回的identity（JSON，键同登录结果）
     */
    public void updateByEntergame(String identity) {
        try {
            JSONObject json = new JSONObject(identity);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            update(map);
        } catch (Exception e) {
            LogUtil.e(e, "updateByEntergame");
        }
    }
}

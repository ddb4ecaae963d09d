/*
 * Decides after login or after payment whether to prompt phone binding, with a limit per user and
 * per calendar day. For each user name, preferences hold the time of the first prompt that day and
 * the count shown since. A new day resets both, and on the same day a prompt is allowed while the
 * count is below the configured maximum. A shown prompt launches ShanYanBound and returns true.
 * The login path saves show_bound_by_login_flag, which makes the pay path return false, and both
 * return false once is_bound_phone is set.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.login.ShanYanBound;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.Calendar;

public class PhoneBoundMgr {

	private static final String TAG = "PhoneBoundMgr";
	/**
	 * The user name is appended to each key, so every account keeps its own time and count.
	 */
	private static final String SP_KEY_LOGIN_TIME = "bound_by_login_time";
	private static final String SP_KEY_LOGIN_COUNT = "bound_by_login_count";
	private static final String SP_KEY_PAY_TIME = "bound_by_pay_time";
	private static final String SP_KEY_PAY_COUNT = "bound_by_pay_count";

	public static boolean checkShowBoundByLogin(Activity activity) {
		if (PhoneBoundMgr.hasBoundPhone()) {
			LogUtil.d(TAG, "checkShowBoundByLogin 已绑定");
			return false;
		}
		if (GameParams.getInstance().getBooleanProperty("show_bound_by_login")) {// 是否开启登陆时弹出
			String userName = GameParams.getInstance().getUserName();
			// The daily cap comes from GameParams config, separately for login and pay.
			int maxCount = (Integer) GameParams.getInstance().getProperty("show_bound_by_login_count");
			long timeOne = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, 0);
			// SpUtil returns the default 0 when this user has no stored time.
			if (timeOne == 0) {// 第一次弹出
				LogUtil.d(TAG, "checkShowBoundByLogin 从未弹出过");
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, System.currentTimeMillis());
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 1);
				GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
				shanyanBound(activity);
				return true;
			} else {
				// Example: last prompt yesterday at 23:00 and now 08:00, so caculateDay2 returns 1
				// and a new day starts even though under 24 h passed.
				int caculateDay = caculateDay2(timeOne, System.currentTimeMillis());
				if (caculateDay != 0) {// 跟上次弹出是不同的天
					LogUtil.d(TAG, "checkShowBoundByLogin 与上次弹出不是同一天，弹出");
					// The stored time changes only here and on the first prompt, so it marks the
					// first prompt of the current day.
					SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_TIME + userName, System.currentTimeMillis());
					SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 1);
					GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
					shanyanBound(activity);
					return true;
				} else {// 还是同一天，判断是否达到上限
					long loginCount = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, 0);
					// Example: max 3 and count 2, so the prompt shows and the count becomes 3; the
					// next login that day sees 3 < 3 false.
					if (loginCount < maxCount) {
						LogUtil.d(TAG, "checkShowBoundByLogin 弹出");
						SpUtil.putLong(PluginApplication.getContext(), SP_KEY_LOGIN_COUNT + userName, loginCount + 1);
						GameParams.getInstance().saveProperty("show_bound_by_login_flag", true);
						shanyanBound(activity);
						return true;
					} else {
						LogUtil.d(TAG, "checkShowBoundByLogin 今日已达上线");
						return false;
					}

				}
			}
		} else {
			LogUtil.d(TAG, "checkShowBoundByLogin 未开启");
			return false;
		}
	}

	// 支付完成后是否弹出绑定
	public static boolean checkShowBoundByPay() {
		// Without a game activity there is no prompt and no counter changes.
		Activity activity = SdkLifeCycle.getInstance().getGameActivity();
		if (activity == null) {
			return false;
		}
		if (PhoneBoundMgr.hasBoundPhone()) {
			LogUtil.d(TAG, "checkShowBoundByPay 已绑定");
			return false;
		} else if (GameParams.getInstance().getBooleanProperty("show_bound_by_login_flag")) {
			// 登陆时已经弹出
			LogUtil.d(TAG, "checkShowBoundByPay 登录已弹出");
			return false;
		} else if (GameParams.getInstance().getBooleanProperty("show_bound_by_pay")) {// 是否开启支付完成后弹出
			String userName = GameParams.getInstance().getUserName();
			int maxCount = (Integer) GameParams.getInstance().getProperty("show_bound_by_pay_count");
			long time = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, 0);
			if (time == 0) {// 第一次弹出
				LogUtil.d(TAG, "checkShowBoundByPay 从未弹出过");
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, System.currentTimeMillis());
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 1);
				shanyanBound(activity);
				return true;
			} else {
				// If the clock is now at or before the stored time, caculateDay2 returns 0 and
				// this is treated as the same day.
				int caculateDay = caculateDay2(time, System.currentTimeMillis());
				if (caculateDay == 0) {// 同一天，判断次数
					long payCount = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 0);
					if (payCount < maxCount) {
						LogUtil.d(TAG, "checkShowBoundByPay 弹出");
						SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, payCount + 1);
						shanyanBound(activity);
						return true;
					} else {
						LogUtil.d(TAG, "checkShowBoundByPay 今日已达上线");
						return false;
					}
				}
				// Reached only when the day difference is not 0, that is, on a later calendar day.
				LogUtil.d(TAG, "checkShowBoundByPay 与上次弹出不是同一天，弹出");
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_TIME + userName, System.currentTimeMillis());
				SpUtil.putLong(PluginApplication.getContext(), SP_KEY_PAY_COUNT + userName, 1);
				shanyanBound(activity);
				return true;
			}
		} else{
			LogUtil.d(TAG, "checkShowBoundByPay 未开启");
			return false;
		}
	}

	public static boolean hasBoundPhone() {
		return GameParams.getInstance().getBooleanProperty("is_bound_phone");
	}

	private static void shanyanBound(Activity activity) {
		new ShanYanBound(activity).bound(true);
	}

	/**
	 * Whole days by truncating the elapsed milliseconds divided by 86,400,000; a span of 0 or less
	 * gives 0. Example: 36 h gives 1.
	 */
	public static int caculateDay(long one, long two) {
		if (two <= one) {
			return 0;
		}
		int caculateDay = (int) ((two - one) / (24 * 3600 * 1000));// 一天的时间
		return caculateDay;
	}

	/**
	 * Moves both timestamps to 01:01:01.001 on their own local date in the default time zone, so
	 * the result counts date changes rather than 24-hour spans. Example: 23:00 to the next 08:00
	 * gives 1, while caculateDay on the raw times gives 0.
	 */
	public static int caculateDay2(long one, long two) {
		// The raw times are compared before normalising, so any non-increasing pair returns 0.
		if (two <= one) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(one);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 1);
		long one2 = calendar.getTime().getTime();

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(two);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 1);
		long two2 = calendar.getTime().getTime();
		LogUtil.d(TAG, "caculateDay2", one, one2, two, two2);
		return caculateDay(one2, two2);
	}


}

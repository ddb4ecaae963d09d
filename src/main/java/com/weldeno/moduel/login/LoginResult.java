/*
 * Holds the login response parsed from a flat string map. The history of linked accounts is
 * decoded from a JSON array and the identity-activity settings from a nested JSON object. Tokens,
 * bind flags and display flags are read directly, and LoginAuthData builds the real-name data from
 * the same map. parseMap fills the fields in place, and hasBindUser checks the account history
 * against the logged-in user name.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;

import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult {
	public boolean identyActSwitch;
	public String identyActUrl;
	public String regType;
	/**
	 * 显示浮点红包，还是绑定手机
	 */
	public int showRedPack; // 1 表示显示红包，0表示显示手机的小手机
	/**
	 * 标记当前用户是否绑定手机,登录接口中获取 1绑定,0没有
	 */
	public boolean isBind;
	/**
	 * 用户登录，hash
	 */
	public String autoToken;
	/**
	 * 用户token，检测用户是否是合法用户使用
	 */
	public String token;
	/**
	 * 用户userid
	 */
	public String userId;
	/**
	 * 绑定账号历史记录
	 */
	public List<UserInfo> userInfoList;

	/**
	 * 浮点控制配置
	 */
	public String floatConfigure;
	/**
	 * 记录游戏的原始密码
	 */
	public String truePwd;
	/**
	 * 记录登录时的账号
	 */
	public String userName;
	public String passwd;

	/**
	 * 累计登录账号显示控制
	 */
	public boolean canShowBound;
	/**
	 * Parsed from login_bound_count; it stays 0 when the key is absent or unparsable, which also
	 * turns canShowBound off.
	 */
	public int showBoundMaxCount;
	/**
	 * 实名+防沉迷
	 */
	public LoginAuthData loginAuthData;

	public LoginResult(Map<String, String> map) {
		parseMap(map);
	}

	public void parseMap(Map<String, String> map) {

		// Entries without a user name are skipped, and userInfoList stays null when none remain.
		// The list is created only when it is null, so parsing a second map into the same object
		// appends to it.
		String userList = map.get("user_list");
		if (!TextUtils.isEmpty(userList)) {
			try {
				JSONArray jsonArray = new JSONArray(userList);
				if (jsonArray.length() > 0) {
					UserInfo userPwdPare;
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length(); i++) {
						userPwdPare = new UserInfo();
						jsonObject = jsonArray.optJSONObject(i);
						userPwdPare.userName = jsonObject.optString("username");
						userPwdPare.passwd = jsonObject.optString("passwd");

						if (!TextUtils.isEmpty(userPwdPare.userName)) {
							if (userInfoList == null) {
								userInfoList = new ArrayList<UserInfo>();
							}
							userInfoList.add(userPwdPare);
						}
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		String identityActConf = map.get("identityActConf");
		if (!TextUtils.isEmpty(identityActConf)) {
			try {
				JSONObject jsonObject = new JSONObject(identityActConf);
				// Only an integer 1 turns the switch on, and the URL is read only then, so
				// identyActUrl otherwise stays null.
				identyActSwitch = 1 == jsonObject.optInt("identyActSwitch");
				if (identyActSwitch) {
					identyActUrl = jsonObject.optString("identyActUrl");
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		regType = map.get("thpla");
		// A missing or empty thpla value falls back to a fixed default type.
		if (TextUtils.isEmpty(regType)) {
			regType = "caohua";
		}

		userId = map.get("userid");
		token = map.get("token");
		autoToken = map.get("auto_token");
		isBind = "1".equals(map.get("is_bind_mobile"));
		floatConfigure = map.get("float_win");
		truePwd = map.get("true_passwd");
		userName = map.get("username");
		passwd = map.get("passwd");

		// Only the exact string 1 selects the red packet; any other value, including null, gives
		// 0.
		showRedPack = "1".equals(map.get("float_wz")) ? 1 : 0;

		canShowBound = "1".equals(map.get("login_bound"));

		Object showBoundCount = map.get("login_bound_count");

		if (showBoundCount != null) {
			String str = String.valueOf(showBoundCount);

			try {
				showBoundMaxCount = Integer.parseInt(str);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		// A count below 1 forces the bound display off even when login_bound is 1. For
		// login_bound=1 and login_bound_count=abc the count stays 0, so canShowBound ends false.
		if (showBoundMaxCount < 1) {
			canShowBound = false;
		}

		loginAuthData = new LoginAuthData(map);
	}

	/**
	 * 是否绑定过其他用户
	 */
	public boolean hasBindUser() {
		// Returns true when at least one stored account differs from the logged-in userName. With
		// an empty userName the loop never sets the flag, so the result is false. Stored names are
		// never null, because empty ones were skipped during parsing.
		if (userInfoList == null || userInfoList.isEmpty()) {
			return false;
		}

		boolean has = false;

		for (UserInfo userInfo : userInfoList) {
			if (!TextUtils.isEmpty(userName) && !userInfo.userName.equals(userName)) {
				has = true;
				break;
			}
		}

		return has;
	}
}

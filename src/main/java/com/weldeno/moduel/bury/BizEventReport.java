/*
 * Sends one business event per postBizEvent call to the passport host's sdk/errorEvent endpoint.
 * On the caller's thread, initParams reads app metadata, and the event JSON with device, host and
 * user fields is built and wrapped in a flat parameter map. The HTTP work then runs through
 * ExeOperator.runOnThread. There the map is signed with an uppercase MD5 of its sorted key=value
 * pairs plus appKey, serialized to JSON, Base64-encoded and posted as the form field data. Errors
 * are only logged, and the caller never gets a result back.
 */
package com.weldeno.moduel.bury;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.base.ExeOperator;
import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpConsts;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务事件回传，回传结果失败不退出游戏
 */
public class BizEventReport {
	private static final String TAG = "BizEventReport";

	/**
	 * 利用枚举完成单例
	 */
	private enum EnumInstance {
		/**
		 * The JVM creates INSTANCE once, on first use of EnumInstance, and its constructor builds
		 * the single BizEventReport, so every getIntance call returns that same object without
		 * explicit locking.
		 */
		INSTANCE;
		BizEventReport upload;
		// 枚举元素本身就是单例
		EnumInstance() {
			// 构造函数方法私有
			upload = new BizEventReport();
		}

		public BizEventReport getInstance() {
			return upload;
		}
	}

	public static BizEventReport getIntance() {
		return EnumInstance.INSTANCE
				.getInstance();
	}

	/**
	 * initParams overwrites these on each postBizEvent; appId 0 means no metadata was found, and
	 * appKey is the suffix appended before hashing in signAppKey.
	 */
	int appId;
	String appKey;

	/**
	 * 回传信息
	 * 
	 * @param eventCode
	 *            事件码
	 * @param eventMsg
	 *            事件说明
	 */
	public void postBizEvent(final int eventCode, final String eventMsg, final String eventValue) {
		// Metadata is read again on every call, so an event posted while no metadata is available
		// is dropped here with nothing sent.
		initParams();
		if (appId == 0) {
			return;
		}
		// The JSON and the map, timestamps included, are built on the caller's thread; only
		// signing and the network request run later on the worker thread.
		final JSONObject bizJson = makeBizEventJson(eventCode, eventMsg, eventValue);
		final Map<String, String> dataMap = makePostData(bizJson);
		ExeOperator.runOnThread(new Runnable() {
			@Override
			public void run() {
				bizEventReport(dataMap);
			}
		});
	}

	/**
	 * Part of the event JSON is repeated as top-level fields, and the whole event travels as its
	 * string under d; all seven keys enter the signature because convertMapToString covers the
	 * entire map.
	 */
	private Map<String, String> makePostData(JSONObject o) {
		Map<String, String> dataMap = new HashMap<String, String>();

		dataMap.put("hv", String.valueOf(HostConfig.HOST_VERSION));
		dataMap.put("hc", HostConfig.HOST_CHANNEL);
		dataMap.put("hpt", DataManager.getCHPluginChannel());
		dataMap.put("g", String.valueOf(appId));
		dataMap.put("v", String.valueOf(SdkParams.getInstance().getPluginVersion()));
		dataMap.put("ts", DeviceUtil.getUnixTimestamp());
		dataMap.put("d", o.toString());
		return dataMap;
	}

	private JSONObject makeBizEventJson(int eventCode, String eventMsg, String eventValue) {
		Context context = PluginApplication.getContext();
		JSONObject bizJson = new JSONObject();
		try {
			bizJson.put("device", Build.MANUFACTURER + "&" + Build.MODEL + "&"
					+ Build.BRAND);
			bizJson.put("os", Build.VERSION.SDK_INT);
			bizJson.put("os_name", Build.VERSION.RELEASE);

			bizJson.put("targetVersion", DeviceUtil.getTargetSdkVersion(context));

			bizJson.put("event_name", eventCode);
			bizJson.put("event_msg", eventMsg);
			// TextUtils.isEmpty treats null as empty, so the key is still sent with an empty
			// string; JSONObject.put with a null value would remove the key instead.
			if (TextUtils.isEmpty(eventValue)) {
				bizJson.put("event_value", "");
			} else {
				bizJson.put("event_value", eventValue);
			}
			bizJson.put("time", DeviceUtil.formatTime(System.currentTimeMillis()));
			bizJson.put("hv", HostConfig.HOST_VERSION);
			bizJson.put("hc", HostConfig.HOST_CHANNEL);
			bizJson.put("hpt", DataManager.getCHPluginChannel());
			bizJson.put("hpv", HostConfig.HOST_PLUGIN_VERSION);
			bizJson.put("g", appId);
			bizJson.put("v", SdkParams.getInstance().getPluginVersion());

			bizJson.put("sdkGenerateTime", HostConfig.getBuildTime());

			bizJson.put("deviceNo", SdkParams.getInstance().getDeviceNo());
			bizJson.put("userId", GameParams.getInstance().getUserId());

			// The package, install id and app name need a Context, so without one these keys are
			// absent from the JSON.
			if (context != null) {
				bizJson.put("pkg", PluginApplication.getContext().getPackageName());
				bizJson.put("installid",
						DeviceUtil.getInstallID(PluginApplication.getContext()));
				bizJson.put("name", DeviceUtil.getAppName(PluginApplication.getContext()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.e(TAG, "error JSONObject:"+ bizJson.toString());
		return bizJson;
	}

	/**
	 * A null result resets both fields, so an appId from an earlier successful read is not reused.
	 */
	private void initParams() {
		DataManager dataManager = new DataManager(
				PluginApplication.getContext());
		CHMetaData chMetaData = dataManager.readMeteData();
		if (chMetaData != null) {
			appId = chMetaData.appId;
			appKey = chMetaData.appKey;
		} else {
			appId = 0;
			appKey = "";
		}
	}

	private static final String BIZ_EVENT_URL = "sdk/errorEvent";

	private void bizEventReport(Map<String, String> dataMap) {
		// The host is looked up when the worker thread runs, not when the event was queued.
		errorReport(dataMap, HttpConsts.getPassportHost() + BIZ_EVENT_URL);
	}


	private void errorReport(Map<String, String> dataMap, String hostUrl) {
		String content;
		// getBodyParameter also puts sn into dataMap as a side effect before the body is encoded.
		String body = getBodyParameter(dataMap);
		try {
			// Base64 output can contain '+', '/' and '=', and URLEncoder percent-encodes all three
			// for the form body.
			content = "data=" + URLEncoder.encode(body, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(e, TAG);
			// The fallback escapes only '+', which form decoding would otherwise read as a space;
			// '/' and '=' are left unescaped.
			content = "data=" + body.replace("+", "%2B");
		}
		errorReport(content, hostUrl);
	}

	private void errorReport(String content, String hostUrl) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(hostUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// These 8-second connect and read timeouts bound how long the worker thread can block.
			connection.setConnectTimeout(8 * 1000);
			connection.setReadTimeout(8 * 1000);
			OutputStream os = connection.getOutputStream();
			os.write(content.getBytes());
			os.close();

			int code = connection.getResponseCode();
			LogUtil.e(TAG, "getResponseCode:" + code);
			// Only a 200 response is read, and only its first line goes to handleResult; any other
			// code is logged and the result is discarded.
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String json = bufferedReader.readLine();
				handleResult(json);

				inputStream.close();
				bufferedReader.close();
			}
			connection.disconnect();
		} catch (MalformedURLException e) {
			LogUtil.e(e, TAG);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e, TAG);
		} catch (IOException e) {
			LogUtil.e(e, TAG);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Expects a JSON reply whose data field holds another JSON object with count. The count is
	 * only logged, and parse errors are swallowed.
	 */
	private void handleResult(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				String msg_data = json.optString("data");
				if (!TextUtils.isEmpty(msg_data)) {
					JSONObject jsonObject = new JSONObject(msg_data);
					int count = jsonObject.optInt("count");
					LogUtil.d(TAG, "count", count);
				}
			} catch (Exception e) {
				LogUtil.d(e, TAG);
			}
		}
	}

	/**
	 * The signature is computed before sn is inserted, so sn is not part of the string it signs;
	 * the final map, sn included, is sent as Base64 of its JSON.
	 */
	private String getBodyParameter(Map<String, String> map) {
		String str = convertMapToString(map);
		String sn = signAppKey(str);
		map.put("sn", sn);
		JSONObject json = new JSONObject(map);
		return CryptionUtil.enBase64(json.toString());
	}

	/**
	 * Locale.ENGLISH keeps the uppercasing of the hex digest independent of the device locale.
	 */
	private String signAppKey(String str) {
		str += appKey;
		str = CryptionUtil.encodeMd5(str);
		return str.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Keys are sorted as strings. For example, {v=3, g=12, d={}} gives "d={}&g=12&v=3". A null
	 * value is appended as the text null, and a null or empty map returns "".
	 */
	private String convertMapToString(Map<String, String> map) {
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Object[] keys = map.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			if (i != 0) {
				sb.append("&");
			}
			Object key = keys[i];
			sb.append(key);
			sb.append("=");
			sb.append(map.get(key));
		}
		return sb.toString();
	}


}

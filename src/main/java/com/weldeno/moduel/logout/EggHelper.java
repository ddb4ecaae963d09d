/*
 * Builds a multi-line diagnostic text and shows it in one toast. The text covers SDK build
 * constants, the host app's package name and version, the session's source info, app id and key,
 * and an optional value fetched from the channel manager. getPackageInfo supplies the version
 * lines and returns null on any failure, and then those two lines are left out.
 */
package com.weldeno.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.channel.CHChannelMgr;
import com.weldeno.external.HostConfig;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.ui.widget.CHToast;

public class EggHelper {

	public static void showMsg(Context context) {
		StringBuilder sb = new StringBuilder();
		SdkParams session = SdkParams.getInstance();
		sb.append("sdk版本:" + HostConfig.HOST_VERSION);
		sb.append("\n宿主渠道:" + HostConfig.HOST_CHANNEL);
		sb.append("\n版本类型:" + DataManager.getCHPluginChannel());
		sb.append("\n日期:" + HostConfig.getBuildTime());
		sb.append("\n游戏包名:" + context.getPackageName());
		PackageInfo pkgInfo = getPackageInfo(context);
		if (pkgInfo != null) {
			sb.append("\n游戏版本Name:" + pkgInfo.versionName);
			sb.append("\n游戏版本Code:" + pkgInfo.versionCode);
		}
		SourceInfo entry = session.getSourceInfo();
		if (entry != null) {
			sb.append("\nSourceId:" + entry.sourceId);
			sb.append("\nUserId:" + entry.userId);
			sb.append("\nSourceVersion:" + entry.version);
		}
		sb.append("\nAppId:" + session.getAppId());
		sb.append("\nAppKey:" + session.getAppKey());
		// Queried synchronously on each call; the ExtendId line is added only when the result is
		// non-empty.
		String toutiaoValue = CHChannelMgr.invokeSync("toutiao_channel");
		if (!TextUtils.isEmpty(toutiaoValue)) {
			sb.append("\nExtendId:" + toutiaoValue);
		}
		CHToast.show(context, sb.toString());
	}
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			// GET_CONFIGURATIONS only adds configuration data; versionName and versionCode are
			// filled regardless of the flag.
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}

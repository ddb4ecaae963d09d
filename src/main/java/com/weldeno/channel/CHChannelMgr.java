/*
 * Finds the app's distribution channel and caches it in two static fields. A toutiao_channel
 * request asks the Hume, Tencent and Kuaishou SDKs in that order and then reads channel data from
 * the installed APK. Each SDK step returns early once channelInfo holds a non-empty value, so the
 * first source that answers wins. Only the APK read fills chChannelInfo, which ch_channel requests
 * return. Failures are logged and leave the fields unchanged.
 */
package com.weldeno.channel;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.weldeno.external.PluginApplication;
import com.weldeno.utils.LogUtil;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.File;
import java.lang.reflect.Method;

/**
 * @file CHChannelMgr
 * @description 初始化各渠道分包sdk,获取渠道值
 *
 */
public class CHChannelMgr {
    private static final String TAG = "CHChannelMgr";
    /**
     * First non-empty channel from any source; stays null until one answers.
     */
    private static String channelInfo;
    /**
     * Channel read from the APK itself; stays null until that read yields a value.
     */
    private static String chChannelInfo;

    /**
     * 初始化各渠道
     */
    public static String invokeSync(String methodName) {
        LogUtil.d(TAG, "PluginInvoker invokeSync", methodName);
        final Context context = PluginApplication.getContext();
        // Example: Hume returns empty and Tencent returns a value, so Kuaishou is skipped. The APK
        // read still runs for chChannelInfo. The returned channelInfo is null if every source
        // fails.
        if ("toutiao_channel".equals(methodName)) {
            initHumeChannel(context);
            initTencentChannel(context);
            initKuaiShouChannel(context);
            initCHPackChannel(context);
            return channelInfo;
        } else if("ch_channel".equals(methodName)) {
            // Skips all work when chChannelInfo is already set by an earlier pack read.
            initCHPackChannel(context);
            return chChannelInfo;
        }
        // Any other method name yields null.
        return null;
    }

    /**
     * 从apk分包信息中读取渠道
     */
    public static void initCHPackChannel(Context context) {
        // Guarded on chChannelInfo, so a value from another source does not suppress this read.
        if(!TextUtils.isEmpty(chChannelInfo)) {
            return;
        }
        // 先拿到apk路径
        String apkPath = null;
        try {
            // sourceDir is the path of the installed base APK file.
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(),0).sourceDir;
        } catch (Exception e) {
            LogUtil.e(e, TAG, "initCHPackChannel getApplicationInfo");
        }

        // 再利用apk路径取渠道
        if(TextUtils.isEmpty(apkPath)) {
            LogUtil.e(TAG, "initCHPackChannel apkPath null");
            return;
        }
        // 先走walle渠道方案
        String channelResult = null;
        try {
            // The Walle reader parses channel data from the APK file. A null result or an
            // exception leaves channelResult null for the fallback below.
            final ChannelInfoWalle channelInfoWalle = ChannelReaderWalle.get(new File(apkPath));
            if(channelInfoWalle != null) {
                channelResult = channelInfoWalle.getChannel();
                LogUtil.d(TAG, "initCHPackChannel getChannel", channelResult);
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "initCHPackChannel ChannelReaderWalle get");
        }
        try {
            // 没walle取到，再通过反射调用getChannelByV2
            if(TextUtils.isEmpty(channelResult)) {
                // The fallback reader is loaded by reflection. getChannelByV2 is invoked with a
                // null receiver, so it must be static. The Throwable branch also catches Errors,
                // such as linkage errors when the class's dependencies are absent.
                final Class chChannelReader = Class.forName("com.caohua.chvasdolly.reader.ChannelReader");
                final Method chGetStr = chChannelReader.getMethod("getChannelByV2", File.class);
                channelResult = (String) chGetStr.invoke(null, new File(apkPath));
                LogUtil.d(TAG, "initCHPackChannel getChannelByV2", channelResult);
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "initCHPackChannel getChannelByV2");
        } catch (Throwable throwable) {
            LogUtil.e(throwable, TAG, "initCHPackChannel getChannelByV2");
        }
        if(!TextUtils.isEmpty(channelResult)) {
            // Only this source fills chChannelInfo; channelInfo only when no other source set it.
            if(TextUtils.isEmpty(channelInfo)) {
                channelInfo = channelResult;
            }
            chChannelInfo = channelResult;
        }
        LogUtil.d(TAG, "initCHPackChannel getChannel", chChannelInfo);
    }

    /**
     * 快手获取渠道
     */
    public static void initKuaiShouChannel(Context context) {
        if(!TextUtils.isEmpty(channelInfo)) {
            return;
        }
        // A null context skips the SDK call and leaves channelInfo for the APK read.
        if(context == null) {
            LogUtil.e("KuaiShou.getChannel context null");
            return;
        }
        String channelResult = "";
        try {
            // Throwable is caught too, so an Error thrown by the SDK does not escape into
            // invokeSync.
            channelResult = TurboHelper.getChannel(context);
            LogUtil.d("KuaiShou.getChannel", channelResult);
        } catch (Exception e) {
            LogUtil.e(e, "KuaiShou.getChannel");
        } catch (Throwable throwable) {
            LogUtil.e(throwable, "kuaishou.getChannel");
        }
        if(!TextUtils.isEmpty(channelResult)) {
            channelInfo = channelResult;
        }
    }

    public static void initHumeChannel(Context context) {
        if(!TextUtils.isEmpty(channelInfo)) {
            return;
        }
        if(context == null) {
            LogUtil.e("HumeSDK.getChannel context null");
            return;
        }
        String channelResult = "";
        try {
            channelResult = HumeSDK.getChannel(context);
            // The version is fetched only for the log line.
            String humeVersionResult = HumeSDK.getVersion();
            LogUtil.d("HumeSDK.getChannel", channelResult, humeVersionResult);
        } catch (Exception e) {
            LogUtil.e(e, "HumeSDK.getChannel");
        }
        if(!TextUtils.isEmpty(channelResult)) {
            channelInfo = channelResult;
        }
    }

    /**
     * 腾讯获取渠道
     */
    public static void initTencentChannel(Context context) {
        if(!TextUtils.isEmpty(channelInfo)) {
            return;
        }
        String channelResult = "";
        try {
            // An empty result counts as no answer and leaves channelInfo free for the Kuaishou
            // step.
            channelResult = ChannelReaderUtil.getChannel(context);
            LogUtil.d("initTencentChannel", channelResult);
        } catch (Exception e) {
            LogUtil.e(e, "initTencentChannel");
        } catch (Throwable throwable) {
            LogUtil.e(throwable, "initTencentChannel");
        }
        if(!TextUtils.isEmpty(channelResult)) {
            channelInfo = channelResult;
        }
    }
}

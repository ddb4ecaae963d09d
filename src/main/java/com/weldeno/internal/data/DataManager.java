/*
 * Reads SDK configuration and identifiers from the host app through a Context: clipboard text
 * carrying a marker prefix, manifest metadata for the app id and key, a channel-info XML asset, a
 * channel string from CHChannelMgr, the plugin channel from metadata, and a device number kept in
 * files. The methods do not depend on each other. Apart from the Context, the only state is the
 * static plugin-channel cache, which all instances share and which is filled on first call.
 * Failures are handled in two ways: readMeteData and readSourceInfoXml throw WeldeNoException,
 * while readChannelInfo and getCHPluginChannel log and fall back to null or an empty string.
 */
package com.weldeno.internal.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.api.WeldeNoException;
import com.weldeno.channel.CHChannelMgr;
import com.weldeno.external.PluginApplication;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DataManager {
    public static final String SOURCE_INFO_FILE_NAME = "CaoHuaSDK/SourceInfo.xml";
    private static final String CH_APP_ID = "CH_AppID";
    private static final String CH_APP_KEY = "CH_AppKey";
    private Context context;
    private static String CHPluginChannel;

    public DataManager(Context context) {
        this.context = context;
    }

    public String getClipData(){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        String str = null;
        // Items are scanned in order and the first text that starts with "###:" wins, with every
        // occurrence of the marker removed, e.g. "###:ab12" gives "ab12". Items without text are
        // skipped. With no match, null is returned and the clipboard is left as it is.
        if(data != null && data.getItemCount() != 0){
            for(int i = 0;i < data.getItemCount();i++){
                CharSequence cs = data.getItemAt(i).getText();
                if (cs != null) {
                    str = cs.toString();
                    LogUtil.d("剪切板内容", str);
                    if(!TextUtils.isEmpty(str) && str.startsWith("###:")){
                        str = str.replace("###:", "");
                        // The primary clip is replaced with empty text on a match, so a later call
                        // finds no marker and returns null.
                        cm.setPrimaryClip(ClipData.newPlainText("Label", ""));
                        return str;
                    }
                }
            }
        }
        return null;
    }


    public List<UserInfo> getUserList() {
        return UserDBHelper.getUserList(context);
    }

    public String getDeviceNo() {
        return HostDeviceUtil.getDeviceNo(context);
    }

    public String getDeviceNo(int appId){
        String deviceNo = FileUtil.readDeviceFileFromInternal(context);
        // Internal storage is tried first; only a null or empty result falls back to the
        // appId-based external file, whose result is returned even if it is empty too.
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = FileUtil.readDeviceFile(context, appId);
            LogUtil.d("DataManager getDeviceNo from external:" + deviceNo);
        }else{
            LogUtil.d("DataManager getDeviceNo from internal");
        }

        return deviceNo;
    }

    public void saveDeviceNo(String deviceNo, int appId){
        // The save order is the reverse of getDeviceNo(int): external first, and internal only
        // when the external save returns false. A value saved externally is therefore read back
        // only while internal storage holds nothing.
        if(FileUtil.saveDeviceFilePath(context, deviceNo, appId)){
            LogUtil.d("DataManager saveDeviceNo external");
        }else{
            FileUtil.saveDeviceFileInternal(context, deviceNo);
            LogUtil.d("DataManager saveDeviceNo internal");
        }
    }

    public CHMetaData readMeteData(){
        String pkg = context.getPackageName();
        CHMetaData chMeteData = null;
        ApplicationInfo appInfo;
        // Any failure here is rethrown as WeldeNoException with one message, so init stops instead
        // of running unconfigured. That includes missing metadata, a non-numeric CH_AppID, or an
        // appId of 0.
        try {
            appInfo = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // Passing through String.valueOf accepts the value whether the manifest stores it as a
            // number or as text, e.g. 1234 or "1234" both give 1234; a missing key becomes the
            // text "null", which fails to parse.
            int appId = Integer.valueOf(String.valueOf(appInfo.metaData.get(CH_APP_ID)));
            Object appKeyValue = appInfo.metaData.get(CH_APP_KEY);
            // A missing key stays null rather than becoming the text "null", so the emptiness
            // check below rejects it.
            String appKey = appKeyValue == null ? null : String.valueOf(appKeyValue);
            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                throw new WeldeNoException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            }

            // The key is masked so its value does not end up in the log.
            LogUtil.d("read MeteData,CH_AppID:" + appId + ",CH_AppKey:***");

            chMeteData = new CHMetaData();
            chMeteData.appId = appId;
            chMeteData.appKey = appKey;
        } catch (Exception e) {
            throw new WeldeNoException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
        }

        return chMeteData;
    }

    public SourceInfo readSourceInfoXml(){
        InputStream is = null;
        SourceInfo sourceInfo = null;
        // A missing or unreadable asset throws WeldeNoException. A null parse result is returned as
        // is.
        try {
            //解析xml文件，获取渠道信息
            is = context.getAssets().open(SOURCE_INFO_FILE_NAME);
            sourceInfo = XmlUtil.sourceInfodataParser(is);
            // The parser's result is returned as it is; logging happens only when it is non-null.
            if (sourceInfo != null) {
                LogUtil.d("read SourceInfo.xml,UserId:" + sourceInfo.userId + ", SourceId:" + sourceInfo.sourceId + ", Version:" +  sourceInfo.version);
            }
        } catch (IOException e) {
            throw new WeldeNoException("Should put resource file(" + SOURCE_INFO_FILE_NAME +") in asset directory, and check the content!!!");
        } finally {
            if (is != null) {
                try {
                    // A failed close is ignored so it cannot replace the parse result or the
                    // exception already being thrown.
                    is.close();
                } catch (IOException e) {
                }
            }

        }

        return sourceInfo;
    }

    public SourceInfo readChannelInfo(){
        SourceInfo info = null;
        String chChannelInfo = CHChannelMgr.invokeSync("ch_channel");
        if(!TextUtils.isEmpty(chChannelInfo)){
            try {
                // Expects exactly three parts in the form "userId&sourceId&version", e.g.
                // "12&34&1.5" gives 12, 34 and 1.5f. split drops trailing empty parts, so "12&34&"
                // has two parts and gives null. Any other part count, or a part that fails to
                // parse, also leaves the result null. Parse errors are logged, not thrown.
                String[] arr = chChannelInfo.split("&");
                if(arr != null && arr.length == 3){
                    info = new SourceInfo();
                    info.userId = Integer.parseInt(arr[0]);
                    info.sourceId = Integer.parseInt(arr[1]);
                    info.version = Float.parseFloat(arr[2]);
                }
            }catch (Exception e){
                LogUtil.e(e, "readChannelInfo");
            }
        }
        return info;
    }

    public static String getCHPluginChannel(){
        // The static cache is shared across all instances. After the first call it is never null,
        // since a failure or a missing key stores "", so later calls return "" without looking up
        // the metadata again.
        if(CHPluginChannel != null){
            return CHPluginChannel;
        }
        try{
            // Uses the context from PluginApplication rather than an instance Context, which is
            // what lets this method be static.
            Context context = PluginApplication.getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = appInfo.metaData.get("CH_Plugin_Channel");
            if(channel != null){
                CHPluginChannel = String.valueOf(channel);
            }else{
                LogUtil.e("CHPluginChannel no config !!!");
            }

        }catch (Exception e){
            LogUtil.e(e, "getCHPluginChannel");
        }
        if(CHPluginChannel == null){
            CHPluginChannel = "";
        }
        return CHPluginChannel;
    }

}

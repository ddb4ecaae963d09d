/*
 * Collects request parameters in a key-sorted map, filled by setters that read device, game and
 * SDK state, and signs them on demand. getSignedParams adds the app id, plugin version and
 * timestamp, then computes sn over all sorted entries plus the app key. The signature is cached by
 * the presence of sn, so parameters set afterwards are not covered until clearSn is called.
 * HttpClient sends this same map, sn included, as form fields, a query string or JSON.
 */
package com.weldeno.http;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.MiitHelper;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数：地址、公共参数及签名sn（按key排序的k=v&...加appKey的MD5大写）
 */
public class Params {

    private String url;
    private int timeOut;
    /**
     * TreeMap keeps keys in ascending order, which both the signature string and the sent
     * parameters rely on.
     */
    private final Map<String, String> kv = new TreeMap<>();

    public void setPassportUrl(String path) {
        url = HttpConsts.getPassportHost() + path;
    }

    public void setPayUrl(String path) {
        url = HttpConsts.getPayHost() + path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTimeOut(int ms) {
        timeOut = ms;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setKV(String key, Object value) {
        // Null becomes an empty string so every value can be signed; a repeated key overwrites the
        // earlier value.
        kv.put(key, value == null ? "" : String.valueOf(value));
    }

    public void setTokenID() {
        setKV("token", GameParams.getInstance().getProperty(GameParams.PROPERTY_TOKEN));
    }

    public void clearSn() {
        kv.remove("sn");
    }

    public void setDeviceNo() {
        setKV("dn", SdkParams.getInstance().getDeviceNo());
    }

    public void setGameInfo() {
        // Without game info no role key is set, unlike setServerId, which always writes sid.
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info != null) {
            setKV("sno", info.serverNo);
            setKV("sna", info.serverName);
            setKV("rid", info.roleId);
            setKV("rna", info.roleName);
            setKV("rl", info.roleLevel);
        }
    }

    public void setServerId() {
        GameInfo info = GameParams.getInstance().getGameInfo();
        setKV("sid", info == null ? "" : info.serverId);
    }

    public void setLocalId() {
        String oaid = MiitHelper.getOaid();
        // Prefers the OAID and falls back to the install id when the OAID is null or empty.
        setKV("li", TextUtils.isEmpty(oaid) ? DeviceUtil.getInstallID(PluginApplication.getContext()) : oaid);
    }

    public void setPlatformId() {
        setKV("pf", SdkParams.getInstance().getPlatformId());
    }

    public void setMacAddress() {
        setKV("mac", SdkParams.getInstance().getMacAddress());
    }

    /**
     * @param source  渠道：用户id、来源id
     * @param version 当前版本号
     */
    public void setSourceInfo(boolean source, boolean version) {
        SourceInfo info = SdkParams.getInstance().getSourceInfo();
        if (source) {
            // Missing source info sends 0 for both ids.
            setKV("su", info == null ? 0 : info.userId);
            setKV("ss", info == null ? 0 : info.sourceId);
        }
        if (version) {
            setKV("sv", SdkParams.getInstance().getVersionCode());
        }
    }

    public void setOperator() {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) PluginApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getNetworkOperatorName();
        } catch (Exception e) {
            // 无电话服务
        }
        // Any failure, such as a missing telephony service, leaves the operator empty.
        setKV("op", operator);
    }

    public void setNetworkType() {
        String type = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) PluginApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // The type name is lowercased with a fixed locale so values do not vary with the
                // device language; with no connected network the value stays "none".
                type = info.getTypeName().toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            // 无网络权限
        }
        setKV("nt", type);
    }

    public void setLongLatitude() {
        String ll = "";
        try {
            LocationManager lm = (LocationManager) PluginApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Longitude and latitude are joined with '&'; with no last known network location
                // the value stays empty.
                ll = location.getLongitude() + "&" + location.getLatitude();
            }
        } catch (Exception e) {
            // 无定位权限
        }
        setKV("ll", ll);
    }

    /**
     * 加上公共参数（g应用id、v版本、ts时间戳）和签名sn后的全部参数
     */
    public Map<String, String> getSignedParams() {
        // sn marks the map as signed. Once it is present, g, v and ts are not refreshed either, so
        // call clearSn before reusing the object.
        if (!kv.containsKey("sn")) {
            kv.put("g", String.valueOf(SdkParams.getInstance().getAppId()));
            kv.put("v", String.valueOf(SdkParams.getInstance().getPluginVersion()));
            kv.put("ts", DeviceUtil.getUnixTimestamp());
            kv.put("sn", sign(kv, SdkParams.getInstance().getAppKey()));
        }
        // Returns the live map, not a copy, so later setKV calls change what is sent.
        return kv;
    }

    static String sign(Map<String, String> sorted, String appKey) {
        StringBuilder sb = new StringBuilder();
        // Entries a=1 and b=2 with key K give a=1&b=2K, whose MD5 is then uppercased; sn itself is
        // skipped so an old signature never enters the string.
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!"sn".equals(e.getKey())) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(appKey);
        return CryptionUtil.encodeMd5(sb.toString()).toUpperCase(Locale.ENGLISH);
    }
}

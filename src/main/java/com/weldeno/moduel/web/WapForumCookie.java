/*
 * Writes two cookies for the forum host into the WebView CookieManager, then flushes them to
 * storage. The wap_data cookie is built from request parameters for the given URL plus the token,
 * server id, device number and fr=sdk. The wap_token cookie is an uppercase MD5 of the user id
 * between fixed markers.
 */
package com.weldeno.moduel.web;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.utils.CryptionUtil;

public class WapForumCookie
{
    private Context context;

    public WapForumCookie(Context context)
    {
        this.context = context;
    }

    public void setCookie(final String url)
    {
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(WebConsts.URL_WAP_FORUM, getWapData(url));
        cookieManager.setCookie(WebConsts.URL_WAP_FORUM, getUserId());
        SyncCookie();
    }

    private String getUserId()
    {
        // Example: user id 42 gives the string "CH#42%WAP", whose uppercase MD5 hex becomes the
        // cookie value.
        String wap_token = "CH#" + GameParams.getInstance().getUserId() + "%WAP";
        return "wap_token=" + CryptionUtil.encodeMd5(wap_token).toUpperCase();
    }

    private String getWapData(String url)
    {
        Params params = new Params();
        params.setUrl(url);
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();
        params.setKV("fr", "sdk");
        return "wap_data=" + HttpClient.getWebData(params);
    }

    // 强制将cookie写入存储
    private void SyncCookie()
    {
        // CookieManager.flush exists only from API 21; older versions skip the forced write.
        if (Build.VERSION.SDK_INT >= 21)
        {
            CookieManager.getInstance().flush();
        }
    }
}

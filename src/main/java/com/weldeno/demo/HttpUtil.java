/*
 * Fetches an order number by POSTing an empty request to the createOrder path under the configured
 * server, then returning the order_no field of the JSON reply. The call blocks for the whole
 * exchange, with 10-second connect and read timeouts. Any failure, whether network, HTTP or
 * parsing, is logged and returns null.
 */
package com.weldeno.demo;

import android.util.Log;

import com.weldeno.http.HttpConsts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 模拟游戏服务器：向游戏服务器申请订单号（服务器地址见HttpConsts）
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * 须在工作线程调用，失败返回null
     */
    public static String getGameServerOrderNo() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(HttpConsts.getServer() + "game-server/createOrder");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The whole body is collected before parsing because the JSON must be complete.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            return new JSONObject(out.toString("UTF-8")).getString("order_no");
        } catch (Exception e) {
            Log.e(TAG, "getGameServerOrderNo", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Builds service base URLs from the weldeno.server system property and holds the reply codes for
 * success and invalid token.
 */
package com.weldeno.http;

/**
 * 服务器地址及返回码
 */
public class HttpConsts {
    /**
     * 服务器地址的系统属性，例如 http://127.0.0.1:8080/
     */
    public static final String SERVER_PROPERTY = "weldeno.server";

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;

    public static String getServer() {
        // The result always ends with a slash: an unset property gives "/", and a value without a
        // slash gets one, so paths such as passport/ can be joined directly.
        String server = System.getProperty(SERVER_PROPERTY, "");
        return server.endsWith("/") ? server : server + "/";
    }

    public static String getPassportHost() {
        return getServer() + "passport/";
    }

    public static String getPayHost() {
        return getServer() + "pay/";
    }

    public static boolean isTokenInvalid(int code, String msg) {
        return code == CODE_TOKEN_INVALID;
    }
}

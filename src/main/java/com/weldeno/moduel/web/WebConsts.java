/*
 * Shared URLs for SDK web pages, plus the two request-type strings.
 */
package com.weldeno.moduel.web;

public class WebConsts {

    public static final String URL_SDK_HELP = "https://passport-sdk.vendor.example/sdk/sdkHelp";

    /**
     * Has no scheme; WapForumCookie uses it as the cookie URL for the forum cookies.
     */
    public static final String URL_WAP_FORUM = "wap.vendor.example/forum";

    public static final String URL_ACTION_CLOSE = "https://passport-sdk.vendor.example/sdk/closeWindow";

    public static final String URL_PROTOCOL = "https://passport-sdk.vendor.example/wap/protocol";

    public static final String URL_FIND_ACCOUNT_LIST = "http://file/findAccountList.html";

    public static final String URL_FORGET_PWD = "https://passport-sdk.vendor.example/wap/accountPasswdByGet";

    public static final String URL_AUTH = "https://wap.vendor.example/center/realName";

    public final static String URL_AUTH_INTERCEPT = "passport-sdk.vendor.example/sdk/auth_identity_success";

    /**
     * Lowercase type markers, "get" and "post".
     */
    public final static String REQUEST_TYPE_GET = "get";

    public final static String REQUEST_TYPE_POST = "post";
}

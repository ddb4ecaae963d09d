/*
 * Params for web pages: a full URL plus token, device number and game info.
 */
package com.weldeno.http;

/**
 * 网页参数：完整地址加公共参数
 */
public class WebParams extends Params {

    public WebParams(String url) {
        setUrl(url);
        setTokenID();
        setDeviceNo();
        setGameInfo();
    }
}

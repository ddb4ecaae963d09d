/*
 * Plain holder for the app id and app key read from metadata.
 */
package com.weldeno.internal.data;

/**
 * AndroidManifest中配置的CH_AppID、CH_AppKey
 */
public class CHMetaData {
    public int appId;
    public String appKey;
}

/*
 * Plain holder for the channel's user id, source id and version.
 */
package com.weldeno.internal.data;

/**
 * 渠道信息（assets/CaoHuaSDK/SourceInfo.xml 或渠道包里的"userId&sourceId&version"）
 */
public class SourceInfo {
    public int userId;
    public int sourceId;
    public float version;
}

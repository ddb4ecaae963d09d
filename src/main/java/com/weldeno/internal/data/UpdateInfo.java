/*
 * Update descriptor that holds the download URL, force flag, release notes, version and size.
 */
package com.weldeno.internal.data;

import android.text.TextUtils;

/**
 * 游戏更新信息
 */
public class UpdateInfo {
    public String updateUrl;
    public int forceUpdate;
    public String updateContent;
    public float versionCode;
    public long size;

    /**
     * 有下载地址和版本号才是一条有效的更新
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(updateUrl) && versionCode > 0;
    }

    /**
     * Only the value 1 means forced; any other value makes the update optional.
     */
    public boolean forceUpdate() {
        return forceUpdate == 1;
    }
}

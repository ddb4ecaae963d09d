/*
 * Process-wide singleton holding two pieces of red-envelope state: where its entry sits and the
 * last status JSON from the game. The status is parsed only as a check and then stored as the raw
 * string.
 */
package com.dalrolio.ecg.chatui.redpackage;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import org.json.JSONObject;

/**
 * 红包入口的位置（更多面板 / 聊天界面）与游戏下发的红包状态
 */
public class RedPackageManager {
    private static final String TAG = "RedPackageManager";
    private static final RedPackageManager sInstance = new RedPackageManager();

    private boolean isInMorePanel;
    private String redPackageStatusJson;

    public static RedPackageManager getInstance() {
        return sInstance;
    }

    public void switchRedPackagePosition(boolean isInMorePanel) {
        this.isInMorePanel = isInMorePanel;
    }

    public boolean isInMorePanel() {
        return isInMorePanel;
    }

    /**
     * 游戏下发的红包状态 JSON；null 或不是 JSON 对象时清空
     */
    public void updateRedEnvelopeStatus(String statusJson) {
        // An empty string is treated like null.
        if (TextUtils.isEmpty(statusJson)) {
            redPackageStatusJson = null;
            return;
        }
        try {
            // Parsed only to check that it is a JSON object; the parsed value is dropped and the
            // original string is stored.
            new JSONObject(statusJson);
            redPackageStatusJson = statusJson;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateRedEnvelopeStatus bad json: " + statusJson);
            // A bad update also clears the previous valid status.
            redPackageStatusJson = null;
        }
    }

    public String getRedPackageStatusJson() {
        return redPackageStatusJson;
    }
}

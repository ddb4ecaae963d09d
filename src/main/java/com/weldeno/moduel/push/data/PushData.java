/*
 * Plain holder for one push message; Api.pushClickPost reads id, type, logId and reachType from
 * it.
 */
package com.weldeno.moduel.push.data;

/**
 * 推送数据：type 1 飘窗图片/VIP, 2 泡泡推送
 */
public class PushData {
    public int type;
    public String id;
    public String logId;
    public String iconUrl;
    public String linkUrl;
    public String content;
    // 1 打开playValue链接, 2 展开悬浮球, 3 获取推广链接
    public int playType;
    public String playValue;
    public String reachType;
    // 显示秒数, 0为默认10秒
    public int duration;

    @Override
    public String toString() {
        // Log form only: iconUrl, content, playValue, reachType and duration are left out.
        return "type:" + type + ",id:" + id + ",logId:" + logId + ",link:" + linkUrl + ",playType:" + playType;
    }
}

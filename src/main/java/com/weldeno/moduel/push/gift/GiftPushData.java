/*
 * Plain holder for one gift notification; count is the daily pop limit that GiftPush enforces.
 */
package com.weldeno.moduel.push.gift;

public class GiftPushData {
    public String id;
    public String linkUrl;
    public String iconUrl;
    public String title;
    public String des;
    public String menuTabId;
    public int count;

    @Override
    public String toString() {
        return "id:" + id + ",count:" + count;
    }
}

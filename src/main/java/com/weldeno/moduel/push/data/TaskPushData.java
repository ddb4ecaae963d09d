/*
 * Holder for the task reward reminder settings; toString gives a one-line log form of all four
 * fields.
 */
package com.weldeno.moduel.push.data;

/**
 * 任务奖励提醒：每日最多显示count次
 */
public class TaskPushData {
    public boolean show;
    public int count;
    public String des;
    public String menuTabId;

    @Override
    public String toString() {
        return "show:" + show + ",count:" + count + ",des:" + des + ",menuTabId:" + menuTabId;
    }
}

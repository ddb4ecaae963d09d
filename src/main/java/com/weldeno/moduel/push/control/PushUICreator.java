/*
 * Type 1 gives the picture UI; every other value falls back to the message bar.
 */
package com.weldeno.moduel.push.control;

/**
 * 按类型创建推送界面：1 图片弹窗, 2 消息条
 */
class PushUICreator {

    static IPushUI create(int type) {
        if (type == 1) {
            return new PicPushUI();
        }
        return new MsgPushUI();
    }
}

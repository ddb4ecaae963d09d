/*
 * Guards message length: a text over 500 characters shows a centered toast and is reported as over
 * the limit.
 */
package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class ChatUIHelper {
    /** 单条消息的最大字数 */
    public static final int MAX_MSG_COUNT = 500;

    /**
     * 超过字数限制时提示并返回 true
     */
    public static boolean isMsgCountLimit(String msg) {
        // A null text passes; exactly 500 characters passes, 501 is rejected.
        if (msg != null && msg.length() > MAX_MSG_COUNT) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("msg_count_limit", String.valueOf(MAX_MSG_COUNT)));
            return true;
        }
        return false;
    }
}

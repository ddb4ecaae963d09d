/*
 * Immutable holder pairing a message's extra data with its display title and content. It also has
 * a helper that turns raw content into display text according to its type.
 */
package com.dalrolio.ecg.chatui.view;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * 消息附加信息的显示形式：标题与正文
 */
public class MessageExtraSpan {
    /** 正文为原文 */
    public static final int TYPE_TEXT = 1;
    /** 正文为语言 key（游戏分享） */
    public static final int TYPE_LANG_KEY = 2;

    private final MessageInfoExtra messageExtra;
    private final Spannable title;
    private final CharSequence content;

    public MessageExtraSpan(MessageInfoExtra messageExtra, Spannable title, CharSequence content) {
        this.messageExtra = messageExtra;
        this.title = title;
        this.content = content;
    }

    /**
     * Null gives an empty string. TYPE_LANG_KEY resolves the content as a language key, and any
     * other type returns it unchanged.
     */
    public static String getContentByType(String content, int type) {
        if (content == null) {
            return "";
        }
        return type == TYPE_LANG_KEY ? LanguageManager.getLangKey(content) : content;
    }

    public MessageInfoExtra getMessageExtra() {
        return messageExtra;
    }

    public Spannable getTitle() {
        return title;
    }

    public CharSequence getContent() {
        return content;
    }
}

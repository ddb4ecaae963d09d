/*
 * Conversation-list entry holding a raw message list, plus top and no-disturb setters that take a
 * sync flag.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

/**
 * 会话：一个频道在会话列表里的一项
 */
public interface IConversation {
    List getMessages();

    void setTop(boolean top, long time, boolean sync);

    void setNoDisturb(boolean noDisturb, boolean sync);
}

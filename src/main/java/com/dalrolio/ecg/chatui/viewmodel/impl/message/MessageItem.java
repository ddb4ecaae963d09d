/*
 * Default row model for a message, and the factory for its typed subclasses. create picks the
 * subclass by message type, and toMessage wraps a stored MessageInfo. getItemType maps type and
 * direction to the adapter's layout number. isShowAvatar reuses that number to hide avatars on the
 * centered rows. getUTCTimeTip formats the server time in UTC.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 一条消息在列表中的行：按消息类型与收发方向给出 ChatAdapter 的布局类型
 */
public class MessageItem implements IMessageView {
    protected final IMessage message;

    public MessageItem(IMessage message) {
        this.message = message;
    }

    public static MessageItem create(IMessage message) {
        // Only image, lucky-card and witch-card messages get a subclass; every other type uses
        // this class.
        switch (message.getType()) {
            case IMAGE:
                return new ImageMessageItem(message);
            case LUCKY_CARD:
                return new LuckyCardMessageItem(message);
            case WITCH_CARD:
                return new WitchCardMessageItem(message);
            default:
                return new MessageItem(message);
        }
    }

    /** 存储的消息转成界面用的消息：图片为 ImageMessage，其余为 BaseMessage */
    public static IMessage toMessage(MessageInfo messageInfo) {
        // Only the image show type gets ImageMessage; every other show type becomes a BaseMessage.
        if (MessageShowType.toMessageType(messageInfo.getShowType()) == IMessage.Type.IMAGE) {
            return new ImageMessage(messageInfo);
        }
        return new BaseMessage(messageInfo);
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    public boolean isReceive() {
        return message.isReceive();
    }

    @Override
    public int getItemType() {
        // Most types have a received and a sent layout, usually with the received one on the lower
        // number.
        boolean receive = message.isReceive();
        switch (message.getType()) {
            case IMAGE:
                return receive ? 2 : 3;
            case RED_PACKAGE:
                return receive ? 4 : 5;
            // Tips, system tips and building-occupy rows have one layout for both directions.
            case TIP:
                return 6;
            case SHARE:
                return receive ? 10 : 11;
            case SYSTEM_TIP:
                return 12;
            case AUDIO:
                return receive ? 13 : 14;
            case EMOJ:
                // Emoji and GIF reverse the usual order: received is 16 or 18, sent is 15 or 17.
                return receive ? 16 : 15;
            case GIF:
                return receive ? 18 : 17;
            case BUILDINGS_OCCUPY:
                return 19;
            case LUCKY_CARD:
                return receive ? 20 : 21;
            case WITCH_CARD:
                return receive ? 22 : 23;
            default:
                // A plain message made only of emojis reuses the emoji layouts, 16 for received
                // and 15 for sent.
                if (message.isOnlyEmojis()) {
                    return receive ? 16 : 15;
                }
                return receive ? 0 : 1;
        }
    }

    @Override
    public boolean isRecalled() {
        return message.isRecall();
    }

    @Override
    public CharSequence getUTCTimeTip() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The server time is taken as epoch milliseconds. For example, 0 formats as "1970-01-01
        // 00:00 UTC".
        return format.format(new Date(message.getServerTime()));
    }

    @Override
    public boolean isShowAvatar() {
        int type = getItemType();
        // 6, 12 and 19 are the single-direction layouts (tip, system tip, building occupy), which
        // show no avatar.
        return type != 6 && type != 12 && type != 19;
    }
}

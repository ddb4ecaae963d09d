/*
 * Defines the contract for one chat message, generic in T, the underlying message object that
 * getMessage hands back. Besides accessors for timing, sender, receiver, channel, content and
 * state, it inherits translation and quick-action operations. It nests two enums: MentionType for
 * how a message mentions users, and Type for the kind of message it is.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chat.translate.ITranslate;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

public interface IMessage<T> extends ITranslate, IQuickActionOperation {

    long getTime();

    boolean isReceive();

    Type getType();

    IFriend getSender();

    IConversation getReceiver();

    IRecipient getRecipient();

    MentionType getMentionType();

    boolean isAtFriendMessage();

    String getMessageId();

    String getLocalMessageUuid();

    ChannelType getChannelType();

    String getChannelId();

    Spannable getMessageContent();

    Spannable getTranslateContent();

    boolean isValid();

    /**
     * fromInt maps 1 to ALL and 2 to ME; 0 and every other integer, including negatives, fall to
     * NONE, so an unknown code never throws.
     */
    enum MentionType {
        NONE(0),
        ALL(1),
        ME(2);

        MentionType(int value) {
            this.value = value;
        }

        /**
         * fromInt matches the literals 0, 1 and 2 rather than reading this field, so renumbering a
         * constant means updating both places.
         */
        int value;

        public static MentionType fromInt(int value) {
            switch (value) {
                case 1:
                    return ALL;
                case 2:
                    return ME;
                case 0:
                default:
                    return NONE;
            }
        }
    }

    /**
     * MessageShowType.toMessageType produces these from integer show types; EMOJ, MEMBER_ATTRIBUTE
     * and DRAFT are never returned there.
     */
    enum Type {
        TEXT,
        IMAGE,
        GIF,
        AUDIO,
        EMOJ,
        TIP,
        SYSTEM_TIP,
        RED_PACKAGE,
        MEMBER_ATTRIBUTE,
        DRAGON_MATE,
        DRAFT,
        SHARE,
        BUILDINGS_OCCUPY,
        LUCKY_CARD,
        WITCH_CARD,
    }

    MessageInfoExtra getAppExtra();

    boolean isOnlyEmojis();

    void prepare();

    int getState();

    String getContent();

    int getDuration();

    String getMd5();

    long getServerTime();

    boolean isExpire();

    boolean isRecall();

    int getErrorCode();

    String getErrorDesc();

    boolean isLike();

    MessageExtraSpan getMessageExtraSpan();

    String getLocalPath();

    boolean isClick();

    void maskAsClick();

    T getMessage();

    boolean isEqualsMessage(IMessage message);

    boolean isEqualMessageContent(IMessage message);

    String getUrl();

    boolean isSpecialMessage();

    boolean isCanForward();

    boolean isCanEdit();

    boolean isCanRecall();
}

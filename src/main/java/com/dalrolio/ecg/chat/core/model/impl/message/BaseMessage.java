/*
 * Adapts a stored MessageInfo to the IMessage interface, deriving display state such as the
 * message id, expiry, mention type and emoji-only content, and which of forward, edit and recall
 * are allowed. The sender and receiver are looked up on demand through UserManager and
 * ChannelInfoWrapper rather than kept. The only write is maskAsClick, which changes the shared
 * MessageInfo. Subclasses override single getters, as ImageMessage does for getUrl.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.impl.Friend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

/**
 * 界面用的消息，内容都来自存储的 MessageInfo
 */
public class BaseMessage implements IMessage<MessageInfo> {
    /**
     * Shared with callers through getMessage(), so a change made through either side is seen by
     * both.
     */
    protected final MessageInfo messageInfo;

    public BaseMessage(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    @Override
    public long getTime() {
        return messageInfo.getServerTime();
    }

    @Override
    public boolean isReceive() {
        return !MessageInfoHelper.isSelfMessage(messageInfo);
    }

    @Override
    public Type getType() {
        return MessageShowType.toMessageType(messageInfo.getShowType());
    }

    @Override
    public IFriend getSender() {
        UserInfo user = UserManager.getInstance().getUser(messageInfo.getSenderUserId());
        // Null when UserManager returns no user for the sender id; a new Friend wrapper is built
        // on every call.
        return user == null ? null : new Friend(user);
    }

    @Override
    public IConversation getReceiver() {
        // Looked up by the numeric channel type value and the channel id.
        return ChannelInfoWrapper.getChannelInfo(messageInfo.getChannelType().value(), messageInfo.getChannelId());
    }

    /**
     * 频道消息没有单独的接收人
     */
    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public MentionType getMentionType() {
        return MentionType.fromInt(messageInfo.mentioned);
    }

    @Override
    public boolean isAtFriendMessage() {
        // Any positive mention value counts as a mention, whichever MentionType it maps to.
        return messageInfo.mentioned > 0;
    }

    @Override
    public String getMessageId() {
        // Until a server UUID is present the local UUID is used, so a just-sent message still has
        // an id that isEqualsMessage can match.
        return TextUtils.isEmpty(messageInfo.getServerUUID()) ? messageInfo.getLocalUUID() : messageInfo.getServerUUID();
    }

    @Override
    public String getLocalMessageUuid() {
        return messageInfo.getLocalUUID();
    }

    @Override
    public ChannelType getChannelType() {
        return messageInfo.getChannelType();
    }

    @Override
    public String getChannelId() {
        return messageInfo.getChannelId();
    }

    @Override
    public Spannable getMessageContent() {
        // Null content becomes an empty span, so the view never receives null.
        return new SpannableString(messageInfo.getContent() == null ? "" : messageInfo.getContent());
    }

    /**
     * 本构建没有翻译服务，没有译文
     */
    @Override
    public Spannable getTranslateContent() {
        return null;
    }

    /**
     * 本地有文件（自己发出的图片）；收到的图片没有，从地址加载
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(messageInfo.getLocalFilePath());
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        return messageInfo.getAppExtra();
    }

    /**
     * 内容全是表情符号
     */
    @Override
    public boolean isOnlyEmojis() {
        String content = messageInfo.getContent();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Walks by code point so that characters outside the basic plane, stored as surrogate
        // pairs, are tested whole. Besides OTHER_SYMBOL characters, only the variation selector
        // U+FE0F and the zero-width joiner U+200D are allowed. For example, "❤️" (U+2764 then
        // U+FE0F) passes, while "ok👍" fails at 'o'.
        for (int i = 0; i < content.length(); ) {
            int codePoint = content.codePointAt(i);
            if (Character.getType(codePoint) != Character.OTHER_SYMBOL && codePoint != 0xFE0F && codePoint != 0x200D) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * 先取一次发送者，让资料进缓存（未知用户会去服务器取）
     */
    @Override
    public void prepare() {
        UserManager.getInstance().getUser(messageInfo.getSenderUserId());
    }

    @Override
    public int getState() {
        return messageInfo.getStatus();
    }

    @Override
    public String getContent() {
        return messageInfo.getContent();
    }

    @Override
    public int getDuration() {
        return messageInfo.getDuration();
    }

    @Override
    public String getMd5() {
        return messageInfo.getFileMd5();
    }

    @Override
    public long getServerTime() {
        return messageInfo.getServerTime();
    }

    /**
     * 带结束时间的消息（如幸运卡）过了结束时间
     */
    @Override
    public boolean isExpire() {
        MessageInfoExtra extra = messageInfo.getAppExtra();
        // A message with no extra, no end time info, or an end time of zero or below never
        // expires.
        if (extra == null || extra.getEndTimeInfo() == null || extra.getEndTimeInfo().getEndTime() <= 0) {
            return false;
        }
        long now = TimeManager.getInstance().getCurrentGameServerTimeMS();
        long endTime = extra.getEndTimeInfo().getEndTime();
        // With the switch on, endTime is read as seconds and compared with now in seconds;
        // otherwise both are milliseconds. For example, now at 5,000,900 ms gives 5000 s, so an
        // endTime of 4999 is expired and 5000 is not.
        return SwitchManager.get().isAndroidConvertMsToSEnable() ? endTime < now / 1000 : endTime < now;
    }

    @Override
    public boolean isRecall() {
        return messageInfo.isRecalled();
    }

    @Override
    public int getErrorCode() {
        return messageInfo.sendErrorCode;
    }

    @Override
    public String getErrorDesc() {
        // Zero means no error and gives null; any other code becomes its decimal text, so 5 gives
        // "5".
        return messageInfo.sendErrorCode == 0 ? null : String.valueOf(messageInfo.sendErrorCode);
    }

    @Override
    public boolean isLike() {
        return false;
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        MessageInfoExtra extra = messageInfo.getAppExtra();
        if (extra == null) {
            return null;
        }
        // A missing title, or a null title string, is shown as empty text. Content comes from the
        // content info when present and otherwise from the message body, and the span content
        // stays null if both are null.
        String title = extra.getTitleInfo() == null ? "" : extra.getTitleInfo().getTitle();
        String content = extra.getContentInfo() == null ? messageInfo.getContent() : extra.getContentInfo().getContent();
        return new MessageExtraSpan(extra, new SpannableString(title == null ? "" : title), content == null ? null : new SpannableString(content));
    }

    @Override
    public String getLocalPath() {
        return messageInfo.getLocalFilePath();
    }

    @Override
    public boolean isClick() {
        return messageInfo.isClicked();
    }

    @Override
    public void maskAsClick() {
        // Sets the flag on the shared MessageInfo, so the change is also visible through
        // getMessage().
        messageInfo.setClicked(true);
    }

    @Override
    public MessageInfo getMessage() {
        return messageInfo;
    }

    @Override
    public boolean isEqualsMessage(IMessage message) {
        // Identity rests on getMessageId() alone, so both messages must share a server UUID or,
        // when both lack one, a local UUID.
        return message != null && TextUtils.equals(getMessageId(), message.getMessageId());
    }

    @Override
    public boolean isEqualMessageContent(IMessage message) {
        // Requires the same id plus the same content, state and recall flag; a change in any one
        // of these makes the two versions unequal.
        return isEqualsMessage(message) && TextUtils.equals(getContent(), message.getContent())
                && getState() == message.getState() && isRecall() == message.isRecall();
    }

    @Override
    public String getUrl() {
        return messageInfo.getMediaUrl();
    }

    @Override
    public boolean isSpecialMessage() {
        // Any show type other than TEXT or DEFAULT counts as special.
        return messageInfo.getShowType() != MessageShowType.TEXT && messageInfo.getShowType() != MessageShowType.DEFAULT;
    }

    @Override
    public boolean isCanForward() {
        // Recalled messages, system messages and messages in state 1 or 2 cannot be forwarded.
        return !isRecall() && getState() != 1 && getState() != 2 && !messageInfo.isSystemMessage();
    }

    @Override
    public boolean isCanEdit() {
        // Only the user's own, non-recalled messages whose mapped type is TEXT can be edited.
        return !isReceive() && getType() == Type.TEXT && !isRecall();
    }

    /**
     * 自己发出且已送达的消息才能撤回
     */
    @Override
    public boolean isCanRecall() {
        return !isReceive() && !isRecall() && !TextUtils.isEmpty(messageInfo.getServerUUID());
    }
}

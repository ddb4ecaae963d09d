/*
 * Performs no translation; it only writes a debug log line with the channel type, the channel id
 * and the number of messages passed in.
 */
package com.dalrolio.ecg.chat.translate;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * 历史消息自动翻译。本构建没有翻译服务，只记录被请求翻译的消息数
 */
public class TranslateHelper {

    public static void autoMultiTranslate(ChannelType channelType, String channelId, List<IMessage> messages) {
        // A null list is logged as 0 messages.
        SDKLog.d("TranslateHelper", "no translate service: " + channelType + "_" + channelId + " " + (messages == null ? 0 : messages.size()));
    }
}

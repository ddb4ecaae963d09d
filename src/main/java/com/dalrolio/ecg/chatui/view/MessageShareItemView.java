/*
 * Game share-card row. After the parent binds the text, the body view gets a click listener only
 * if the message's content info allows clicks and has a non-empty click parameter. notifyGameClick
 * is static and needs no view. It checks the same condition again, collapses the chat first when
 * it is full screen, and then hands the click parameter to the game API. With the parameter goes
 * the sender's server id, plus the channel id and type when a switch is on.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * 游戏分享卡片行：可点击的卡片把点击参数交给游戏，全屏时先收起聊天
 */
public class MessageShareItemView extends MessageTextItemView {
    public MessageShareItemView(Context context) {
        super(context);
    }

    public MessageShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        super.setMessageContent(messageView);
        // The parent has already bound the text, so these guards only decide whether a click
        // listener is set.
        if (mContentView == null || messageView == null || messageView.getMessage() == null) {
            return;
        }
        final IMessage message = messageView.getMessage();
        // A non-clickable message gets a null listener, which clears any listener left from an
        // earlier binding of this view.
        mContentView.setOnClickListener(isClickable(message) ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyGameClick(message);
            }
        } : null);
    }

    private static boolean isClickable(IMessage message) {
        MessageInfoExtra extra = message == null ? null : message.getAppExtra();
        ContentInfo contentInfo = extra == null ? null : extra.getContentInfo();
        // All three conditions must hold. For example, a card that allows clicks but has an empty
        // click parameter is not clickable.
        return contentInfo != null && contentInfo.canClick() && !TextUtils.isEmpty(contentInfo.getClickParam());
    }

    /**
     * 可点击的卡片（分享、幸运卡）把点击参数交给游戏；全屏时先收起聊天
     */
    public static void notifyGameClick(IMessage message) {
        if (!isClickable(message)) {
            return;
        }
        // isClickable has already shown that the extra and its content info are non-null, so the
        // dereferences below cannot hit null.
        MessageInfoExtra extra = message.getAppExtra();
        if (ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().hideChatFrameLayout();
        }
        ECKClickExtraInfo info = new ECKClickExtraInfo();
        info.setFromServerId(extra.getFromServerId());
        // With the switch off, the info sent to the game carries only the sender's server id.
        if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
            info.setChannelId(message.getChannelId());
            info.setChannelType(message.getChannelType().value());
        }
        UnityManager.get().getAPI().specialMessageClick(extra.getContentInfo().getClickParam(), info);
    }
}

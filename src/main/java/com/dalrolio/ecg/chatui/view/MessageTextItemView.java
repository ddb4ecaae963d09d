/*
 * Base text row that the other rows in this package extend. onFinishInflate finds the body and
 * title views, and setMessageContent fills them. The body comes from getContentText, and a
 * recalled message shows the recall text instead. After the text is bound, the shared long-press
 * handler is attached to the body. When the selection switch is on, the chosen state is applied
 * too. Selecting the row reports the message id and its stored message to the chat adapter.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * 文字消息行；撤回后显示撤回提示。表情、GIF 等行沿用它的正文绑定
 */
public class MessageTextItemView extends MessageItemView {
    protected TextView mContentView;
    protected TextView mTitleView;

    public MessageTextItemView(Context context) {
        super(context);
    }

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mTitleView = findViewById(R.id.ecg_chatui_chat_message_title);
        // Either view may be absent from a subclass's layout, so each use checks for null.
        if (mContentView != null) {
            TypeFaceUtil.setTypeface(mContentView, TypeFaceUtil.getFontPath_DroidSansFallback());
        }
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // Without a body view the whole binding is skipped, including the long-press handler and
        // the selection state.
        if (messageView == null || messageView.getMessage() == null || mContentView == null) {
            return;
        }
        IMessage message = messageView.getMessage();
        // A recalled message never goes through getContentText, so no emoji spans are applied to
        // the recall text.
        if (messageView.isRecalled()) {
            setRecallContent(mContentView, message, false);
        } else {
            mContentView.setText(getContentText(message));
        }
        if (mTitleView != null) {
            MessageExtraSpan span = message.getMessageExtraSpan();
            CharSequence title = span == null ? null : span.getTitle();
            mTitleView.setText(title);
            // An empty or null title is GONE, not just blank, so it takes no space in the row.
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        }
        // The shared handler is pointed at this view and message before it is attached, so a long
        // press acts on the message most recently bound here.
        mMessageLongClick.setMessageItemView(this, message);
        mContentView.setOnLongClickListener(mMessageLongClick);
        if (SwitchManager.get().isSelectMessageEnable()) {
            setChosenState(messageView);
        }
    }

    /**
     * 正文：附加信息里的正文优先，其次消息内容；表情替换成图片
     */
    protected CharSequence getContentText(IMessage message) {
        MessageExtraSpan span = message.getMessageExtraSpan();
        // The extra span's content is used only when it is non-empty. An empty span content falls
        // through to the message content.
        CharSequence text = span != null && !TextUtils.isEmpty(span.getContent()) ? span.getContent() : message.getMessageContent();
        // Example: with no span and a null message content, the raw content is used; if that is
        // null too, "" is used, so SpannableString never gets null.
        if (text == null) {
            text = message.getContent() == null ? "" : message.getContent();
        }
        Spannable spannable = new SpannableString(text);
        // Emoji images are drawn as squares, with both width and height taken from a single
        // dimension resource.
        int size = getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
        EmojiManager.getInstance().replaceWithImages(getContext(), spannable, size, size);
        return spannable;
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        IMessage message = mMessageView == null ? null : mMessageView.getMessage();
        // Nothing is reported unless the message id is non-empty and an adapter is set. The
        // underlying message object is passed to the adapter as a MessageInfo.
        if (message != null && !TextUtils.isEmpty(message.getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(message.getMessageId(), (MessageInfo) message.getMessage());
        }
    }
}

/*
 * Base for chat message rows. After inflation it finds the shared subviews, any of which may be
 * absent, hence the null checks. setMessage stores the subject, view model and adapter, hides the
 * choice box, binds the sender name and send state, then hands content to the subclass. Subclasses
 * use setChosenState for multi-select plus helpers for recall text and colored backgrounds. The
 * long-click listener acts only after setMessageItemView links it to a row and message, and it
 * reads the adapter and subject from that row.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.NameView;

import io.reactivex.subjects.Subject;

/**
 * 消息行的基类：发送者名字、发送中/失败状态、多选框、时间；子类填充消息内容。
 * 状态 1 为发送中，2 为发送失败。
 */
public abstract class MessageItemView extends LinearLayout implements View.OnClickListener {
    protected LinearLayout mLlChosenStateContainer;
    protected CheckBox mChosenBtn;
    protected TextView mTvSendTime;
    protected View mAvatarView;
    protected View mSendProgress;
    protected View mSendFailView;
    protected NameView mNameView;
    protected IMessageView mMessageView;
    protected ChatAdapter chatAdapter;
    protected Subject<IMessage> mSubject;
    /**
     * Created in init, one per row.
     */
    protected MessageLongClick mMessageLongClick;

    public MessageItemView(Context context) {
        super(context);
        init();
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so it runs before any subclass field initializers.
     */
    protected void init() {
        mMessageLongClick = new MessageLongClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here rather than in the constructor because children exist only
        // after inflation; any of them may be missing from a given layout.
        mAvatarView = findViewById(R.id.ecg_chatui_avater_container);
        mTvSendTime = findViewById(R.id.ecg_chatui_chat_message_time);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
        mSendProgress = findViewById(R.id.ecg_chatui_chat_message_send_progress);
        mSendFailView = findViewById(R.id.ecg_chatui_chat_message_send_fail);
        mNameView = findViewById(R.id.ecg_chatui_chat_message_name);
    }

    public void setMessage(IMessageView messageView) {
        // Without a subject or adapter, this row never enters select mode or publishes
        // long-clicks.
        setMessage(null, messageView, null);
    }

    public void setMessage(Subject<IMessage> subject, IMessageView messageView, ChatAdapter adapter) {
        mSubject = subject;
        mMessageView = messageView;
        chatAdapter = adapter;
        // Hidden on every bind; setChosenState shows it again when select mode applies.
        if (mLlChosenStateContainer != null) {
            mLlChosenStateContainer.setVisibility(GONE);
        }
        IMessage message = messageView == null ? null : messageView.getMessage();
        if (message != null) {
            bindSender(message);
            // Only outgoing messages show a send state; e.g. a sent message with state 2 shows the
            // fail icon, while a received one with state 2 shows neither.
            boolean sending = !message.isReceive() && message.getState() == 1;
            boolean failed = !message.isReceive() && message.getState() == 2;
            if (mSendProgress != null) {
                mSendProgress.setVisibility(sending ? VISIBLE : GONE);
            }
            if (mSendFailView != null) {
                mSendFailView.setVisibility(failed ? VISIBLE : GONE);
            }
        }
        // Called even when the view model or its message is null, so implementations must handle
        // that case.
        setMessageContent(messageView);
    }

    private void bindSender(IMessage message) {
        IFriend sender = message.getSender();
        if (mNameView == null || sender == null) {
            return;
        }
        // The job title and its background come from UserManager's user for the sender id; without
        // a user or its extra info they are null.
        UserInfo user = UserManager.getInstance().getUser(sender.getFriendId());
        UserExtraInfo extra = user == null ? null : user.getExtra();
        mNameView.setName(sender.getName(), null, false, extra == null ? null : extra.getJobTitle(),
                extra == null ? null : extra.getJobTitleBgName(), 0, extra);
    }

    public abstract <T extends IMessageView> void setMessageContent(T messageView);

    /**
     * 多选模式下显示勾选框，勾选状态取自 adapter
     */
    protected <T extends IMessageView> void setChosenState(T messageView) {
        // If any piece is missing, the box stays as setMessage left it, hidden.
        if (mLlChosenStateContainer == null || chatAdapter == null || messageView == null || messageView.getMessage() == null) {
            return;
        }
        // Only forwardable messages can be chosen, and only in select mode.
        boolean show = chatAdapter.isSelectMode() && messageView.getMessage().isCanForward();
        mLlChosenStateContainer.setVisibility(show ? VISIBLE : GONE);
        // The row itself handles the tap; the listener is cleared when the box is hidden so a
        // recycled row does not react.
        mLlChosenStateContainer.setOnClickListener(show ? this : null);
        if (mChosenBtn != null) {
            mChosenBtn.setChecked(chatAdapter.isChosen(messageView.getMessage().getMessageId()));
            // Made non-clickable so taps reach the container and go through
            // onMessageItemViewSelected.
            mChosenBtn.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLlChosenStateContainer) {
            onMessageItemViewSelected();
        }
    }

    /**
     * No-op here; subclasses can override it to react to a tap on the choice box.
     */
    protected void onMessageItemViewSelected() {
    }

    /**
     * 撤回的消息显示“xx撤回了一条消息”
     */
    protected void setRecallContent(TextView textView, IMessage message, boolean isSelf) {
        if (textView == null || message == null) {
            return;
        }
        // A message counts as one's own when the caller says so or when it is outgoing; own
        // recalls, and recalls without a sender, use the "you" text.
        boolean self = isSelf || !message.isReceive();
        String name = self || message.getSender() == null ? LanguageManager.getLangKey("you") : message.getSender().getName();
        // The name fills the %1$s slot of the recall text.
        textView.setText(LanguageManager.getLangKey("recall_message", name));
    }

    /**
     * 纯色圆角背景；颜色无法解析时为 null
     */
    protected Drawable generateBgByColor(String color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            // Accepts colors with or without a leading #, e.g. "FF0000" becomes "#FF0000"; a null
            // or unparsable color ends in the catch and gives null.
            drawable.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            // Eight values, an x and y radius per corner, going clockwise from top-left.
            drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 长按消息：开启多选（勾选这一条），并把消息发给 adapter 的订阅者
     */
    public static class MessageLongClick implements View.OnLongClickListener {
        /**
         * Both are set by setMessageItemView; until then long-clicks return false.
         */
        private MessageItemView itemView;
        private IMessage message;

        public void setMessageItemView(MessageItemView itemView, IMessage message) {
            this.itemView = itemView;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemView == null || message == null) {
                return false;
            }
            ChatAdapter adapter = itemView.chatAdapter;
            // Select mode starts with this message picked only if the switch allows it, the
            // message can be forwarded and select mode is not already on.
            if (adapter != null && SwitchManager.get().isSelectMessageEnable() && message.isCanForward() && !adapter.isSelectMode()) {
                // The cast requires the wrapped message to be a MessageInfo.
                adapter.setSelectMode(true, message.getMessageId(), (MessageInfo) message.getMessage());
            }
            if (itemView.mSubject != null) {
                // Published whether or not select mode was started.
                itemView.mSubject.onNext(message);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}

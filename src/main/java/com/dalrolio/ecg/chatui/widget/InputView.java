/*
 * Chat input row whose send button hands non-blank text to one OnSendListener and then clears the
 * field. The static sendMsgLimit lets callers check the send interval and the length before
 * sending.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;

/**
 * 聊天输入栏：输入框与发送键
 */
public class InputView extends LinearLayout {
    /** 同一频道两次发送的最短间隔（秒） */
    public static final long SEND_INTERVAL_SEC = 1;

    public interface OnSendListener {
        void onSend(String content);
    }

    private final EditText mEditText;
    private OnSendListener mListener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_input_view_layout, this, true);
        mEditText = findViewById(R.id.ecg_chatui_input_edit);
        findViewById(R.id.ecg_chatui_input_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString();
                // Blank text, text over the length limit, or no listener leaves the field
                // untouched, so the typed text is kept.
                if (TextUtils.isEmpty(content.trim()) || ChatUIHelper.isMsgCountLimit(content) || mListener == null) {
                    return;
                }
                mListener.onSend(content);
                // The field is cleared only after onSend returns, and the listener receives the
                // untrimmed text.
                mEditText.setText("");
            }
        });
    }

    public void setOnSendListener(OnSendListener listener) {
        mListener = listener;
    }

    /**
     * 发送受限：距上次发送不足间隔，或内容超长
     */
    public static boolean sendMsgLimit(String content, ChannelType channelType, long lastSendTimeSec) {
        long nowSec = System.currentTimeMillis() / 1000;
        // Whole seconds are compared: a last send at 100 with now at 100 gives 0 < 1, so sending
        // is blocked. A last time of 0 or less skips the interval check.
        if (lastSendTimeSec > 0 && nowSec - lastSendTimeSec < SEND_INTERVAL_SEC) {
            return true;
        }
        // Null content passes the length check.
        return content != null && content.length() > ChatUIHelper.MAX_MSG_COUNT;
    }
}
